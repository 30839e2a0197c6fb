/*
 * Runs the lottery in room 2004 end to end under Robolectric. A newly registered user is saved as
 * the logged-in user, the main screen loads, and the room opens. The draw in the room's info line
 * is then checked against the lottery panel. A purchase is refused until three balls are picked
 * and the terms are ticked, then goes through a phone check dialog, whose code is read from the
 * test server's outbox, and ends in an SMS composer intent. A second purchase with the verified
 * phone skips the dialog, and Back closes the panel while the room stays open.
 */
package com.renvonor.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.activity.MainActivity;
import com.renvonor.ui.activity.MobileRoomLiveActivity;
import com.renvonor.ui.gomalotto.GomaLottoFragment;
import com.renvonor.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Goma Lotto in its room (2004): the draw shown, then a purchase by SMS after phone verification. */
public class GomaLottoTest extends LiveTestBase {

    /**
     * The Robolectric application, used to build intents and to store the login record.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void roomShowsDrawAndPurchaseGoesBySmsAfterPhoneCheck() {
        // The account name depends on the clock, so repeated runs register different accounts
        // unless two runs land on the same remainder.
        String account = "lot" + (System.nanoTime() % 1000000);
        UserInfo u = HttpApi.getInstance().getService().register(account, "lottopass1", account + "@mail.example")
                .toBlocking().single().getRecord().getUserInfo();
        // Sets the login type on the record before it is saved, the same value LiveTestBase.login
        // sets.
        u.setLoginType(1);
        SPUtil.saveUserLoginInfo(app, u);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // The footer's go-live view only exists once the main screen has finished loading, so the
        // room is entered only after that.
        waitFor("the configuration", () -> main.findViewById(R.id.footer_get_live) != null);

        Room.enter(main, 2004);
        // Room.enter is expected to launch the live room activity rather than open it in place, so
        // the started intent is checked and then launched by hand.
        Intent next = nextStarted();
        assertEquals(MobileRoomLiveActivity.class.getName(), next.getComponent().getClassName());
        MobileRoomLiveActivity room = (MobileRoomLiveActivity) start(next).get();
        tapAwayTips(room);
        TextView info = (TextView) room.findViewById(R.id.goma_lotto_info_tv);
        // The room's info line has to show a draw result before the lottery panel is opened.
        waitFor("the last draw in the room", () -> info.getText().toString().contains("Result: "));
        tap(room.findViewById(R.id.lottery_btn));
        // The current issue number must be exactly eleven digits.
        waitFor("the current issue", () -> text(room, R.id.tvCurrentIssueno).matches("\\d{11}"));
        // The info line must name the same issue and result that the panel shows for the previous
        // draw.
        waitFor("the same last draw in the game", () -> info.getText().toString().contains("Issue No. "
                + text(room, R.id.tvPreviousIssueno) + " Result: " + text(room, R.id.tvPreviousResult)));

        // Pressing purchase with no balls picked only gives a toast.
        tap(room.findViewById(R.id.purchaseImage));
        assertEquals("Pick 3 Balls for the draw.", ShadowToast.getTextOfLatestToast());
        tap(room.findViewById(R.id.tv4Ball1));
        tap(room.findViewById(R.id.tv0Ball2));
        tap(room.findViewById(R.id.tv7Ball3));
        // Picking 4, 0 and 7 from the three ball rows in order builds the number 407.
        assertEquals("Number : 407", text(room, R.id.tvFinalNumber));
        ((EditText) room.findViewById(R.id.issuesEditText)).setText("3");
        // Both totals in this test, 60 for three issues and 40 for one issue with two entries,
        // equal 20 KES times issues times entries.
        assertEquals("Total Amount : 60 KES", text(room, R.id.totalAmountTv));
        tap(room.findViewById(R.id.purchaseImage));
        assertEquals("Please Agree To Terms and Conditions", ShadowToast.getTextOfLatestToast());
        tap(room.findViewById(R.id.termsCheckBox));
        tap(room.findViewById(R.id.purchaseImage));

        // Checks for the code field as well as the dialog, so that any other dialog shown last
        // does not pass the wait.
        waitFor("the phone check", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.etVCode) != null);
        Dialog check = ShadowDialog.getLatestDialog();
        ((EditText) check.findViewById(R.id.user_info_phone_no_et)).setText("0712345678");
        tap(check.findViewById(R.id.bResend));
        // The test server records each code it sends, with the number first and a bar after it.
        // Typed as 0712345678, the phone is expected to go out as 254712345678.
        waitFor("the code sent", () -> server.outbox().stream().anyMatch(m -> m.startsWith("254712345678|")));
        String code = null;
        for (String m : server.outbox()) {
            // The greedy prefix makes the group match the last four digits in the message. If the
            // same number was sent more than one code, the loop keeps the last one.
            if (m.startsWith("254712345678|")) code = m.replaceAll(".*(\\d{4}).*", "$1");
        }
        EditText codeEt = (EditText) check.findViewById(R.id.etVCode);
        // Builds a code that is certain to be wrong by adding one and wrapping to four digits:
        // 1234 becomes 1235, and 9999 becomes 0000.
        codeEt.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        // A refused code is shown by the field being emptied, while the dialog stays open.
        waitFor("the wrong code refused", () -> codeEt.getText().length() == 0);
        assertTrue(check.isShowing());
        codeEt.setText(code);

        // Typing the right code closes the dialog and opens the SMS composer without any further
        // tap.
        Intent sms = waitForSms();
        assertFalse(check.isShowing());
        assertEquals("smsto:29055", sms.getDataString());
        // The body carries the picked number and, after '#', the issue count of 3.
        assertEquals("livebaze407#3", sms.getStringExtra("sms_body"));

        // a verified phone goes straight to the SMS; entries above 1 are sent after '*'
        ((EditText) room.findViewById(R.id.issuesEditText)).setText("1");
        ((EditText) room.findViewById(R.id.entriesEditText)).setText("2");
        // One issue with two entries gives 40 KES.
        assertEquals("Total Amount : 40 KES", text(room, R.id.totalAmountTv));
        tap(room.findViewById(R.id.purchaseImage));
        // This time no dialog appears, because the phone was verified above.
        assertEquals("livebaze407*2", waitForSms().getStringExtra("sms_body"));
        // The purchase leaves the lottery panel in place under the tag "lottery".
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("lottery") instanceof GomaLottoFragment);

        // Back closes the lottery; the code's resend countdown runs out after it, and the room stays.
        View screen = room.getWindow().getDecorView();
        // Sends both the down and the up event, so the window sees a complete Back press.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor("the lottery closed", () -> room.getSupportFragmentManager().findFragmentByTag("lottery") == null);
        // Moves the main looper's clock forward 61 seconds, so that delayed callbacks posted by
        // the closed panel run now. The room must still not be finishing afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(room.isFinishing());
    }

    /**
     * Reads the current text of a TextView in the room by its id.
     */
    private static String text(MobileRoomLiveActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    /**
     * Empties the queue of started activities and keeps the last VIEW intent with the smsto
     * scheme. Other launches in the queue are dropped.
     */
    private static Intent waitForSms() {
        // A one-element array lets the lambda store its find, because a local captured by a lambda
        // cannot be reassigned.
        final Intent[] found = new Intent[1];
        waitFor("the SMS composer", () -> {
            Intent i;
            while ((i = nextStarted()) != null) {
                if (Intent.ACTION_VIEW.equals(i.getAction()) && "smsto".equals(i.getScheme())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
