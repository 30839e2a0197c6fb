/*
 * Exercises the pages for viewing other users: the older user-info page, the newer profile page
 * with its follower and subscription lists, and user search with its history. Follow state is
 * checked against the follow list read through the app's own HTTP service, blocking on each reply.
 * The server is shared between tests, so each check is relative to the state found at the start,
 * and the toggles leave that state as they found it. Screens are started from the intents that the
 * previous tap recorded.
 */
package com.renvonor.profile;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.common.http.HttpApi;
import com.renvonor.ui.activity.FollowerActivity;
import com.renvonor.ui.activity.SearchUserActivity;
import com.renvonor.ui.activity.SubscriptionActivity;
import com.renvonor.ui.activity.UserInfoActivity;
import com.renvonor.ui.activity.UserProfileActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class UsersTest extends UserScreens {

    /**
     * Both page types read the shown user from the same integer extra.
     */
    private static Intent user(Class<?> screen, int id) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("intent_extra_userid", id);
    }

    /**
     * Ids that userId follows, taken from the first reply of the service call; toBlocking makes
     * the test wait for it.
     */
    private static List<Integer> followedBy(int userId) {
        return HttpApi.getInstance().getService().queryFollowedOrWatched(-1, 0, 0, userId, 1).toBlocking().first().getRecord().getFollowed();
    }

    /** Another user's page, opened as the room card opens it: user, levels, album, moment; follow toggles the server's state. */
    @Test
    public void userInfoShowsUserAndTogglesFollow() {
        signIn("alice", "alicepass1");
        UserInfoActivity page = (UserInfoActivity) start(user(UserInfoActivity.class, 2001)).get();
        View root = page.getWindow().getDecorView();
        TextView follow = (TextView) page.findViewById(R.id.userinfo_follow_btn);
        // The page loads the user asynchronously, so the name is polled until it matches before
        // any other field is read.
        waitFor("the user", () -> "Amani".equals(text(root, R.id.userinfo_name_tv)));
        assertEquals("ID: 2001", text(root, R.id.userinfo_username_tv));
        // Two child views in the album row.
        waitFor("the album", () -> ((LinearLayout) page.findViewById(R.id.userinfo_album_llay)).getChildCount() == 2);
        waitFor("the moment", () -> shows(page.findViewById(R.id.userinfo_moments_detail), "New song tonight at 8!"));
        // Records whether user 1001 already follows 2001, so both taps can be checked relative to
        // that state and the second tap restores it.
        boolean was = followedBy(1001).contains(2001);
        String unfollow = page.getString(R.string.userinfo_unfollow), followLabel = page.getString(R.string.userinfo_follow);
        // The button shows the unfollow label while followed and the follow label otherwise.
        waitFor("the follow state", () -> (was ? unfollow : followLabel).equals(follow.getText().toString()));

        tap(follow);
        waitFor("toggled", () -> (was ? followLabel : unfollow).equals(follow.getText().toString()));
        // Each tap is checked on the server, not only on the label.
        assertEquals(!was, followedBy(1001).contains(2001));
        tap(follow);
        waitFor("toggled back", () -> (was ? unfollow : followLabel).equals(follow.getText().toString()));
        assertEquals(was, followedBy(1001).contains(2001));

        UserInfoActivity vip = (UserInfoActivity) start(user(UserInfoActivity.class, 1002)).get();
        // For user 1002, both the VIP mark and exactly one VIP row are expected.
        waitFor("the VIP", () -> vip.findViewById(R.id.me_vip_imageview).getVisibility() == View.VISIBLE
                && rows((ListView) vip.findViewById(R.id.userinfo_vip_lv)) == 1);
    }

    /** The newer profile page: follow state is the viewer's, followers and subscriptions list from the server. */
    @Test
    public void userProfileFollowersAndSubscriptions() {
        signIn("alice", "alicepass1");
        UserProfileActivity page = (UserProfileActivity) start(user(UserProfileActivity.class, 2001)).get();
        waitFor("the user", () -> "Amani".equals(text(page.getWindow().getDecorView(), R.id.tvName)));
        // the viewer's own follow list decides what a tap does: follow when not followed, else unfollow
        if (!followedBy(1001).contains(2001)) {
            tap(page.findViewById(R.id.ivFollow));
            waitFor("followed", () -> followedBy(1001).contains(2001));
        }
        // The follow_inactive icon means followed, follow_active means not followed; drawn reports
        // which resource the drawable came from.
        waitFor("shown followed", () -> drawn(page.findViewById(R.id.ivFollow)) == R.drawable.follow_inactive);
        tap(page.findViewById(R.id.ivFollow));
        waitFor("unfollowed", () -> !followedBy(1001).contains(2001));
        waitFor("shown unfollowed", () -> drawn(page.findViewById(R.id.ivFollow)) == R.drawable.follow_active);
        // the page reloads the user (fans count) and the viewer's follow list before the next tap
        waitFor("reloaded", () -> String.valueOf(followers(2001)).equals(text(page.getWindow().getDecorView(), R.id.tvFollowers)));
        tap(page.findViewById(R.id.ivFollow));
        waitFor("followed again", () -> followedBy(1001).contains(2001));

        tap(page.findViewById(R.id.llFollowers));
        Intent it = nextStarted();
        assertEquals(FollowerActivity.class.getName(), it.getComponent().getClassName());
        FollowerActivity followers = (FollowerActivity) start(it).get();
        RecyclerView fans = (RecyclerView) followers.findViewById(R.id.users_rv_list);
        // The adapter must exist and hold exactly as many users as the server's follow query
        // returns for 2001.
        waitFor("the followers", () -> fans.getAdapter() != null && fans.getAdapter().getItemCount() == followers(2001));

        UserProfileActivity brian = (UserProfileActivity) start(user(UserProfileActivity.class, 1002)).get();
        waitFor("brian", () -> "Brian".equals(text(brian.getWindow().getDecorView(), R.id.tvName)));
        tap(brian.findViewById(R.id.llFollowing));
        it = nextStarted();
        assertEquals(SubscriptionActivity.class.getName(), it.getComponent().getClassName());
        SubscriptionActivity following = (SubscriptionActivity) start(it).get();
        ListView rooms = (ListView) following.findViewById(R.id.room_list_lv);
        // Requiring rows > 0 stops an empty list from passing just because the follow list is also
        // empty.
        waitFor("the followed rooms", () -> rows(rooms) == followedBy(1002).size() && rows(rooms) > 0);
    }

    /** User search lists matches, opens a user's page, and keeps its keys in SQLite until cleared. */
    @Test
    public void searchKeepsAndClearsHistory() {
        signIn("alice", "alicepass1");
        SearchUserActivity search = (SearchUserActivity) start(new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity.class)).get();
        ((EditText) search.findViewById(R.id.search_edt)).setText("brian");
        tap(byText(search.getWindow().getDecorView(), search.getString(R.string.label_search)));
        ListView found = (ListView) search.findViewById(R.id.search_lv);
        waitFor("the match", () -> rows(found) == 1);
        // Tapping the single match opens the user-info page, keyed by the found user's id, 1002.
        tap(row(found, 0));
        Intent it = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(1002, it.getIntExtra("intent_extra_userid", 0));

        // A fresh search screen reads its history from storage, so the key from the first search
        // has to be there.
        SearchUserActivity again = (SearchUserActivity) start(new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity.class)).get();
        ListView history = (ListView) again.findViewById(R.id.search_history_lv);
        assertEquals(1, rows(history));
        assertTrue(shows(row(history, 0), "brian"));
        // The clear control is taken to be the history list's last child view, after the one
        // history row.
        View clear = history.getChildAt(history.getChildCount() - 1);
        tap(again.findViewById(R.id.search_edt));
        tap(clear);
        assertEquals(0, rows(history));
        // A third screen still shows no history, so clearing reached storage and not just the
        // adapter.
        SearchUserActivity third = (SearchUserActivity) start(new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity.class)).get();
        assertEquals(0, rows((ListView) third.findViewById(R.id.search_history_lv)));
    }

    /**
     * Users the follow query returns for this id; the test compares the count with what the
     * profile page shows.
     */
    private static int followers(int roomId) {
        return HttpApi.getInstance().getService().queryFollow(2, 0, 100, roomId, 1).toBlocking().first().getRecord().getUsers().size();
    }

    /**
     * Resource id the image's drawable was created from, or 0 when none is set, so it can be
     * compared with R.drawable ids.
     */
    private static int drawn(View image) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) image).getDrawable();
        return d == null ? 0 : org.robolectric.Shadows.shadowOf(d).getCreatedFromResId();
    }
}
