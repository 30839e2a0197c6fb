/*
 * Drives one user from the Me tab to a moment's detail screen and checks that a sent comment
 * reaches the server and comes back in the list. Each screen is started by hand from the intent
 * the previous tap recorded. Waits poll until each asynchronous load has filled its list.
 */
package com.renvonor.profile;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galmeto.priralix.R;
import com.renvonor.ui.activity.MainActivity;
import com.renvonor.ui.activity.MomentDetailActivity;
import com.renvonor.ui.activity.MomentsActivity;

import org.junit.Test;

public class MomentsTest extends UserScreens {

    /** Me -> moments list -> a moment's detail with its comments; a sent comment is listed back from the server. */
    @Test
    public void commentIsAddedAndListed() {
        signIn("amani", "amanipass1");
        MainActivity main = MeTest.main();
        View me = MeTest.meTab(main);
        waitFor("the latest moment", () -> me.findViewById(R.id.userinfo_moments).getVisibility() == View.VISIBLE);
        tap(me.findViewById(R.id.clickMoments));
        Intent it = nextStarted();
        assertEquals(MomentsActivity.class.getName(), it.getComponent().getClassName());
        MomentsActivity moments = (MomentsActivity) start(it).get();
        ListView list = (ListView) moments.findViewById(R.id.moments_list_lv);
        // Exactly one moment is expected for this user, the seeded one, so that data row 0 is the
        // moment the test opens.
        waitFor("the moments", () -> rows(list) == 1);
        assertTrue(shows(row(list, 0), "New song tonight at 8!"));
        tap(row(list, 0));

        it = nextStarted();
        assertEquals(MomentDetailActivity.class.getName(), it.getComponent().getClassName());
        MomentDetailActivity detail = (MomentDetailActivity) start(it).get();
        ListView comments = (ListView) detail.findViewById(R.id.moment_detail_lv);
        waitFor("the comments", () -> rows(comments) > 0);
        // The seeded comment sits in the last row, while the new comment is expected at row 0, so
        // the list shows newest first.
        assertTrue(shows(row(comments, rows(comments) - 1), "Can't wait!"));
        // Taken once the seeded comments have loaded, so the later wait for before + 1 counts only
        // rows added by this test.
        int before = rows(comments);

        EditText box = (EditText) detail.findViewById(R.id.moment_detail_comment_edt);
        // A blank-only comment is sent first. If it were posted, the count would grow by two and
        // the wait for exactly before + 1 would fail.
        box.setText("   ");
        tap(byText(detail.getWindow().getDecorView(), detail.getString(R.string.label_send)));
        box.setText("See you there");
        tap(byText(detail.getWindow().getDecorView(), detail.getString(R.string.label_send)));
        waitFor("the new comment", () -> rows(comments) == before + 1);
        assertTrue(shows(row(comments, 0), "See you there"));
        // After a send, the input box is emptied.
        assertEquals("", box.getText().toString());
    }
}
