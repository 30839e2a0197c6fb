/*
 * Signs in, opens the profile screen with the signed-in user as its extra, and walks each field
 * editor in turn. Each step taps a row, starts the editor from the recorded intent, changes the
 * value, and hands the editor's result back with returnTo, so every editor has to finish before
 * that wait times out. The birthday is set in a dialog on the profile screen itself. At the end,
 * the server's copy of the user is read through serverUser and compared with the edited fields. A
 * second test feeds a generated picture through the avatar picker's result path.
 */
package com.renvonor.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.ChooseCityActivity;
import com.renvonor.ui.activity.ChooseSexActivity;
import com.renvonor.ui.activity.EditEmailActivity;
import com.renvonor.ui.activity.EditNameActivity;
import com.renvonor.ui.activity.ProfileActivity;
import com.renvonor.util.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfileEditTest extends UserScreens {

    /**
     * Set afresh at the start of each test; JUnit creates a new instance per test, so nothing
     * carries over.
     */
    private ProfileActivity profile;
    private UserInfo me;

    /** Each editor sends its one field; the profile screen and the server then hold the new value. */
    @Test
    public void editorsChangeOneFieldEach() {
        me = signIn("alice", "alicepass1");
        profile = (ProfileActivity) start(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("intent_extra_userinfo", me)).get();

        tap(profile.findViewById(R.id.profile_nickname));
        Intent started = nextStarted();
        Activity name = start(started).get();
        assertEquals(EditNameActivity.class, name.getClass());
        ((EditText) name.findViewById(R.id.editname_edt)).setText("Alice K");
        tap(byText(name.getWindow().getDecorView(), name.getString(R.string.label_save)));
        returnTo(profile, started, name);
        // The profile row shows the new value only after the editor's result has been delivered
        // back.
        assertEquals("Alice K", text(profile.getWindow().getDecorView(), R.id.profile_nickname));

        tap(profile.findViewById(R.id.profile_email));
        started = nextStarted();
        Activity email = start(started).get();
        assertEquals(EditEmailActivity.class, email.getClass());
        ((EditText) email.findViewById(R.id.editname_edt)).setText("not-an-address");
        tap(byText(email.getWindow().getDecorView(), email.getString(R.string.label_save)));
        // Running the main looper's queued work first means a finish posted by the save has run
        // before isFinishing is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse("a refused email keeps the editor open", email.isFinishing());
        ((EditText) email.findViewById(R.id.editname_edt)).setText("alice.k@example.com");
        tap(byText(email.getWindow().getDecorView(), email.getString(R.string.label_save)));
        returnTo(profile, started, email);
        assertEquals("alice.k@example.com", text(profile.getWindow().getDecorView(), R.id.profile_email));

        tap(profile.findViewById(R.id.profile_sex));
        started = nextStarted();
        Activity sex = start(started).get();
        assertEquals(ChooseSexActivity.class, sex.getClass());
        tap(sex.findViewById(R.id.choose_sex_man));
        tap(byText(sex.getWindow().getDecorView(), sex.getString(R.string.label_save)));
        returnTo(profile, started, sex);
        // The sex choice is read from the stored login user rather than the screen; the man option
        // is stored as 2.
        assertEquals(Integer.valueOf(2), SPUtil.getUserLoginInfo(profile).getSex());

        tap(profile.findViewById(R.id.profile_area));
        started = nextStarted();
        ChooseCityActivity city = (ChooseCityActivity) start(started).get();
        ExpandableListView areas = (ExpandableListView) city.findViewById(R.id.choose_city_elv);
        // The area list loads asynchronously; the group row has to exist before tapping it can
        // expand it to show its cities.
        waitFor("the areas", () -> byText(areas, "Tanzania") != null);
        tap(byText(areas, "Tanzania"));
        tap(byText(areas, "Dar es Salaam"));
        returnTo(profile, started, city);
        assertEquals("Dar es Salaam", text(profile.getWindow().getDecorView(), R.id.profile_area));

        tap(profile.findViewById(R.id.profile_birthday));
        // The birthday picker is a dialog, not a new screen, so no intent or returnTo is involved;
        // the latest shown AlertDialog is its handle.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.timepicker_year)).setValue(1995);
        ((NumberPicker) dialog.findViewById(R.id.timepicker_month)).setValue(2);
        ((NumberPicker) dialog.findViewById(R.id.timepicker_day)).setValue(14);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Month 2 and day 14 are shown zero-padded, as 1995-02-14.
        waitFor("the new birthday", () -> "1995-02-14".equals(text(profile.getWindow().getDecorView(), R.id.profile_birthday)));

        // The server copy is checked for nickname, email, sex and area; the birthday is checked
        // only on screen.
        UserInfo held = serverUser(me.getId());
        assertEquals("Alice K", held.getNickname());
        assertEquals("alice.k@example.com", held.getEmail());
        assertEquals(Integer.valueOf(2), held.getSex());
        assertEquals("Dar es Salaam", held.getAreaName());
    }

    /** A picked avatar is uploaded, set through changeAvatar, and the stored user gets the new head image. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the server crops a real image; the legacy shadows write none
    public void avatarUploadChangesHeadImage() {
        me = signIn("alice", "alicepass1");
        profile = (ProfileActivity) start(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("intent_extra_userinfo", me)).get();
        // String.valueOf turns a missing head image into "null", so the equals check in the wait
        // below works even when the user had none.
        String before = String.valueOf(serverUser(me.getId()).getHeadimg());
        tap(profile.findViewById(R.id.profile_avatarimgv));
        Intent picker = nextStarted();
        assertNotNull(picker);
        // The selector's answer is delivered straight to the profile screen, with one picture
        // path, instead of running the picker screen.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, chosen(picture("face.png")));
        // Polls until the stored login user has a head image that differs from the one read
        // before; the upload and the avatar change both have to finish first.
        waitFor("the new avatar stored", () -> SPUtil.getUserLoginInfo(profile).getHeadimg() != null
                && !before.equals(SPUtil.getUserLoginInfo(profile).getHeadimg()));
        // The app's stored copy and the server agree on the new image.
        assertEquals(SPUtil.getUserLoginInfo(profile).getHeadimg(), serverUser(me.getId()).getHeadimg());
    }
}
