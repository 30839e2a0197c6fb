/*
 * Shows a paged list of videos fetched from the HTTP service sorted by likes, under one header
 * that holds an Instagram binding row and a YouTube channel strip. onCreateView builds the view
 * once, caches it and starts the first load; pull-to-refresh reloads from offset zero, and
 * scrolling to the bottom appends the next page of PAGESIZE. Each successful video load then
 * fetches the YouTube channel list on a background thread and posts the result to the main thread,
 * which shows a single channel card or a horizontal list. On each visible resume a login check
 * refreshes the saved user and decides whether the Instagram row stays shown. Two touch hooks
 * slide the footer fragment on vertical drags and turn off pull-to-refresh during horizontal
 * drags.
 */
package com.renvonor.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.adapter.HorizontalAdapter;
import com.renvonor.adapter.VideoListAdapter;
import com.renvonor.common.Constant;
import com.renvonor.common.YouTube.YoutubeConnector;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.instagram.InstagramApp;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.UserSNSInfo;
import com.renvonor.model.entity.VideoInfo;
import com.renvonor.model.entity.YoutubeChannelInfo;
import com.renvonor.ui.activity.VideoPlayActivity;
import com.renvonor.ui.activity.YoutubeChannelVideoListActivity;
import com.renvonor.ui.view.CustomLinearLayout;
import com.renvonor.ui.view.CustomSliderLayout;
import com.renvonor.ui.widget.FooterView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import com.youtube.iframeplayer.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own listener for refresh, row clicks, scrolling, retry and both custom
 * layouts' touch interception, so every callback works on the same fields below.
 */
public class VideoFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener,
        VideoListAdapter.OnClickRoomListener, AbsListView.OnScrollListener, LoadingView.LoadingViewListener, CustomSliderLayout.OnInterceptListener, CustomLinearLayout.OnInterceptTouchListener {

    @BindView(R.id.home_hot_layout)
    CustomLinearLayout homeHotLayout;
    @BindView(R.id.room_swiperl)
    SwipeRefreshLayout mSwipeRefLayout;
    @BindView(R.id.room_list_ldv)
    LoadingView mLoadingView;
    @BindView(android.R.id.list)
    ListView mListView;

    /**
     * Rows asked for per query; a response of exactly this many rows keeps the footer visible so
     * scrolling can request another page.
     */
    private static int PAGESIZE = 10;
    /**
     * Shared with listAdapter, which is built on this same list; loads change it in place and then
     * notify the adapter, so it must not be reassigned.
     */
    private List<VideoInfo> mVideosInfos = new ArrayList<>();
    /**
     * Raised by each refresh; a page load keeps the value it started with and drops its result if
     * a refresh has begun since.
     */
    private int mRefreshCount;
    private VideoListAdapter listAdapter;
    private View mContentView;
    private FooterView mFooterView;

    UserInfo mUserInfo;

    /**
     * Instagram binding row inside the list header; its visibility is driven by checkBinding,
     * afterResume and bindInstagram.
     */
    View child;
    FrameLayout flShare;
    TextView tvBond;

    private InstagramApp instagramApp;
    private String instagramToken;

    private FooterFragment footerFragment;
    //YT
    @BindView(R.id.horizontal_recycler_view)
    RecyclerView horizontal_recycler_view;
    HorizontalAdapter horizontalAdapter;
    @BindView(R.id.mostpopularYL)
    LinearLayout mostpopularYL;
    CardView singleChannel;
    ImageView thumbnailSingleChannel;
    TextView titleSingleChannel;
    /**
     * Written by the background thread in getYouTubeList and read by the runnable it posts to the
     * main thread.
     */
    private List<YoutubeChannelInfo> YTVideoInfoList;
    private Handler handler;
    View yt_horizontal_child;
    private LinearLayout parentLayout;

    public VideoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so header setup, adapter and the first
        // load run only on the first call.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.hot_room_listview, container, false);
            ButterKnife.bind(this, mContentView);

            mSwipeRefLayout.setOnRefreshListener(this);
            mLoadingView.setLoadingViewListener(this);
            mFooterView = new FooterView(getContext());

            // Both header parts go into this one vertical layout, which is then added to the list
            // as a single header view.
            parentLayout = new LinearLayout(getContext());
            parentLayout.setOrientation(LinearLayout.VERTICAL);

            homeHotLayout.setOnInterceptListener(this);

            instagramApp = new InstagramApp(getContext());
            instagramApp.setListener(new InstagramApp.OAuthAuthenticationListener() {

                @Override
                public void onSuccess() {
                    Logger.i("Instagram connect success...");
                    // The token stops the row's click handler from authorizing again and is what
                    // bindInstagram sends to the server.
                    instagramToken = instagramApp.getAccessToken();
                    bindInstagram();
                }

                @Override
                public void onFail(String error) {
                    Logger.e("Instagram connect fail..." + error);
                }
            });

            child = getActivity().getLayoutInflater().inflate(R.layout.layout_bind_instagram, null);
            flShare = (FrameLayout) child.findViewById(R.id.flShare);
            tvBond = (TextView) child.findViewById(R.id.tvBond);
            flShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Authorization starts only while this fragment instance holds no token.
                    if (instagramToken == null) {
                        instagramApp.authorize();
                    }
                }
            });
            parentLayout.addView(child);
            // Both header parts are in place before the header is added and before the adapter is
            // set below.
            addYTHorizontalVideoList();
            mListView.addHeaderView(parentLayout);

            listAdapter = new VideoListAdapter(getContext(), mVideosInfos, this);
            setListAdapter(listAdapter);

            loadVideosData(true);
        } else {
            // The cached view may still be attached to its previous parent; it is detached so the
            // container can add it again, since a view with a parent cannot be added elsewhere.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }

        // Looked up each time the view is requested; onInterceptTouch animates this fragment's
        // view.
        footerFragment = (FooterFragment) getActivity().getSupportFragmentManager().findFragmentByTag("footer");

        return mContentView;
    }

    /**
     * Inflates the YouTube strip and reassigns horizontal_recycler_view and mostpopularYL to the
     * views inside it, replacing the ones ButterKnife bound from the content layout. The
     * single-channel card and the list both start hidden until getYouTubeList chooses one.
     */
    public void addYTHorizontalVideoList(){
        yt_horizontal_child = getActivity().getLayoutInflater().inflate(R.layout.horizontal_list_view, null);
        horizontal_recycler_view = (RecyclerView) yt_horizontal_child.findViewById(R.id.horizontal_recycler_view);
        mostpopularYL = (LinearLayout) yt_horizontal_child.findViewById(R.id.mostpopularYL);
        singleChannel = (CardView) yt_horizontal_child.findViewById(R.id.single);
        thumbnailSingleChannel = (ImageView) yt_horizontal_child.findViewById(R.id.thumbnail);
        titleSingleChannel = (TextView) yt_horizontal_child.findViewById(R.id.cTitle);
        parentLayout.addView(yt_horizontal_child);
        mostpopularYL.setVisibility(View.GONE);
        singleChannel.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(null);
        // Removing before adding keeps exactly one footer when this runs again for the cached
        // view.
        getListView().removeFooterView(mFooterView);
        getListView().addFooterView(mFooterView);
        // The footer stays hidden until a load returns a full page.
        mFooterView.setVisibility(View.GONE);
        getListView().setOnScrollListener(this);
    }

    /**
     * Hides the binding row once the saved user has an Instagram SNS entry and shows it for any
     * other saved user; with no saved user, visibility is unchanged.
     */
    public void checkBinding() {
        mUserInfo = SPUtil.getUserLoginInfo(getContext());
        if (mUserInfo != null) {
            List<UserSNSInfo> snsInfos = mUserInfo.getSnsInfos();
            if (snsInfos != null) {
                for (UserSNSInfo snsInfo : snsInfos) {
                    // equals is called on the constant, so an entry with a null type does not
                    // throw.
                    if (Constant.SNS_TYPE_INSTAGRAM.equals(snsInfo.getType())) {
                        child.setVisibility(View.GONE);
                        return;
                    }
                }
            }
            child.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.i("setUserVisibleHint... " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can change while the fragment is already resumed; onResume is run again so
        // afterResume fires. If it is not yet resumed, onResume checks the hint when it does run.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }


    @Override
    public void onResume() {
        Logger.i("onResume... getUserVisibleHint(): " + getUserVisibleHint());

        super.onResume();

        // Only the fragment the user can see sends the screen event and the login check.
        if (this.getUserVisibleHint()) {
            afterResume();
        }
    }

    protected void afterResume() {
        Logger.i("afterResume...");

        GAUtil.sendScreen(getActivity().getApplication(), "Video");

        HttpApi.getInstance().getService()
                .checkLogin(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<LoginResult>>() {
                    @Override
                    public void call(SimpResp<LoginResult> resp) {
                        // The response may arrive after the fragment is detached; returning here
                        // avoids using a missing context or views.
                        if (getActivity() == null || !isAdded())
                            return;

                        if (resp.isSucc()) {
                            mUserInfo = resp.getRecord().getUserInfo();

                            // checkBinding reads the user back from SPUtil, so the save has to
                            // come first.
                            SPUtil.saveUserLoginInfo(getContext(), mUserInfo);
                            checkBinding();
                        } else {
                            // Without a confirmed login the binding row is hidden.
                            if (child != null)
                                child.setVisibility(View.GONE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Re-evaluates the row from the saved user, then reloads videos from offset zero.
        checkBinding();
        loadVideosData(true);
    }

    @Override
    public void onClickRoom(View view, int index) {
        // An index past the current list, for example after a refresh has cleared it, is ignored.
        if (index < mVideosInfos.size()) {
            Intent intent = new Intent(getContext(), VideoPlayActivity.class);
            intent.putExtra("intent_extra_userid", mVideosInfos.get(index).getId());
            startActivity(intent);

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header and footer count in totalItemCount, so this fires once the footer scrolls
        // into view: header 1 + 10 rows + footer 1 = 12, and first 5 + visible 7 = 12 starts the
        // next page.
        if (firstVisibleItem + visibleItemCount == totalItemCount && mFooterView.canLoading()) {
            mFooterView.setLoading();
            loadVideosData(false);
        }
    }

    @Override
    public void clickTryAgain() {
        // Retry requests a page at the current offset instead of refreshing.
        loadVideosData(false);
    }

    private void loadVideosData(final boolean isRefresh) {
        // Example: a refresh with mRefreshCount 2 raises it to 3 and keeps seq 3; a page load
        // started next also keeps 3, but if another refresh raises the count to 4 before that page
        // returns, the page is dropped.
        final int seq = isRefresh ? ++mRefreshCount : mRefreshCount;
        // Offset is 0 on refresh, otherwise the number of videos already held, e.g. 20 after two
        // full pages.
        HttpApi.getInstance().getService()
                .queryVideos("likes", null, 1, isRefresh ? 0 : mVideosInfos.size(), PAGESIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<VideoInfo>>>() {
                    @Override
                    public void call(QueryResp<List<VideoInfo>> resp) {
                        // Only page loads are checked; a refresh response is always applied.
                        if (!isRefresh && seq != mRefreshCount) {
                            return;
                        }
                        if (getContext() == null || ((Activity) getContext()).isFinishing())
                            return;

                        mSwipeRefLayout.setRefreshing(false);
                        if (resp.isSucc()) {
                            if (isRefresh) {
                                // Old rows are cleared only once the refresh has succeeded, so a
                                // failed refresh keeps the current list.
                                mVideosInfos.clear();
                                listAdapter.notifyDataSetChanged();
                            }
                            mVideosInfos.addAll(resp.getRecord());
                            listAdapter.notifyDataSetChanged();
                            mFooterView.endLoading();
                            if (mVideosInfos.size() > 0)
                                mLoadingView.setVisibility(View.GONE);
                            else{
                                mLoadingView.showNotDataView();
                                mLoadingView.setVisibility(View.VISIBLE);
                            }

                            // A short page, empty included, hides the footer, so scrolling no
                            // longer asks for more.
                            if (resp.getRecord().size() == PAGESIZE) {
                                mFooterView.setVisibility(View.VISIBLE);
                            } else {
                                mFooterView.setVisibility(View.GONE);
                            }
                                // The YouTube strip is reloaded after every successful load,
                                // whether refresh or page.
                                getYouTubeList();
                        } else {
                            ToastHelper.showToast(getContext(), resp.getReturnMsg());
                            mFooterView.endLoading();
                            // The error view appears only while the loading view is still visible;
                            // once it has been hidden, the toast is the only sign of the failure.
                            if (mLoadingView.getVisibility() == View.VISIBLE) {
                                mLoadingView.showErrorView();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (getContext() == null || ((Activity) getContext()).isFinishing())
                            return;

                        Logger.e("", throwable);
                        ToastHelper.showToast(getContext(), "Network error!");
                        mSwipeRefLayout.setRefreshing(false);
                        mFooterView.endLoading();
                        if (mLoadingView.getVisibility() == View.VISIBLE) {
                            mLoadingView.showErrorView();
                        }
                    }
                });
    }

    /**
     * Sends the Instagram token to the server to bind it to the account. On success the binding
     * row is hidden; one return code gets its own toast, and every other failure a generic one.
     */
    public void bindInstagram() {
        HttpApi.getInstance().getService()
                .snsBind(Constant.SNS_TYPE_INSTAGRAM, instagramToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp baseResp) {
                        if (baseResp.isSucc()) {
                            child.setVisibility(View.GONE);
                        } else {
                            if (baseResp.getReturnCode().trim().equals("902051")) {
                                ToastHelper.showToast(getContext(), "This instagram account is already bind to LiveBaze account!");
                            } else {
                                ToastHelper.showToast(getContext(), "Failed");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                });
    }


    /**
     * Last raw touch point for onInterceptTouch; Y moves forward on each move event while X stays
     * at the down point.
     */
    float mTouchY, mTouchX;
    /**
     * Footer slide animation length in milliseconds.
     */
    private static final long MOVE_DURATION = 500;

    /**
     * On a move whose vertical change exceeds the horizontal, slides the footer view to y = its
     * measured height when dragging up and back to y = 0 when dragging down. Example: Y from 500
     * to 480 with X 5 from the down point gives deltaY -20, so it slides down to y = height.
     * Always returns false, so the touch is never consumed here.
     */
    @Override
    public boolean onInterceptTouch(MotionEvent ev) {
        float deltaY = 0;
        float deltaX = 0;
        int height = 0;
        if (footerFragment.getView() != null)
            height = footerFragment.getView().getMeasuredHeight();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getRawY();
                mTouchX = ev.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                if (footerFragment.getView() != null) {
                    deltaY = ev.getRawY() - mTouchY;
                    deltaX = ev.getRawX() - mTouchX;
                    if (Math.abs(deltaY) > Math.abs(deltaX)) {
                        if (deltaY < 0) {
                            footerFragment.getView().animate().y(height).setDuration(MOVE_DURATION).start();
                        } else {
                            footerFragment.getView().animate().y(0).setDuration(MOVE_DURATION).start();
                        }
                    }
                    mTouchY = ev.getRawY();
                }
                break;
        }
        return false;
    }

    /**
     * Down point for onIntercept; both axes stay fixed to it for the whole gesture.
     */
    int mSlideLastMotionY, mSlideLastMotionX;

    /**
     * Turns pull-to-refresh off while the drag from the down point is more horizontal than
     * vertical and back on otherwise; e.g. deltaX 40 and deltaY 10 turn it off. The last state
     * remains after the finger lifts until the next move. Always returns false, so it only
     * observes.
     */
    @Override
    public boolean onIntercept(MotionEvent ev) {
        int deltaY = 0;
        int deltaX = 0;
        int y = (int) ev.getRawY();
        int x = (int) ev.getRawX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mSlideLastMotionY = y;
                mSlideLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                deltaY = y - mSlideLastMotionY;
                deltaX = x - mSlideLastMotionX;
                Logger.i("---deltaX: " + deltaX + " - deltaY: " + deltaY);

                if(Math.abs(deltaX) > Math.abs(deltaY))
                {
                    mSwipeRefLayout.setEnabled(false);
                }
                else
                {
                    mSwipeRefLayout.setEnabled(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    /**
     * Loads the YouTube channel list in the background and shows it in the list header.
     */
    public void getYouTubeList() {
        // Created on the calling thread, the main thread when called from the load callback, so
        // the posted runnable runs there and may touch views.
        handler = new Handler();

        new Thread() {
            @Override
            public void run() {
                // When offline, the list keeps what an earlier call stored, possibly null, and the
                // runnable shows that.
                if (Utils.isOnline(getContext())) {
                    YoutubeConnector yc = new YoutubeConnector(getActivity());
                    YTVideoInfoList = yc.channellist(getContext());
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (YTVideoInfoList != null) {
                            // Exactly one channel shows the card that opens its video list; more
                            // than one fills the horizontal list; an empty list leaves both views
                            // as they were; null hides both.
                            if (YTVideoInfoList.size() == 1) {
                                singleChannel.setVisibility(View.VISIBLE);
                                mostpopularYL.setVisibility(View.GONE);
                                ImageUtil.loadImageByUrl(thumbnailSingleChannel, YTVideoInfoList.get(0).getChannelThumbnailURL());
                                titleSingleChannel.setText(YTVideoInfoList.get(0).getChannelTitle());

                                singleChannel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Utils.isOnline(getContext())) {
                                            Intent intent = new Intent(getContext(), YoutubeChannelVideoListActivity.class);
                                            // The channel travels as a Serializable extra; the
                                            // cast throws ClassCastException if YoutubeChannelInfo
                                            // is not Serializable.
                                            intent.putExtra("VIDEO", (Serializable) YTVideoInfoList.get(0));
                                            startActivity(intent);
                                        }
                                        else {
                                            ToastHelper.showToast(getContext(), "Network error!");
                                        }
                                    }
                                });

                            } else if (YTVideoInfoList.size() > 1) {
                                singleChannel.setVisibility(View.GONE);
                                mostpopularYL.setVisibility(View.VISIBLE);
                                FragmentManager mFragmentManager = getFragmentManager();
                                horizontalAdapter = new HorizontalAdapter(YTVideoInfoList, getContext(), mFragmentManager);
                                LinearLayoutManager horizontalLayoutManager =
                                        new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                                horizontal_recycler_view.setLayoutManager(horizontalLayoutManager);
                                horizontal_recycler_view.setAdapter(horizontalAdapter);

                            }
                        } else {
                            singleChannel.setVisibility(View.GONE);
                            mostpopularYL.setVisibility(View.GONE);
                        }

                    }
                });
            }
        }.start();
    }

}
