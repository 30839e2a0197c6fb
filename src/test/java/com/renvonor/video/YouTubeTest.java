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

public class YouTubeTest extends FlowTest {

    /** The shown channel strip (the list header's), once it has channels. */
    private static RecyclerView strip(View v) {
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
        tap(videos.getChildAt(0));
        next = nextStarted();
        assertEquals(YouTubeVideoPlayActivity.class.getName(), next.getComponent().getClassName());
        YouTubeVideoInfo picked = (YouTubeVideoInfo) next.getSerializableExtra("VIDEO");
        assertTrue(picked.getId().startsWith("stubMusic"));

        YouTubeVideoPlayActivity player = (YouTubeVideoPlayActivity) start(next).get();
        assertEquals("Stub Music", ((TextView) player.findViewById(R.id.channelTitle)).getText().toString());
        ViewPager tabs = (ViewPager) player.findViewById(R.id.viewpager);
        waitFor("the about tab", () -> text(tabs, picked.getTitle()) != null);

        tabs.setCurrentItem(1, false); // the pages slide only as the screen draws
        waitFor("related videos", () -> text(tabs, "Drum session") != null || text(tabs, "Choir practice") != null);

        tabs.setCurrentItem(2, false); // the pages slide only as the screen draws
        waitFor("download formats", () -> text(tabs, "720p") != null);
        assertNotNull(text(tabs, "360p"));
        assertNull(text(tabs, "144p"));
        tap(((View) text(tabs, "720p").getParent()).findViewById(R.id.large));
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        android.database.Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        DownloadManager.Request request = shadowOf(downloads).getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID)));
        assertEquals("https://www.youtube.com/videoplayback?v=" + picked.getId() + "&itag=22", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString(), shadowOf(request).getDestination().toString().endsWith("/Download/" + picked.getId() + ".mp4"));
    }
}
