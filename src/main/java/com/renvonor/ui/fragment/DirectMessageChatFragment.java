/*
 * Shows a one-to-one direct-message conversation with the user passed in the fragment arguments,
 * and sends new messages to that user. onResume subscribes to RxBus pushes and loads the newest
 * page, and onPause unsubscribes, so the two must stay paired. Conversation history is kept in one
 * list shared with the adapter, oldest first. Older pages are prepended when the user scrolls to
 * the top, and a null entry at index 0 marks that more history exists. Sent messages and pushed
 * messages from this peer are appended at the end and scrolled into view.
 */
package com.renvonor.ui.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.adapter.DirectMessageDetailAdapter;
import com.renvonor.common.RxBus;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.RxDirectMessage;
import com.renvonor.model.entity.UserDirectMessage;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DirectMessageChatFragment extends Fragment implements LoadingView.LoadingViewListener {
    /**
     * Built over directMessageList itself, so every change to that list must be followed by the
     * matching notify call on this adapter.
     */
    private DirectMessageDetailAdapter mAdapter;
    /**
     * Holds messages oldest first. Index 0 holds null while hasMoreData is true.
     */
    private List<UserDirectMessage> directMessageList = new ArrayList<>();
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.transaction_nav_bar) NavigationBar mNavBar;
    @BindView(R.id.mLoadingView)
    LoadingView mLoadingView;
    @BindView(R.id.etMessage) EditText etMessage;
    @BindView(R.id.sendButton) ImageView sendButton;
    @BindView(R.id.llChat) LinearLayout llChat;
    @BindView(R.id.tvNoDataFound)
    TextView tvNoDataFound;
    /**
     * Each query asks for PAGE_SIZE + 1 records. The extra record only signals that older messages
     * exist.
     */
    private static int PAGE_SIZE = 15;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Set from the size of the last page. It is cleared while a load-more request is in flight and
     * restored if that request fails.
     */
    private boolean hasMoreData = false;
    /**
     * Comes from the "intent_extra_userinfo" argument. It can be replaced by the record returned
     * from queryUser.
     */
    private UserInfo talkTo;
    /**
     * Read again from SPUtil each time it is used, so a sign-in or sign-out between calls is
     * picked up.
     */
    private UserInfo mUserInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("onCreateView...");
        View view = inflater.inflate(R.layout.direct_msg_chat_layout, container, false);
        ButterKnife.bind(this, view);
        mAdapter = new DirectMessageDetailAdapter(directMessageList, getActivity());
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        talkTo = (UserInfo) getArguments().get("intent_extra_userinfo");
        if(talkTo != null) {
            mNavBar.titleTv.setText(talkTo.getNickname());
        }

        //when user id is 1 we don't show direct messaging option
        if(talkTo.getId() == 1){
            llChat.setVisibility(View.GONE);
        }else{
            // When the peer has no platform value and multi-platform inbox support is not "1", the
            // full user record is fetched so the send check below can compare platforms.
            if(StringUtils.isBlank(talkTo.getPlat()) && !"1".equals(SystemConfig.getConfigs(getContext()).getMulti_plat_inbox_support())){
                queryUser();
            }
        }

        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigate();

            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLoadingView.setLoadingViewListener(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // This manager replaces the one set above and is the one the scroll listener queries.
        // findFirstVisibleItemPosition needs a LinearLayoutManager.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLinearLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy < 0 means scrolling toward older messages. Position 0 being visible means the
                // null placeholder row has come into view.
                if(dy < 0 && mLinearLayoutManager.findFirstVisibleItemPosition() == 0 && hasMoreData){
                    // Cleared before the request so further scroll events cannot start duplicate
                    // loads. The response sets it again from the page size; a failed load sets it
                    // back to true.
                    hasMoreData = false;
                    loadDirectMessage(false);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send is ignored entirely when no login info is stored.
                mUserInfo = SPUtil.getUserLoginInfo(getContext());
                if(mUserInfo!=null){
                    // The platform restriction applies only when the multi-platform config value
                    // is not "1".
                    if(!"1".equals(SystemConfig.getConfigs(getContext()).getMulti_plat_inbox_support())){
                        // If both users have a platform value, the values are compared directly.
                        // Otherwise the leading digit of the two decimal ids is compared instead.
                        // A 2/5 pairing in either order is rejected, and any other pairing passes.
                        if(StringUtils.isNotBlank(mUserInfo.getPlat()) && StringUtils.isNotBlank(talkTo.getPlat())){
                            if(!mUserInfo.getPlat().equals(talkTo.getPlat())){
                                ToastHelper.showToast(getContext(), "Oops! You can not send direct message to user from different platform!");
                                return;
                            }
                        } else if((String.valueOf(mUserInfo.getId()).startsWith("2") && String.valueOf(talkTo.getId()).startsWith("5")) || (String.valueOf(mUserInfo.getId()).startsWith("5") && String.valueOf(talkTo.getId()).startsWith("2"))){
                            ToastHelper.showToast(getContext(), "Oops! You can not send direct message to user from different platform!");
                            return;
                        }
                    }

                    // An empty field sends nothing. Whitespace-only text still counts as
                    // non-empty.
                    if(etMessage.getText().toString().length() > 0){
                        sendDirectMessage(talkTo.getId(), etMessage.getText().toString());
                        // The field is cleared before the server answers. On a failed response,
                        // sendDirectMessage puts the text back.
                        etMessage.setText("");
                    }
                }
            }
        });

        return view;
    }

    private void subscribeDirectMessage() {
        // The subscription is registered under this fragment as its key, so
        // RxBus.unsubscribe(this) in onPause can drop it.
        RxBus.getInstance().addSubscription(this, RxBus.getInstance().toObservable(RxDirectMessage.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxDirectMessage>() {
                    @Override
                    public void call(RxDirectMessage s) {
                        Logger.i("get RxDirectMessage: " + s);
                        mUserInfo = SPUtil.getUserLoginInfo(getContext());

                        // Pushes from any other sender are ignored here, so only the open
                        // conversation is updated.
                        if(talkTo.getId().equals(s.getSender().getId())){
                                if(mUserInfo != null){
                                    // The entry is built locally from the push. sendAt is the time
                                    // of arrival on this device, not the time the message was
                                    // sent.
                                    UserDirectMessage directMessage = new UserDirectMessage();
                                    directMessage.setSenderId(s.getSender().getId());
                                    directMessage.setSenderName(s.getSender().getNickname());
                                    directMessage.setSendAt(System.currentTimeMillis());
                                    directMessage.setMessage(s.getMessage());
                                    directMessage.setSenderHeadImg(s.getSender().getHeadimg());
                                    directMessageList.add(directMessage);
                                    mAdapter.notifyItemInserted(directMessageList.size() - 1);
                                    recyclerView.smoothScrollToPosition(directMessageList.size() - 1);
                                    tvNoDataFound.setVisibility(View.GONE);
                                    // Then the inside-chat marker is saved with the sender id, and
                                    // onPause resets it to -1.
                                    markMessagesAsRead();
                                    SPUtil.saveIsInsideChat(getContext(), s.getSender().getId());
                                }

                                NotificationManager notificationManager = (NotificationManager)
                                        getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                            // The notification id is the peer's user id. Dismissing it removes any
                            // notification for this conversation, including when no user is signed
                            // in.
                            notificationManager.cancel(talkTo.getId());

                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);

                    }
                }));
    }

    private void queryUser(){
        // The request runs on the io scheduler and the result is delivered on the main thread. On
        // success, talkTo is replaced by the first record. An empty or failed response keeps the
        // argument copy, and errors are only logged.
        HttpApi.getInstance().getService().queryUser(talkTo.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserInfo>>>() {
                    @Override
                    public void call(QueryResp<List<UserInfo>> resp) {
                        if (resp.isSucc()) {
                            if (resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                                talkTo = resp.getRecord().get(0);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                });

    }

    /**
     * The list is updated only after the server confirms, so a message that fails never appears in
     * the list. The last argument is passed unchanged to the service.
     */
    private void sendDirectMessage(int id, final String message) {
        Logger.e("responseDirectMessage" + id);
        HttpApi.getInstance().getService().sendDirectMessage(id, message,2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {
                        if (resp.isSucc()) {
                            // If the login info has disappeared by the time the response arrives,
                            // nothing is appended and a sign-in prompt is shown.
                            mUserInfo = SPUtil.getUserLoginInfo(getActivity());
                            if(mUserInfo != null){
                                UserDirectMessage directMessage = new UserDirectMessage();
                                directMessage.setSenderId(mUserInfo.getId());
                                directMessage.setSenderName(mUserInfo.getNickname());
                                directMessage.setSendAt(System.currentTimeMillis());
                                directMessage.setMessage(message);
                                directMessageList.add(directMessage);
                                FadeInAnimator animator = new FadeInAnimator();
                                animator.setInterpolator(new OvershootInterpolator());
                                // From here on, the fade-in animator stays on the RecyclerView for
                                // every later insert and removal, not just this one.
                                recyclerView.setItemAnimator(animator);
                                mAdapter.notifyItemInserted(directMessageList.size() - 1);
                                recyclerView.smoothScrollToPosition(directMessageList.size() - 1);
                                tvNoDataFound.setVisibility(View.GONE);
                            }else{
                                ToastHelper.showToast(getActivity(), "Please Sign In!");
                            }

                        } else {
                            etMessage.setText(message);
                            ToastHelper.showToast(getActivity(), "Message could not be sent!");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(getActivity(), "Network error!");
                    }
                });
    }

    /**
     * With isRefresh true, the whole list is replaced by the newest page. With false, older
     * messages are prepended as in the example below.
     */
    private void loadDirectMessage(final boolean isRefresh) {

        int start = 0;

        if (isRefresh) {
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            // Subtracting one leaves out the null placeholder, so the offset equals the number of
            // real messages shown. Example: after a refresh returned 16 records, the list holds 15
            // messages plus null, so start is 15.
            start = directMessageList.size() - 1;
        }

        // Fetches PAGE_SIZE + 1 = 16 records starting at start, for this peer.
        HttpApi.getInstance().getService().queryDirectMessage(talkTo.getId(), start, PAGE_SIZE + 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserDirectMessage>>>() {
                    @Override
                    public void call(QueryResp<List<UserDirectMessage>> resp) {

                        // The loading view is hidden before the result is checked, even when the
                        // response reports failure.
                        if (isRefresh) {
                            mLoadingView.setVisibility(View.GONE);
                        }

                        if (resp.isSucc()) {
                            List<UserDirectMessage> info = resp.getRecord();
                            if (info != null && !info.isEmpty()) {
                                tvNoDataFound.setVisibility(View.GONE);
                                // one record beyond the page size means older messages exist
                                hasMoreData = (info.size() == PAGE_SIZE + 1);
                                if (isRefresh) {

                                    // The page is reversed so that the oldest record comes first.
                                    Collections.reverse(info);

                                    if (hasMoreData){
                                        // The oldest of the 16 records is overwritten by the
                                        // placeholder. It is not lost, because the next offset
                                        // (size - 1) counts only the 15 real messages, so that
                                        // record is fetched again as the newest of the next page.
                                        info.set(0,null);
                                    }
                                    directMessageList.clear();
                                    directMessageList.addAll(info);

                                    mAdapter.notifyDataSetChanged();

                                } else {

                                    // Load-more is reached only while hasMoreData was true, so
                                    // slot 0 holds the null slot left by the previous page. Remove
                                    // it before prepending.
                                    directMessageList.remove(0);
                                    // The removal is notified before the insert so the adapter's
                                    // positions match the list at each step.
                                    mAdapter.notifyItemRemoved(0);

                                    Collections.reverse(info);


                                    if(hasMoreData){
                                        info.set(0,null);
                                    }

                                    directMessageList.addAll(0,info);

                                    // Example: a 16-record page inserts null plus 15 messages at
                                    // index 0. A short page of 7 records inserts 7 messages and no
                                    // placeholder, which stops further load-more.
                                    mAdapter.notifyItemRangeInserted(0, info.size());
                                }
                                // Posting the scroll defers it until after the data change has
                                // been laid out. Only a refresh jumps to the newest message, so a
                                // load-more keeps the reading position.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isRefresh) {
                                            Logger.i("canScroll: " + ViewCompat.canScrollVertically(recyclerView, 1));
                                                recyclerView.smoothScrollToPosition(directMessageList.size() - 1);
                                        }
                                    }
                                });
                            }
                            else if(directMessageList.isEmpty()){
                                tvNoDataFound.setVisibility(View.VISIBLE);
                            }
                        } else if (!isRefresh) {
                            hasMoreData = true;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(getActivity(), "Network error!");
                        if (isRefresh) {
                            // A refresh error shows the error view, whose retry button calls
                            // clickTryAgain.
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showErrorView();
                        } else {
                            hasMoreData = true;
                        }
                    }
                });
    }



    @Override
    public void clickTryAgain() {
        mLoadingView.setVisibility(View.VISIBLE);
        loadDirectMessage(true);

    }

    /**
     * Returns to the message list: a new DirectMessageFragment replaces the contents of
     * fan_ranking_container, or the one already tagged "direct_msg" is shown again. This fragment
     * is not removed when an existing list fragment is shown.
     */
    public void Navigate() {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment oldFragment = fragmentManager.findFragmentByTag("direct_msg");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (oldFragment == null) {

            Fragment directMsgFragment = new DirectMessageFragment();
            fragmentTransaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down).replace(R.id.fan_ranking_container,
                    directMsgFragment, "direct_msg");

        }
        else {
            fragmentTransaction.show(oldFragment);
        }

        fragmentTransaction.commit();

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs again after every pause, and onPause unsubscribes each time, so this runs
        // once per visible period.
        subscribeDirectMessage();
        if (SPUtil.getUserLoginInfo(getActivity()) != null) {
            // Each resume reloads the newest page and discards any older pages loaded before.
            loadDirectMessage(true);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            // Without stored login info, no history is requested and the sign-in view is shown
            // instead.
            mLoadingView.showSigninView();
        }
    }

    /**
     * Repeats the history query with the current size - 1 offset and the page size, and ignores
     * the records returned. Only success is logged and errors are only logged.
     */
    public void markMessagesAsRead() {

        int start = directMessageList.size() - 1;


        HttpApi.getInstance().getService().queryDirectMessage(talkTo.getId(), start, PAGE_SIZE + 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserDirectMessage>>>() {
                    @Override
                    public void call(QueryResp<List<UserDirectMessage>> resp) {
                        if (resp.isSucc()) {
                            Logger.d("Message marked as Read");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the inside-chat marker that the push handler set to the sender id.
        SPUtil.saveIsInsideChat(getContext(), -1);
        // If older history is still pending, a load-more request is started as the fragment
        // pauses, and the flag is cleared first as in the scroll listener.
        if (hasMoreData) {
            hasMoreData = false;
            loadDirectMessage(false);
        }
        // Placed after the load request so that only the push subscription is dropped. The HTTP
        // calls are not tied to RxBus.
        RxBus.getInstance().unsubscribe(this);

    }
}
