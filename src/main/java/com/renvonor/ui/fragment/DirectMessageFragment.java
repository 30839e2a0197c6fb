/*
 * Lists the logged-in user's direct message conversations and opens a chat for a tapped row.
 * loadAllDirectMessage fetches every conversation and refills directMessageList, the list the
 * RecyclerView adapter was built over. It runs on resume, on retry, and when an RxDirectMessage
 * event arrives for a sender whose chat is not open. A tap passes its position to dialogFunction,
 * which shows a chat fragment in the host activity's container. The back button removes this
 * fragment and has the host activity restore its bubble surface and reload its own messages.
 */
package com.renvonor.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.adapter.DirectMessageAdapter;
import com.renvonor.common.RxBus;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.RxDirectMessage;
import com.renvonor.model.entity.UserDirectMessage;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.CameraLiveActivity;
import com.renvonor.ui.activity.MobileRoomLiveActivity;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.RecyclerItemClickListener;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DirectMessageFragment extends Fragment implements LoadingView.LoadingViewListener{

    @BindView(R.id.transaction_nav_bar) NavigationBar mNavBar;
    @BindView(R.id.tvNoDataFound) TextView tvNoDataFound;
    @BindView(R.id.mLoadingView) LoadingView mLoadingView;

    /**
     * The adapter was built over this list and the field is never reassigned; loads only clear and
     * refill it, so notifyDataSetChanged is enough to redraw.
     */
    private List<UserDirectMessage> directMessageList = new ArrayList<>();
    private DirectMessageAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Holds the in-flight conversation request so that a newer load or onDestroy can cancel it.
     */
    private Subscription loadSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("onCreateView...");
        View view = inflater.inflate(R.layout.mobileroom_direct_msg, container, false);
        ButterKnife.bind(this,view);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mNavBar.titleTv.setText(getString(R.string.direct_message));
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().remove(DirectMessageFragment.this).commitAllowingStateLoss();

                // Any host that is not MobileRoomLiveActivity is cast to CameraLiveActivity, so
                // another host type would throw ClassCastException here.
                if(getActivity() instanceof MobileRoomLiveActivity){
                    MobileRoomLiveActivity.isFragmentViewActive = false;
                    ((MobileRoomLiveActivity) getActivity()).makeBubbleSurfaceVisible(View.VISIBLE);
                    ((MobileRoomLiveActivity) getActivity()).loadDirectMessage();
                }else{
                    CameraLiveActivity.isFragmentViewActive = false;
                    ((CameraLiveActivity) getActivity()).makeBubbleSurfaceVisible(View.VISIBLE);
                    ((CameraLiveActivity) getActivity()).loadDirectMessage();
                }
            }
        });

        mAdapter = new DirectMessageAdapter(directMessageList, getActivity());
        mLoadingView.setLoadingViewListener(this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The tapped position indexes directMessageList, which matches the rows because the
        // adapter reads that same list.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
                getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        dialogFunction(position);
                    }
                }));

        // Starts fully transparent; a successful load fades it in with animate().alpha(1), so rows
        // are not seen before data arrives.
        recyclerView.setAlpha(0);

        // Registered under this fragment in RxBus so onDestroy can drop it with unsubscribe(this);
        // events are observed on the main thread because the reload touches views.
        RxBus.getInstance().addSubscription(this, RxBus.getInstance().toObservable(RxDirectMessage.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxDirectMessage>() {
                    @Override
                    public void call(RxDirectMessage rxDirectMessage) {
                        Logger.i(SPUtil.getIsInsideChat(getContext()) + "   get RxDirectMessage: " + rxDirectMessage);
                        // Reload unless the chat with this sender is currently open
                        if(null != SPUtil.getUserLoginInfo(getActivity()) &&
                                (SPUtil.getIsInsideChat(getContext()) == -1 |
                                        SPUtil.getIsInsideChat(getContext()) != rxDirectMessage.getSender().getId())){
                            // Example: if the stored chat id is 42, a message from sender 42
                            // causes no reload and one from sender 7 does; a stored -1 reloads for
                            // any sender, and nothing reloads while logged out.
                            loadAllDirectMessage();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                }));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hiding the list after starting the request still takes effect first, because the
        // response is delivered later on the main thread and is what makes the list visible again.
        if(null != SPUtil.getUserLoginInfo(getActivity())){
            loadAllDirectMessage();
            recyclerView.setVisibility(View.GONE);
        }else{
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showSigninView();
        }

    }

    private void loadAllDirectMessage() {
        // The loading view stays visible until a successful response hides it; both failure paths
        // switch it to the error view, whose retry calls clickTryAgain.
        mLoadingView.showLoadingView();
        mLoadingView.setVisibility(View.VISIBLE);
        // Cancelling the earlier request means only the latest response refills the list, even
        // when several RxBus events trigger loads in a row.
        if (loadSubscription != null) loadSubscription.unsubscribe();
        loadSubscription = HttpApi.getInstance().getService()
                .queryAllDirectMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserDirectMessage>>>() {
                    @Override
                    public void call(QueryResp<List<UserDirectMessage>> listQueryResp) {
                        if(listQueryResp.isSucc()){
                            recyclerView.setVisibility(View.VISIBLE);
                            // Clearing before adding means repeated loads replace the rows instead
                            // of duplicating them.
                            directMessageList.clear();

                            List<UserDirectMessage> info = listQueryResp.getRecord();

                            directMessageList.addAll(info);
                            mAdapter.notifyDataSetChanged();

                            recyclerView.animate().alpha(1);

                            // Decided after the refill: with zero records the list is visible but
                            // empty, and the no-data text shows.
                            if(directMessageList.isEmpty()){
                                tvNoDataFound.setVisibility(View.VISIBLE);
                            }else{
                                tvNoDataFound.setVisibility(View.GONE);
                            }

                            mLoadingView.setVisibility(View.GONE);
                        }else{
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showErrorView();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(getActivity(), "Network error!");
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showErrorView();
                    }
                });
    }

    /**
     * If a fragment tagged direct_msg_chat exists it is only shown; otherwise a new
     * DirectMessageChatFragment gets the partner's id and nickname under intent_extra_userinfo and
     * replaces the contents of fan_ranking_container. One transaction serves both branches and is
     * committed once. The stored login info is dereferenced, so a user must be logged in.
     */
    public void dialogFunction(int position) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment oldFragment = fragmentManager.findFragmentByTag("direct_msg_chat");
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (oldFragment == null) {
            DirectMessageChatFragment directMsgFragment = new DirectMessageChatFragment();
            Bundle bundle = new Bundle();
            UserInfo userInfo = new UserInfo();

            // Chat partner is whichever side of the conversation is not the logged-in user
            UserInfo mUserInfo = SPUtil.getUserLoginInfo(getActivity());
            // Example: with logged-in id 10, a row with sender 10 and receiver 25 yields partner
            // 25 and the receiver's name; with sender 25, the sender's fields are used.
            if(mUserInfo.getId().equals(directMessageList.get(position).getSenderId())){
                userInfo.setId(directMessageList.get(position).getReceiverId());
                userInfo.setNickname(directMessageList.get(position).getReceiverName());
            }else{
                userInfo.setId(directMessageList.get(position).getSenderId());
                userInfo.setNickname(directMessageList.get(position).getSenderName());
            }

            bundle.putSerializable("intent_extra_userinfo", userInfo);
            directMsgFragment.setArguments(bundle);
            transaction.replace(R.id.fan_ranking_container, directMsgFragment, "direct_msg_chat");
            try{
                if(getActivity() instanceof MobileRoomLiveActivity){
                    ((MobileRoomLiveActivity) getActivity()).fanrankingContainer();
                }else if(getActivity() instanceof CameraLiveActivity){
                    ((CameraLiveActivity) getActivity()).fanrankingContainer();
                }
            }catch (NullPointerException e){
                ((CameraLiveActivity) getActivity()).fanrankingContainer();
            }

        } else {
            transaction.show(oldFragment);
        }
        // Unlike the back button's commitAllowingStateLoss, commit throws if it is called after
        // the activity has saved its state.
        transaction.commit();
    }

    @Override
    public void clickTryAgain() {
        mLoadingView.setVisibility(View.VISIBLE);
        if(null != SPUtil.getUserLoginInfo(getActivity())){
            loadAllDirectMessage();
            recyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        // Drops every RxBus subscription registered under this fragment and cancels any pending
        // load, so no callback reaches views after destruction.
        RxBus.getInstance().unsubscribe(this);
        if (loadSubscription != null) loadSubscription.unsubscribe();
    }
}
