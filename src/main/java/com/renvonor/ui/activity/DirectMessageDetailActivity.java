/*
 * Shows one conversation of direct messages with the user passed in the launching intent. It loads
 * the newest page of history, pages in older history when the list is dragged to its top, sends
 * new messages, and appends incoming ones pushed over RxBus while the screen is open. All paths
 * share directMessageList, which runs oldest first and newest last, and may hold a null
 * placeholder at index 0 that stands for more history. Each change to that list is followed by the
 * matching adapter notification. Server queries run on the io scheduler, deliver on the main
 * thread and are kept in compositeSubscription; the send request is not.
 */
package com.renvonor.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.galmeto.priralix.R;
import com.renvonor.adapter.DirectMessageDetailAdapter;
import com.renvonor.common.RxBus;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.ga.GAUtil;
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

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements LoadingViewListener so the loading view's retry action reloads the first page through
 * clickTryAgain.
 */
public class DirectMessageDetailActivity extends BaseActivity implements LoadingView.LoadingViewListener {

    @BindView(R.id.activity_transaction_record)
    RelativeLayout activity_transaction_record;

    /**
     * mUserInfo is re-read from SPUtil before each use rather than kept from an earlier read;
     * talkTo comes from the intent and may be replaced by queryUser.
     */
    private UserInfo mUserInfo, talkTo;

    @BindView(R.id.transaction_nav_bar)
    NavigationBar mNavBar;

    @BindView(R.id.etMessage)
    EditText etMessage;

    @BindView(R.id.sendButton)
    ImageView sendButton;

    @BindView(R.id.mLoadingView)
    LoadingView mLoadingView;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.tvNoDataFound)
    TextView tvNoDataFound;

    @BindView(R.id.chatBottomLL)
    LinearLayout chatBottomLL;

    /**
     * Each query asks for one row more than this, so a full answer of 16 rows shows that older
     * history remains.
     */
    private static int PAGE_SIZE = 15;
    /**
     * Index 0 may be null as a load-more placeholder, so code that reads rows must allow for a
     * null first entry.
     */
    private List<UserDirectMessage> directMessageList = new ArrayList<>();
    private DirectMessageDetailAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Set from each page's size, and back to true when an older-page request fails. It is
     * cleared just before an older-page request, so repeated scroll events cannot start a second
     * request.
     */
    private boolean hasMoreData = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_fragment_direct_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new DirectMessageDetailAdapter(directMessageList, this);
        // Throws a NullPointerException if the activity starts without extras; the extra must hold
        // a UserInfo.
        talkTo = (UserInfo) getIntent().getExtras().get("intent_extra_userinfo");
        mNavBar.titleTv.setText(talkTo.getNickname());

        // A partner id of 1 gets no input bar, so that conversation can only be read.
        if (talkTo.getId() == 1) {
            chatBottomLL.setVisibility(View.GONE);
        } else if (StringUtils.isBlank(talkTo.getPlat()) && !"1".equals(SystemConfig.getConfigs(DirectMessageDetailActivity.this).getMulti_plat_inbox_support())) {
            queryUser();
        }

        activity_transaction_record.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Root height minus this layout's height grows when the window shrinks for the
                // soft keyboard; at density 2.0 the 200 dp threshold is 400 px.
                int heightDiff = activity_transaction_record.getRootView().getHeight() - activity_transaction_record.getHeight();
                if (heightDiff > dpToPx(DirectMessageDetailActivity.this, 200)) { // if more than 200 dp, it's probably a keyboard...
                    // The guard keeps an empty list from scrolling to position -1.
                    if (directMessageList.size() > 0) {
                        recyclerView.smoothScrollToPosition(directMessageList.size()-1);
                    }
                }
            }
        });

        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLoadingView.setLoadingViewListener(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        // This manager replaces the one set above and is kept in a field so the scroll listener
        // can ask for the first visible position.
        mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy < 0) { // scroll up
                    // Index 0 is the placeholder row whenever more history exists, so reaching it
                    // while dragging upward asks for the next older page.
                    if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0 && hasMoreData) {
                        hasMoreData = false;
                        loadDirectMessage(false);
                    }
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a stored login the click does nothing.
                mUserInfo = SPUtil.getUserLoginInfo(getApplicationContext());
                if (mUserInfo != null) {
                    // With the multi-platform inbox off, cross-platform sends are refused: by
                    // comparing plat strings when both are set, otherwise by the first digit of
                    // each id, e.g. sender 2107 to partner 5033 is refused, as is 5033 to 2107,
                    // while 2107 to 2200 passes.
                    if (!"1".equals(SystemConfig.getConfigs(getApplicationContext()).getMulti_plat_inbox_support())) {
                        if (StringUtils.isNotBlank(mUserInfo.getPlat())
                                && StringUtils.isNotBlank(talkTo.getPlat())) {
                            if (!mUserInfo.getPlat().equals(talkTo.getPlat())) {
                                ToastHelper.showToast(getApplicationContext(), "Oops! You can not send direct message to user from different platform!");
                                return;
                            }
                        } else if ((String.valueOf(mUserInfo.getId()).startsWith("2") && String.valueOf(talkTo.getId()).startsWith("5"))
                                || (String.valueOf(mUserInfo.getId()).startsWith("5") && String.valueOf(talkTo.getId()).startsWith("2"))) {
                            ToastHelper.showToast(getApplicationContext(), "Oops! You can not send direct message to user from different platform!");
                            return;
                        }
                    }

                    // Empty text is ignored, but whitespace-only text is sent as is; the field is
                    // cleared at once, before the server answers.
                    if (etMessage.getText().toString().length() > 0) {
                        sendDirectMessage(talkTo.getId(), etMessage.getText().toString());
                        etMessage.setText("");
                    }
                }

            }
        });
        // First page: shows the loading view and scrolls to the newest row once loaded.
        loadDirectMessage(true);
        // Listen To RxDirectMessage
        RxBus.getInstance().addSubscription(this, RxBus.getInstance().toObservable(RxDirectMessage.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxDirectMessage>() {
                    @Override
                    public void call(RxDirectMessage rxDirectMessage) {
                        Logger.i("get RxDirectMessage: " + rxDirectMessage);
                        mUserInfo = SPUtil.getUserLoginInfo(getApplicationContext());
                        // Showing upcoming message if sender_id is equal to talkTo.id
                        if (talkTo.getId().equals(rxDirectMessage.getSender().getId())) {
                            // An incoming message is shown only while a login is stored, and its
                            // sendAt is the time it arrived here.
                            if (mUserInfo != null) {
                                UserDirectMessage directMessage = new UserDirectMessage();
                                directMessage.setSenderId(rxDirectMessage.getSender().getId());
                                directMessage.setSenderName(rxDirectMessage.getSender().getNickname());
                                directMessage.setSendAt(System.currentTimeMillis());
                                directMessage.setMessage(rxDirectMessage.getMessage());
                                directMessage.setSenderHeadImg(rxDirectMessage.getSender().getHeadimg());

                                directMessageList.add(directMessage);
                                mAdapter.notifyItemInserted(directMessageList.size() - 1);
                                recyclerView.smoothScrollToPosition(directMessageList.size() - 1);
                                tvNoDataFound.setVisibility(View.GONE);
                                // Runs its server query only after the new row is in the list.
                                markMessagesAsRead();
                                // Records the partner's id as the open chat; onPause resets it to
                                // -1.
                                SPUtil.saveIsInsideChat(DirectMessageDetailActivity.this, rxDirectMessage.getSender().getId());
                            }
                            // Removing Specific Sender's Notification
                            NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            // The partner's user id doubles as the notification id, so only that
                            // sender's notification is removed.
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

    /**
     * Replaces talkTo with the first user the server returns; a failed or empty answer keeps the
     * intent's copy. Nothing is redrawn, so only later sends and loads see the new value.
     */
    private void queryUser() {
        compositeSubscription.add(HttpApi.getInstance().getService().queryUser(talkTo.getId())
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
                }));
    }

    /**
     * On success appends the text as a row from the logged-in user stamped with local time; on a
     * failed answer puts the text back into the input so it can be sent again.
     */
    private void sendDirectMessage(final int id, final String message) {
        Logger.e("responseDirectMessage" + id);
        HttpApi.getInstance().getService().sendDirectMessage(id, message, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {
                        // The send is not tied to this screen, so it still goes through when the
                        // user leaves at once; the views are gone then and left alone.
                        if (isDestroy) {
                            return;
                        }
                        if (resp.isSucc()) {
                            mUserInfo = SPUtil.getUserLoginInfo(getApplicationContext());
                            if (mUserInfo != null) {
                                UserDirectMessage directMessage = new UserDirectMessage();
                                directMessage.setSenderId(mUserInfo.getId());
                                directMessage.setSenderName(mUserInfo.getNickname());
                                directMessage.setSendAt(System.currentTimeMillis());
                                directMessage.setMessage(message);
                                directMessageList.add(directMessage);
                                mAdapter.notifyItemInserted(directMessageList.size() - 1);
                                recyclerView.smoothScrollToPosition(directMessageList.size() - 1);
                                tvNoDataFound.setVisibility(View.GONE);
                            } else {
                                // A successful send with no stored login adds no row.
                                ToastHelper.showToast(getApplicationContext(), "Please Sign In!");
                            }
                        } else {
                            etMessage.setText(message);
                            ToastHelper.showToast(getApplicationContext(), "Message could not be sent!");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(getApplicationContext(), "Network error!");
                    }
                });
    }

    /**
     * isRefresh true loads the newest page with the loading view shown, appends it and scrolls to
     * the bottom; false puts the next older page in place of the placeholder. lastId is 0 for a
     * refresh and the list size minus one otherwise, e.g. a placeholder plus 15 rows gives 15.
     */
    private void loadDirectMessage(final boolean isRefresh) {
        if (isRefresh) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        final int lastId = isRefresh ? 0 : directMessageList.size() - 1;
        compositeSubscription.add(HttpApi.getInstance().getService().queryDirectMessage(talkTo.getId(), lastId, PAGE_SIZE + 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserDirectMessage>>>() {
                    @Override
                    public void call(QueryResp<List<UserDirectMessage>> resp) {
                        if (isRefresh) {
                            mLoadingView.setVisibility(View.GONE);
                        }
                        if (resp.isSucc()) {
                            List<UserDirectMessage> info = resp.getRecord();
                            if (info != null && !info.isEmpty()) {
                                tvNoDataFound.setVisibility(View.GONE);
                                // A full page of 16 means older rows remain; 15 or fewer means the
                                // start of the conversation has been reached and no placeholder is
                                // added.
                                hasMoreData = info.size() == (PAGE_SIZE + 1);
                                if (isRefresh) {
                                    // get history dialogs
                                    Collections.reverse(info); // reverse
                                    // The oldest of the 16 rows is overwritten by null rather than
                                    // removed, so 15 real rows show below the placeholder and the
                                    // extra row served only to detect more history.
                                    if (hasMoreData) {
                                        info.set(0, null); // set loadMoreButton
                                    }
                                    directMessageList.addAll(info);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    //remove loadMoreButton
                                    directMessageList.remove(0);
                                    // Removed before inserting so the adapter sees positions that
                                    // match the list at each step.
                                    mAdapter.notifyItemRemoved(0);
                                    Collections.reverse(info); // reverse
                                    if (hasMoreData) {
                                        info.set(0, null); // set loadMoreButton
                                    }
                                    // The older rows go in front of the current ones; notifying
                                    // info.size() inserts at 0 matches this, placeholder included.
                                    directMessageList.addAll(0, info);
                                    mAdapter.notifyItemRangeInserted(0, info.size());
                                }
                                // Posted so the scroll runs after the layout that follows
                                // notifyDataSetChanged; older-page loads leave the scroll position
                                // where it is.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isRefresh) {
                                            Logger.i("canScroll: " + ViewCompat.canScrollVertically(recyclerView, 1));
                                            recyclerView.smoothScrollToPosition(directMessageList.size() - 1);
                                        }
                                    }
                                });
                            } else {
                                // An empty answer leaves the rows as they are and shows the empty
                                // text only when there are none.
                                if (directMessageList.isEmpty()) {
                                    tvNoDataFound.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (!isRefresh) {
                            // A failed answer re-enables paging for older loads, so a later upward
                            // scroll tries again; a failed refresh answer only hides the loading
                            // view.
                            hasMoreData = true;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(DirectMessageDetailActivity.this, "Network error!");
                        // A failed first load keeps the loading view up in its error state, whose
                        // retry calls clickTryAgain.
                        if (isRefresh) {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showErrorView();
                        } else {
                            hasMoreData = true;
                        }
                    }
                }));
    }

    // Mark Read messages from chat
    public void markMessagesAsRead(){
        // Sends the same query as an older-page load, with the list size minus one as lastId and
        // PAGE_SIZE + 1 as count. It only logs a successful answer; the returned rows are not
        // added to the list.
        final int lastId = directMessageList.size() - 1;
        compositeSubscription.add(HttpApi.getInstance().getService().queryDirectMessage(talkTo.getId(), lastId, PAGE_SIZE + 1)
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
                }));
    }

    @Override
    public void clickTryAgain() {
        // Brings the loading view back before the first page is requested again.
        mLoadingView.setVisibility(View.VISIBLE);
        loadDirectMessage(true);
    }

    /**
     * Multiplies by the display density, e.g. 200 dp at density 3.0 gives 600 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    @Override
     protected void onResume() {
        // Reports the screen with the partner's id, then clears every notification this app has
        // shown, not only this partner's.
        super.onResume();
        // GA
        GAUtil.sendScreen(getApplication(), "Inbox :: " + talkTo.getId());
        // Removing All chat notifications
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
     }

    @Override
    public void onPause() {
        super.onPause();
        // -1 marks that no chat is open; it is reset on every pause, so a saved partner id only
        // holds while this screen is in front.
        SPUtil.saveIsInsideChat(this, -1);
    }
}
