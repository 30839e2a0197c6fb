/*
 * Shows a paged list of followed rooms for the user ID passed in the launching intent, and enters
 * a room when a row is tapped. loadFollowed is the only path to the server. onCreate asks for the
 * first page, onScroll asks for the next page when the footer is reached, pull-to-refresh asks for
 * a fresh first page, and the loading view's retry asks again. Each result is applied on the main
 * thread to mRoomInfos, which the adapter reads directly. The result also decides whether the
 * footer and scroll listener stay attached for another page.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;

import com.galmeto.priralix.R;
import com.renvonor.adapter.RoomListAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.widget.FooterView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SubscriptionActivity extends BaseActivity
        implements RoomListAdapter.OnClickRoomListener,
        LoadingView.LoadingViewListener,
        AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Serves both as the request page size and as the test for whether another page may exist: a
     * page of exactly this many rows keeps paging on.
     */
    private static int PAGESIZE = 20;

    private RoomListAdapter mAdapter;
    /**
     * Shared with mAdapter, which was built over this same list, so every change here must be
     * followed by notifyDataSetChanged.
     */
    private List<RoomInfo> mRoomInfos = new ArrayList<>();
    private FooterView mFooterView;

    /**
     * Null when the intent carries no such extra; it is passed to the query as is.
     */
    private Integer userID;

    @BindView(R.id.room_list_nav_bar)
    NavigationBar mNavBar;

    @BindView(R.id.room_list_lv)
    ListView mListView;

    @BindView(R.id.room_list_ldv)
    LoadingView mLoadingView;

    @BindView(R.id.room_list_swipe)
    SwipeRefreshLayout mSwipeRefLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_room_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userID = (Integer) getIntent().getSerializableExtra("intent_extra_userid");

        mNavBar.titleTv.setText(getString(R.string.me_followed));

        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mNavBar.setVisibility(View.VISIBLE);

        mLoadingView.setLoadingViewListener(this);

        mSwipeRefLayout.setOnRefreshListener(this);

        mAdapter = new RoomListAdapter(this, mRoomInfos, this);
        mListView.setAdapter(mAdapter);

        // The footer is added before any data arrives and stays hidden until a full page shows
        // that more rows may follow.
        mFooterView = new FooterView(this);
        mListView.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);

        loadFollowed(false);
    }

    @Override
    public void onClickRoom(View view, int position) {
        // position indexes mRoomInfos directly, the list the adapter was built on.
        Room.enter(this, mRoomInfos.get(position));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the last visible position reaches the item count, which includes the footer.
        // canLoading gates it so a page already in flight is not requested again, and setLoading
        // marks the footer until loadFollowed calls endLoading in one of its callbacks.
        if ((firstVisibleItem + visibleItemCount == totalItemCount)
                && mFooterView.canLoading()) {
            mFooterView.setLoading();
            loadFollowed(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Requests one page. A refresh asks from offset 0; any other call continues from the current
     * row count, so after two full pages of 20 the next offset is 40. The request runs on the io
     * scheduler, its subscription is added to compositeSubscription, and results arrive on the
     * main thread.
     */
    private void loadFollowed(final boolean isRefresh) {
        compositeSubscription.add(HttpApi.getInstance().getService().queryFollowedOrWatched(2, isRefresh ? 0 : mRoomInfos.size(), PAGESIZE, userID, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<FollowInfo<List<RoomInfo>>>>() {
                    @Override
                    public void call(QueryResp<FollowInfo<List<RoomInfo>>> resp) {
                        mSwipeRefLayout.setRefreshing(false);
                        if (resp.isSucc()) {
                            // A refresh empties the list only once the reply succeeds, so a failed
                            // refresh leaves the old rows in place. The footer is removed before
                            // being added back because an earlier short page may already have
                            // removed it, and adding without removing would attach it twice.
                            if (isRefresh) {
                                mRoomInfos.clear();
                                mAdapter.notifyDataSetChanged();
                                mListView.removeFooterView(mFooterView);
                                mListView.addFooterView(mFooterView);
                            }

                            mSwipeRefLayout.setRefreshing(false);
                            List<RoomInfo> talents = resp.getRecord().getUsers();
                            if (talents != null) {
                                mRoomInfos.addAll(talents);
                                mAdapter.notifyDataSetChanged();
                            }

                            mFooterView.endLoading();

                            // With no rows at all, the loading view turns into the no-data view
                            // instead of hiding.
                            if (mRoomInfos.size() > 0) {
                                mLoadingView.setVisibility(View.GONE);
                            } else {
                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingView.showNotDataView();
                            }

                            // Example: 20 rows returned keeps the footer and scroll listener for
                            // another page. 7 rows, or a null list, means the end was reached, so
                            // both are detached and scrolling no longer triggers requests.
                            if (talents != null && talents.size() == PAGESIZE) {
                                mFooterView.setVisibility(View.VISIBLE);
                                mListView.setOnScrollListener(SubscriptionActivity.this);
                            } else {
                                mFooterView.setVisibility(View.GONE);
                                mListView.setOnScrollListener(null);
                                mListView.removeFooterView(mFooterView);
                            }
                        } else {
                            ToastHelper.showToast(SubscriptionActivity.this, resp.getReturnMsg());
                            mFooterView.endLoading();
                            // The error view replaces the loading view only while that view is
                            // still showing, which holds until a successful reply hides it; later
                            // failures only show the toast.
                            if (mLoadingView.getVisibility() == View.VISIBLE) {
                                mLoadingView.showErrorView();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(SubscriptionActivity.this, "Network error!");
                        mSwipeRefLayout.setRefreshing(false);
                        mFooterView.endLoading();
                        if (mLoadingView.getVisibility() == View.VISIBLE) {
                            mLoadingView.showErrorView();
                        }
                    }
                }));

    }

    @Override
    public void clickTryAgain() {
        // This is not a refresh, so the retry asks from the current row count, which is 0 when
        // nothing has loaded yet.
        loadFollowed(false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from offset 0; each callback of loadFollowed stops the spinner.
        loadFollowed(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the screen as "Followed" on every resume, not only on creation.
        GAUtil.sendScreen(getApplication(), "Followed");
    }
}
