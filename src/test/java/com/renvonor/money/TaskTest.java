/*
 * Checks the task list reached from the Me page as the seed user ALICE: each row shows a name, a
 * status such as Done, Incomplete or Overdue, and a claim control. Claiming a done task credits
 * coins on the server and in the stored login info, and turns the control into a check mark
 * without a click listener. openTasks waits for the list to fill; row, status and claim read a
 * row's views by the task name.
 */
package com.renvonor.money;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.ui.activity.MainActivity;
import com.renvonor.ui.activity.TaskActivity;
import com.renvonor.util.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Tasks from the Me page: Done / Overdue / Incomplete, and the reward of a done task. */
public class TaskTest extends MoneyTest {

    private static final int ALICE = 1001; // 5000 coins, follows a talent, has sent no gifts

    private TaskActivity openTasks() {
        MainActivity main = openMe();
        tapMe(main, R.id.button_task);
        TaskActivity t = (TaskActivity) start(started(TaskActivity.class)).get();
        // Waits for at least one row before any lookup, since the tasks load from the server.
        waitFor("the tasks", () -> list(t).getChildCount() > 0);
        return t;
    }

    private static ListView list(TaskActivity t) {
        return (ListView) t.findViewById(R.id.ty_me_task_lv);
    }

    /** The row of the named task, as the list shows it. */
    private static View row(TaskActivity t, String name) {
        ListView lv = list(t);
        // Scans only the rows the ListView has laid out; a task scrolled off the screen is not
        // found and ends in the AssertionError.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            if (name.equals(((TextView) r.findViewById(R.id.me_task_name_tv)).getText().toString())) return r;
        }
        throw new AssertionError("no task " + name);
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.me_task_status_tv)).getText().toString();
    }

    private static TextView claim(View row) {
        return (TextView) row.findViewById(R.id.me_task_reward_get_btn);
    }

    @Test
    public void claimingADoneTaskRaisesTheBalance() throws Exception {
        signIn("alice", "alicepass1");
        TaskActivity t = openTasks();
        View login = row(t, "Log in today");
        assertEquals("Done", status(login));
        assertEquals("Click Here", claim(login).getText().toString());
        tap(claim(login));
        waitFor("the reward", () -> "Get reward success!".equals(toast()));
        // The seed's 5000 plus this task's reward gives 5010.
        assertEquals(5010, serverMoney(ALICE));
        // The locally stored login info is updated too, not only the server.
        assertEquals(5010, SPUtil.getUserLoginInfo(RuntimeEnvironment.getApplication()).getMoney().intValue());
        // After a claim the control shows a check mark instead of the prompt.
        assertEquals("\u221A", claim(login).getText().toString());
    }

    @Test
    public void onlyDoneUnclaimedTasksCanBeClaimed() throws Exception {
        signIn("alice", "alicepass1");
        TaskActivity t = openTasks();
        tap(claim(row(t, "Follow a talent")));
        waitFor("the reward", () -> "Get reward success!".equals(toast()));
        // Closing and reopening reloads the list, so the claimed state below comes from the server
        // and not from the row just tapped.
        t.finish();

        t = openTasks();
        View claimed = row(t, "Follow a talent"), gifts = row(t, "Send 5 gifts"), overdue = row(t, "Send 20 gifts in Madaraka week");
        assertEquals("\u221A", claim(claimed).getText().toString());
        // A claimed task keeps its check mark but cannot be tapped again.
        assertFalse(claim(claimed).hasOnClickListeners());
        assertEquals("Incomplete", status(gifts));
        // Incomplete and overdue tasks hide the claim control entirely.
        assertEquals(View.GONE, claim(gifts).getVisibility());
        assertEquals("Overdue", status(overdue));
        assertEquals(View.GONE, claim(overdue).getVisibility());
        assertEquals(5020, serverMoney(ALICE));
    }
}
