/*
 * Lists one user's videos, whose id comes from the "intent_extra_userid" extra, and requests them
 * in pages of 20. loadVideosData runs the query on the io scheduler and handles the result on the
 * main thread. The handler appends to mVideoInfo, the list the adapter reads, then notifies the
 * adapter. Pull-to-refresh, onResume and the first load restart from offset 0. Reaching the list's
 * end while the footer allows it fetches the next page. When the viewed user is the logged-in
 * user, each row gets a settings popup; changePrivacy and updateView then flip that video's
 * status. Every request is added to compositeSubscription, which BaseActivity clears in onDestroy.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.galmeto.priralix.R;
import com.renvonor.adapter.VideoListAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.VideoInfo;
import com.renvonor.ui.widget.FooterView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 用户上传的视频
 */
public class AnotherVideoActivity extends BaseActivity implements
        VideoListAdapter.OnClickRoomListener, LoadingView.LoadingViewListener,
        AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener ,VideoListAdapter.OnClickSettings{
    @BindView(R.id.room_list_lv)
    ListView mListView;
    @BindView(R.id.room_list_ldv)
    LoadingView mLoadingView;
    @BindView(R.id.room_list_swipe)
    SwipeRefreshLayout mSwipeRefLayout;

    @BindView(R.id.room_list_nav_bar)
    NavigationBar navigationBar;

    private VideoListAdapter mAdapter;

    /**
     * A page of exactly this size is taken to mean more pages may follow.
     */
    private static int PAGESIZE = 20;
    private FooterView mFooterView;

    /**
     * Shared with the adapter: every change here must be followed by notifyDataSetChanged.
     */
    private List<VideoInfo> mVideoInfo = new ArrayList<>();
    private Integer userID;
    UserInfo mUserInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_room_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userID = (Integer) getIntent().getSerializableExtra("intent_extra_userid");
        navigationBar.setVisibility(View.VISIBLE);
        navigationBar.titleTv.setText("Videos");
        navigationBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        navigationBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mLoadingView.setLoadingViewListener(this);
        mSwipeRefLayout.setOnRefreshListener(this);
        mUserInfo = SPUtil.getUserLoginInfo(this);
        // Only for the logged-in user's own videos is the adapter built with the extra listener
        // argument. Other users' lists use the three-argument constructor.
        if (mUserInfo != null && userID.equals(mUserInfo.getId())) {
            mAdapter = new VideoListAdapter(this, mVideoInfo, this, this);
        } else {
            mAdapter = new VideoListAdapter(this, mVideoInfo, this);
        }
        mListView.setAdapter(mAdapter);
        mFooterView = new FooterView(this);
        // The footer is attached before the first load and stays hidden until a full page arrives.
        mListView.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);
        loadVideosData(true);
    }

    @Override
    public void onClickRoom(View view, int index) {
        // Ignores indexes past the loaded data.
        if (index < mVideoInfo.size()) {
            Intent i = new Intent(this, VideoPlayActivity.class);
            // The video's own id is sent under the extra key "intent_extra_userid".
            i.putExtra("intent_extra_userid", mVideoInfo.get(index).getId());
            startActivity(i);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // True when the last adapter row, footer included, is on screen. For example, 20 videos
        // plus the footer give a total of 21, and first 15 + 6 visible = 21.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && mFooterView.canLoading()) {
            mFooterView.setLoading();
            loadVideosData(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onClickSetting(View view, final int index) {
        if (index < mVideoInfo.size()) {

            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_video_manage, popup.getMenu());
            // Status 1 is treated as private, so only the make-public item shows. Any other status
            // shows only the make-private item.
            if (mVideoInfo.get(index).getStatus() == 1) {
                popup.getMenu().findItem(R.id.room_manage_public).setVisible(true);
                popup.getMenu().findItem(R.id.room_manage_private).setVisible(false);
            } else {
                popup.getMenu().findItem(R.id.room_manage_private).setVisible(true);
                popup.getMenu().findItem(R.id.room_manage_public).setVisible(false);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        // The private item sends "Y" and the public item sends "N".
                        case R.id.room_manage_private:
                            changePrivacy(index, "Y");
                            break;
                        case R.id.room_manage_public:
                            changePrivacy(index, "N");
                            break;
                    }
                    // Every item click is reported as handled.
                    return true;
                }
            });
            popup.show();
        }
    }

    /**
     * A refresh asks for offset 0. Paging asks from the current count, so with 40 videos loaded
     * the next request is offset 40, size 20.
     */
    private void loadVideosData(final boolean isRefresh) {
        compositeSubscription.add(HttpApi.getInstance()
                .getService().queryVideos("time", userID, null,
                        isRefresh ? 0 : mVideoInfo.size(), PAGESIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<VideoInfo>>>() {
                    @Override
                    public void call(QueryResp<List<VideoInfo>> queryResp) {
                        mSwipeRefLayout.setRefreshing(false);
                        if (queryResp.isSucc()) {
                            // A refresh empties the list. It re-adds the footer, which a short
                            // page may have removed; removing it first keeps it from being added
                            // twice.
                            if (isRefresh) {
                                mVideoInfo.clear();
                                mAdapter.notifyDataSetChanged();
                                mListView.removeFooterView(mFooterView);
                                mListView.addFooterView(mFooterView);
                            }

                            mSwipeRefLayout.setRefreshing(false);
                            List<VideoInfo> talentInfos = queryResp.getRecord();
                            if (talentInfos != null) {
                                mVideoInfo.addAll(talentInfos);
                                mAdapter.notifyDataSetChanged();
                            }
                            mFooterView.endLoading();
                            // An empty result swaps the list for the no-data view.
                            if (mVideoInfo.size() > 0) {
                                mLoadingView.setVisibility(View.GONE);
                            } else {
                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingView.showNotDataView();
                            }
                            // A full page enables scroll paging. A shorter page, such as 7 items,
                            // detaches the scroll listener and removes the footer, so paging ends.
                            if (talentInfos != null &&
                                    talentInfos.size() == PAGESIZE) {
                                mFooterView.setVisibility(View.VISIBLE);
                                mListView.setOnScrollListener(AnotherVideoActivity.this);
                            } else {
                                mFooterView.setVisibility(View.GONE);
                                mListView.setOnScrollListener(null);
                                mListView.removeFooterView(mFooterView);
                            }
                        } else {
                            ToastHelper.showToast(AnotherVideoActivity.this,
                                    queryResp.getReturnMsg());
                            mFooterView.endLoading();

                            // The error view appears only while the loading view is showing. When
                            // rows are already listed, the toast is the only sign of failure.
                            if (mLoadingView.getVisibility() == View.VISIBLE) {
                                mLoadingView.showErrorView();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(AnotherVideoActivity.this, "Network error!");
                        mSwipeRefLayout.setRefreshing(false);
                        mFooterView.endLoading();
                        // Network failures get the same handling as a failed response, after the
                        // error is logged.
                        if (mLoadingView.getVisibility() == View.VISIBLE) {
                            mLoadingView.showErrorView();
                        }
                    }
                }));
    }

    @Override
    public void clickTryAgain() {
        // Retries with the current count as offset; after a failed first load that offset is 0.
        loadVideosData(false);
    }

    @Override
    public void onRefresh() {
        loadVideosData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Profile Instagram Videos");
        // Each return to this screen reloads from the start, so status changes made elsewhere show
        // up.
        loadVideosData(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, not only home.
        return true;
    }

    /**
     * Sends the video's id with "Y" or "N". The local status changes only after the server reports
     * success.
     */
    public void changePrivacy(final int index, String isPrivate) {
        compositeSubscription.add(HttpApi.getInstance()
                .getService().setVideoPrivate(mVideoInfo.get(index).getId(), isPrivate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp baseResp) {
                        if (baseResp.isSucc()) {
                            // The status is read before updateView flips it.
                            Integer status = mVideoInfo.get(index).getStatus();
                            updateView(index, status);
                            ToastHelper.showToast(AnotherVideoActivity.this, "Privacy Changed");
                        }else {
                            ToastHelper.showToast(AnotherVideoActivity.this, "Failed");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(AnotherVideoActivity.this, "Network error!");
                    }
                }));

    }

    private void updateView(int index, Integer status) {
        // A row's child index is its adapter position minus the first visible position: index 12
        // with row 10 first on screen gives child 2.
        View v = mListView.getChildAt(index -
                mListView.getFirstVisiblePosition());
        if (v == null) {
            // The row is off screen; the adapter shows the new status when it is bound again.
            mVideoInfo.get(index).setStatus(status == 1 ? 0 : 1);
            return;
        }

        TextView tvStatus = (TextView) v.findViewById(R.id.tvStatus);


        // Re-binds the visible row from the data, which still holds the old status; the lines
        // below then set the new text and background directly.
        mListView.getAdapter().getView(index, v, mListView);
        // A private video (1) becomes public (0) with the public style; otherwise it becomes
        // private (1).
        if (status==1){
            tvStatus.setText("Public");

            tvStatus.setBackgroundResource(R.drawable.rounded_rect);
            mVideoInfo.get(index).setStatus(0);
        }else {
            tvStatus.setText("Private");
            mVideoInfo.get(index).setStatus(1);
            tvStatus.setBackgroundResource(R.drawable.rounded_rect_private);
        }

    }
}
