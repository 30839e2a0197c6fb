/*
 * Shows a paged list of a user's videos with pull-to-refresh, scroll-to-load-more through a list
 * footer, and a header for linking an Instagram account. onCreate reads the user id, builds the
 * header and footer, attaches the adapter, and starts the first load. loadVideosData runs the
 * query on the io scheduler, then updates mVideosInfos, the adapter, the footer and the loading
 * view on the main thread. Tapping the header starts Instagram OAuth; on success the token is
 * stored and bindInstagram registers it with the server. checkBinding marks the header as linked
 * when the stored login info already lists Instagram.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.galmeto.priralix.R;
import com.renvonor.adapter.VideoListAdapter;
import com.renvonor.common.Constant;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.instagram.InstagramApp;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.UserSNSInfo;
import com.renvonor.model.entity.VideoInfo;
import com.renvonor.ui.widget.FooterView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoListActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, VideoListAdapter.OnClickRoomListener, AbsListView.OnScrollListener, LoadingView.LoadingViewListener {

    @BindView(android.R.id.list)
    ListView mListView;
    @BindView(R.id.room_swiperl)
    SwipeRefreshLayout mSwipeRefLayout;
    @BindView(R.id.room_list_ldv)
    LoadingView mLoadingView;
    LinearLayout flShare;
    private VideoListAdapter listAdapter;
    private FooterView mFooterView;

    TextView tvBond;

    /**
     * The same list object is handed to the adapter, and its size is the offset for the next page,
     * so it may hold only records that were actually loaded.
     */
    private List<VideoInfo> mVideosInfos = new ArrayList<>();

    private static final long MOVE_DURATION = 500;

    /**
     * A reply with exactly PAGESIZE records is treated as a sign that more may follow; with 2, a
     * reply of 2 keeps the footer and a reply of 0 or 1 removes it.
     */
    private static int PAGESIZE = 2;

    // List header that holds the Instagram binding layout
    private LinearLayout parentLayout;
    /**
     * Taken from the intent extra and passed as is to queryVideos, so it is null when the extra is
     * absent.
     */
    private Integer userID;


    /**
     * Set to true only by checkBinding or by a bindInstagram response; nothing in this class
     * resets it.
     */
    private boolean bindInstagram = false;
    private InstagramApp instagramApp;
    /**
     * Stays null until OAuth succeeds; while it is null, tapping the header starts authorization
     * again.
     */
    private String instagramToken;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userID = (Integer) getIntent().getSerializableExtra("intent_extra_userid");

        mSwipeRefLayout.setOnRefreshListener(this);
        mLoadingView.setLoadingViewListener(this);
        mFooterView = new FooterView(this);
        parentLayout = new LinearLayout(this);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        instagramApp = new InstagramApp(this);
        instagramApp.setListener(new InstagramApp.OAuthAuthenticationListener() {
            @Override
            public void onSuccess() {
                Logger.i("Instagram connect success...");
                instagramToken = instagramApp.getAccessToken();
                bindInstagram();
            }

            @Override
            public void onFail(String error) {
                Logger.e("Instagram connect fail..." + error);
            }
        });

        // The header is inflated with no parent, so the root's layout_ attributes are not applied
        // until parentLayout adds it.
        View child = getLayoutInflater().inflate(R.layout.layout_bind_instagram, null);

        flShare = (LinearLayout) child.findViewById(R.id.flShare);
        tvBond = (TextView) child.findViewById(R.id.tvBond);

        flShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(instagramToken == null) {
                    instagramApp.authorize();
                }
            }
        });

        parentLayout.addView(child);
        // The header is added before setAdapter, which older ListView versions require; the footer
        // is added later by the first successful load.
        mListView.addHeaderView(parentLayout);
        listAdapter = new VideoListAdapter(this, mVideosInfos, this);
        mListView.setAdapter(listAdapter);
        mListView.setOnScrollListener(this);

        // checkBinding relies on tvBond, so it must run after the header views are found.
        checkBinding();
        loadVideosData(true);
    }

    /**
     * On refresh the offset is 0 and the list is replaced; otherwise the offset is the current
     * size. For example, with 4 records loaded and PAGESIZE 2, the query asks for 2 records
     * starting at offset 4.
     */
    private void loadVideosData(final boolean isRefresh) {
        HttpApi.getInstance().getService()
                .queryVideos("likes", userID, null, isRefresh ? 0 : mVideosInfos.size(), PAGESIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<VideoInfo>>>() {

                               @Override
                               public void call(QueryResp<List<VideoInfo>> resp) {
                                   // The refresh spinner stops on every reply, whether it succeeds
                                   // or fails.
                                   mSwipeRefLayout.setRefreshing(false);
                                   if (resp.isSucc()) {
                                       if (isRefresh) {
                                           // The old items are cleared only after a successful
                                           // reply, so a failed refresh leaves them on screen.
                                           mVideosInfos.clear();
                                           listAdapter.notifyDataSetChanged();
                                           // Removing the footer before adding it keeps a single
                                           // footer, including after an earlier short page had
                                           // removed it.
                                           mListView.removeFooterView(mFooterView);
                                           mListView.addFooterView(mFooterView);
                                       }

                                       mVideosInfos.addAll(resp.getRecord());
                                       listAdapter.notifyDataSetChanged();
                                       mFooterView.endLoading();
                                       if (mVideosInfos.size() > 0) {
                                           mLoadingView.setVisibility(View.GONE);
                                       } else {
                                           mLoadingView.setVisibility(View.VISIBLE);
                                           mLoadingView.showNotDataView();
                                       }
                                       if (resp.getRecord().size() == PAGESIZE) {
                                           mFooterView.setVisibility(View.VISIBLE);
                                       } else {
                                           mFooterView.setVisibility(View.GONE);
                                           mListView.removeFooterView(mFooterView);
                                       }
                                   } else {
                                       ToastHelper.showToast(VideoListActivity.this, resp.getReturnMsg());
                                       mFooterView.endLoading();
                                       // The error view appears only while the loading view is
                                       // still visible, that is, before any data has been shown;
                                       // otherwise the existing list stays.
                                       if (mLoadingView.getVisibility() == View.VISIBLE) {
                                           mLoadingView.showErrorView();
                                       }
                                   }
                               }
                           },

                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                                ToastHelper.showToast(VideoListActivity.this, "Network error!");
                                mSwipeRefLayout.setRefreshing(false);
                                mFooterView.endLoading();
                                if (mLoadingView.getVisibility() == View.VISIBLE) {
                                    mLoadingView.showErrorView();
                                }
                            }
                        });
    }


    public void checkBinding() {
        List<UserSNSInfo> snsInfos = SPUtil.getUserLoginInfo(this).getSnsInfos();
        if (snsInfos == null || snsInfos.isEmpty()) {
            return;
        }


        // The loop does not stop at the first match, so a duplicate Instagram entry only sets the
        // same flag and text again.
        for (UserSNSInfo snsInfo : snsInfos) {
            if (Constant.SNS_TYPE_INSTAGRAM.equals(snsInfo.getType())) {
                bindInstagram = true;
                tvBond.setText(getText(R.string.insta_videos));
            }
        }
    }

    @Override
    public void onRefresh() {
        loadVideosData(true);
    }

    @Override
    public void onClickRoom(View view, int posInList) {
        // Positions at or beyond the loaded list are ignored, so a tap that does not map to a
        // loaded video opens nothing.
        if (posInList < mVideosInfos.size()) {
            Intent i = new Intent(this, VideoPlayActivity.class);
            i.putExtra("intent_extra_userid", mVideosInfos.get(posInList).getId());
            startActivity(i);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The load starts when the last visible row is the last row overall. For example, first 3
        // plus 5 visible equals a total of 8. canLoading keeps a second request from starting
        // while setLoading is in effect; endLoading in the callbacks ends that state.
        int lastItemInScreen = firstVisibleItem + visibleItemCount;
        if (lastItemInScreen == totalItemCount && mFooterView.canLoading()) {
            mFooterView.setLoading();
            loadVideosData(false);
        }
    }

    @Override
    public void clickTryAgain() {
        // Retry is a load-more, not a refresh: it uses the current list size as the offset and
        // does not re-add the footer.
        loadVideosData(false);
    }


    /**
     * Any response that is delivered marks Instagram as linked and changes the header text; an
     * error is only logged, and the header stays clickable only while instagramToken is null.
     */
    public void bindInstagram() {
        HttpApi.getInstance().getService().snsBind(Constant.SNS_TYPE_INSTAGRAM, instagramToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                               @Override
                               public void call(BaseResp baseResp) {
                                   bindInstagram = true;
                                   tvBond.setText(getText(R.string.insta_videos));
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                            }
                        });
    }
}
