/*
 * Shows one user's profile. onCreate hides every section and starts queryUser for the id from the
 * intent. Only a reply with at least one record sets mUserInfo and starts the other loads, because
 * the header, buttons, level bars, follow state, VIPs, cars, album and moment all read it. Each
 * request runs on the io scheduler, answers on the main thread and is kept in
 * compositeSubscription. A failed side load only logs, and its section stays hidden. The followed
 * flag is shared by loadFollowed, showButtons and follow. A failed queryUser shows the error view,
 * whose retry runs loadUserInfo again.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;

import com.galmeto.priralix.R;
import com.renvonor.adapter.MyCarAdapter;
import com.renvonor.adapter.MyVIPAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.AlbumInfo;
import com.renvonor.model.entity.CarInfo;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.LevelInfo;
import com.renvonor.model.entity.MomentInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.UserOrderedInfo;
import com.renvonor.model.entity.UserVIPInfo;
import com.renvonor.ui.Room;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.EmotionView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Another user's profile, for the Integer id in the "intent_extra_userid" extra: name, id, area,
 * user and talent levels, live state, follow and fan counts, VIPs, cars, album and latest moment.
 * A logged-in viewer can follow or unfollow the user and message them.
 */
public class UserInfoActivity extends BaseActivity implements LoadingView.LoadingViewListener {

    @BindView(R.id.userinfo_nav)
    NavigationBar mNavBar;
    @BindView(R.id.userinfo_ldv)
    LoadingView mLoadingView;
    @BindView(R.id.userinfo_top)
    RelativeLayout topLayout;
    @BindView(R.id.userinfo_info)
    LinearLayout infoLayout;
    @BindView(R.id.userinfo_talent_lvl)
    LinearLayout talentLvlLayout;
    @BindView(R.id.userinfo_avatar_imgv)
    CircleImageView mAvatarImgv;
    @BindView(R.id.mProgressLevel)
    ProgressBar mUserLvlBar;
    @BindView(R.id.userinfo_roomlevel_pbar)
    ProgressBar mRoomLvlBar;
    @BindView(R.id.userinfo_name_tv)
    TextView mNameTv;
    @BindView(R.id.userinfo_username_tv)
    TextView mAccountTv;
    @BindView(R.id.userinfo_area_tv)
    TextView mAreaTv;
    @BindView(R.id.userinfo_level_imgv)
    ImageView mLevelImgv;
    @BindView(R.id.userinfo_level_imgv2)
    ImageView mLevelImgv2;
    @BindView(R.id.userinfo_roomlevel_imgv)
    ImageView mRoomLevelImgv;
    @BindView(R.id.userinfo_roomlevel_imgv2)
    ImageView mRoomLevelImgv2;
    @BindView(R.id.userinfo_live_status_tv)
    TextView mLiveStatusTv;
    @BindView(R.id.userinfo_live_go)
    ImageView mRoomGoImg;
    @BindView(R.id.userinfo_follow_count)
    TextView mFollowCountTv;
    @BindView(R.id.userinfo_fans_count)
    TextView mFansCountTv;
    @BindView(R.id.me_vip_imageview)
    ImageView mVipImageView;
    // album
    @BindView(R.id.userinfo_album)
    LinearLayout albumLayout;
    @BindView(R.id.userinfo_album_title)
    TextView mAlbumTitle;
    @BindView(R.id.userinfo_album_llay)
    LinearLayout mAlbum;
    // latest moment
    @BindView(R.id.userinfo_moments)
    LinearLayout momentsLayout;
    @BindView(R.id.userinfo_moments_imgv)
    ImageView mMomentImgv;
    @BindView(R.id.userinfo_moments_detail)
    TextView mMomentDetailTv;
    @BindView(R.id.userinfo_moments_reply)
    TextView mReplyCountTv;
    // VIPs
    @BindView(R.id.userinfo_vip)
    LinearLayout vipLayout;
    @BindView(R.id.userinfo_vip_lv)
    ListView mVIPLv;
    // cars
    @BindView(R.id.userinfo_cars)
    LinearLayout carLayout;
    @BindView(R.id.userinfo_lv)
    ListView mCarLv;
    /**
     * Pixel size used as both the width and the height of the avatar image requested in
     * showUserInfo.
     */
    @BindDimen(R.dimen.letter_tile_size)
    int tileSize;

    /**
     * Looked up with findViewById in onCreate rather than bound. Both buttons start hidden until
     * showButtons decides on them.
     */
    private TextView mFollowBtn;
    private TextView mMessageBtn;

    /**
     * Boxed id read from the intent. It is passed as is to queryUser, the VIP and car queries,
     * queryAlbum and queryMoment, and matched against the viewer's followed ids with Integer
     * equality.
     */
    private Integer userID;
    /**
     * The profile's user, null until queryUser answers.
     */
    private UserInfo mUserInfo;
    /**
     * Whether the logged-in user follows this one, from their followed list.
     */
    private boolean followed = false;

    /**
     * The adapters keep these very list instances, so the loaders refill them in place with clear
     * and addAll; assigning a new list would leave the adapter showing the old one.
     */
    private MyVIPAdapter mVIPAdapter;
    private List<UserVIPInfo> mVIPInfos = new ArrayList<>();
    private MyCarAdapter mCarAdapter;
    private List<CarInfo> mCarInfos = new ArrayList<>();
    /**
     * Read again inside each thumbnail's click listener, so a tap opens whatever the list holds at
     * that moment.
     */
    private List<AlbumInfo> mAlbumInfos = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_user_info_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be an Integer: any other Serializable type throws ClassCastException
        // here, and a missing extra leaves userID null.
        userID = (Integer) getIntent().getSerializableExtra("intent_extra_userid");

        // Generic title until showUserInfo replaces it with the nickname.
        mNavBar.titleTv.setText(R.string.userinfo_title);
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFollowBtn = (TextView) findViewById(R.id.userinfo_follow_btn);
        mMessageBtn = (TextView) findViewById(R.id.userinfo_message_btn);
        mFollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFollow();
            }
        });
        mMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMessage();
            }
        });
        mRoomGoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The go icon is only made visible for a live talent after mUserInfo is set, but
                // the guard also covers any earlier tap.
                if (mUserInfo != null) {
                    Room.enter(UserInfoActivity.this, mUserInfo.getId());
                }
            }
        });
        momentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // momentsLayout is only made visible by loadMoments, which runs after mUserInfo is
                // set, so the profile passed here is the loaded one.
                Intent it = new Intent(UserInfoActivity.this, MomentsActivity.class);
                it.putExtra("intent_extra_userinfo", mUserInfo);
                startActivity(it);
            }
        });

        // Every section stays hidden until its data arrives.
        infoLayout.setVisibility(View.GONE);
        talentLvlLayout.setVisibility(View.GONE);
        albumLayout.setVisibility(View.GONE);
        momentsLayout.setVisibility(View.GONE);
        vipLayout.setVisibility(View.GONE);
        carLayout.setVisibility(View.GONE);
        mVipImageView.setVisibility(View.GONE);
        mFollowBtn.setVisibility(View.GONE);
        mMessageBtn.setVisibility(View.GONE);

        // The adapters wrap the still-empty lists now; loadOrdered later fills those same lists
        // and notifies.
        mVIPAdapter = new MyVIPAdapter(this, mVIPInfos);
        mVIPLv.setAdapter(mVIPAdapter);
        mCarAdapter = new MyCarAdapter(this, mCarInfos);
        mCarLv.setAdapter(mCarAdapter);

        // Registering the listener lets the error view's retry reach clickTryAgain.
        mLoadingView.setLoadingViewListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        loadUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "User Info");
        // The viewer may have logged in or out meanwhile (the login screen opened from here).
        if (mUserInfo != null) {
            // Skipped on the first resume, when queryUser has not answered yet; loadUserInfo
            // itself calls both on success.
            showButtons();
            loadFollowed();
        }
    }

    @Override
    public void clickTryAgain() {
        loadUserInfo();
    }

    private void loadUserInfo() {
        compositeSubscription.add(HttpApi.getInstance().getService().queryUser(userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserInfo>>>() {
                    @Override
                    public void call(QueryResp<List<UserInfo>> resp) {
                        // A success with a null or empty record list counts as a failure and shows
                        // the server's message and the error view. Only the first record is used.
                        if (resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                            mUserInfo = resp.getRecord().get(0);
                            mLoadingView.setVisibility(View.GONE);
                            showUserInfo();
                            showButtons();
                            // These loads start only here, after mUserInfo is set, because their
                            // callbacks read its level, experience and id.
                            loadLevelInfo();
                            loadFollowed();
                            // The VIP and car calls share loadOrdered and differ only in the query
                            // and in which list, adapter, section and ListView take the items.
                            loadOrdered(HttpApi.getInstance().getService().queryOrderedVIP(-1, "VIP", userID), mVIPInfos, mVIPAdapter, vipLayout, mVIPLv);
                            loadOrdered(HttpApi.getInstance().getService().queryOrderedCar(-1, "CAR", userID), mCarInfos, mCarAdapter, carLayout, mCarLv);
                            loadAlbum();
                            loadMoments();
                        } else {
                            ToastHelper.showToast(UserInfoActivity.this, resp.getReturnMsg());
                            mLoadingView.showErrorView();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(UserInfoActivity.this, "Network error!");
                        mLoadingView.showErrorView();
                    }
                }));
    }

    private void showUserInfo() {
        infoLayout.setVisibility(View.VISIBLE);
        mNavBar.titleTv.setText(mUserInfo.getNickname());
        // Clearing the image first means a repeat call does not show the previous avatar while the
        // new one loads.
        mAvatarImgv.setImageResource(0);
        ImageUtil.loadImageByUrlTextUser(this, mUserInfo.getNickname(), mUserInfo.getNickname(), tileSize, tileSize,
                mAvatarImgv, ImageUtil.headForTextImage(this, mUserInfo.getHeadimg(), mUserInfo.getId(), "B"));
        mNameTv.setText(mUserInfo.getNickname());
        mAccountTv.setText("ID: " + mUserInfo.getId());
        // A null, empty or whitespace-only area name shows as empty text.
        mAreaTv.setText(StringUtils.isBlank(mUserInfo.getAreaName()) ? "" : mUserInfo.getAreaName());

        // The second badge of each bar shows the next level, e.g. 5 and 6.
        ImageUtil.loadImageByUrl(mLevelImgv, ImageUtil.userLvl(this, mUserInfo.getLevel()));
        ImageUtil.loadImageByUrl(mLevelImgv2, ImageUtil.userLvl(this, mUserInfo.getLevel() + 1));
        ImageUtil.loadImageByUrl(mRoomLevelImgv, ImageUtil.talentLvl(this, mUserInfo.getRoomlevel()));
        ImageUtil.loadImageByUrl(mRoomLevelImgv2, ImageUtil.talentLvl(this, mUserInfo.getRoomlevel() + 1));

        // Talents (status 1) show their talent level and whether they are live; a live room
        // (time > 0) can be entered from here.
        if (Integer.valueOf(1).equals(mUserInfo.getStatus())) {
            talentLvlLayout.setVisibility(View.VISIBLE);
            mLiveStatusTv.setVisibility(View.VISIBLE);
            if (mUserInfo.getTime() > 0) {
                mLiveStatusTv.setText(R.string.userinfo_live);
                mRoomGoImg.setVisibility(View.VISIBLE);
            } else {
                mLiveStatusTv.setText(R.string.offline);
                mRoomGoImg.setVisibility(View.GONE);
            }
        } else {
            talentLvlLayout.setVisibility(View.GONE);
            mLiveStatusTv.setVisibility(View.GONE);
            mRoomGoImg.setVisibility(View.GONE);
        }

        mFollowCountTv.setText(String.valueOf(mUserInfo.getConcern()));
        mFansCountTv.setText(String.valueOf(mUserInfo.getFans()));

        // VIP 1 and 2 show their badge; anything else none.
        if (Integer.valueOf(1).equals(mUserInfo.getVip()) || Integer.valueOf(2).equals(mUserInfo.getVip())) {
            ImageUtil.loadImageByUrl(mVipImageView, ImageUtil.vip(this, mUserInfo.getVip()));
            mVipImageView.setVisibility(View.VISIBLE);
        } else {
            mVipImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Follow and message are offered for anyone but the viewer themselves; a logged-out viewer
     * sees them too and is sent to log in on a tap.
     */
    private void showButtons() {
        // The stored login decides. A null stored id counts as a different user, so the buttons
        // show.
        UserInfo me = SPUtil.getUserLoginInfo(this);
        if (me != null && me.getId() != null && me.getId().equals(mUserInfo.getId())) {
            mFollowBtn.setVisibility(View.GONE);
            mMessageBtn.setVisibility(View.GONE);
        } else {
            mFollowBtn.setVisibility(View.VISIBLE);
            mMessageBtn.setVisibility(View.VISIBLE);
        }
        // Relabels from the current followed flag, which can still be stale until loadFollowed
        // answers.
        showFollowState();
    }

    private void showFollowState() {
        mFollowBtn.setText(followed ? R.string.userinfo_unfollow : R.string.userinfo_follow);
    }

    /**
     * Fetches the whole level table and, for each bar, finds the row whose type matches and whose
     * level is one above the user's. If no such row comes back, for example at the top level, that
     * bar keeps its value. Failures are only logged.
     */
    private void loadLevelInfo() {
        compositeSubscription.add(HttpApi.getInstance().getService().queryLevel()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<LevelInfo>>>() {
                    @Override
                    public void call(QueryResp<List<LevelInfo>> resp) {
                        if (!resp.isSucc() || null == resp.getRecord() || resp.getRecord().isEmpty()) {
                            return;
                        }
                        for (LevelInfo levelInfo : resp.getRecord()) {
                            // Type 1 rows are user levels, type 2 talent levels; the row of the
                            // next level holds the experience to reach, so 300 of 1200 gives 25.
                            if (levelInfo.getLevel() == mUserInfo.getLevel() + 1 && levelInfo.getType() == 1) {
                                float progress = (float) mUserInfo.getExperience() / (float) levelInfo.getExperience();
                                // The cast truncates, so a ratio of 0.999 gives 99.
                                mUserLvlBar.setProgress((int) (progress * 100));
                            }
                            if (levelInfo.getLevel() == mUserInfo.getRoomlevel() + 1 && levelInfo.getType() == 2) {
                                float progress = (float) mUserInfo.getRoomexper() / (float) levelInfo.getExperience();
                                mRoomLvlBar.setProgress((int) (progress * 100));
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
     * Reads the logged-in viewer's followed list; logged out, the user counts as not followed.
     */
    private void loadFollowed() {
        UserInfo me = SPUtil.getUserLoginInfo(this);
        if (me == null) {
            followed = false;
            showFollowState();
            return;
        }
        // Asks for the viewer's own followed list, not this user's, and checks whether userID is
        // in it.
        compositeSubscription.add(HttpApi.getInstance().getService().queryFollowedOrWatched(-1, 0, 0, me.getId(), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<FollowInfo<List<RoomInfo>>>>() {
                    @Override
                    public void call(QueryResp<FollowInfo<List<RoomInfo>>> resp) {
                        // A failed reply leaves followed and the label as they were.
                        if (resp.isSucc() && resp.getRecord() != null) {
                            List<Integer> ids = resp.getRecord().getFollowed();
                            followed = ids != null && ids.contains(userID);
                            showFollowState();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                }));
    }

    private void clickFollow() {
        UserInfo me = SPUtil.getUserLoginInfo(this);
        // Login is checked before mUserInfo, so a logged-out viewer is sent to log in even before
        // the profile loads.
        if (me == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (mUserInfo == null) {
            return;
        }
        // Toggles the state: a followed user is unfollowed, and the reverse.
        follow(!followed);
    }

    /** Follows the user, or unfollows with false; the counts and the user's push topic follow the answer. */
    private void follow(final boolean follow) {
        // Disabled while the request runs, so a second tap cannot send another; both callbacks
        // enable it again.
        mFollowBtn.setEnabled(false);
        compositeSubscription.add((follow ? HttpApi.getInstance().getService().follow(mUserInfo.getId())
                : HttpApi.getInstance().getService().unfollow(mUserInfo.getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<Integer>>() {
                    @Override
                    public void call(SimpResp<Integer> resp) {
                        mFollowBtn.setEnabled(true);
                        if (resp.isSucc()) {
                            // followed changes only on success, so a failed or expired call leaves
                            // the label as it was.
                            followed = follow;
                            showFollowState();
                            int step = follow ? 1 : -1;
                            // The counts change locally by one, clamped at zero, rather than being
                            // fetched again: unfollowing at 0 fans stays at 0.
                            mUserInfo.setFans(Math.max(0, mUserInfo.getFans() + step));
                            mFansCountTv.setText(String.valueOf(mUserInfo.getFans()));
                            // The viewer's stored following count goes with it.
                            UserInfo me = SPUtil.getUserLoginInfo(UserInfoActivity.this);
                            if (me != null) {
                                me.setConcern(Math.max(0, me.getConcern() + step));
                                SPUtil.saveUserLoginInfo(UserInfoActivity.this, me);
                            }
                            // Live notices of followed users come through their topic.
                            if (follow) {
                                FCMUtil.subscribe(mUserInfo.getId());
                            } else {
                                FCMUtil.unsubscribe(mUserInfo.getId());
                            }
                        } else if (resp.isSessionExpired()) {
                            // An expired session sends the viewer to log in; nothing local
                            // changes.
                            startActivity(new Intent(UserInfoActivity.this, LoginActivity.class));
                        } else {
                            ToastHelper.showToast(UserInfoActivity.this, resp.getReturnMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        mFollowBtn.setEnabled(true);
                        ToastHelper.showToast(UserInfoActivity.this, "Network error!");
                    }
                }));
    }

    private void clickMessage() {
        // Same order as clickFollow: login first, then the loaded profile.
        if (SPUtil.getUserLoginInfo(this) == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (mUserInfo == null) {
            return;
        }
        Intent it = new Intent(this, DirectMessageDetailActivity.class);
        it.putExtra("intent_extra_userinfo", mUserInfo);
        startActivity(it);
    }

    /** The user's VIPs or cars: shown, with their list's height fitted, when the user has any. */
    private <T> void loadOrdered(Observable<QueryResp<List<UserOrderedInfo<T>>>> query, final List<T> infos,
                                 final BaseAdapter adapter, final View layout, final ListView listView) {
        compositeSubscription.add(query
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserOrderedInfo<T>>>>() {
                    @Override
                    public void call(QueryResp<List<UserOrderedInfo<T>>> resp) {
                        // Only the first record's item list is used. A missing or empty one leaves
                        // the section hidden and the lists untouched.
                        if (resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()
                                && resp.getRecord().get(0).getItemList() != null
                                && !resp.getRecord().get(0).getItemList().isEmpty()) {
                            infos.clear();
                            infos.addAll(resp.getRecord().get(0).getItemList());
                            adapter.notifyDataSetChanged();
                            layout.setVisibility(View.VISIBLE);
                            // Runs after notifyDataSetChanged so that setHeight measures the new
                            // item count.
                            setHeight(listView);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                }));
    }

    private void loadAlbum() {
        compositeSubscription.add(HttpApi.getInstance().getService().queryAlbum(2, 0, 10, userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<AlbumInfo>>>() {
                    @Override
                    public void call(QueryResp<List<AlbumInfo>> resp) {
                        if (resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                            // Replaces rather than appends, so a reload does not duplicate photos.
                            mAlbumInfos.clear();
                            mAlbumInfos.addAll(resp.getRecord());
                            showAlbumInfo();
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
     * One thumbnail per photo; a tap on any opens the whole album in AlbumActivity.
     */
    private void showAlbumInfo() {
        // Removing earlier thumbnails keeps a repeat call from adding a second set.
        mAlbum.removeAllViews();
        albumLayout.setVisibility(View.VISIBLE);
        // The photo count fills the title's format argument.
        mAlbumTitle.setText(getString(R.string.userinfo_album, mAlbumInfos.size()));
        // getDimension returns pixels as a float, and the cast truncates them.
        final int albumItemHeight = (int) getResources().getDimension(R.dimen.dimen_90);
        final int albumItemWidth = (int) getResources().getDimension(R.dimen.dimen_120);
        for (int i = 0; i < mAlbumInfos.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(albumItemWidth, albumItemHeight);
            // Each thumbnail after the first gets a 20 pixel gap on its left; LayoutParams margins
            // are in pixels.
            if (i != 0) {
                params.leftMargin = 20;
            }
            mAlbum.addView(imageView, params);
            ImageUtil.loadImageByUrl(imageView, ImageUtil.album(this, mAlbumInfos.get(i).getResource(), userID, "B"));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every thumbnail opens the same full list, built at tap time with the "D"
                    // variant instead of the "B" used for the thumbnails, and no start position is
                    // passed.
                    ArrayList<String> images = new ArrayList<>();
                    for (AlbumInfo a : mAlbumInfos) {
                        images.add(ImageUtil.album(UserInfoActivity.this, a.getResource(), userID, "D"));
                    }
                    Intent it = new Intent(UserInfoActivity.this, AlbumActivity.class);
                    it.putStringArrayListExtra("intent_extra_image_uris", images);
                    startActivity(it);
                }
            });
        }
    }

    private void loadMoments() {
        compositeSubscription.add(HttpApi.getInstance().getService().queryMoment(2, 0, 1, userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<MomentInfo>>>() {
                    @Override
                    public void call(QueryResp<List<MomentInfo>> resp) {
                        if (resp.isSucc() && null != resp.getRecord() && !resp.getRecord().isEmpty()) {
                            // Only the first moment is shown.
                            MomentInfo m = resp.getRecord().get(0);
                            // A blank resource hides the image, so a text-only moment shows just
                            // its text.
                            if (StringUtils.isBlank(m.getResource())) {
                                mMomentImgv.setVisibility(View.GONE);
                            } else {
                                mMomentImgv.setVisibility(View.VISIBLE);
                                ImageUtil.loadImageByUrl(mMomentImgv, ImageUtil.album(UserInfoActivity.this, m.getResource(), userID, "B"));
                            }
                            EmotionView.setEditText(UserInfoActivity.this, mMomentDetailTv, m.getDetail());
                            // Concatenation with the empty string turns the reply count into text.
                            mReplyCountTv.setText("" + m.getReplynum());
                            // The section is shown only after its content is set.
                            momentsLayout.setVisibility(View.VISIBLE);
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
     * Sizes a list inside the scrolling page to the sum of its rows, so all rows show.
     */
    private void setHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // With no adapter or no rows, the height is left as laid out.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int heightSum = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view and measured with 0 specs, which means
            // UNSPECIFIED in both directions, so it reports its natural height.
            View view = adapter.getView(i, null, listView);
            view.measure(0, 0);
            heightSum += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three rows of 100 pixels with a 2 pixel divider give 300
        // + 2 × 2 = 304.
        params.height = heightSum + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
