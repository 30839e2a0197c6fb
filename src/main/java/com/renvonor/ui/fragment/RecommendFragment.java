/*
 * Shows a paged list of recommended rooms with pull-to-refresh, load-more on scroll, and a bottom
 * footer fragment that slides away while the user scrolls. onCreateView builds the view once,
 * binds it, wires the listeners and starts the first page load; later calls reuse the cached view.
 * Every load goes through loadRecommendInfos, which fetches a page on an IO thread and applies it
 * on the main thread to mRecommends, the list shared with the adapter, then sets the footer and
 * loading view states. Touch events intercepted from the layout move the view of the footer
 * fragment, which is found by tag in onCreateView.
 */
package com.renvonor.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.adapter.RoomListAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.RecommendInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.view.CustomLinearLayout;
import com.renvonor.ui.widget.FooterView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own listener for refresh, room clicks, retry, list scrolling and touch interception,
 * so every callback below works on the same list state.
 */
public class RecommendFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener,
        RoomListAdapter.OnClickRoomListener, LoadingView.LoadingViewListener, AbsListView.OnScrollListener, CustomLinearLayout.OnInterceptTouchListener {
    /**
     * Number of records requested per page; a response with exactly this many records is taken to
     * mean more pages may follow.
     */
    private static int PAGESIZE = 10;

    /**
     * Duration in milliseconds of the footer slide animation.
     */
    private static final long MOVE_DURATION = 500;

    /**
     * Raw screen coordinates of the last touch point, set on ACTION_DOWN; only the Y value is
     * advanced on each move.
     */
    float mTouchX;
    float mTouchY;

    @BindView(R.id.room_swiperl)
    SwipeRefreshLayout mSwipeRefLayout;
    @BindView(R.id.room_list_ldv)
    LoadingView mLoadingView;

    RoomListAdapter listAdapter;
    @BindView(R.id.home_hot_layout)
    CustomLinearLayout roomListLayout;


    private View mContentView;
    private FooterView mFooterView;

    /**
     * Backing list handed to the adapter; it is changed in place, so each change is followed by
     * notifyDataSetChanged.
     */
    private List<RecommendInfo> mRecommends = new ArrayList<>();

    /**
     * Counts refreshes; load-more requests compare against it to drop results that a newer refresh
     * has made stale.
     */
    private int mRefreshCount;

    @Override
    public void onResume() {
        super.onResume();

        // Reports the screen name "Recommend" through GAUtil each time the fragment resumes.
        GAUtil.sendScreen(getActivity().getApplication(), "Recommend");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        Logger.i("onCreateView...");

        // The view is inflated and wired only once per fragment instance, so the first page load
        // also runs once; when the fragment's view is recreated the cached view is returned
        // instead.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.new_room_listview, container, false);
            ButterKnife.bind(this, mContentView);

            roomListLayout.setOnInterceptListener(this);

            mSwipeRefLayout.setOnRefreshListener(this);
            mLoadingView.setLoadingViewListener(this);

            mFooterView = new FooterView(getContext());

            listAdapter = new RoomListAdapter(getContext(), this, mRecommends);
            setListAdapter(listAdapter);
            loadRecommendInfos(false);

            // Kept for the touch handler, which moves this fragment's view.
            footerFragment = (FooterFragment) getActivity().getSupportFragmentManager().findFragmentByTag("footer");
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            ViewGroup viewGroup = (ViewGroup) mContentView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mContentView);
            }
        }

        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(null);
        // onViewCreated runs again for the cached view, so the footer is added only when the list
        // has none.
        if (getListView().getFooterViewsCount() == 0) {
            getListView().addFooterView(mFooterView);
            // Hidden until a full page arrives.
            mFooterView.setVisibility(View.GONE);
        }
        getListView().setOnScrollListener(this);
    }

    /**
     * Fetches one page: a refresh asks for offset 0, a load-more asks for an offset equal to the
     * current list size, both with PAGESIZE; with 20 items loaded, a load-more requests offset 20,
     * count 10.
     */
    private void loadRecommendInfos(final boolean isRefresh) {
        // A refresh takes a new sequence number and a load-more takes the current one. Example:
        // mRefreshCount is 2, a load-more captures 2, then the user pulls to refresh so the count
        // becomes 3; when the load-more answer arrives, 2 != 3 and it is dropped, so an old page
        // is not appended after the list is reset.
        final int seq = isRefresh ? ++mRefreshCount : mRefreshCount;
        HttpApi.getInstance().getService()
                .queryRecommend(isRefresh ? 0 : mRecommends.size(), PAGESIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<RecommendInfo>>>() {
                    @Override
                    public void call(QueryResp<List<RecommendInfo>> resp) {
                        if (!isRefresh && seq != mRefreshCount) {
                            return;
                        }
                        // Skips all view updates once the host activity is gone or finishing.
                        if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                            mSwipeRefLayout.setRefreshing(false);
                            if (resp.isSucc()) {
                                // A refresh replaces the list, and the footer is removed and
                                // re-added so it is back in place even if an earlier short page
                                // took it out.
                                if (isRefresh) {
                                    mRecommends.clear();
                                    listAdapter.notifyDataSetChanged();
                                    getListView().removeFooterView(mFooterView);
                                    getListView().addFooterView(mFooterView);
                                }
                                mRecommends.addAll(resp.getRecord());
                                listAdapter.notifyDataSetChanged();
                                mFooterView.endLoading();
                                // With no records at all, the loading view switches to its no-data
                                // state instead of being hidden.
                                if (mRecommends.size() > 0) {
                                    mLoadingView.setVisibility(View.GONE);
                                } else {
                                    mLoadingView.setVisibility(View.VISIBLE);
                                    mLoadingView.showNotDataView();
                                }
                                // A full page of 10 keeps the footer visible for a further load; a
                                // shorter page, say 7, means the end was reached, so the footer is
                                // hidden and taken out of the list.
                                if (resp.getRecord().size() == PAGESIZE) {
                                    mFooterView.setVisibility(View.VISIBLE);
                                } else {
                                    mFooterView.setVisibility(View.GONE);
                                    getListView().removeFooterView(mFooterView);
                                }
                            } else {
                                ToastHelper.showToast(getContext(), resp.getReturnMsg());
                                mFooterView.endLoading();

                                // The error view is shown only while the loading view still covers
                                // the list, that is before any content was shown; otherwise the
                                // toast alone reports the failure.
                                if (mLoadingView.getVisibility() == View.VISIBLE)
                                    mLoadingView.showErrorView();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failure of the request ends both the refresh spinner and the
                        // footer's loading state, so another pull or scroll can start a new
                        // request.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            Logger.e("", throwable);
                            mSwipeRefLayout.setRefreshing(false);
                            ToastHelper.showToast(getContext(), "Network error!");
                            mFooterView.endLoading();

                            if (mLoadingView.getVisibility() == View.VISIBLE)
                                mLoadingView.showErrorView();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadRecommendInfos(true);
    }

    /**
     * position indexes mRecommends, the list the adapter renders, so it maps directly to the
     * clicked room's cover info.
     */
    @Override
    public void onClickRoom(View v, int position) {
//触发进入直播房间
        Room.enter(getContext(), mRecommends.get(position).getRoomCoverInfo());
    }

    /**
     * Retry from the loading view restarts from offset 0 as a refresh, which also advances the
     * sequence number.
     */
    @Override
    public void clickTryAgain() {
        loadRecommendInfos(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row, footer row included, is visible: for example first 5 plus
        // visible 6 equals total 11. The footer's canLoading decides whether a load may start, and
        // setLoading marks it before the request.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            if (mFooterView.canLoading()) {
                mFooterView.setLoading();
                loadRecommendInfos(false);
            }
        }

    }

    /**
     * Found by the tag "footer" in onCreateView; its view is the bar moved by onInterceptTouch.
     */
    private FooterFragment footerFragment;


    /**
     * Tracks finger movement on the list layout without consuming it, because it returns false, so
     * the list and swipe refresh still receive the events.
     */
    @Override
    public boolean onInterceptTouch(MotionEvent event) {
        // Swipe refresh is re-enabled on every intercepted event.
        mSwipeRefLayout.setEnabled(true);
        // Target Y for hiding is the footer's measured height, or 0 if it has no view.
        int height = 0;
        if (footerFragment.getView() != null)
            height = footerFragment.getView().getMeasuredHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = event.getRawY();
                mTouchX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:

                float dy = 0;
                float dx = 0;
                if (footerFragment.getView() != null) {
                    // Example: down at x 100, y 500, then a move to x 110, y 480 gives dy -20 and
                    // dx 10; the move is vertical and upward, so the footer slides to y equal to
                    // its height.
                    dy = event.getRawY() - mTouchY;
                    dx = event.getRawX() - mTouchX;
                    // Vertical swipes hide the footer when scrolling up and show it when scrolling down
                    if (Math.abs(dy) > Math.abs(dx)) {
                        if (dy < 0) {
                            footerFragment.getView().animate().y(height).setDuration(MOVE_DURATION).start();
                        } else {
                            footerFragment.getView().animate().y(0).setDuration(MOVE_DURATION).start();
                        }
                    }
                    // Only the Y anchor moves with each event, so dy is the step since the last
                    // move while dx is measured from ACTION_DOWN.
                    mTouchY = event.getRawY();
                }
                break;
            default:
                break;
        }


        return false;
    }
}
