/*
 * Shows the signed-in user's direct message threads in a RecyclerView and opens a detail screen
 * for a tapped thread. The list reloads from the server each time the screen resumes and whenever
 * an RxDirectMessage event arrives on RxBus, except when that sender's chat is open.
 * loadAllDirectMessage replaces directMessageList, which the adapter reads, and switches between
 * the loading, empty and error views. Without a stored login the list is cleared and a sign-in
 * view shown. The bus subscription is registered under this activity and removed in onDestroy.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.galmeto.priralix.R;
import com.renvonor.adapter.DirectMessageAdapter;
import com.renvonor.common.RxBus;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.RxDirectMessage;
import com.renvonor.model.entity.UserDirectMessage;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.RecyclerItemClickListener;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DirectMessageActivity extends BaseActivity implements LoadingView.LoadingViewListener {

    /**
     * Shared with the adapter; it changes only through clear and addAll, each followed by
     * notifyDataSetChanged.
     */
    private List<UserDirectMessage> directMessageList = new ArrayList<>();
    private DirectMessageAdapter mAdapter;

    private RecyclerView recyclerView;

    /**
     * Filled in by DirectMessageActivity_ViewBinding; onCreate uses these right after
     * super.onCreate, so binding must already have happened by then.
     */
    @BindView(R.id.tvNoDataFound)
    TextView tvNoDataFound;

    @BindView(R.id.mLoadingView)
    LoadingView mLoadingView;

    @BindView(R.id.transaction_nav_bar)
    NavigationBar mNavBar;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_direct_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mNavBar.titleTv.setText(getString(R.string.direct_message));
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAdapter = new DirectMessageAdapter(directMessageList, this);
        mLoadingView.setLoadingViewListener(this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tap position is used by dialogFunction as an index into directMessageList.
                dialogFunction(position);
            }
        }));

        // Starts fully transparent; the first successful load fades it in.
        recyclerView.setAlpha(0f);

        Button fab = (Button) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DirectMessageActivity.this, GetDirectUserActivity.class);
                startActivity(intent);
            }
        });

        // Registered with this activity as the key so onDestroy can drop it through
        // RxBus.unsubscribe(this).
        RxBus.getInstance().addSubscription(this, RxBus.getInstance().toObservable(RxDirectMessage.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RxDirectMessage>() {
            @Override
            public void call(RxDirectMessage rxDirectMessage) {
                Logger.i("get RxDirectMessage: " + rxDirectMessage);

                // Reload unless the chat with this sender is currently open
                if (SPUtil.getIsInsideChat(DirectMessageActivity.this) == -1 | SPUtil.getIsInsideChat(DirectMessageActivity.this) != rxDirectMessage.getSender().getId().intValue()) {
                    loadAllDirectMessage();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.e("",throwable);
            }
        }));

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a chat or from the new-message screen
        // refreshes the threads.
        if (SPUtil.getUserLoginInfo(this) != null) {
            loadAllDirectMessage();
        } else {
            // When signed out, threads from an earlier session are dropped from view and the
            // sign-in view takes over.
            directMessageList.clear();
            mAdapter.notifyDataSetChanged();
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showSigninView();
        }
    }

    /**
     * Load Message Thread List
     */
    private void loadAllDirectMessage() {
        compositeSubscription.add(HttpApi.getInstance().getService().queryAllDirectMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserDirectMessage>>>() {
                    @Override
                    public void call(QueryResp<List<UserDirectMessage>> resp) {
                        if (resp.isSucc()) {
                            mLoadingView.showLoadingView();
                            mLoadingView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // The list is replaced rather than appended, so repeated reloads from
                            // resume and bus events never duplicate threads.
                            directMessageList.clear();
                            List<UserDirectMessage> info = resp.getRecord();
                            directMessageList.addAll(info);
                            mAdapter.notifyDataSetChanged();

                            // Fades in from the transparent state set in onCreate; later calls
                            // find it already at full opacity.
                            recyclerView.animate().alpha(1.0f);

                            // An empty result still leaves the list visible, with the no-data text
                            // shown over it.
                            if (directMessageList.isEmpty()) {
                                tvNoDataFound.setVisibility(View.VISIBLE);
                            } else {
                                tvNoDataFound.setVisibility(View.GONE);
                            }

                            mLoadingView.setVisibility(View.GONE);
                        } else {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showErrorView();

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("",throwable);
                        ToastHelper.showToast(DirectMessageActivity.this, "Network error!");
                        // A failed refresh keeps any threads already on screen; the toast always
                        // appears, but the error view only replaces an empty list.
                        if (directMessageList.size() == 0) {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showErrorView();
                        }
                    }
                }));
    }

    public void dialogFunction(int position) {
        Intent intent = new Intent(this, DirectMessageDetailActivity.class);
        UserInfo talkTo = new UserInfo();
        UserInfo userInfo = SPUtil.getUserLoginInfo(this);
        // The other party is whichever side is not the signed-in user. Example: signed in as 7, a
        // thread from 7 to 12 and a thread from 12 to 7 both open a chat with 12.
        if (userInfo.getId().equals(directMessageList.get(position).getSenderId())) {
            talkTo.setId(directMessageList.get(position).getReceiverId());
            talkTo.setNickname(directMessageList.get(position).getReceiverName());
        } else {
            talkTo.setId(directMessageList.get(position).getSenderId());
            talkTo.setNickname(directMessageList.get(position).getSenderName());
        }
        // Only the other party's id and nickname are set on the passed UserInfo.
        intent.putExtra("intent_extra_userinfo", talkTo);
        startActivity(intent);
    }

    @Override
    public void clickTryAgain() {
        // The list is hidden only when a reload actually starts, and the success path makes it
        // visible again; when signed out only the loading view is shown.
        mLoadingView.setVisibility(View.VISIBLE);

        if (SPUtil.getUserLoginInfo(this) != null) {
            loadAllDirectMessage();
            recyclerView.setVisibility(View.GONE);
        }
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the bus subscription from onCreate so events no longer reach this destroyed
        // activity.
        RxBus.getInstance().unsubscribe(this);
    }
}
