/*
 * Shows a paged list of followers for the user id passed in the intent_extra_userid extra.
 * Requests go through FollowerPresenter, which reports back through queryFollowerSucc or
 * queryFollowerFailed; each subscription joins the inherited compositeSubscription. userList is
 * shared with UserListAdapter and may end with a null entry that stands for the load-more row.
 * removeLoading takes that row off before each result is applied, and addLoading puts it back when
 * another page may follow. canLoading gates scroll paging: it is cleared when a request starts and
 * set again only when a full page arrives.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.galmeto.priralix.R;
import com.renvonor.adapter.UserListAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.listener.OnRecyclerScrollListener;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.presenter.FollowerPresenter;
import com.renvonor.ui.view.FollowerView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class FollowerActivity extends BaseActivity implements FollowerView, LoadingView.LoadingViewListener
        ,SwipeRefreshLayout.OnRefreshListener
{

	@BindView(R.id.users_nav_bar)
	NavigationBar navBar;
	@BindView(R.id.users_rv_list)
	RecyclerView mRecyclerView;
	@BindView(R.id.users_layout_refresh)
	SwipeRefreshLayout mRefreshView;
	@BindView(R.id.users_lv_loading)
	LoadingView mLoadingView;
	private UserListAdapter adapter;
	/**
	 * True only while another page may be requested; the scroll listener checks it before loading.
	 */
	private boolean canLoading = true;
	/**
	 * Items asked for per request; a shorter page ends paging.
	 */
	private int pageSize=15;
	/**
	 * The same list instance the adapter reads, so every change here is followed by an adapter
	 * notify call.
	 */
	private List<UserInfo> userList = new ArrayList<>();
	private FollowerPresenter presenter;
	/**
	 * Stays null when the extra is absent, and is passed to the presenter unchanged.
	 */
	private Integer userID;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_list_users;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = new FollowerPresenter(this);
		userID = (Integer) getIntent().getSerializableExtra("intent_extra_userid");

		navBar.titleTv.setText(getString(R.string.follow_fans));
		navBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
		navBar.backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mLoadingView.setLoadingViewListener(this);
		mRefreshView.setOnRefreshListener(this);
		adapter = new UserListAdapter(userList, this,false);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.addOnScrollListener(new OnRecyclerScrollListener() {
			@Override
			public void onLoadMore() {
				if (canLoading) loadFollowers(false);
			}
		});
        // Shows the loading view for the first page; queryFollowerSucc hides it once any items
        // exist.
        mLoadingView.showLoadingView();
		loadFollowers(false);
	}

	@Override
	public void clickTryAgain() {
		loadFollowers(false);
	}

	@Override
	public void onRefresh()
	{
		// A refresh asks from offset 0, and the success handler clears the old items before adding
		// the new ones.
		loadFollowers(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// GA Screen Send
		GAUtil.sendScreen(getApplication(), "Followers");
	}

	@Override
	public void queryFollowerSucc(boolean refresh, QueryResp<FollowInfo<List<UserInfo>>> resp) {
		// Stops the swipe spinner whether the load came from a refresh or from paging.
		mRefreshView.setRefreshing(false);
		if (refresh) {
			userList.clear();
		}
		List<UserInfo> list = resp.getRecord().getUsers();
		// No notify here, because notifyDataSetChanged below redraws the whole list.
		removeLoading(false);
		if (list != null) {
			userList.addAll(list);
		}
		adapter.notifyDataSetChanged();
    	if(userList.size()>0){
    		mLoadingView.setVisibility(View.GONE);
    	}else{
			mLoadingView.setVisibility(View.VISIBLE);
	    	// An empty result, including an empty refresh, shows the no-data view in place of the
	    	// list.
	    	mLoadingView.showNotDataView();
			canLoading = false;
    	}
		// This later assignment overrides the one in the empty branch, so paging depends only on
		// the size of the page received: with pageSize 15, a page of 15 sets canLoading true,
		// while 14 items or a null list set it false.
		canLoading = true;
		if(list == null || list.size() < pageSize)
			canLoading = false;
		// Adds the null load-more row only when canLoading is true and the list is not empty.
		addLoading();
	}

	@Override
	public void queryFollowerFailed(String resultMsg) {
		mRefreshView.setRefreshing(false);
        // Notified this time, since no full redraw follows.
        removeLoading(true);
		ToastHelper.showToast(this, resultMsg);
		// The error view replaces the list only when nothing has loaded yet; otherwise the items
		// stay and only the toast appears.
		if (this.userList.size() == 0){
			mLoadingView.showErrorView();
		}
		// Paging starts again only after a later successful load.
		canLoading = false;
	}

	private void loadFollowers(boolean refresh){
		// Cleared first so scroll events during this request do not start another one.
		canLoading = false;
		int start = 0;
		// The offset comes from the current list size, including the null load-more row when it is
		// present: 15 users plus that row give size 16, so start is 15. A refresh always starts at
		// 0.
		if(!refresh && userList.size()>0){
			start = userList.size()-1;
		}
		compositeSubscription.add(presenter.queryFollow(refresh, start, pageSize, userID));
	}

	private void addLoading()
	{
		if(canLoading&& userList.size()>0){
			userList.add(null);
			// The row is appended at the end, so its position is size minus one after the add.
			adapter.notifyItemInserted(userList.size() - 1);
		}
	}

	/**
	 * Removes the last entry if it is the null load-more row. The adapter is notified only when notify is
	 * true.
	 */
	private void removeLoading(boolean notify)
	{
		if(userList.size()>0 && userList.get(userList.size()-1) == null){
			userList.remove(userList.size()-1);
			if(notify){
				// the removed item was at the old last position, which equals the new size
				adapter.notifyItemRemoved(userList.size());
			}
		}
	}
}
