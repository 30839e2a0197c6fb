/*
 * Shows a paged list of rooms for one label, with the label id taken from the launching intent.
 * Pages come from the label-rank service in steps of PAGESIZE. The current list size is the
 * offset, and each page is appended to mRoomInfos, which the adapter displays. Scrolling to the
 * footer requests the next page, pull-to-refresh reloads from offset zero, and the loading view's
 * retry reloads from the current offset. Tapping a row enters that room.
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
import com.renvonor.model.entity.RankLabelInfo;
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

public class LabelRankActivity extends BaseActivity implements RoomListAdapter.OnClickRoomListener
        , LoadingView.LoadingViewListener, AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Page size sent with every request; a reply with exactly this many rooms is taken to mean
     * more may follow.
     */
    private static int PAGESIZE = 20;
    @BindView(R.id.room_list_nav_bar)
    NavigationBar mNavBar;
    @BindView(R.id.room_list_lv)
    ListView mListView;
    @BindView(R.id.room_list_ldv)
    LoadingView mLoadingView;
    @BindView(R.id.room_list_swipe)
    SwipeRefreshLayout mSwipeRefLayout;
    /**
     * Backing list shared with the adapter; it is changed in place, so notifyDataSetChanged must
     * follow every change.
     */
    private List<RoomInfo> mRoomInfos = new ArrayList<>();
    private RoomListAdapter mAdapter;
    private FooterView mFooterView;
    private int labelId;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_room_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required, since unboxing a missing value to int throws a
        // NullPointerException. Labels other than the three below keep the default title and send
        // no screen event.
        labelId = (int) getIntent().getSerializableExtra("intent_extra_label_id");
        // 206: gaming, 208: entertainment, 209: learning
        if (labelId == 206) {
            mNavBar.titleTv.setText(getString(R.string.cat_gaming));
            GAUtil.sendScreen(getApplication(), "Gaming List");
        } else if (labelId == 208) {
            mNavBar.titleTv.setText(getString(R.string.cat_entertainment));
            GAUtil.sendScreen(getApplication(), "Entertainment List");
        } else if (labelId == 209) {
            mNavBar.titleTv.setText(getString(R.string.cat_learning));
            GAUtil.sendScreen(getApplication(), "Learning List");
        }
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LabelRankActivity.this.finish();
            }
        });
        mNavBar.setVisibility(View.VISIBLE);
        mLoadingView.setLoadingViewListener(this);
        mSwipeRefLayout.setOnRefreshListener(this);
        // The adapter receives this same list instance, so changes to mRoomInfos show up once
        // notifyDataSetChanged is called.
        mAdapter = new RoomListAdapter(this, mRoomInfos, this);
        mListView.setAdapter(mAdapter);
        mFooterView = new FooterView(this);
        // The footer is added before the first load and stays hidden until a full page arrives; a
        // short page later removes it entirely.
        mListView.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);

        // The first load uses the current size, zero, as its offset.
        loadRoomList(false);

    }


    @Override
    public void onClickRoom(View v, int position) {
        // The position indexes mRoomInfos directly, the same list the adapter shows.
        Room.enter(LabelRankActivity.this, mRoomInfos.get(position));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row, counting the footer, is visible. For example, first 15 + visible
        // 6 == total 21 (20 rooms plus the footer) asks for the next page.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // setLoading and a new request happen only when canLoading allows it; both callbacks
            // call endLoading when the reply or error arrives.
            if (mFooterView.canLoading()) {
                mFooterView.setLoading();
                loadRoomList(false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private void loadRoomList(final boolean isRefresh) {
        // The offset is 0 on refresh and otherwise the number of rooms already held. For example,
        // after two full pages the request asks for 20 rooms starting at 40. The subscription is
        // kept in the inherited compositeSubscription.
        compositeSubscription.add(HttpApi.getInstance().getService().queryLabelRank(isRefresh ? 0 : mRoomInfos.size(), PAGESIZE, labelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<RankLabelInfo<RoomInfo>>>() {
                    @Override
                    public void call(QueryResp<RankLabelInfo<RoomInfo>> resp) {
                        mSwipeRefLayout.setRefreshing(false);
                        if (resp.isSucc()) {
                            // On refresh the old rows are dropped only after a successful reply,
                            // so a failed refresh keeps the current list.
                            if (isRefresh) {
                                mRoomInfos.clear();
                                mAdapter.notifyDataSetChanged();
                                // Removing before adding keeps a single footer, and it brings the
                                // footer back if an earlier short page had removed it.
                                mListView.removeFooterView(mFooterView);
                                mListView.addFooterView(mFooterView);
                            }
                            mSwipeRefLayout.setRefreshing(false);
                            List<RoomInfo> talents = resp.getRecord().getRank();
                            if (talents != null) {
                                mRoomInfos.addAll(talents);
                                mAdapter.notifyDataSetChanged();
                            }
                            mFooterView.endLoading();
                            // The loading view covers the list until at least one room exists; an
                            // empty result shows its no-data state instead.
                            if (mRoomInfos.size() > 0) {
                                mLoadingView.setVisibility(View.GONE);
                            } else {
                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingView.showNotDataView();
                            }
                            // Any reply that isn't a full page ends paging. For example, 7 rooms
                            // hides and removes the footer and detaches the scroll listener, while
                            // 20 keeps both so the next scroll to the bottom loads more.
                            if (talents == null || talents.size() != PAGESIZE) {
                                mFooterView.setVisibility(View.GONE);
                                mListView.setOnScrollListener(null);
                                mListView.removeFooterView(mFooterView);
                            } else {
                                mFooterView.setVisibility(View.VISIBLE);
                                mListView.setOnScrollListener(LabelRankActivity.this);
                            }
                        } else {
                            ToastHelper.showToast(LabelRankActivity.this, resp.getReturnMsg());
                            mFooterView.endLoading();
                            // The error view appears only while the loading view is still shown,
                            // which is before any rooms were listed; later failures show just the
                            // toast.
                            if (mLoadingView.getVisibility() == View.VISIBLE) {
                                mLoadingView.showErrorView();
                            }
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(LabelRankActivity.this, "Network error!");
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
        // The retry uses the current size as its offset, which is 0 when nothing has been listed
        // yet.
        loadRoomList(false);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts from offset 0; the list is replaced only in the success callback.
        loadRoomList(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen event on every resume, using the localized label names rather than the
        // fixed names sent from onCreate.
        if (labelId == 206) {
            GAUtil.sendScreen(getApplication(), getString(R.string.cat_gaming));
        } else if (labelId == 208) {
            GAUtil.sendScreen(getApplication(), getString(R.string.cat_entertainment));
        } else if (labelId == 209) {
            GAUtil.sendScreen(getApplication(), getString(R.string.cat_learning));
        }
    }
}
