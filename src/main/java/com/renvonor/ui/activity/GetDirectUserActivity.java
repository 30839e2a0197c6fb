/*
 * Lets the user look up other users by keyword and open a direct-message screen with one of the
 * results. The screen switches between a history list, loaded from the search database helper, and
 * a results list, filled by the HTTP searchUser call. Touching or editing the text field always
 * switches back to history. The Enter key, tapping a history entry and the search handler all go
 * through clickSearch, which stores the key, reloads history and then calls search. search runs
 * the request on the io scheduler, delivers on the main thread, and adds the subscription to the
 * base activity's compositeSubscription.
 */
package com.renvonor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.galmeto.priralix.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.renvonor.adapter.SearchHistoryAdapter;
import com.renvonor.adapter.SearchUserAdapter;
import com.renvonor.common.db.DBManager;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.SearchInfo;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GetDirectUserActivity extends BaseActivity implements LoadingView.LoadingViewListener, AdapterView.OnItemClickListener {

	private EditText mSearchEdt;
	private ListView mSearchLv;
	private ListView mHistoryLv;
	private LoadingView mLoadingView;
	/**
	 * Backs the results adapter; it is cleared and refilled on each successful search and read by
	 * position in onItemClick.
	 */
	private List<RoomInfo> userInfos = new ArrayList<RoomInfo>();
	/**
	 * Backs the history adapter; it mirrors the search database helper and is reloaded from it
	 * after each stored search.
	 */
	private List<SearchInfo> mSearchInfos = new ArrayList<SearchInfo>();
	private SearchUserAdapter mAdapter;
	private SearchHistoryAdapter mHistoryAdapter;
	/**
	 * Row at the end of the history list that clears all history; it is shown only while the
	 * history list is non-empty.
	 */
	private View footerView;

	@Override
	protected int getLayoutResId() {
		return R.layout.layout_get_direct_user_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NavigationBar mNavBar = (NavigationBar) this.findViewById(R.id.search_nav_bar);
		mNavBar.titleTv.setText("");
		mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
		mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mSearchEdt = (EditText) this.findViewById(R.id.search_edt);
		mSearchLv = (ListView) this.findViewById(R.id.search_lv);
		mSearchLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mHistoryLv = (ListView) this.findViewById(R.id.search_history_lv);
		mLoadingView = (LoadingView) this.findViewById(R.id.search_ldv);
		footerView = LayoutInflater.from(this).inflate(R.layout.ty_user_search_footer, null);
		// Clears the stored rows, the in-memory list and the adapter together, so the list and the
		// database stay in step, then hides itself because nothing is left to clear.
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DBManager.getInstance().searchDbHelper.deleteAll();

				mSearchInfos.clear();
				mHistoryAdapter.notifyDataSetChanged();
				footerView.setVisibility(View.GONE);
			}
		});
		mHistoryLv.addFooterView(footerView);
		// Hidden at start, even if history exists; it only appears after the field is touched or
		// edited.
		footerView.setVisibility(View.GONE);

		mAdapter = new SearchUserAdapter(this, userInfos);
		mSearchLv.setOnItemClickListener(this);
		mSearchLv.setAdapter(mAdapter);

		mLoadingView.setVisibility(View.GONE);

		mSearchInfos.addAll(DBManager.getInstance().searchDbHelper.queryAll());
		mHistoryAdapter = new SearchHistoryAdapter(this, mSearchInfos);
		mHistoryLv.setOnItemClickListener(this);
		mHistoryLv.setAdapter(mHistoryAdapter);

		mSearchLv.setVisibility(View.GONE);
		mHistoryLv.setVisibility(View.VISIBLE);

		// Returning false leaves the touch to the EditText, so focus and cursor still work.
		mSearchEdt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSearchLv.setVisibility(View.GONE);
				mHistoryLv.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				if (mSearchInfos.size() > 0) {
					footerView.setVisibility(View.VISIBLE);
				} else {
					footerView.setVisibility(View.GONE);
				}
				return false;
			}
		});

		// beforeTextChanged and onTextChanged do the same reset, so any edit, including setText
		// from clickDelete or a history tap, flips the screen back to history before clickSearch
		// can flip it to results.
		mSearchEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				mSearchLv.setVisibility(View.GONE);
				mHistoryLv.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				if (mSearchInfos.size() > 0) {
					footerView.setVisibility(View.VISIBLE);
				} else {
					footerView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mSearchLv.setVisibility(View.GONE);
				mHistoryLv.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				if (mSearchInfos.size() > 0) {
					footerView.setVisibility(View.VISIBLE);
				} else {
					footerView.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mSearchEdt.setOnKeyListener(new View.OnKeyListener() {


			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only Enter is handled; every other key returns false and gets default handling.
				switch (keyCode) {

					case KeyEvent.KEYCODE_ENTER:
						// The down event is consumed without action, so the search runs once, on
						// the up event.
						if (event.getAction() != KeyEvent.ACTION_UP) {
							return true;
						}
						InputMethodManager manager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (manager.isActive()) {
							manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						}
						clickSearch(mSearchEdt);
						return true;
				}
				return false;
			}
		});
	}

	public void clickDelete(View v) {
		mSearchEdt.setText("");
	}

	public void clickSearch(View v) {
		// Surrounding spaces are trimmed, so "  bob " searches for "bob" and a blank field does
		// nothing.
		String key = mSearchEdt.getText().toString().trim();
		if (!"".equals(key)) {
			GAUtil.sendEvents(this.getApplication(), Category.Search, Action.CLICK, key);
			mSearchLv.setVisibility(View.VISIBLE);
			mHistoryLv.setVisibility(View.GONE);

			// History is reloaded from the database instead of appending the key locally, so the
			// list shows whatever the helper actually stored.
			DBManager.getInstance().searchDbHelper.add(new SearchInfo(0, key));
			mSearchInfos.clear();
			mSearchInfos.addAll(DBManager.getInstance().searchDbHelper.queryAll());
			mHistoryAdapter.notifyDataSetChanged();

			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses v's window token; the Enter and history paths pass mSearchEdt as v.
			manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

			search(key);
		}
	}

	/**
	 * Shows the loading view, then replaces the results with the server's list; the 'no data' view
	 * appears when the list is empty or its first item is null.
	 */
	private void search(String key) {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.showLoadingView();
		compositeSubscription.add(HttpApi.getInstance().getService().searchUser(key, -1, 0, 0)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<QueryResp<List<RoomInfo>>>() {
					@Override
					public void call(QueryResp<List<RoomInfo>> resp) {
						GAUtil.sendEvents(GetDirectUserActivity.this.getApplication(), Category.Search, Action.CLICK);
						if (resp.isSucc()) {
							userInfos.clear();
							userInfos.addAll(resp.getRecord());
							mAdapter.notifyDataSetChanged();
							if (userInfos != null && userInfos.size() > 0 && userInfos.get(0) != null) {
								GAUtil.sendEvents(GetDirectUserActivity.this.getApplication(), Category.Search, Action.SUCCESS);
								mLoadingView.setVisibility(View.GONE);
							} else {
								mLoadingView.showNotDataView();
							}
						} else {
							ToastHelper.showToast(GetDirectUserActivity.this, resp.getReturnMsg());
							mLoadingView.showErrorView();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Logger.e("", throwable);
						mLoadingView.showErrorView();
					}
				}));
	}


	@Override
	public void clickTryAgain() {
		String key = mSearchEdt.getText().toString().trim();
		if (!"".equals(key)) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(mSearchEdt.getWindowToken(), 0);
			search(key);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both lists use this activity as item listener, so the clicked list is told apart by view
		// id.
		if (parent.getId() == mSearchLv.getId()) {
			Intent intent = new Intent(this, DirectMessageDetailActivity.class);
			// The chat screen reads the user under "intent_extra_userinfo" and loads the rest by id.
			UserInfo user = new UserInfo();
			// Copies only id, nickname and head image from the RoomInfo result into a new
			// UserInfo.
			user.setId(userInfos.get(position).getId());
			user.setNickname(userInfos.get(position).getNickname());
			user.setHeadimg(userInfos.get(position).getHeadimg());
			intent.putExtra("intent_extra_userinfo", user);
			startActivity(intent);
		} else if (parent.getId() == mHistoryLv.getId()) {
			// The footer is a row of the history list, so a position at or past the history size
			// is not an entry; it only refreshes the adapter.
			if (position >= mSearchInfos.size()) {
				 mHistoryAdapter.notifyDataSetChanged();
				return;
			}
			mSearchEdt.setText(mSearchInfos.get(position).getSearchKey());
			// Puts the cursor after the last character of the restored key.
			mSearchEdt.setSelection(mSearchInfos.get(position).getSearchKey().length());
			clickSearch(mSearchEdt);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GAUtil.sendScreen(getApplication(), "Search");
	}
}
