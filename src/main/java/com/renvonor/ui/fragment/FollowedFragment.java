/*
 * Shows the rooms the logged-in user follows in a pull-to-refresh list, with rooms that have a
 * positive time first, ordered by descending count. loadFollowed fetches them, or shows the
 * sign-in prompt when nobody is logged in. It runs on view creation, swipe refresh and retry, and
 * on resume when the stored login object differs from the last one loaded. Tapping a row enters
 * that room. Touch events seen by the root layout slide the footer fragment's view away on upward
 * drags and back on downward drags.
 */
package com.renvonor.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.adapter.RoomListAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.view.CustomLinearLayout;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FollowedFragment extends BaseFragment implements RoomListAdapter.OnClickRoomListener,
        LoadingView.LoadingViewListener, SwipeRefreshLayout.OnRefreshListener,
        CustomLinearLayout.OnInterceptTouchListener  {

    @BindView(R.id.room_list_lv) ListView mFollowedLv;
    @BindView(R.id.room_list_ldv) LoadingView mLoadingView;
    @BindView(R.id.room_list_swipe) SwipeRefreshLayout mSwipeRefLayout;
    @BindView(R.id.room_list_layout) CustomLinearLayout roomListLayout;

    private RoomListAdapter mAdapter;
    private List<RoomInfo> mRoomInfos = new ArrayList<>();
    private UserInfo mUserInfo;

    /**
     * Looked up by the tag "footer" in the activity's fragment manager and dereferenced in
     * onInterceptTouch without a null check, so the activity must hold that fragment before
     * touches arrive.
     */
    private FooterFragment footerFragment;

    /**
     * Raw screen coordinates of the last touch; mTouchY is updated on each move, while mTouchX is
     * set only on ACTION_DOWN.
     */
    float mTouchX, mTouchY;

    /**
     * Footer slide animation length, in milliseconds.
     */
    private static final long MOVE_DURATION = 500;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ty_room_list, null);
        ButterKnife.bind(this, view);
        mLoadingView.setLoadingViewListener(this);
        mSwipeRefLayout.setOnRefreshListener(this);

        roomListLayout.setOnInterceptListener(this);

        mAdapter = new RoomListAdapter(getContext(), mRoomInfos, this);
        mFollowedLv.setAdapter(mAdapter);

        loadFollowed();

        footerFragment = (FooterFragment) getActivity().getSupportFragmentManager().findFragmentByTag("footer");


        return view;
    }

    private void loadFollowed() {
        // Records the user seen at this load, which onResume compares against to decide whether to
        // reload.
        mUserInfo = SPUtil.getUserLoginInfo(getActivity());
        if (mUserInfo == null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showSigninView();
            // Stops the swipe spinner here as well, since no response will arrive to stop it.
            mSwipeRefLayout.setRefreshing(false);
            mFollowedLv.setVisibility(View.GONE);
        } else {
            HttpApi.getInstance().getService()
                    .queryFollowedOrWatched(2, 0, 200, mUserInfo.getId(), 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<QueryResp<FollowInfo<List<RoomInfo>>>>() {
                                   @Override
                                   public void call(QueryResp<FollowInfo<List<RoomInfo>>> resp) {
                                       // The spinner stops on every response, whether or not it
                                       // succeeded.
                                       mSwipeRefLayout.setRefreshing(false);
                                       if (resp.isSucc()) {
                                           // Clearing and notifying before adding empties the
                                           // visible list even when the response carries no users.
                                           mRoomInfos.clear();
                                           mAdapter.notifyDataSetChanged();
                                           mFollowedLv.setVisibility(View.VISIBLE);
                                           List<RoomInfo> talents = resp.getRecord().getUsers();
                                           if (talents != null) {
                                               // Rooms without a time go last; the rest by count, highest first
                                               Collections.sort(talents, new Comparator<RoomInfo>() {
                                                   @Override
                                                   public int compare(RoomInfo lhs, RoomInfo rhs) {
                                                       // Example: times 3, 0 and 5 with counts 4, 9 and 7
                                                       // sort to counts 7, 4, then the zero-time room; for
                                                       // timed counts 4 and 7, 7 - 4 = 3 is positive, so
                                                       // the count-4 room goes after.
                                                       return (lhs.getTime() <= 0 ? (rhs.getTime() <= 0 ? 0 : 1) : rhs.getTime() <= 0 ? -1 : rhs.getCount() - lhs.getCount());
                                                   }
                                               });
                                               mRoomInfos.addAll(talents);
                                               mAdapter.notifyDataSetChanged();
                                           }

                                           if (mRoomInfos.size() > 0) {
                                               mLoadingView.setVisibility(View.GONE);
                                           } else {
                                               mLoadingView.setVisibility(View.VISIBLE);
                                               mLoadingView.showNotDataView();
                                           }
                                       } else {
                                           // Errors only change the loading view if it is already
                                           // visible, so a failed refresh over existing rows
                                           // leaves them on screen.
                                           if (mLoadingView.getVisibility() == View.VISIBLE) {
                                               mLoadingView.showErrorView();
                                           }
                                       }
                                   }
                               }
                            , new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Logger.e("", throwable);
                                    mSwipeRefLayout.setRefreshing(false);
                                    if (mLoadingView.getVisibility() == View.VISIBLE) {
                                        mLoadingView.showErrorView();
                                    }
                                }
                            });
        }
    }

    @Override
    public void clickTryAgain() {
        loadFollowed();
    }

    @Override
    public void onRefresh() {
        loadFollowed();
    }

    @Override
    public void onResume() {
        super.onResume();
        UserInfo ui = SPUtil.getUserLoginInfo(getActivity());
        // Compares references, so a reload happens whenever SPUtil returns a different object than
        // the one stored at the last load, including a change between null and a user.
        if (ui != mUserInfo) {
            loadFollowed();
        }
        GAUtil.sendScreen(getActivity().getApplication(), "Followed");
    }

    @Override
    public void onClickRoom(View view, int index) {
        // index is a position in mRoomInfos, the list the adapter was built over.
        Room.enter(getContext(), mRoomInfos.get(index));
    }

    @Override
    public boolean onInterceptTouch(MotionEvent ev) {
        // Swipe refresh is re-enabled on every intercepted event.
        mSwipeRefLayout.setEnabled(true);
        int getHeight = 0;

        if(footerFragment.getView() != null){
            getHeight = footerFragment.getView().getMeasuredHeight();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getRawY();
                mTouchX = ev.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                // Vertical drag: hide the footer when scrolling up, show it when scrolling down
                if(footerFragment.getView() != null) {
                    float y = ev.getRawY() - mTouchY;
                    float x = ev.getRawX() - mTouchX;
                    // Only mostly vertical drags move the footer. Example: raw y going from 800 to
                    // 760 with an x change of 10 gives y = -40, so the footer's y animates to its
                    // measured height; a +40 drag animates it back to 0.
                    if (Math.abs(y) > Math.abs(x)) {
                        if (y < 0) {
                            footerFragment.getView().animate().y(getHeight).setDuration(MOVE_DURATION).start();
                        } else {
                            footerFragment.getView().animate().y(0).setDuration(MOVE_DURATION).start();
                        }
                    }
                    // Resetting mTouchY makes each move compare against the previous one, so the
                    // direction follows the latest motion.
                    mTouchY = ev.getRawY();
                }
                break;
        }
        // Returning false means nothing is intercepted, so the list and the swipe layout still
        // receive every event.
        return false;
    }
}
