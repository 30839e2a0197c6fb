/*
 * Walks the five home tabs of MainActivity as a seed user: popular, recommended, followed, watched
 * history and videos. For each, tab selects the page by tapping its TabLayout entry and waits for
 * the matching child fragment to have a view; the test then waits for rows from the server and
 * taps one. Taps on room rows are checked through roomOpened, which takes the next started intent
 * and reads the room id from its extra, while a video row is checked to open VideoPlayActivity
 * instead.
 */
package com.renvonor.profile;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmeto.priralix.R;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.ui.activity.MainActivity;
import com.renvonor.ui.activity.MobileRoomLiveActivity;
import com.renvonor.ui.activity.VideoPlayActivity;
import com.renvonor.ui.fragment.FollowedFragment;
import com.renvonor.ui.fragment.HistoryFragment;
import com.renvonor.ui.fragment.HotFragment;
import com.renvonor.ui.fragment.RecommendFragment;
import com.renvonor.ui.fragment.VideoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeListsTest extends UserScreens {

    /** Each home tab lists its rooms from the server, and a tapped row opens that room. */
    @Test
    public void homeTabsListAndOpenRooms() {
        signIn("alice", "alicepass1");
        // Started without the notification extra that openMe adds.
        MainActivity main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        waitFor("the home tab", () -> main.getSupportFragmentManager().findFragmentByTag("hometab") != null);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("hometab");
        // Three seconds after the start the go-live tip dims the screen: the user taps it away.
        String tip = "Click here to go live!";
        waitFor("the go-live tip", () -> byText(main.getWindow().getDecorView(), tip) != null);
        tap(byText(main.getWindow().getDecorView(), tip));

        HotFragment hot = tab(home, 0, HotFragment.class);
        ListView hotList = hot.getListView();
        waitFor("popular rooms", () -> rows(hotList) > 0);
        // The first popular room is fetched through the API so the first row can be matched to it
        // by nickname and the opened room by id.
        RoomInfo first = HttpApi.getInstance().getService().queryPopular(0, 10).toBlocking().first().getRecord().getRank().get(0);
        assertTrue(shows(row(hotList, 0), first.getNickname()));
        tap(row(hotList, 0).findViewById(R.id.room_list_layout));
        assertEquals(first.getId(), roomOpened());

        RecommendFragment recommend = tab(home, 1, RecommendFragment.class);
        // The seed gives exactly two recommended rooms; the second is tapped.
        waitFor("recommended rooms", () -> rows(recommend.getListView()) == 2);
        tap(row(recommend.getListView(), 1).findViewById(R.id.room_list_layout));
        assertNotNull(roomOpened());

        FollowedFragment followed = tab(home, 2, FollowedFragment.class);
        // The followed list is looked up by id in the fragment's view.
        ListView followedList = (ListView) followed.getView().findViewById(R.id.room_list_lv);
        waitFor("followed rooms", () -> rows(followedList) > 0);
        row(followedList, 0);
        assertTrue(shows(followedList, "Amani"));

        HistoryFragment history = tab(home, 3, HistoryFragment.class);
        waitFor("watched rooms", () -> rows(history.getListView()) > 0);
        // History rows are tapped on their own layout id, not room_list_layout.
        tap(row(history.getListView(), 0).findViewById(R.id.live_item_col1));
        assertNotNull(roomOpened());
        // Under five watched rooms the list holds them all, so there is no "see all" (the seed's
        // four talents allow no more rooms to watch).
        assertFalse(history.getView().findViewById(R.id.bDetails).isShown());

        VideoFragment videos = tab(home, 4, VideoFragment.class);
        waitFor("hot videos", () -> rows(videos.getListView()) > 0);
        tap(row(videos.getListView(), 0).findViewById(R.id.video_item_layout));
        // A video row opens the player rather than a room.
        assertEquals(VideoPlayActivity.class.getName(), nextName());
    }

    private static <T extends Fragment> T tab(Fragment home, int index, Class<T> type) {
        // The tapped tab's page slides in while the screen draws.
        TabLayout tabs = (TabLayout) home.getView().findViewById(R.id.tabs);
        // TabLayout's first child holds one view per tab in order; tapping it selects the tab as a
        // user would.
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(index));
        assertTrue(tabs.getTabAt(index).isSelected());
        drawn(home.getActivity());
        final Object[] found = new Object[1];
        waitFor("tab " + index, () -> {
            // Scans the home fragment's children, keeping the last one of the wanted type that has
            // a view; pages not yet created have none.
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static Integer roomOpened() {
        Intent it = nextStarted();
        assertNotNull("no room opened", it);
        // The next started screen must be the live room.
        assertEquals(MobileRoomLiveActivity.class.getName(), it.getComponent().getClassName());
        // The room id comes from the RoomInfo passed as a serializable extra.
        return ((RoomInfo) it.getSerializableExtra("intent_extra_roominfo")).getId();
    }
}
