/*
 * Shows the public profile of the user whose id arrives in the intent extra "intent_extra_userid".
 * onCreate shows a non-cancellable progress dialog, requests that user's record, embeds a video
 * fragment for the same id, and shrinks four labels on low-density screens. When the record
 * arrives, showUserInfo fills the header, the dialog is dismissed, and loadFollowed fetches the
 * ids the logged-in user follows to pick the follow button image. A tap on the follow button calls
 * followUser or unfollowUser, chosen by that list. A successful change reloads the profile and
 * adjusts the stored following count. The shown requests run on the io scheduler, deliver on the
 * main thread and are added to compositeSubscription.
 */
package com.renvonor.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.fragment.VideoProfileFragment;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserProfileActivity extends BaseActivity {

    @BindView(R.id.tvUserLevel)
    TextView tvUserLevel;
    @BindView(R.id.tvTalentLevel)
    TextView tvTalentLevel;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvId)
    TextView tvId;
    @BindView(R.id.ivRoomImg)
    ImageView ivRoomImg;
    @BindView(R.id.ivFollow)
    ImageView ivFollow;
    @BindView(R.id.ivVip)
    ImageView ivVip;
    @BindView(R.id.tvFollowers)
    TextView tvFollowers;
    @BindView(R.id.tvFollowing)
    TextView tvFollowing;
    @BindView(R.id.llRoom)
    LinearLayout llRoom;
    @BindView(R.id.llVideos)
    LinearLayout llVideos;
    @BindView(R.id.llTalentLevel)
    LinearLayout llTalentLevel;
    @BindView(R.id.tvBio)
    TextView tvBio;
    @BindView(R.id.llTemp) LinearLayout llTemp;
    @BindView(R.id.scl) ScrollView scrollView;
    @BindView(R.id.privateChatIV) ImageView privateChatIV;

    /**
     * The profile being displayed. It stays null until the first successful query. The follow,
     * unfollow and click paths read its id, so they assume the profile has loaded.
     */
    private UserInfo mUserInfo;
    /**
     * Read once in onCreate. addInstagramView unboxes it, so the intent extra must be present.
     */
    private Integer userID;
    @BindDimen(R.dimen.letter_tile_size)
    int tileSize;

    /**
     * The logged-in user's stored login info, as opposed to mUserInfo. It is null when no login is
     * saved, which hides the chat icon and skips loadFollowed.
     */
    UserInfo userInfo;

    /**
     * Text size in sp that tvShan() applies when the screen density is 1.5 or lower.
     */
    float sizeForLowResolution = 8;

    @BindViews({R.id.tvShan1, R.id.tvShan2, R.id.tvShan3, R.id.tvShan4})
    TextView[] tvShan = new TextView[4];

    ProgressDialog pDialog;
    /**
     * Ids the logged-in user follows, rebuilt by loadFollowed. A tap on ivFollow checks whether
     * the shown user's id is here to choose between unfollowing and following.
     */
    private List<Integer> followedIds = Collections.synchronizedList(new ArrayList<Integer>());

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read as a Serializable and cast. The equals call below needs it to be
        // non-null whenever login info exists.
        userID = (Integer) getIntent().getSerializableExtra("intent_extra_userid");
        userInfo = SPUtil.getUserLoginInfo(this);
        // The chat icon is shown only when someone is logged in and the profile belongs to a
        // different user.
        if (userInfo!=null && !userID.equals(userInfo.getId())) {
            privateChatIV.setVisibility(View.VISIBLE);
        }
        // The dialog is created before the request starts, so the callbacks always have a
        // dialog to dismiss. It is dismissed once the request finishes.
        loadProgress();
        loadUserInfos();
        // The fragment receives the same user id through its arguments bundle.
        addInstagramView();
        ivRoomImg.requestFocus();
        tvShan();
    }

    // Shrinks the tvShan texts on low-density screens
    private void tvShan()
    {
        // A density of 1.0 or 1.5 passes the test below and sets all four labels to 8 sp. A
        // density of 2.0 keeps the sizes from the layout.
        final float density = getResources().getDisplayMetrics().density;
        if (density <= 1.5)
        {
            for (int i = 0; i < tvShan.length; i++)
            {
                // The loop uses tvShan.length, so it relies on all four ids being bound.
                tvShan[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeForLowResolution);
            }
        }
    }

    private void addInstagramView() {
        VideoProfileFragment firstFragment = new VideoProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("intent_extra_userid", userID);
        firstFragment.setArguments(bundle);
        // The fragment is added into the llVideos container. commit() schedules the change rather
        // than applying it immediately.
        getSupportFragmentManager().beginTransaction().add(R.id.llVideos, firstFragment).commit();
    }

    private void loadUserInfos() {
        // Results are delivered on the main thread so the callbacks can touch views. Failures are
        // logged and close the dialog.
        compositeSubscription.add(HttpApi.getInstance().getService().queryUser(userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserInfo>>>() {
                    @Override
                    public void call(QueryResp<List<UserInfo>> resp) {
                        // Only the first record is used. A failed or empty response just closes
                        // the dialog and leaves the views as the layout defines them.
                        if (resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                            mUserInfo = resp.getRecord().get(0);
                            showUserInfo();
                            pDialog.dismiss();
                            // This runs after mUserInfo is set because loadFollowed checks
                            // mUserInfo and compares against its id.
                            loadFollowed();
                        } else {
                            pDialog.dismiss();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        pDialog.dismiss();
                    }
                }));
    }

    public void showUserInfo() {
        // onResume calls this before the first query returns, so this guard makes that early call
        // do nothing.
        if (mUserInfo != null) {
            tvName.setText(mUserInfo.getNickname());
            if (mUserInfo.getComment() != null) {
                tvBio.setText(mUserInfo.getComment());
            }
            // Numbers are joined to a String before setText. Passing a bare int to
            // TextView.setText would treat it as a string resource id.
            tvId.setText("ID: " + mUserInfo.getId());
            tvUserLevel.setText("" + mUserInfo.getLevel());
            tvTalentLevel.setText("" + mUserInfo.getRoomlevel());
            // Only status 1 shows the talent level row. Other values leave its visibility as the
            // layout sets it.
            if (mUserInfo.getStatus() == 1) {
                llTalentLevel.setVisibility(View.VISIBLE);
            }
            tvFollowers.setText("" + mUserInfo.getFans());
            tvFollowing.setText("" + mUserInfo.getConcern());
            // The avatar is requested at tileSize by tileSize pixels. The URL comes from
            // ImageUtil.headForTextImage, built from the head image, the user id and "D".
            ImageUtil.loadImageByUrlTextUser(this, mUserInfo.getNickname(), mUserInfo.getNickname(), tileSize, tileSize,
                        ivRoomImg, ImageUtil.headForTextImage(this, mUserInfo.getHeadimg(), mUserInfo.getId(), "D"));

             // The null check comes before the == comparisons, which unbox the Integer. Values 1
             // and 2 show the badge, and any other value leaves it hidden or as it was.
             if (mUserInfo.getVip()!=null) {
                 if (mUserInfo.getVip() == 1) {
                     ImageUtil.loadImageByUrl(ivVip, ImageUtil.vip(this, mUserInfo.getVip()));
                     ivVip.setVisibility(View.VISIBLE);
                 } else if (mUserInfo.getVip() == 2) {
                     ImageUtil.loadImageByUrl(ivVip, ImageUtil.vip(this, mUserInfo.getVip()));
                     ivVip.setVisibility(View.VISIBLE);
                 }
             }


            // The room row is shown only when getTime() is positive.
            if (mUserInfo.getTime() > 0) {
                llRoom.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The follow_inactive image marks the "already following" state, matching loadFollowed. On a
     * rejected response or an error, the button goes back to follow_active.
     */
    public void followUser() {
        compositeSubscription.add(HttpApi.getInstance().getService().follow(mUserInfo.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<Integer>>() {
                    @Override
                    public void call(SimpResp<Integer> resp) {
                        if (resp.isSucc()) {
                            ivFollow.setImageDrawable(ContextCompat.getDrawable(UserProfileActivity.this, R.drawable.follow_inactive));
                            // Reloading the profile also reruns loadFollowed, which rebuilds
                            // followedIds. The next tap then picks unfollow.
                            loadUserInfos();
                            userInfo = SPUtil.getUserLoginInfo(getApplicationContext());
                            // This assumes stored login info exists. For example, a stored
                            // following count of 10 becomes 11 and is saved, and the field is then
                            // read back so it matches the saved copy.
                            userInfo.setConcern(userInfo.getConcern() + 1);
                            SPUtil.saveUserLoginInfo(UserProfileActivity.this, userInfo);
                            userInfo = SPUtil.getUserLoginInfo(getApplicationContext());
                            FCMUtil.subscribe(mUserInfo.getId());
                        } else{
                            ivFollow.setImageDrawable(ContextCompat.getDrawable(UserProfileActivity.this, R.drawable.follow_active));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ivFollow.setImageDrawable(ContextCompat.getDrawable(UserProfileActivity.this, R.drawable.follow_active));
                    }
                }));
    }

    /**
     * This mirrors followUser. On success the count goes down by one, for example from 11 to 10.
     * On an error it only logs and leaves the button image unchanged.
     */
    public void unfollowUser() {
        compositeSubscription.add(HttpApi.getInstance().getService().unfollow(mUserInfo.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<Integer>>() {
                    @Override
                    public void call(SimpResp<Integer> resp) {
                        if (resp.isSucc()) {
                            ivFollow.setImageDrawable(ContextCompat.getDrawable(UserProfileActivity.this, R.drawable.follow_active));
                            loadUserInfos();
                            userInfo = SPUtil.getUserLoginInfo(getApplicationContext());
                            userInfo.setConcern(userInfo.getConcern() - 1);
                            SPUtil.saveUserLoginInfo(UserProfileActivity.this, userInfo);
                            userInfo = SPUtil.getUserLoginInfo(getApplicationContext());
                            FCMUtil.unsubscribe(mUserInfo.getId());
                        } else {
                            ivFollow.setImageDrawable(ContextCompat.getDrawable(UserProfileActivity.this, R.drawable.follow_inactive));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                }));
    }

    private void loadFollowed() {
        // The list is cleared first so ids from an earlier load cannot survive. If the query then
        // fails or returns nothing, the list stays empty and the next tap will follow.
        followedIds.clear();
        if (mUserInfo != null && userInfo != null) {
            if (userInfo.getId().equals(userID)) {
                // On your own profile the follow button is hidden, both before the request here
                // and again after it succeeds below.
                ivFollow.setVisibility(View.GONE);
            }
            compositeSubscription.add(HttpApi.getInstance().getService().queryFollowedOrWatched(-1, 0, 0,
                    userInfo.getId(), 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<QueryResp<FollowInfo<List<RoomInfo>>>>() {
                        @Override
                        public void call(QueryResp<FollowInfo<List<RoomInfo>>> resp) {
                            // Every clause must hold before the image changes. A response without
                            // followed ids leaves the current image in place.
                            if (resp.isSucc() && resp.getRecord() != null && resp.getRecord().getFollowed() != null && !resp.getRecord().getFollowed().isEmpty()) {
                                for (Integer talentId : resp.getRecord().getFollowed()) {
                                    followedIds.add(talentId);
                                }
                                // contains() compares Integer values with equals, so boxed ids
                                // from the response match the shown user's id.
                                if (followedIds.contains(mUserInfo.getId())) {
                                    ivFollow.setImageDrawable(ContextCompat.getDrawable(UserProfileActivity.this, R.drawable.follow_inactive));
                                } else {
                                    ivFollow.setImageDrawable(ContextCompat.getDrawable(UserProfileActivity.this, R.drawable.follow_active));
                                }
                                if (userInfo.getId().equals(userID)) {
                                    ivFollow.setVisibility(View.GONE);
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
    }

    @OnClick({R.id.privateChatIV, R.id.ivFollow, R.id.llFollowers, R.id.llFollowing, R.id.llRoom, R.id.ivBack})
    public void onClick(final View view) {

        switch (view.getId()) {
            case R.id.privateChatIV:
                final Intent intentChat = new Intent(this, DirectMessageDetailActivity.class);
                // Passes the loaded profile to the chat screen, so this branch expects mUserInfo
                // to be set.
                intentChat.putExtra("intent_extra_userinfo",mUserInfo);
                startActivity(intentChat);
                break;

            case R.id.ivFollow:
                // Membership in followedIds decides the action. An empty list, from a failed load
                // for example, always leads to followUser.
                if (!followedIds.contains(mUserInfo.getId())){
                    followUser();
                } else {
                    unfollowUser();
                }
                break;

            case R.id.llFollowers:
                Intent intent = new Intent(UserProfileActivity.this, FollowerActivity.class);
                // The follower and following screens both receive the shown user's id under the
                // same extra key this activity reads.
                intent.putExtra("intent_extra_userid",mUserInfo.getId());
                startActivity(intent);
                break;

            case R.id.llFollowing:
                Intent intentNew = new Intent(UserProfileActivity.this, SubscriptionActivity.class);
                intentNew.putExtra("intent_extra_userid",mUserInfo.getId());
                startActivity(intentNew);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed(){
        // Back only finishes this activity.
        finish();
    }

    public void loadProgress(){
        // Each call creates and shows a new dialog and overwrites pDialog. The callbacks dismiss
        // whichever dialog the field refers to at that time.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading Profile...");
        pDialog.setIndeterminate(false);
        // The dialog cannot be cancelled by the user. It goes away once the profile request
        // finishes.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    public void onResume(){
        super.onResume();
        // This redraws the header from mUserInfo each time the screen returns to the foreground,
        // without a new request.
        showUserInfo();
    }
}
