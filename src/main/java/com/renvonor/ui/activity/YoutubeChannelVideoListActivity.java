/*
 * Shows the videos of one YouTube channel in a list, with a footer row for loading more. loadData
 * reads a YoutubeChannelInfo from the "VIDEO" extra and fetches that channel's videos on a worker
 * thread. It then posts back through handler to show an error view, a no-data view, or the list
 * with its adapter. onScroll calls updateList when the list reaches its end, and updateList
 * appends a further fetch to YTList on a worker thread. loadDataFlag records whether the first
 * load filled the list, and ScrollLoadData stops a second fetch from starting while one is
 * running. clickTryAgain, from the loading view, reruns either the first load or the paging step.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.renvonor.adapter.YT_VideoListAdapter;
import com.renvonor.common.YouTube.YoutubeConnector;
import com.renvonor.model.entity.YouTubeVideoInfo;
import com.renvonor.model.entity.YoutubeChannelInfo;
import com.renvonor.ui.widget.FooterView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YoutubeChannelVideoListActivity extends BaseActivity implements AbsListView.OnScrollListener, LoadingView.LoadingViewListener {
    @BindView(R.id.toolbar) Toolbar mToolbar;

    private FooterView mFooterView;

    /**
     * Rows shown by the adapter: set by loadData's worker thread, then extended by updateList; the
     * item click handler indexes into it.
     */
    List<YouTubeVideoInfo> YTList;
    /**
     * Replaced on each load and bound to the looper of the thread that creates it, so posted
     * results run on that thread.
     */
    Handler handler;

    @BindView(R.id.youtube_video_lv) ListView youtube_video_lv;
    @BindView(R.id.loadingView) LoadingView loadingView;
    @BindView(R.id.bBack) ImageView homeBtn;
    @BindView(R.id.categoryTitle) TextView youtube_video_lv_title;
    private YT_VideoListAdapter ytAdapter = null;

    /**
     * Becomes true only after the first fetch returns a non-empty list; onScroll pages only then,
     * and clickTryAgain uses it to pick paging over a full reload.
     */
    Boolean loadDataFlag = false;
    /**
     * Cleared when updateList starts and set again when its result is posted, because onScroll
     * fires repeatedly while the list end stays visible.
     */
    Boolean ScrollLoadData=true;
    /**
     * Holds the batch from the latest updateList fetch until it is appended on the handler thread.
     */
    List<YouTubeVideoInfo> YTListTemp = null;
    /**
     * A non-empty token shows the footer and allows paging; null or "" hides the footer and stops
     * further loads.
     */
    public String pageTocken = "";
    YoutubeChannelInfo videoInfo;
    YoutubeConnector ytConnector;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_youtube_channel_video_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the spinner and registers the scroll listener before any fetch, so a posted result
        // can replace the spinner.
        initialization();
        //=========connect to youtube====================//
        try {
            // Without a "VIDEO" extra, videoInfo is null and getChannelTitle throws; the catch
            // below turns that into a toast and closes the screen.
            loadData();//  if getIntent is loss !!
        } catch (Exception e) {
            ToastHelper.showToast(getApplicationContext(), "Something Went wrong!");
            finish();
            return;
        }
    }


    public void initialization() {
        // Built here but added to the list only once the first non-empty result arrives.
        mFooterView = new FooterView(getApplicationContext());
        loadingView.setLoadingViewListener(YoutubeChannelVideoListActivity.this);
        loadingView.showLoadingView();
        youtube_video_lv.setOnScrollListener(this);
    }// initialization


    public void loadData() throws NullPointerException {
        // No intent or no network gives the error view with loadDataFlag still false, so Try again
        // calls loadData again.
        if (getIntent() == null || !(PhoneUtil.isNetworkAvailable(getApplicationContext()))) {
            loadingView.showErrorView();
            return;
        }
        ytConnector = new YoutubeConnector(YoutubeChannelVideoListActivity.this);
        videoInfo = (YoutubeChannelInfo) getIntent().getSerializableExtra("VIDEO");
        youtube_video_lv_title.setText(videoInfo.getChannelTitle());
        handler = new Handler();
        new Thread() {
            @Override
            public void run() {

                // If the network dropped after the check above, YTList keeps its old value (null
                // on a first load), and the post shows the error view.
                if (PhoneUtil.isNetworkAvailable(getApplicationContext())) {
                    YTList = ytConnector.channelVideos(videoInfo.getChannelId());
                }
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Three outcomes: null gives the error view, an empty list gives the
                            // no-data view, anything else fills the list.
                            if (YTList == null) {

                                try {
                                    if (loadingView != null) {
                                        loadingView
                                                .setVisibility(View.VISIBLE);
                                        loadingView.showErrorView();
                                    }
                                } catch (NullPointerException e) {
                                    Toast.makeText(getApplicationContext(),
                                            "Something went wrong",
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } else if (YTList.size() == 0) {
                                if (loadingView != null) {
                                    loadingView.setVisibility(View.VISIBLE);
                                    loadingView.showNotDataView();
                                }
                            } else {
                                // Turns on paging in onScroll and makes clickTryAgain retry paging
                                // rather than the first load.
                                loadDataFlag = true;
                                loadingView.setVisibility(View.GONE);
                                ytAdapter = new YT_VideoListAdapter(YoutubeChannelVideoListActivity.this, YTList);
                                if (ytAdapter != null) {
                                    // The footer becomes one extra row after the data rows, so
                                    // positions at or past YTList.size() belong to the footer.
                                    youtube_video_lv.addFooterView(mFooterView);
                                    mFooterView.setVisibility(View.VISIBLE);
                                    youtube_video_lv.setAdapter(ytAdapter);
                                    youtube_video_lv
                                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(
                                                        AdapterView<?> parent,
                                                        View view, int position,
                                                        long id) {
                                                    // Ignores taps on the footer row; with 20 videos the
                                                    // footer is position 20 and returns here.
                                                    if (position >= YTList.size()) {
                                                        return;
                                                    }
                                                    if (PhoneUtil
                                                            .isNetworkAvailable(getApplicationContext())) {
                                                        Intent intent = new Intent(
                                                                getApplicationContext(),
                                                                YouTubeVideoPlayActivity.class);
                                                        intent.putExtra("VIDEO_ID",
                                                                YTList.get(position)
                                                                        .getId());
                                                        intent.putExtra("VIDEO", (Serializable) YTList.get(position));
                                                        // A new-task flag is needed because the start comes
                                                        // from the application context, not from this
                                                        // activity.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        getApplicationContext()
                                                                .startActivity(intent);
                                                    } else {
                                                        ToastHelper.showToast(getApplicationContext(), "Network error!");
                                                    }
                                                }
                                            });
                                }
                                // Keeps the footer only while there is a token for a further page.
                                if (pageTocken != null
                                        && pageTocken.length() != 0) {
                                    mFooterView.setVisibility(View.VISIBLE);
                                } else {
                                    mFooterView.setVisibility(View.GONE);
                                }
                            }
                            // Sits inside the try, so a NullPointerException earlier in this
                            // runnable skips it and leaves ScrollLoadData unchanged.
                            ScrollLoadData = true;
                        } catch (NullPointerException e) {
                        }
                    }
                });
            }
        }.start();
    }


    public String getPageTocken() {
        return pageTocken;
    }

    public void setPageTocken(String pageTocken) {
        this.pageTocken = pageTocken;
    }


    /**
     * Clears ScrollLoadData first, then fetches on a worker thread and appends the result on the
     * thread that called this method.
     */
    public void updateList() throws NullPointerException {
        ScrollLoadData = false;
        handler = new Handler();
        new Thread() {
            @Override
            public void run() {

                if (PhoneUtil
                        .isNetworkAvailable(getApplicationContext())) {
                    try {
                        // A NullPointerException or OutOfMemoryError during the fetch becomes an
                        // empty batch, so the post still runs and appends nothing.
                        YTListTemp = ytConnector.channelVideos(videoInfo.getChannelId());
                    } catch (NullPointerException ee) {
                        YTListTemp = new ArrayList<>();
                    } catch (OutOfMemoryError ee) {
                        YTListTemp = new ArrayList<>();
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // Stops the footer spinner that onScroll or clickTryAgain started.
                                mFooterView.endLoading();
                                loadingView
                                        .setVisibility(View.GONE);
                                // Appends the batch in order to the end of YTList, then tells the
                                // adapter to redraw.
                                for (int i = 0; i < YTListTemp
                                        .size(); i++) {
                                    YTList
                                            .add(YTListTemp
                                                    .get(i));
                                }
                                ytAdapter.notifyDataSetChanged();

                                if (pageTocken != null
                                        && pageTocken.length() != 0) {
                                    mFooterView
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    mFooterView.setVisibility(View.GONE);
                                    loadingView.setVisibility(View.GONE);
                                }
                            } catch (NullPointerException e) {

                            }
                            // Outside the try, so scrolling is re-enabled even if the appending
                            // above threw.
                            ScrollLoadData = true;
                        }
                    });
                } else {
                    // Without network there is no fetch: a toast, the footer spinner stopped, the
                    // full error view, and ScrollLoadData reset so a later retry can run.
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                ToastHelper.showToast(getApplicationContext(), "Network error!");
                            } catch (Exception e) {
                                Logger.e(e.toString());
                            }
                            mFooterView.endLoading();
                            showNetworkError();
                            ScrollLoadData = true;
                        }
                    });
                }
            }
        }.start();
    }

    @OnClick({R.id.bBack })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bBack:
                // The back button closes the screen.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Every condition must hold, and totalItemCount counts the footer; with 20 videos,
        // firstVisibleItem 15 plus visibleItemCount 6 equals 21, and a load starts.
        if (loadDataFlag
                && ScrollLoadData
                && pageTocken != null
                && pageTocken.length() != 0
                && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            if (PhoneUtil
                    .isNetworkAvailable(getApplicationContext())) {
                mFooterView.setVisibility(View.VISIBLE);
                // Shows the footer spinner before the fetch; updateList's post ends it.
                mFooterView.setLoading();
                try {
                    updateList();
                } catch (NullPointerException e) {
                }
            } else {
                ToastHelper.showToast(getApplicationContext(), "Network error!");
                showNetworkError();
            }
        }
    }


    @Override
    public void clickTryAgain() {
        if (PhoneUtil.isNetworkAvailable(getApplicationContext())) {
            loadingView.showLoadingView();
            if (loadDataFlag) {

                if (pageTocken != null
                        && pageTocken.length() != 0) {
                    // updatelist
                    mFooterView.setVisibility(View.VISIBLE);
                    mFooterView.setLoading();
                    try {
                        updateList();

                    } catch (NullPointerException e) {

                    }
                }
            } else {
                try {
                    loadData();
                } catch (Exception e) {
                    ToastHelper.showToast(getApplicationContext(), "Something Went wrong!");
                    finish();
                    return;
                }
            }
        } else {
            ToastHelper.showToast(getApplicationContext(), "Network error!");
            showNetworkError();
        }
    }

    /**
     * Hides the footer and brings the full-screen error view up over the list, where its Try again
     * button leads to clickTryAgain.
     */
    public void showNetworkError() {
        mFooterView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showErrorView();
    }


}
