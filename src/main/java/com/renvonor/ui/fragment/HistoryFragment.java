/*
 * Shows a list of rooms fetched by queryFollowedOrWatched for the signed-in user, with a button
 * that opens HistoryActivity. onCreateView sets up the loading view, the list and its adapter, and
 * shows a sign-in prompt when no user is stored. onResume loads the list when a user is signed in
 * and nothing is held, or empties it after sign-out. loadHistory fetches on an IO thread and
 * applies the result on the main thread; onDestroyView cancels any request still running. Tapping
 * a row enters that room.
 */
package com.renvonor.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.renvonor.adapter.ProfileListAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.activity.HistoryActivity;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HistoryFragment extends BaseFragment implements ProfileListAdapter.OnClickRoomListener, LoadingView.LoadingViewListener {

    @BindView(R.id.bDetails)
    FrameLayout bDetails;

    /**
     * Shared with the adapter, which is built over this same list. loadHistory appends to it and
     * onResume clears it on sign-out.
     */
    private List<RoomInfo> mRoomInfos = new ArrayList<RoomInfo>();

    private ProfileListAdapter mAdapter = null;

    private ListView mListView;

    private LoadingView mLoadingView;

    /**
     * The current request. loadHistory returns early while it is still subscribed, so at most one
     * request runs at a time.
     */
    private Subscription mSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ty_user_history_fragment, container, false);
        ButterKnife.bind(this, view);

        mLoadingView = (LoadingView) view.findViewById(R.id.history_list_ldv);
        mLoadingView.setLoadingViewListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();

        mListView = (ListView) view.findViewById(R.id.history_list_lv);


        // Pauses image loading during both scroll and fling.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        bDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), HistoryActivity.class));
            }
        });

        // Asks the ancestors not to intercept on down and up, then passes the event to the list
        // itself and always returns true. The list therefore consumes every touch and can scroll
        // inside a scrolling parent.
        mListView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Keep disallowing ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });
        mAdapter = new ProfileListAdapter(getContext(), mRoomInfos, this);
        mListView.setAdapter(mAdapter);
        UserInfo mUserInfo = SPUtil.getUserLoginInfo(getActivity());
        // Without a stored user, the details button is hidden and the loading view switches to its
        // sign-in prompt.
        if(mUserInfo != null)
        {
            bDetails.setVisibility(View.VISIBLE);
        }
        else
        {
            bDetails.setVisibility(View.GONE);
            mLoadingView.showSigninView();
        }
        return view;
    }

    /**
     * Needs a signed-in user, since the query calls getId on SPUtil's stored user info.
     */
    private void loadHistory()
    {
        if (mSubscription != null && !mSubscription.isUnsubscribed())
            return;
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mSubscription = HttpApi.getInstance().getService().queryFollowedOrWatched(2, 0,5, SPUtil.getUserLoginInfo(getContext()).getId(),2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<FollowInfo<List<RoomInfo>>>>(){
                    @Override
                    public void call(QueryResp<FollowInfo<List<RoomInfo>>> resp) {
                        // Returned rooms are appended rather than replacing the list. If any rooms
                        // are held the loading view hides; if none, it shows the empty state. The
                        // final check hides the details button whenever fewer than 5 rooms are
                        // held: with 3 rooms the list shows but the button does not, while 5 or
                        // more keep it visible.
                        if(resp.isSucc()){
                            if(resp.getRecord() != null && resp.getRecord().getUsers() != null) {
                                mRoomInfos.addAll(resp.getRecord().getUsers());
                                mAdapter.notifyDataSetChanged();
                                bDetails.setVisibility(View.VISIBLE);
                            }
                            if(mRoomInfos.size() > 0) {
                                mLoadingView.setVisibility(View.GONE);
                                bDetails.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                mLoadingView.showNotDataView();
                                bDetails.setVisibility(View.GONE);
                            }
                        } else {
                            // An unsuccessful response shows the error view and a toast with the
                            // server's return message.
                            mLoadingView.showErrorView();
                            ToastHelper.showToast(getActivity(), resp.getReturnMsg());
                            bDetails.setVisibility(View.GONE);
                        }
                        if(mRoomInfos.size() < 5)
                        {
                            bDetails.setVisibility(View.GONE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a failed call the error is logged, the empty-data view is shown and
                        // the details button is left as it was.
                        Logger.e("", throwable);
                        mLoadingView.showNotDataView();
                    }
                });
    }

    @Override
    public void onClickRoom(View view, int index) {
        // index is a row position in mRoomInfos, the list the adapter displays.
        Room.enter(getContext(), mRoomInfos.get(index));
    }

    @Override
    public void clickTryAgain() {
        // Called from the loading view's retry button; it does nothing while a request is still
        // running.
        loadHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        UserInfo mUserInfo = SPUtil.getUserLoginInfo(getActivity());
        if(mUserInfo != null)
        {
            // Fetches only when nothing is loaded, so returning to the fragment reuses the rooms
            // already shown.
            if(mRoomInfos.size() == 0)
                loadHistory();
            GAUtil.sendScreen(getActivity().getApplication(), "History");
        }
        else
        {
            // After sign-out the list is emptied and the sign-in prompt takes its place.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showSigninView();
            mRoomInfos.clear();
            mAdapter.notifyDataSetChanged();
            bDetails.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops the callbacks from touching views that are being destroyed; nulling
        // the field lets a later loadHistory start a new request.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        super.onDestroyView();
    }

    public ListView getListView() {
        // Null until onCreateView has run.
        return mListView;
    }

}
