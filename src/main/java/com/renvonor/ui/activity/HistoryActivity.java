/*
 * Shows pages of rooms from the followed-or-watched query for the logged-in user, with
 * pull-to-refresh, load-more on scrolling to the bottom and a login gate. View fields are filled
 * by HistoryActivity_ViewBinding. onResume sends a user without a login to the login screen and
 * does the first load once. loadHistory either replaces the list (refresh, offset 0) or appends to
 * it (offset = current count), and a full page turns on the footer and scroll listener for the
 * next page.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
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
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.Room;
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

public class HistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RoomListAdapter.OnClickRoomListener, LoadingView.LoadingViewListener, AbsListView.OnScrollListener {
	
	@BindView(R.id.room_list_lv) ListView mListView;
	@BindView(R.id.room_list_swipe) SwipeRefreshLayout mSwipeRefLayout;
	@BindView(R.id.room_list_ldv) LoadingView mLoadingView;
	@BindView(R.id.room_list_nav_bar) NavigationBar mNavBar;
	private FooterView mFooterView;

	private List<RoomInfo> mRoomInfos = new ArrayList<RoomInfo>();

	/**
	 * A page of exactly 8 rooms is taken to mean more may follow; after two full pages the next
	 * request uses offset 16.
	 */
	private static int PAGESIZE = 8;
	
	private RoomListAdapter mAdapter = null;
	
	/**
	 * Set by onActivityResult for request 10, which runs before onResume, so a resume with still
	 * no login after the login screen finishes the activity.
	 */
	private boolean loginReturned = false;
	/**
	 * Makes the first load run only once per instance, not on every resume.
	 */
	private boolean initialized = false;
	@Override
	protected int getLayoutResId() {
		return R.layout.ty_room_list;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mNavBar.titleTv.setText(R.string.history);
		mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
		mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HistoryActivity.this.finish();
			}
		});
		mNavBar.setVisibility(View.VISIBLE);
		mLoadingView.setLoadingViewListener(this);

		mSwipeRefLayout.setOnRefreshListener(this);

		mAdapter = new RoomListAdapter(this, mRoomInfos, this);
		mListView.setAdapter(mAdapter);

		mFooterView = new FooterView(this);
		mListView.addFooterView(mFooterView);
		// Stays hidden until a full page arrives.
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		UserInfo userInfo = SPUtil.getUserLoginInfo(this);
		if (userInfo == null){
			if (!loginReturned)
				startActivityForResult(new Intent(this, LoginActivity.class), 10);
			else
				finish();
		}else if (!initialized){
			loadHistory(false);
			initialized = true;
		}
		GAUtil.sendScreen(getApplication(), "History");
		// Cleared on every resume so that a later resume without a login starts the login screen
		// again.
		loginReturned = false;
	}

	@Override
	public void onRefresh() {
		loadHistory(true);
	}

	@Override
	public void onClickRoom(View v, int position) {
		Room.enter(this, mRoomInfos.get(position));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With 8 rooms plus the footer, firstVisibleItem 5 and visibleItemCount 4 give 9, which
		// equals totalItemCount 9, so the next page loads.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		// 是否滑动到底部
		if (lastInScreen == totalItemCount ) {
			// canLoading stops repeated scroll events from starting a second request; endLoading
			// in every callback allows the next one.
			if (mFooterView.canLoading()) {
				mFooterView.setLoading();
				loadHistory(false);
			}
		}
	}

	@Override
	public void clickTryAgain() {
		loadHistory(true);
	}

	private void loadHistory(final boolean isRefresh) {
		compositeSubscription.add(HttpApi.getInstance().getService().queryFollowedOrWatched(2,
				isRefresh ? 0 : mRoomInfos.size(), PAGESIZE, SPUtil.getUserLoginInfo(this).getId(), 2)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<QueryResp<FollowInfo<List<RoomInfo>>>>() {
					@Override
					public void call(QueryResp<FollowInfo<List<RoomInfo>>> resp) {
						if (resp.isSucc()) {
							// The old list is cleared only after a successful refresh, so it stays
							// on screen if the request fails.
							if (isRefresh) {
								mRoomInfos.clear();
								mAdapter.notifyDataSetChanged();
								// The footer is removed after a short page, so it is removed and
								// added again to be sure exactly one copy is attached.
								mListView.removeFooterView(mFooterView);
								mListView.addFooterView(mFooterView);
							}

							mSwipeRefLayout.setRefreshing(false);

							if (resp.getRecord() != null && resp.getRecord().getUsers() != null ) {
								mRoomInfos.addAll(resp.getRecord().getUsers());
								mAdapter.notifyDataSetChanged();
							}
							mFooterView.endLoading();

							if (mRoomInfos.size() > 0) {
								mLoadingView.setVisibility(View.GONE);
							}else {
								mLoadingView.setVisibility(View.VISIBLE);
								mLoadingView.showNotDataView();
							}

							// Only a page of exactly PAGESIZE rooms keeps paging on; a shorter or
							// missing page detaches the footer and the scroll listener.
							if (resp.getRecord() != null && resp.getRecord().getUsers() != null && resp.getRecord().getUsers().size() == PAGESIZE) {
								mFooterView.setVisibility(View.VISIBLE);
								mListView.setOnScrollListener(HistoryActivity.this);
							}else {
								mFooterView.setVisibility(View.GONE);
								mListView.setOnScrollListener(null);
								mListView.removeFooterView(mFooterView);
							}
						}else{
							ToastHelper.showToast(HistoryActivity.this, resp.getReturnMsg());
							mSwipeRefLayout.setRefreshing(false);
							mFooterView.endLoading();

							// The error view is shown only while the loading view is already
							// visible, that is when no rooms are listed; otherwise the toast alone
							// reports the failure.
							if (mLoadingView.getVisibility() == View.VISIBLE){
								mLoadingView.showErrorView();
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Logger.e("", throwable);
						ToastHelper.showToast(HistoryActivity.this, "Network error!");
						mSwipeRefLayout.setRefreshing(false);
						mFooterView.endLoading();

						if (mLoadingView.getVisibility() == View.VISIBLE){
							mLoadingView.showErrorView();
						}
					}
				}));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored; onResume checks the stored login again to decide.
		if (requestCode == 10){
			loginReturned = true;
		}
	}
}
