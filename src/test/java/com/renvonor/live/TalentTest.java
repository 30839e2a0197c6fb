/*
 * Tests the path by which a signed-up user becomes a talent. The user opens the talent form from
 * the main screen's go-live footer, fills in name, CNIC and phone, picks a room image and agrees
 * to the terms. The app then launches SMS verification. The code sent is read from the test
 * server's outbox, and the user's status in the server's users rows is checked before and after it
 * is entered. One test checks how a phone typed with a leading zero is shown and sent. Another
 * walks the form's refusals in the order they come and checks that nothing was launched or stored.
 * The helpers share the application field and the order register, store, then open form.
 */
package com.renvonor.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.CameraLiveActivity;
import com.renvonor.ui.activity.MainActivity;
import com.renvonor.ui.activity.OpenTalentInfoActivity;
import com.renvonor.ui.activity.SmsVerification;
import com.renvonor.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Becoming a talent: the form, the SMS code, then the talent's own room. */
public class TalentTest extends LiveTestBase {

    /**
     * The Robolectric application, used to build intents, to store the login record and to supply
     * the cache directory for the picked photo.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void userBecomesTalentWithSmsCodeAndOpensOwnRoom() throws Exception {
        // The returned account name is later used to find this user's row on the server.
        String account = signUpAndStore();
        OpenTalentInfoActivity form = openForm();
        fill(form, "Neema Otieno", "1234-5678", "712345678");
        pickRoomImage(form);
        tap(form.findViewById(R.id.checkTerms));
        tap(form.findViewById(R.id.talent_info_verify_btn));

        // The verify button is expected to start SmsVerification, which the test then launches
        // itself.
        Intent next = waitForStarted(SmsVerification.class);
        SmsVerification sms = (SmsVerification) start(next).get();
        // The screen shows the nine-digit number with a plus sign in front.
        assertEquals("+712345678", ((TextView) sms.findViewById(R.id.tvPhone)).getText().toString());
        String code = null;
        for (String m : server.outbox()) {
            // Keeps the last four digits of the last message sent to this phone, for example
            // "+712345678|... 4821" gives 4821.
            if (m.startsWith("+712345678|")) code = m.replaceAll(".*(\\d{4}).*", "$1");
        }
        assertNotNull("the server sent a code to the phone", code);

        EditText codeEt = (EditText) sms.findViewById(R.id.etVCode);
        // Adds one and wraps to four digits to get a code that is certain to be wrong, so 9999
        // becomes 0000.
        codeEt.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        waitFor("the wrong code refused", () -> GoLiveTest.shows(sms.getWindow().getDecorView(), "Invalid Code"));
        // A refused code clears the field, keeps the screen open and leaves the user's status at
        // 0.
        assertEquals("", codeEt.getText().toString());
        assertFalse(sms.isFinishing());
        assertEquals(0, status(account));

        codeEt.setText(code);
        // The right code starts CameraLiveActivity, finishes the verification screen and raises
        // the stored status to 1.
        waitForStarted(CameraLiveActivity.class);
        assertTrue(sms.isFinishing());
        assertEquals(1, status(account));
    }

    @Test
    public void phoneTypedWithLeadingZeroGetsTheCodeWithoutIt() throws Exception {
        signUpAndStore();
        OpenTalentInfoActivity form = openForm();
        // The same number as the first test, but typed with a leading zero.
        fill(form, "Neema Otieno", "1234-5678", "0712345678");
        pickRoomImage(form);
        tap(form.findViewById(R.id.checkTerms));
        tap(form.findViewById(R.id.talent_info_verify_btn));

        SmsVerification sms = (SmsVerification) start(waitForStarted(SmsVerification.class)).get();
        // The leading zero is dropped both in what the screen shows and in the number the server
        // sends the code to.
        assertEquals("+712345678", ((TextView) sms.findViewById(R.id.tvPhone)).getText().toString());
        assertTrue("the server sent the code to +712345678: " + server.outbox(),
                server.outbox().stream().anyMatch(m -> m.startsWith("+712345678|")));
    }

    @Test
    public void formChecksTermsImageCnicAndNameBeforeSending() throws Exception {
        String account = signUpAndStore();
        OpenTalentInfoActivity form = openForm();
        fill(form, "Neema Otieno", "1234-5678", "712345678");
        tap(form.findViewById(R.id.talent_info_verify_btn));
        // The first refusal is about the terms, because the terms box has not been ticked yet.
        waitFor("terms asked", () -> GoLiveTest.shows(form.getWindow().getDecorView(), "Please agree to the terms and conditions"));

        tap(form.findViewById(R.id.checkTerms));
        tap(form.findViewById(R.id.talent_info_verify_btn));
        // With the terms ticked, the next refusal is the missing image.
        waitFor("image asked", () -> GoLiveTest.shows(form.getWindow().getDecorView(), "Please select an image"));

        pickRoomImage(form);
        // "1234-567" is one digit shorter than the "1234-5678" accepted in the other tests, and it
        // puts an error on the CNIC field.
        fill(form, "Neema Otieno", "1234-567", "712345678");
        tap(form.findViewById(R.id.talent_info_verify_btn));
        assertNotNull(((EditText) form.findViewById(R.id.talent_info_cnic_no_et)).getError());

        // A digit in the name puts an error on the name field. Only the name's error is checked
        // here.
        fill(form, "Neema 2", "12345678", "712345678");
        tap(form.findViewById(R.id.talent_info_verify_btn));
        assertNotNull(((EditText) form.findViewById(R.id.talent_info_name_et)).getError());

        // Runs everything queued on the main looper, so that a launch which was posted but not yet
        // run would show up in the check below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull("nothing was sent", nextStarted());
        // The comma after the id stops a wrong match on a longer id, so id 12 does not match
        // "userId":123.
        assertFalse(server.rows("talentRequests").contains("\"userId\":" + id(account) + ","));
    }

    /** Signs up a fresh account through the app's HTTP service and stores it as the app does. */
    private String signUpAndStore() {
        // The name depends on the clock, so repeated runs usually register different accounts.
        String account = "tal" + (System.nanoTime() % 1000000);
        UserInfo u = HttpApi.getInstance().getService().register(account, "talentpass1", account + "@mail.example")
                .toBlocking().single().getRecord().getUserInfo();
        // Sets the login type on the record before it is saved, the same value LiveTestBase.login
        // sets.
        u.setLoginType(1);
        SPUtil.saveUserLoginInfo(app, u);
        return account;
    }

    /** A logged-in non-talent taps go-live in the footer and gets the talent form. */
    private OpenTalentInfoActivity openForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // The footer view has to exist before it can be tapped.
        waitFor("the footer", () -> main.findViewById(R.id.footer_get_live) != null);
        tap(main.findViewById(R.id.footer_get_live));
        return (OpenTalentInfoActivity) start(waitForStarted(OpenTalentInfoActivity.class)).get();
    }

    /**
     * Replaces all three fields each time, so each later call decides the whole form.
     */
    private static void fill(Activity form, String name, String cnic, String phone) {
        ((EditText) form.findViewById(R.id.talent_info_name_et)).setText(name);
        ((EditText) form.findViewById(R.id.talent_info_cnic_no_et)).setText(cnic);
        ((EditText) form.findViewById(R.id.talent_info_phone_no_et)).setText(phone);
    }

    /** Taps the room image and answers the image selector as the host would, with one photo. */
    private void pickRoomImage(OpenTalentInfoActivity form) throws Exception {
        tap(form.findViewById(R.id.talent_info_select_avatar));
        // Takes the selector intent that the tap started for a result, so the answer can be sent
        // back against it.
        Intent selector = shadowOf(form).getNextStartedActivityForResult().intent;
        // Also removes the selector from the queue of started activities, so it cannot be mistaken
        // for a later launch.
        nextStarted();
        File photo = new File(app.getCacheDir(), "room.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 64×64 PNG, so that its width can be recognised once the form displays it.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        // The form reads the picked paths from the "select_result" string list.
        shadowOf(form).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        ImageView picture = (ImageView) form.findViewById(R.id.talent_info_user_image);
        // The wait ends only when the picture shows a bitmap 64 pixels wide, meaning the file was
        // decoded and set.
        waitFor("the picked photo in the room's picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);
    }

    /**
     * Empties the queue of started activities and keeps the last intent whose component is the
     * given class. The class's simple name becomes the name of the wait.
     */
    private static Intent waitForStarted(Class<?> cls) {
        final Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName(), () -> {
            Intent i;
            while ((i = nextStarted()) != null) {
                if (cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private int id(String account) {
        // Parses the server's users rows as a JSON array and returns the id of the row whose
        // account matches. It throws AssertionError when no row matches.
        for (JsonElement u : new JsonParser().parse(server.rows("users")).getAsJsonArray()) {
            if (account.equals(u.getAsJsonObject().get("account").getAsString())) return u.getAsJsonObject().get("id").getAsInt();
        }
        throw new AssertionError("no user " + account);
    }

    /**
     * Like id, but returns the row's status. A row without a status field counts as 0, which is
     * the value expected before verification.
     */
    private int status(String account) {
        for (JsonElement u : new JsonParser().parse(server.rows("users")).getAsJsonArray()) {
            if (account.equals(u.getAsJsonObject().get("account").getAsString())) {
                return u.getAsJsonObject().has("status") ? u.getAsJsonObject().get("status").getAsInt() : 0;
            }
        }
        throw new AssertionError("no user " + account);
    }
}
