/*
 * Follows the YouTube flow against the test server: from the channel strip in the Videos tab's
 * list header, to a channel's video list, into the player and its Related and Download tabs,
 * ending in a queued DownloadManager request. Tests move between activities by taking each intent
 * from nextStarted and launching it with start. Downloads are read back through Robolectric's
 * DownloadManager shadow by firstQueued. The video helper builds a YouTubeVideoInfo with only id,
 * title and description, as the tests pass it in the VIDEO extra.
 */
package com.renvonor.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.common.FlowTest;
import com.renvonor.model.entity.YouTubeVideoInfo;
import com.renvonor.ui.activity.YouTubeVideoPlayActivity;
import com.renvonor.ui.activity.YoutubeChannelVideoListActivity;
import com.renvonor.ui.fragment.VideoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class YouTubeTest extends FlowTest {

    /** The shown channel strip (the list header's), once it has channels. */
    private static RecyclerView strip(View v) {
        // A match needs the right id, must be shown and must already have an adapter, so the wait
        // below ends only once the strip is set up; otherwise the search descends depth-first.
        if (v.getId() == R.id.horizontal_recycler_view && v.isShown() && ((RecyclerView) v).getAdapter() != null) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = strip(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void channelStripToChannelVideosToPlayerAndDownload() {
        useConfig(serverConfig());
        FragmentActivity host = VideoTest.onMainScreen(new VideoFragment());
        waitFor("the channel strip", () -> strip(host.getWindow().getDecorView()) != null);
        RecyclerView strip = strip(host.getWindow().getDecorView());
        assertEquals(2, strip.getAdapter().getItemCount());
        // Settling lays out the strip so that findViewByPosition(0) returns a view.
        settle();
        assertEquals("Stub Music", ((TextView) strip.getLayoutManager().findViewByPosition(0).findViewById(R.id.cTitle)).getText().toString());
        tap(strip.getLayoutManager().findViewByPosition(0).findViewById(R.id.thumbnail));
        Intent next = nextStarted();
        assertEquals(YoutubeChannelVideoListActivity.class.getName(), next.getComponent().getClassName());

        YoutubeChannelVideoListActivity channel = (YoutubeChannelVideoListActivity) start(next).get();
        assertEquals("Stub Music", ((TextView) channel.findViewById(R.id.categoryTitle)).getText().toString());
        ListView videos = (ListView) channel.findViewById(R.id.youtube_video_lv);
        waitFor("the channel's videos", () -> videos.getAdapter() != null && videos.getAdapter().getCount() >= 3);
        settle();
        // Tapping the first row picks the first video the channel returned, whose id the player
        // intent must carry.
        tap(videos.getChildAt(0));
        settle();
        next = nextStarted();
        assertEquals(YouTubeVideoPlayActivity.class.getName(), next.getComponent().getClassName());
        YouTubeVideoInfo picked = (YouTubeVideoInfo) next.getSerializableExtra("VIDEO");
        assertEquals("stubMusic01", picked.getId());

        YouTubeVideoPlayActivity player = (YouTubeVideoPlayActivity) start(next).get();
        assertEquals("Stub Music", ((TextView) player.findViewById(R.id.channelTitle)).getText().toString());
        ViewPager tabs = (ViewPager) player.findViewById(R.id.viewpager);
        // The About tab shows the picked video's title once its details have loaded.
        waitFor("the about tab", () -> text(tabs, picked.getTitle()) != null);

        tap(text(player.findViewById(R.id.tabs), "RELATED"));
        waitFor("related videos", () -> text(tabs, "Drum session") != null || text(tabs, "Choir practice") != null);

        // The catalogue gives stubMusic01 144p, 360p and 720p streams and DASH ones: the rows are 360p and 720p.
        tap(text(player.findViewById(R.id.tabs), "DOWNLOAD"));
        waitFor("download formats", () -> text(tabs, "720p") != null);
        drawn(player);
        assertNotNull(text(tabs, "360p"));
        // Lower and DASH formats must not get rows.
        assertNull(text(tabs, "144p"));
        assertNull(text(tabs, "1080p dash"));
        // Each format row's large button is reached through the parent of its label.
        tap(((View) text(tabs, "720p").getParent()).findViewById(R.id.large));
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = firstQueued(downloads);
        // The 720p row must queue the playback URL with itag 22 and save under Download, named
        // after the video's title with an .mp4 extension.
        assertEquals(server.baseUrl() + "videoplayback?v=stubMusic01&itag=22", shadowOf(request).getUri().toString());
        assertEquals("Acoustic evening", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getDestination().toString(), shadowOf(request).getDestination().toString().endsWith("/Download/Acoustic evening.mp4"));
    }

    @Test
    public void aRelatedVideoOpenedAndClosedLeavesThePlayersDownloadsItsOwn() {
        useConfig(serverConfig());
        // The player is started directly with a hand-built video, as a list would pass it.
        YouTubeVideoInfo acoustic = video("stubMusic01", "Acoustic evening");
        YouTubeVideoPlayActivity player = (YouTubeVideoPlayActivity) start(new Intent(app(), YouTubeVideoPlayActivity.class).putExtra("VIDEO", acoustic)).get();
        ViewPager tabs = (ViewPager) player.findViewById(R.id.viewpager);
        tap(text(player.findViewById(R.id.tabs), "RELATED"));
        waitFor("related videos", () -> text(tabs, "Drum session") != null);
        drawn(player);
        tap(text(tabs, "Drum session"));
        YouTubeVideoPlayActivity related = (YouTubeVideoPlayActivity) start(nextStarted()).get();
        drawn(related);
        // Closing the related player returns to the first one; the download that follows must
        // still belong to stubMusic01, not Drum session.
        tap(related.findViewById(R.id.back_btn));
        assertTrue(related.isFinishing());

        tap(text(player.findViewById(R.id.tabs), "DOWNLOAD"));
        waitFor("download formats", () -> text(tabs, "360p") != null);
        drawn(player);
        tap(((View) text(tabs, "360p").getParent()).findViewById(R.id.large));
        DownloadManager.Request request = firstQueued((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        // The 360p row queues itag 18 for the first video's id and title, showing that opening the
        // related player did not change the first player's video.
        assertEquals(server.baseUrl() + "videoplayback?v=stubMusic01&itag=18", shadowOf(request).getUri().toString());
        assertEquals("Acoustic evening", shadowOf(request).getTitle().toString());
    }

    @Test
    public void downloadTabOfAVideoTheCatalogueLacksClosesThePlayer() {
        useConfig(serverConfig());
        // goneVideo01 is not in the server's catalogue, so loading its formats fails.
        YouTubeVideoInfo gone = video("goneVideo01", "Gone");
        YouTubeVideoPlayActivity player = (YouTubeVideoPlayActivity) start(new Intent(app(), YouTubeVideoPlayActivity.class).putExtra("VIDEO", gone)).get();
        tap(text(player.findViewById(R.id.tabs), "DOWNLOAD"));
        waitFor("the player to close", player::isFinishing);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    /** The first download the manager holds, as it was asked for. */
    private static DownloadManager.Request firstQueued(DownloadManager downloads) {
        // An empty Query matches every download; the first row's id is mapped back to the shadow's
        // stored request, and the assertion fails if nothing was queued.
        android.database.Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        return shadowOf(downloads).getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID)));
    }

    /** A video as a list hands it to the player. */
    private static YouTubeVideoInfo video(String id, String title) {
        YouTubeVideoInfo v = new YouTubeVideoInfo();
        v.setId(id);
        v.setTitle(title);
        v.setDescription("");
        return v;
    }
}
