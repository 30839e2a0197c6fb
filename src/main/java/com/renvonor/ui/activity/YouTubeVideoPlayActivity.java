/*
 * Plays one YouTube video passed in the intent under "VIDEO" and shows three tab pages (about,
 * related, download), each given the same video object in its arguments. onCreate reads the video,
 * fills the title texts, builds the pager and tabs, and then sets up the player, which loads the
 * video only once it reports ready. flag records whether the activity is between onResume and
 * onPause/onStop, so a late ready callback pauses rather than plays. Entering or leaving full
 * screen forces landscape or portrait, and the player is released on back press or in onDestroy.
 */
package com.renvonor.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.YouTubeVideoInfo;
import com.renvonor.ui.fragment.AboutVideoFragment;
import com.renvonor.ui.fragment.RelatedVideoFragment;
import com.renvonor.ui.fragment.YouTubeDownloadFragment;
import com.renvonor.util.Logger;
import com.youtube.iframeplayer.AbstractYouTubeListener;
import com.youtube.iframeplayer.YouTubePlayerFullScreenListener;
import com.youtube.iframeplayer.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;

public class YouTubeVideoPlayActivity extends BaseActivity {
    @BindView(R.id.tabs) TabLayout tabLayout;
    @BindView(R.id.viewpager) ViewPager viewPager;
    @BindView(R.id.like) ImageView like;
    @BindView(R.id.dislike) ImageView dislike;
    @BindView(R.id.count) TextView count;
    /**
     * This ID comes from com.facebook.R rather than the app's R, so the layout must use that
     * resource ID for the binding to find the view.
     */
    @BindView(com.facebook.R.id.title) TextView title;
    @BindView(R.id.likecount) TextView likecount;
    @BindView(R.id.dislikecount) TextView dislikecount;
    @BindView(R.id.channelTitle) TextView channelTitle;
    @BindView(R.id.back_btn) ImageView back_btn;
    @BindView(R.id.fullLayout) LinearLayout fullLayout;
    YouTubeVideoInfo videoInfo;

    Fragment aboutFragment, relatedFragment, downloadFragment;
    YouTubePlayerView youTubePlayerView;
    View view;
    /**
     * true while the activity is resumed and false after onPause or onStop; onReady reads it to
     * decide whether to start playback.
     */
    Boolean flag = true;

    private FullScreenManager fullScreenManager;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_you_tube_video_play;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a Serializable YouTubeVideoInfo under "VIDEO"; if the extra is
        // missing, getSerializableExtra returns null and the getTitle call below throws.
        videoInfo = (YouTubeVideoInfo) getIntent().getSerializableExtra("VIDEO");
        title.setText(videoInfo.getTitle());
        // The three count texts start empty, and nothing in this class fills them later.
        count.setText("");
        likecount.setText("");
        dislikecount.setText("");
        channelTitle.setText(videoInfo.getChannelTitle());
        // The adapter must be set before setupWithViewPager creates the tabs from it, and
        // setupTabText must run after that because it reads tabs 0 to 2.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        setupTabText();
        // Runs last in onCreate, so youTubePlayerView is set before onResume, which uses it
        // without a null check.
        YoutubeVideoPLayerView();
    }

    /**
     * getPageTitle returns null, so these labels are the only tab text; they match the adapter
     * order about, related, download.
     */
    private void setupTabText() {
        tabLayout.getTabAt(0).setText("ABOUT");
        tabLayout.getTabAt(1).setText("RELATED");
        tabLayout.getTabAt(2).setText("DOWNLOAD");
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        viewPager.setCurrentItem(0, true);
    }

    /**
     * Each fragment is created only while its field is null, so a repeated call reuses the
     * existing instances; each one gets its own Bundle holding the same video.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if (aboutFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("VIDEO", videoInfo);
            aboutFragment = new AboutVideoFragment();
            aboutFragment.setArguments(bundle);
        }
        if (relatedFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("VIDEO", videoInfo);
            relatedFragment = new RelatedVideoFragment();
            relatedFragment.setArguments(bundle);
        }
        if (downloadFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("VIDEO", videoInfo);
            downloadFragment = new YouTubeDownloadFragment();
            downloadFragment.setArguments(bundle);
        }
        adapter.addFrag(aboutFragment);
        adapter.addFrag(relatedFragment);
        adapter.addFrag(downloadFragment);
        viewPager.setAdapter(adapter);
        // With three pages and a limit of 3, every page stays alive while the user swipes instead
        // of being destroyed and rebuilt.
        viewPager.setOffscreenPageLimit(adapter.getCount());
    }

    /**
     * Pages are served in the order addFrag was called, so position 0 is about, 1 is related and 2
     * is download.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    public void back(View v) {
        finish();
    }

    /**
     * Only swaps the thumb icons so that exactly one shows as on; no count or other state changes.
     */
    public void likeClick(View v) {
        like.setImageResource(R.drawable.thumbsup_on);
        dislike.setImageResource(R.drawable.thumbdown_off);
    }

    public void dislikeClick(View v) {
        like.setImageResource(R.drawable.thumbsup_off);
        dislike.setImageResource(R.drawable.thumbdown_on);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release errors are only logged, so a failing player cannot stop the activity from
        // finishing.
        try {
            if (youTubePlayerView != null) {
                youTubePlayerView.removeAllViews();
                youTubePlayerView.release();
            }
        }
        catch (Exception ex) { Logger.e(ex.toString()); }
    }

    @Override
    public void onPause() {
        super.onPause();
        flag = false;
        // Pauses without a null check, which relies on YoutubeVideoPLayerView having run in
        // onCreate.
        youTubePlayerView.pauseVideo();
    }

    @Override
    public void onStop() {
        super.onStop();
        flag = false;
        youTubePlayerView.pauseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        flag = true;
        youTubePlayerView.playVideo();
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only leaves full screen; the activity itself closes on the next
        // back press.
        if (youTubePlayerView.isFullScreen()) {
            youTubePlayerView.exitFullScreen();
        }
        else {
            try {
                if (youTubePlayerView != null) {
                    youTubePlayerView.removeAllViews();
                    youTubePlayerView.release();
                }
            }
            catch (Exception ex) { Logger.e(ex.toString()); }
            super.onBackPressed();
        }
    }

    public void YoutubeVideoPLayerView() {
        fullScreenManager = new FullScreenManager(this);
        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        // onReady loads the video by its id from the start (0) and then plays or pauses depending
        // on flag.
        youTubePlayerView.initialize(new AbstractYouTubeListener() {
            @Override
            public void onReady() {
                youTubePlayerView.loadVideo(videoInfo.getId(), 0);
                // Playback starts on ready only if the activity has not been paused or stopped
                // since it was last resumed.
                if (flag) {
                    youTubePlayerView.playVideo();
                } else {
                    youTubePlayerView.pauseVideo();
                }
            }
        }, true);
        youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                // Landscape goes with the full-screen manager's changes, and exiting restores
                // portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                fullScreenManager.enterFullScreen();
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fullScreenManager.exitFullScreen();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the back button and the info layout so the player fills the screen;
        // portrait shows them again, and any other orientation value leaves both as they are.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            back_btn.setVisibility(View.GONE);
            fullLayout.setVisibility(View.GONE);
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            back_btn.setVisibility(View.VISIBLE);
            fullLayout.setVisibility(View.VISIBLE);
        }
    }
}
