/*
 * Shows a user's videos in a list fragment whose single header row switches between an
 * Instagram-connect prompt, a feed header and a no-videos header. On every resume it compares the
 * profile's user id, taken from the fragment arguments, with the logged-in user stored in
 * preferences. For the user's own profile it looks for a saved Instagram link and either shows the
 * connect prompt or loads the videos; for anyone else it keeps only videos with status 0.
 * Connecting runs the OAuth flow, sends the token to the server, saves the updated login info and
 * reloads. Row menus toggle a video's privacy on the server and then flip its local status.
 */
package com.renvonor.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.adapter.VideoListAdapter;
import com.renvonor.common.Constant;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.instagram.InstagramApp;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.UserSNSInfo;
import com.renvonor.model.entity.VideoInfo;
import com.renvonor.ui.activity.AnotherVideoActivity;
import com.renvonor.ui.activity.MainActivity;
import com.renvonor.ui.activity.VideoPlayActivity;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as the adapter's room-click and settings callbacks and as the loading view's retry
 * listener, so taps on rows, on row menus and on the error view all come back to this class.
 */
public class VideoProfileFragment extends ListFragment implements VideoListAdapter.OnClickRoomListener, LoadingView.LoadingViewListener,
        VideoListAdapter.OnClickSettings {

    private static final long MOVE_DURATION = 500L;

    @BindView(android.R.id.list)
    ListView mListView;

    @BindView(R.id.room_list_ldv)
    LoadingView mLoadingView;

    private VideoListAdapter listAdapter;
    private View mContentView;
    private LinearLayout parentLayout;
    /**
     * Id of the profile being shown; it stays at its default of 0 when no arguments are set.
     * onResume compares it with the logged-in user's id to choose between the two loaders.
     */
    int userId;
    private FooterFragment footerFragment;
    /**
     * Backing list handed to the adapter; every change to it is followed by notifyDataSetChanged
     * so the rows match its contents.
     */
    private List<VideoInfo> mVideosInfos = new ArrayList<>();
    /**
     * Logged-in user read from preferences; it can be null, and in that case onResume and
     * clickTryAgain treat the profile as someone else's.
     */
    UserInfo mUserInfo;
    private InstagramApp instagramApp;
    private String instagramToken;
    /**
     * Whichever header view was inflated last, from checkBinding or from a loader; bindInstagram
     * hides whatever it points to when that call succeeds.
     */
    View child;
    /**
     * Only ever set to true, either by finding a saved Instagram entry or by a successful bind;
     * after that checkBinding loads videos instead of showing the prompt.
     */
    private boolean bindInstagram = false;
    TextView tvBond;
    String isPrivate;
    private static int PAGESIZE = 2;
    @BindView(R.id.ivMore)
    TextView ivMore;
    LinearLayout flShare;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The current value is passed as the default, so a missing key leaves userId at 0.
            userId = bundle.getInt("intent_extra_userid", userId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view re-creation, so adapter, header, listeners and
        // OAuth setup run only once per fragment instance.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.layout_video_list, container, false);
            ButterKnife.bind(this, mContentView);

            mLoadingView.setLoadingViewListener(this);
            mUserInfo = SPUtil.getUserLoginInfo(getContext());
            parentLayout = new LinearLayout(getContext());
            parentLayout.setOrientation(LinearLayout.VERTICAL);
            // An empty vertical container is added as the list header, so later code can swap
            // header content with removeAllViews and addView without adding another header.
            mListView.addHeaderView(parentLayout);

            //initialize instagram api
            instagramApp = new InstagramApp(getContext());
            // After a successful OAuth flow the access token is stored and immediately sent to the
            // server through bindInstagram(); a failure is only logged, and the prompt stays in
            // place.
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

            // Only when hosted by MainActivity is this fragment also passed as the settings
            // callback, which is the path that opens the privacy menu in onClickSetting.
            if (getActivity() instanceof MainActivity) {
                listAdapter = new VideoListAdapter(getContext(), mVideosInfos, this, this);
            } else {
                listAdapter = new VideoListAdapter(getContext(), mVideosInfos, this);
            }

            setListAdapter(listAdapter);

            footerFragment = (FooterFragment) getActivity().getSupportFragmentManager().findFragmentByTag("footer");
        } else {
            // The cached view may still be attached to the previous container; it has to be
            // detached before it is returned, or adding it to the new parent would fail.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        // The listener is set again on every onCreateView call and opens the full list for the
        // same userId.
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), AnotherVideoActivity.class);
                i.putExtra("intent_extra_userid", userId);
                startActivity(i);

            }
        });

        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here rather than in onCreateView because getListView() needs the view that
        // ListFragment has attached.
        getListView().setDivider(null);
    }


    /**
     * Re-reads the login info so that a link saved elsewhere is picked up, then either shows the
     * connect prompt or loads the user's own videos. Nothing happens when no user is stored.
     */
    public void checkBinding() {
        mUserInfo = SPUtil.getUserLoginInfo(getContext());

        if (mUserInfo != null) {

            List<UserSNSInfo> snsInfos = mUserInfo.getSnsInfos();
            if (snsInfos != null && !snsInfos.isEmpty()) {
                for (
                        UserSNSInfo snsInfo : snsInfos) {
                    // Any entry of the Instagram type counts; duplicates change nothing, because
                    // the flag is only set to true.
                    if (Constant.SNS_TYPE_INSTAGRAM.equals(snsInfo.getType())) {
                        bindInstagram = true;

                    }
                }
            }

            if (bindInstagram == false) {

                // The prompt replaces any previous header content and hides the loading view. Its
                // click starts authorization only while no token has been received, so a second
                // tap after success does nothing.
                child = getActivity().getLayoutInflater().inflate(
                        R.layout.layout_bind_instagram_two, null);
                flShare = (LinearLayout) child.findViewById(R.id.flShare);
                tvBond = (TextView) child.findViewById(R.id.tvBond);
                flShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (instagramToken == null) {
                            instagramApp.authorize();
                        }
                    }
                });
                parentLayout.removeAllViews();
                parentLayout.addView(child);
                mLoadingView.setVisibility(View.GONE);
                // Converts 200 dp to pixels and rounds to the nearest pixel, so the list is tall
                // enough for the prompt; for example, a density of 1.5 gives 300.5, which becomes
                // 300.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListView.getLayoutParams();
                float scale = getContext().getResources().getDisplayMetrics().density;
                lp.height = (int) (200 * scale + 0.5f);
                mListView.setLayoutParams(lp);
            } else {

                loadVideosData(true);
            }

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.i("setUserVisibleHint... " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // ListFragment pages can become visible while already resumed without a new onResume, so
        // the lifecycle work is repeated here to reload data and report the screen.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        Logger.i("onResume... getUserVisibleHint(): " + getUserVisibleHint());
        super.onResume();
        // The ids must match for the own-profile path; with no stored user, or a different id,
        // only videos with status 0 are shown through loadOthersVideosData.
        if (mUserInfo != null && userId == mUserInfo.getId()) {
            checkBinding();
        } else {
            loadOthersVideosData(true);
        }

        // The screen is reported only when the fragment is the visible page, not every time it
        // resumes.
        if (getUserVisibleHint()) {
            afterResume();
        }
    }

    protected void afterResume() {
        Logger.i("afterResume...");

        GAUtil.sendScreen(getActivity().getApplication(), "Video");
    }

    @Override
    public void onClickRoom(View view, int index) {
        // Positions outside the data list are ignored. The tapped video's id is sent under the
        // extra key that is also used for user ids elsewhere in this class.
        if (index < mVideosInfos.size()) {
            Intent i = new Intent(getContext(), VideoPlayActivity.class);
            i.putExtra("intent_extra_userid", mVideosInfos.get(index).getId());
            startActivity(i);
        }
    }

    @Override
    public void onClickSetting(View view, final int index) {
        if (index < mVideosInfos.size()) {
            PopupMenu popup = new PopupMenu(getContext(), view);
            popup.getMenuInflater().inflate(R.menu.menu_video_manage,
                    popup.getMenu());

            // A status of 1 shows only the public item, which sends "N"; any other status shows
            // only the private item, which sends "Y". Both items are in the same menu resource.
            if (mVideosInfos.get(index).getStatus() == 1) {
                popup.getMenu().findItem(R.id.room_manage_public).setVisible(true);
                popup.getMenu().findItem(R.id.room_manage_private).setVisible(false);
            } else {
                popup.getMenu().findItem(R.id.room_manage_public).setVisible(false);
                popup.getMenu().findItem(R.id.room_manage_private).setVisible(true);
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.room_manage_private: {
                            //set video private
                            changePrivacy(index, "Y");
                            break;
                        }
                        case R.id.room_manage_public: {
                            //set video public
                            changePrivacy(index, "N");
                            break;
                        }
                        default:
                            break;
                    }
                    // Returning true marks every click as handled, including ids that match no
                    // case.
                    return true;
                }
            });
            popup.show();
        }


    }

    /**
     * Sends the new flag for the video at index and, on success, flips the local status between 1
     * and 0 instead of reloading, so the next menu shows the opposite choice. It relies on the
     * list not changing while the request is pending, because index is looked up again in the
     * callback.
     */
    public void changePrivacy(final int index, String isPrivate) {
        HttpApi.getInstance().getService().setVideoPrivate(mVideosInfos.get(index).getId(), isPrivate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {

                        if (resp.isSucc()) {
                            if (mVideosInfos.get(index).getStatus() == 1) {
                                mVideosInfos.get(index).setStatus(0);
                            } else {
                                mVideosInfos.get(index).setStatus(1);
                            }
                            listAdapter.notifyDataSetChanged();
                            ToastHelper.showToast(getContext(), "Privacy Changed");
                        } else {
                            ToastHelper.showToast(getContext(), "Failed");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        // The context check stops a toast from being shown after the fragment has
                        // been detached.
                        if (getContext() != null) {
                            ToastHelper.showToast(getContext(), "Network error!");
                        }
                    }
                });
    }

    @Override
    public void clickTryAgain() {
        // Retry loads without refresh, so results are added to the current list contents. It
        // uses the same loader as onResume for this profile.
        if (mUserInfo != null && userId == mUserInfo.getId()) {
            loadVideosData(false);
        } else {
            loadOthersVideosData(false);
        }
    }

    /**
     * 获取视频列表数据
     *
     * @param isRefresh
     */
    private void loadVideosData(final boolean isRefresh) {

        // Loads the logged-in user's own videos with the fixed arguments "time", userId, null, 0
        // and 2. With isRefresh true the list is cleared first; otherwise the results are added
        // after the current entries.
        HttpApi.getInstance().getService().queryVideos("time", userId, null, 0, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<VideoInfo>>>() {
                    @Override
                    public void call(QueryResp<List<VideoInfo>> resp) {

                        // The result can arrive after the fragment has left its activity;
                        // returning here keeps the later inflate and context calls from running
                        // without one.
                        if (getActivity() == null) {
                            return;
                        }

                        if (resp.isSucc()) {

                            if (isRefresh) {
                                mVideosInfos.clear();
                                listAdapter.notifyDataSetChanged();
                            }

                            mVideosInfos.addAll(resp.getRecord());

                            listAdapter.notifyDataSetChanged();
                            // A non-empty result shows the feed header, while an empty one shows
                            // the no-videos header and shrinks the list to 200 dp.
                            if (mVideosInfos.size() > 0) {
                                mLoadingView.setVisibility(View.GONE);
                                child = getActivity().getLayoutInflater().inflate(
                                        R.layout.layout_instagram_feed, null);
                                parentLayout.removeAllViews();
                                parentLayout.addView(child);
                            } else {
                                mLoadingView.setVisibility(View.GONE);
                                child = getActivity().getLayoutInflater().inflate(
                                        R.layout.layout_instagram_novideos, null);
                                parentLayout.removeAllViews();
                                parentLayout.addView(child);

                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListView.getLayoutParams();
                                float scale = getContext().getResources().getDisplayMetrics().density;
                                lp.height = (int) (200 * scale + 0.5f);
                                mListView.setLayoutParams(lp);
                            }
                            // The list height follows the number of rows: 1 gives 400 dp and 2
                            // gives 650 dp and shows the more button. Any other count keeps the
                            // height set earlier; for example, 0 stays at 200 dp, and at density
                            // 2.0 one row gives 800.5, which becomes 800 px.
                            switch (mVideosInfos.size()) {
                                case 1: {
                                    //change the height
                                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListView.getLayoutParams();
                                    float scale = getContext().getResources().getDisplayMetrics().density;
                                    lp.height = (int) (400 * scale + 0.5f);
                                    mListView.setLayoutParams(lp);
                                    break;
                                }
                                case 2: {
                                    //change the height
                                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListView.getLayoutParams();
                                    float scale = getContext().getResources().getDisplayMetrics().density;
                                    lp.height = (int) (650 * scale + 0.5f);
                                    mListView.setLayoutParams(lp);
                                    //load "more" text
                                    ivMore.setVisibility(View.VISIBLE);

                                    break;
                                }

                            }
                        } else {
                            ToastHelper.showToast(getContext(), resp.getReturnMsg());
                            // The error view replaces the loading view only while the loading view
                            // is showing, so a failed reload keeps the list that is already on
                            // screen.
                            if (mLoadingView.getVisibility() == View.VISIBLE) {
                                mLoadingView.showErrorView();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The context is cast to Activity to check isFinishing, so nothing is
                        // shown while the host is closing or after the fragment has been detached.
                        if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                            Logger.e("", throwable);
                            ToastHelper.showToast(getContext(), "Network error!");
                            if (mLoadingView.getVisibility() == View.VISIBLE) {
                                mLoadingView.showErrorView();
                            }
                        }
                    }
                });
    }

    /**
     * 获取视频列表数据
     *
     * @param isRefresh
     */
    private void loadOthersVideosData(final boolean isRefresh) {

        // Uses the same query as loadVideosData, but keeps only entries whose status is 0. This
        // means the number of rows can be lower than the number of records the server returned.
        HttpApi.getInstance().getService().queryVideos("time", userId, null, 0, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<VideoInfo>>>() {
                    @Override
                    public void call(QueryResp<List<VideoInfo>> resp) {

                        if (getActivity() == null) {
                            return;
                        }

                        if (resp.isSucc()) {

                            if (isRefresh) {
                                mVideosInfos.clear();
                                listAdapter.notifyDataSetChanged();
                            }

                            // Records with any status other than 0 are dropped here, so the counts
                            // checked below refer to the filtered list.
                            for (VideoInfo info : resp.getRecord()) {
                                if (info.getStatus() == 0) {
                                    mVideosInfos.add(info);
                                }
                            }


                            listAdapter.notifyDataSetChanged();
                            if (mVideosInfos.size() > 0) {
                                mLoadingView.setVisibility(View.GONE);
                                child = getActivity().getLayoutInflater().inflate(
                                        R.layout.layout_instagram_feed, null);
                                parentLayout.removeAllViews();
                                parentLayout.addView(child);
                            } else {
                                mLoadingView.setVisibility(View.GONE);
                                // Unlike the own-profile loader, an empty result hides the whole
                                // list instead of showing a no-videos header.
                                mListView.setVisibility(View.GONE);
                            }
                            if (mVideosInfos.size() == 2) {
                                ivMore.setVisibility(View.VISIBLE);
                            }
                            // One visible video sets 400 dp and hides the more button; two show
                            // it. Other counts leave the height and button as they were.
                            switch (mVideosInfos.size()) {
                                case 1: {
                                    //change the height
                                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListView.getLayoutParams();
                                    float scale = getContext().getResources().getDisplayMetrics().density;
                                    lp.height = (int) (400 * scale + 0.5f);
                                    mListView.setLayoutParams(lp);
                                    ivMore.setVisibility(View.GONE);
                                    break;
                                }
                                case 2: {

                                    ivMore.setVisibility(View.VISIBLE);

                                    break;
                                }

                            }
                        } else {
                            ToastHelper.showToast(getContext(), resp.getReturnMsg());
                            if (mLoadingView.getVisibility() == View.VISIBLE) {
                                mLoadingView.showErrorView();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                            Logger.e("", throwable);
                            ToastHelper.showToast(getContext(), "Network error!");
                            if (mLoadingView.getVisibility() == View.VISIBLE) {
                                mLoadingView.showErrorView();
                            }
                        }
                    }
                });
    }

    /**
     * Sends the stored token to the server. On success it adds an Instagram entry to the cached
     * login info, creating the list if it is null, saves it to preferences, hides the current
     * header and reloads with a refresh. The saved entry is what makes later checkBinding calls
     * skip the prompt.
     */
    public void bindInstagram() {
        HttpApi.getInstance().getService().snsBind(Constant.SNS_TYPE_INSTAGRAM, instagramToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp baseResp) {
                        if (baseResp.isSucc()) {
                            bindInstagram = true;
                            UserSNSInfo snsInfo = new UserSNSInfo();
                            snsInfo.setUserId(mUserInfo.getId());
                            snsInfo.setType(Constant.SNS_TYPE_INSTAGRAM);

                            List<UserSNSInfo> snsInfos = mUserInfo.getSnsInfos();
                            if (snsInfos == null) {
                                snsInfos = new ArrayList<>();
                            }

                            snsInfos.add(snsInfo);

                            mUserInfo.setSnsInfos(snsInfos);
                            SPUtil.saveUserLoginInfo(getContext(), mUserInfo);

                            child.setVisibility(View.GONE);

                            loadVideosData(true);
                        } else {
                            // This return code gets a message saying the account is already linked
                            // to another user; any other failure code shows a generic message.
                            if (baseResp.getReturnCode().trim().equals("902051")) {
                                ToastHelper.showToast(getContext(), "This instagram account is already bind to LiveBaze account!");

                            } else {
                                ToastHelper.showToast(getContext(), "Failed");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network errors are only logged, so the prompt stays and can be tapped
                        // again; the token is kept, however, so a later tap will not start
                        // authorization again.
                        Logger.e("", throwable);
                    }
                });
    }

}
