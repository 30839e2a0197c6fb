/*
 * Lets the user search for users by a typed key, switching one screen between a stored
 * search-history list and a results list. Touching or editing the search box shows the history,
 * with a clear-all footer only when history exists. Pressing enter, tapping a history row or
 * calling clickSearch stores the key in the database, reloads the history from it and calls
 * search. search fetches matches off the main thread, puts status-1 entries first, and moves the
 * LoadingView between loading, no-data, error and hidden states. Tapping a result opens a room or
 * a profile screen, depending on that entry's status.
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

import butterknife.BindView;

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
import com.renvonor.model.entity.SearchInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SearchUserActivity extends BaseActivity implements LoadingView.LoadingViewListener,AdapterView.OnItemClickListener {

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_user_search_layout;
    }
    @BindView(R.id.search_lv)
    ListView mSearchLv;
    @BindView(R.id.search_history_lv)
    ListView mHistoryLv;
    @BindView(R.id.search_edt)
    EditText mSearchEdt;
    @BindView(R.id.search_ldv)
    LoadingView mLoadingView;
    /**
     * Backs mAdapter; each successful response clears and refills it in place, so the adapter
     * keeps reading the same list object.
     */
    private List<RoomInfo> userInfos = new ArrayList<>();
    private SearchUserAdapter mAdapter;
    /**
     * Backs mHistoryAdapter and mirrors the database history; it is refilled in place for the same
     * reason as userInfos.
     */
    private List<SearchInfo> mSearchInfos = new ArrayList<>();
    private SearchHistoryAdapter mHistoryAdapter;

    /**
     * Clear-history row at the bottom of mHistoryLv; it is shown only while mSearchInfos has
     * entries.
     */
    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NavigationBar mNavBar = (NavigationBar) findViewById(R.id.search_nav_bar);
        mNavBar.titleTv.setText("");
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Pauses image loading while the result list scrolls or flings.
        mSearchLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        footerView = LayoutInflater.from(this).inflate(R.layout.ty_user_search_footer, null);
        // The footer clears the whole search history
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DBManager.getInstance().searchDbHelper.deleteAll();
                mSearchInfos.clear();
                mHistoryAdapter.notifyDataSetChanged();
                footerView.setVisibility(View.GONE);
            }
        });
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers; it stays hidden until the history is shown.
        mHistoryLv.addFooterView(footerView);
        footerView.setVisibility(View.GONE);

        mAdapter = new SearchUserAdapter(this, userInfos);
        mSearchLv.setOnItemClickListener(this);
        mSearchLv.setAdapter(mAdapter);
        mLoadingView.setVisibility(View.GONE);

        // History is read from the database once here; after that it is reloaded from the database
        // after each recorded search.
        mSearchInfos.addAll(DBManager.getInstance().searchDbHelper.queryAll());

        mHistoryAdapter = new SearchHistoryAdapter(this, mSearchInfos);
        mHistoryLv.setOnItemClickListener(this);
        mHistoryLv.setAdapter(mHistoryAdapter);

        mSearchLv.setVisibility(View.GONE);
        mHistoryLv.setVisibility(View.VISIBLE);
        // Returns false so the EditText still handles the touch itself, for focus and cursor
        // placement.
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
        // Both callbacks switch back to the history view, so any edit to the key hides results
        // that no longer match the text.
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
                boolean isEnter = false;
                // Both the down and the up event of enter hide the keyboard and are consumed, so
                // the EditText never receives enter. Only the down event searches, so one key
                // press runs one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        clickSearch(mSearchEdt);
                    }
                    isEnter = true;
                }
                return isEnter;
            }
        });
    }

    /**
     * Empties the box; the text watcher then switches the screen back to the history list.
     */
    public void clickDelete(View view) {
        mSearchEdt.setText("");
    }

    public void clickSearch(View view) {
        // Blank or whitespace-only keys do nothing. A key such as "  bob " is trimmed to "bob"
        // before it is stored and searched.
        String key = mSearchEdt.getText().toString().trim();
        if (!"".equals(key)) {
            GAUtil.sendEvents(getApplication(), Category.Search, Action.CLICK, key);
            mSearchLv.setVisibility(View.VISIBLE);
            mHistoryLv.setVisibility(View.GONE);
            // The history is reloaded from the database instead of appended locally, so the list
            // shows exactly what the database keeps for repeated keys.
            DBManager.getInstance().searchDbHelper.add(new SearchInfo(0, key));
            mSearchInfos.clear();
            mSearchInfos.addAll(DBManager.getInstance().searchDbHelper.queryAll());
            mHistoryAdapter.notifyDataSetChanged();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            search(key);
        }
    }

    /**
     * Shows the loading view, runs the request on the io scheduler and handles the result on the
     * main thread; the subscription is registered in compositeSubscription.
     */
    private void search(String key) {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        compositeSubscription.add(HttpApi.getInstance().getService().searchUser(key, -1, 0, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<RoomInfo>>>() {
                    @Override
                    public void call(QueryResp<List<RoomInfo>> listQueryResp) {
                        GAUtil.sendEvents(getApplication(), Category.Search, Action.CLICK);

                        if (listQueryResp.isSucc()) {
                            userInfos.clear();
                            userInfos.addAll(listQueryResp.getRecord());
                            // Entries with status 1 are placed ahead of the others
                            Collections.sort(userInfos, new Comparator<RoomInfo>() {
                                @Override
                                public int compare(RoomInfo lhs, RoomInfo rhs) {
                                    // Status 1 with non-zero time goes first, then status 1
                                    // with zero time, then all other entries.
                                    int l = lhs.getStatus() == 1 ? (lhs.getTime() != 0 ? 0 : 1) : 2;
                                    int r = rhs.getStatus() == 1 ? (rhs.getTime() != 0 ? 0 : 1) : 2;

                                    return l < r ? -1 : (l == r ? 0 : 1);
                                }
                            });
                            mAdapter.notifyDataSetChanged();
                            // An empty record list switches the loading view to its no-data state.
                            if (userInfos == null || userInfos.size() <= 0 || userInfos.get(0) == null) {
                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingView.showNotDataView();
                            } else {
                                GAUtil.sendEvents(getApplication(), Category.Search, Action.SUCCESS);
                                mLoadingView.setVisibility(View.GONE);
                            }
                        } else {
                            // A failed response shows the error view and the server message only
                            // when no earlier results are held. Otherwise the loader is hidden and
                            // the previous results stay on screen.
                            if (userInfos != null && userInfos.size() == 0) {
                                mLoadingView.showErrorView();
                                ToastHelper.showToast(SearchUserActivity.this,listQueryResp.getReturnMsg());
                            } else {
                                mLoadingView.setVisibility(View.GONE);
                            }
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
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mSearchEdt.getWindowToken(), 0);
            search(key);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.getId() == mSearchLv.getId()) {
            if (!userInfos.isEmpty()) {
                // Status-1 entries enter a room by id; any other entry opens UserInfoActivity with
                // the id under "intent_extra_userid".
                if(userInfos.get(position).getStatus() != 1){
                    Intent userIntent = new Intent(SearchUserActivity.this, UserInfoActivity.class);
                    userIntent.putExtra("intent_extra_userid",userInfos.get(position).getId());
                    startActivity(userIntent);
                }else {
                    Room.enter(this, userInfos.get(position).getId());
                }
            }
        } else if (adapterView.getId() == mHistoryLv.getId()) {
            // A position past the last history entry is the footer row; its own listener clears
            // the history, so here the adapter is only refreshed.
            if (position >= mSearchInfos.size()) {
                mHistoryAdapter.notifyDataSetChanged();
            } else {
                mSearchEdt.setText(mSearchInfos.get(position).getSearchKey());
                mSearchEdt.setSelection(mSearchInfos.get(position).getSearchKey().length());
                clickSearch(mSearchEdt);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the "Search" screen view each time the activity resumes.
        GAUtil.sendScreen(getApplication(), "Search");
    }

}
