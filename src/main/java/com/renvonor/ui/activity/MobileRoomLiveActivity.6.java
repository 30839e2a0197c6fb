package com.renvonor.ui.activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import butterknife.BindView;

import com.badoo.mobile.util.WeakHandler;
import com.galmeto.priralix.R;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;
import com.renvonor.adapter.LiveMessageAdapter;
import com.renvonor.adapter.LiveUserAdapter;
import com.renvonor.common.RxBus;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.listener.ScreenshotListener;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.UserDirectMessage;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.view.MobileRoomGiftViewLand;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import java.util.List;

import net.priralix.socket.CometClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Plays the live stream in PLVideoView, keeps the room socket in client, and handles screenshots
 * and screen recording through MediaProjection.
 */
public class MobileRoomLiveActivity extends BaseActivity implements
        View.OnTouchListener, LiveUserAdapter.OnClickOnlineUserListener, LiveMessageAdapter.OnClickOnlineUserChatListener,
        MobileRoomGiftView.OnSendGiftListener, MobileRoomGiftView.OnClickGiftViewBackgroundListener, MobileRoomGiftViewLand.OnSendGiftListenerLand, MobileRoomGiftViewLand.OnClickGiftViewBackgroundListenerLand, PLMediaPlayer.OnPreparedListener, PLMediaPlayer.OnCompletionListener, PLMediaPlayer.OnErrorListener, PLMediaPlayer.OnInfoListener, PLMediaPlayer.OnBufferingUpdateListener, PLMediaPlayer.OnVideoSizeChangedListener {

    WeakHandler delayFinishHandler;
    Runnable delayFinishRunnable;

    @BindView(R.id.mobile_room_gift_view_land)
    MobileRoomGiftViewLand mobileRoomGiftViewLand;

    @BindView(R.id.screen_record_dialog)
    RelativeLayout screenRecordDialog;
    @BindView(R.id.videoView)
    VideoView videoView;

    private static MediaProjection sMediaProjection;

    private MediaProjection mMediaProjection;
    private MediaProjectionCallback mMediaProjectionCallback;
    private OrientationChangeCallback mOrientationChangeCallback;
    private MediaProjectionManager mProjectionManager;
    private Display mDisplay;

    private UserInfo mUserInfo;
    private UserInfo dialogUser;

    String videoPath;

    @BindView(R.id.waterMarkScreenshot)
    RelativeLayout waterMarkScreenshot;

    @BindView(R.id.record_video_bar)
    RelativeLayout recordVideoBar;

    @BindView(R.id.video_share_IV)
    ImageView video_share_IV;

    @BindView(R.id.room_screen_record_rl)
    RelativeLayout screenRecordLayout;

    @BindView(R.id.screenshot_btn)
    ImageView screenshotBtn;

    @BindView(R.id.room_screenshot_rl)
    RelativeLayout screenshotLayout;

    @BindView(R.id.pl_video_view)
    PLVideoView plVideoView;

    @BindView(R.id.streamLoading)
    LoadingView mLoadingView;

    @BindView(R.id.screen_shot_lv)
    LoadingView screenshotLoadingView;

    @BindView(R.id.mobile_room_share_btn)
    ImageView room_share_btn;

    @BindView(R.id.share_intent_layout)
    LinearLayout customShareLayout;

    @BindView(R.id.mobile_room_direct_msg_btn)
    ImageView directMessageIcon;

    @BindView(R.id.mobile_room_gift_view)
    MobileRoomGiftView mobileRoomGiftView;

    @BindView(R.id.mobile_room_msg_rl)
    RelativeLayout liveMsgLy;

    @BindView(R.id.mobile_room_chat_msg_layout)
    FrameLayout bottomOprLayout;
    @BindView(R.id.mobile_room_dialog_name)
    TextView liveDialogName;
    @BindView(R.id.mobile_room_dialog_avatar)
    CircleImageView liveDialogAvatar;
    @BindView(R.id.mobile_room_dialog_user_level)
    ImageView dialogUserLevel;
    @BindView(R.id.mobile_room_dialog_user_sex)
    ImageView liveDialogSex;
    @BindView(R.id.mobile_room_dialog_follow)
    Button liveDialogFollow;
    @BindView(R.id.mobile_room_dialog_user_desc)
    TextView dialogUserDesc;
    @BindView(R.id.mobile_room_dialog_follow_count)
    TextView dialogFollowCount;
    @BindView(R.id.mobile_room_dialog_fans_count)
    TextView dialogFansCount;

    boolean isScreenRecord;

    @Override
    protected void onDestroy() {
        Logger.d("Activity destroy...");
        if (plVideoView != null) {
            plVideoView.stopPlayback();
        }
        RxBus.getInstance().unsubscribe(this);

        isScreenRecord = false;

        if(mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }

        if (client != null) {
            client.close();
        }
        client = null;

        // Removes the delayed socket close so it cannot run after destroy. Handler and runnable
        // are dropped, so the null check in onResume skips them.
        if (delayFinishHandler != null) {
            delayFinishHandler.removeCallbacks(delayFinishRunnable);
            delayFinishHandler = null;
            delayFinishRunnable = null;
        }

        // Any exception here, including when screenshotListener was never assigned, is only
        // logged, so the dialog dismiss and super.onDestroy still run.
        try {
            screenshotListener.stop();
        }catch (Exception e) {
            Logger.e("", e);
        }

        // Dismissing an open dialog before the window goes away avoids a leaked window error.
        if(alertDialog != null) {
            alertDialog.dismiss();
        }

        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onPause() {
        Logger.d("Activity pause...");
        super.onPause();
        // A set isScreenRecord means this pause comes from the screen capture permission screen,
        // so playback, timers and the socket are left running. The flag is cleared at the end, so
        // only that one pause is skipped.
        if(!isScreenRecord) {
            stopRepeatingLotteryMessage();
            stopShowingBalls();
            stopRepeatingFollowedMessage();
            if(mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
            plVideoView.pause();
            delayFinishHandler = new WeakHandler();
            delayFinishRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.d("delayFinishRunnable...");
                    if (client != null) {
                        client.close();
                        client = null;
                    }
                }
            };
            // close the socket if the room stays in background for 3 minutes
            delayFinishHandler.postDelayed(delayFinishRunnable, 3 * 60 * 1000);
        }
        // Cleared on every pause, so a later real pause tears everything down even if no capture
        // result ever arrives.
        isScreenRecord = false;
    }

    @Override
    protected void onResume() {
        Logger.d("Activity resume...");
        // If the recorded video dialog is still open on return, its preview is restarted from
        // videoPath.
        if (screenRecordDialog.getVisibility() == View.VISIBLE && videoView != null && videoPath != null) {
            videoView.setVideoPath(videoPath);
            videoView.start();
        }

        // Cancels the pending socket close from onPause. Coming back within the 180000 ms (3 * 60
        // * 1000) window keeps the existing connection, which the else branch below then reuses.
        if(delayFinishHandler != null && delayFinishRunnable != null) {
            delayFinishHandler.removeCallbacks(delayFinishRunnable);
        }
        super.onResume();

        room_share_btn.setClickable(true);
        if(customShareLayout.getVisibility() == View.VISIBLE) {
            customShareLayout.setVisibility(View.GONE);
        }

        mUserInfo = SPUtil.getUserLoginInfo(this);
        if(mUserInfo != null && mobileRoomGiftView != null) {
            // The balance is first shown from the cached login; a server check below may update it
            // again.
            mobileRoomGiftView.updateMoney(mUserInfo.getMoney());
        }

        if(mUserInfo != null && mobileRoomGiftViewLand != null) {
            mobileRoomGiftViewLand.updateMoney(mUserInfo.getMoney());
        }

        // Gift panels are closed on every resume, and the chat and bottom bars are shown again.
        if(mobileRoomGiftView.getVisibility() == View.VISIBLE) {
            mobileRoomGiftView.hidden();
        }

        if(mobileRoomGiftViewLand.getVisibility() == View.VISIBLE) {
            mobileRoomGiftViewLand.hidden();
        }

        liveMsgLy.setVisibility(View.VISIBLE);
        bottomOprLayout.setVisibility(View.VISIBLE);

        // client is null when the delayed close from onPause has fired or no socket was opened
        // yet, and then a new one is set up. Otherwise the socket is alive and only playback,
        // balance and the inbox badge need refreshing.
        if(client == null) {
            initSocket();
        }else {

            plVideoView.start();

            compositeSubscription.add(
                    HttpApi.getInstance().getService()
                            .checkLogin(1)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<SimpResp<LoginResult>>() {
                                @Override
                                public void call(SimpResp<LoginResult> r) {
                                    // Only a successful check replaces the cached user. It is
                                    // saved so later SPUtil reads see the new balance.
                                    if(r.isSucc()) {
                                        mUserInfo = r.getRecord().getUserInfo();
                                        SPUtil.saveUserLoginInfo(MobileRoomLiveActivity.this, mUserInfo);
                                        mobileRoomGiftView.updateMoney(mUserInfo.getMoney());
                                        mobileRoomGiftViewLand.updateMoney(mUserInfo.getMoney());
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Logger.e("", throwable);
                                }
                            })
            );

            loadDirectMessage();
        }
    }

    /**
     * Refreshes the inbox icon from the server; errors are only logged.
     */
    public void loadDirectMessage() {
        compositeSubscription.add(
                HttpApi.getInstance().getService()
                        .queryAllDirectMessage()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<QueryResp<List<UserDirectMessage>>>() {
                            @Override
                            public void call(QueryResp<List<UserDirectMessage>> resp) {
                                if (resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                                    // Unread counts are summed across all conversations, e.g. 2 +
                                    // 0 + 3 = 5 shows the unread icon. A failed or empty response
                                    // leaves the icon as it was.
                                    int unread = 0;
                                    for (UserDirectMessage udm : resp.getRecord()) {
                                        unread += udm.getUnRead().intValue();
                                    }
                                    if(unread > 0) {
                                        directMessageIcon.setImageResource(R.drawable.room_inbox_icon_unread);
                                    }else {
                                        directMessageIcon.setImageResource(R.drawable.room_inbox_icon);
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
     * MediaProjection exists only from API 21 (Lollipop). Handled request codes are 24 tweet, 10
     * login, 31 screenshot and 30 record; any other code is ignored after super.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // tweet
            case 24:
                if (resultCode == RESULT_OK) {
                    Logger.d("tweet success......");
                } else if (resultCode == RESULT_CANCELED) {
                    Logger.w("tweet canceled......");
                }
                break;

            // login
            case 10:
                if (resultCode == RESULT_OK) {
                    mUserInfo = SPUtil.getUserLoginInfo(this);
                    loadFollowed();
                    Logger.d("login success...");
                    initSocket();
                }
                break;
            // screenshot projection
            case 31:
                if (resultCode == RESULT_OK) {
                    screenshotLoadingView.setVisibility(View.VISIBLE);
                    screenshotLayout.setVisibility(View.GONE);

                    waterMarkScreenshot.setVisibility(View.VISIBLE);
                    // Both capture buttons stay unclickable until the capture path restores them,
                    // so a second screenshot or share cannot start meanwhile.
                    screenshotBtn.setClickable(false);
                    video_share_IV.setClickable(false);
                    screenRecordLayout.setVisibility(View.GONE);
                    sMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
                    if (sMediaProjection != null) {
                        mDisplay = getWindowManager().getDefaultDisplay();

                        createVirtualDisplayForScreenshot();

                        mOrientationChangeCallback = new OrientationChangeCallback(this);
                        if (mOrientationChangeCallback.canDetectOrientation()) {
                            mOrientationChangeCallback.enable();
                        }

                        // With a null handler the callback runs on the calling thread's looper. It
                        // releases the virtual display and image listener when the projection
                        // stops.
                        sMediaProjection.registerCallback(new MediaProjectionStopCallback(), null);
                    }
                }else if(resultCode == RESULT_CANCELED) {
                    isScreenRecord = false;
                    screenshotLoadingView.setVisibility(View.GONE);
                    screenshotLayout.setVisibility(View.VISIBLE);
                    screenshotBtn.setClickable(true);
                    video_share_IV.setClickable(true);
                    // The screen record entry is only restored in portrait; in landscape it stays
                    // hidden.
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        screenRecordLayout.setVisibility(View.VISIBLE);
                    }
                    waterMarkScreenshot.setVisibility(View.GONE);
                }
                break;
            // screen record projection
            case 30:
                if (resultCode == RESULT_OK) {
                    Animation bottomInRecordBar = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                    recordVideoBar.startAnimation(bottomInRecordBar);
                    recordVideoBar.setVisibility(View.VISIBLE);
                    screenRecordLayout.setVisibility(View.GONE);
                    screenshotLayout.setVisibility(View.GONE);
                    video_share_IV.setClickable(false);
                    screenshotBtn.setClickable(false);
                    mMediaProjectionCallback = new MediaProjectionCallback();
                    // Only the projection is obtained here; this block switches the UI into
                    // recording mode.
                    mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
                }else if(resultCode == RESULT_CANCELED) {
                    isScreenRecord = false;

                }
                break;
        }
    }

    /**
     * Shows the profile card for userInfo; null does nothing. Fields are blanked first so a
     * previous user's details never show while the query runs.
     */
    private void showUserDialog(final UserInfo userInfo) {
        if(userInfo != null) {
            if(customShareLayout.getVisibility() == View.VISIBLE) {
                customShareLayout.setVisibility(View.GONE);
                room_share_btn.setClickable(true);
            }
            dialogUser = userInfo;
            mProgressLevel.setProgress(0);

            liveDialogName.setText(userInfo.getNickname());
            // The room manager action is hidden when the card shows the logged-in user.
            if(mUserInfo != null && mUserInfo.getId().equals(userInfo.getId())) {
                roomManagerTv.setVisibility(View.GONE);
            }else {
                roomManagerTv.setVisibility(View.VISIBLE);
            }
            ImageUtil.loadImageByUrlTextUser(this, userInfo.getNickname(),userInfo.getNickname(), tileSize, tileSize,
                    liveDialogAvatar, ImageUtil.headForTextImage(this, userInfo.getHeadimg(), userInfo.getId(), "A"));
            liveDialogUserid.setText(String.valueOf(userInfo.getId()));
            ImageUtil.loadImageByUrl(dialogUserLevel, ImageUtil.userLvl(this, userInfo.getLevel().intValue()));
            dialogUserDesc.setText("");
            dialogFollowCount.setText("");
            dialogFansCount.setText("");
            tkReceivedTv.setText("");
            tkSentTv.setText("");
            liveDialogSex.setVisibility(View.GONE);
            liveDialogFollow.setVisibility(View.GONE);
            liveDialogUnfollow.setVisibility(View.GONE);
            liveUserDialog.setVisibility(View.VISIBLE);

            liveDialogAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(MobileRoomLiveActivity.this, UserInfoActivity.class);
                    it.putExtra("intent_extra_userid", userInfo.getId());
                    startActivity(it);
                    liveUserDialog.setVisibility(View.GONE);
                }
            });

            // talkTo holds only the id and nickname of the shown user.
            talkTo = new UserInfo();
            talkTo.setId(userInfo.getId());
            talkTo.setNickname(userInfo.getNickname());

            compositeSubscription.add(
                    HttpApi.getInstance().getService()
                            .queryUser(userInfo.getId())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<QueryResp<List<UserInfo>>>() {
                                @Override
                                public void call(QueryResp<List<UserInfo>> r) {
                                    if(r.isSucc() && r.getRecord() != null && !r.getRecord().isEmpty()) {
                                        UserInfo u = r.getRecord().get(0);
                                        // The full record replaces dialogUser, which until now
                                        // held the object passed in.
                                        dialogUser = u;
                                        dialogUserDesc.setText(u.getComment());
                                        dialogFollowCount.setText(String.valueOf(u.getConcern()));
                                        dialogFansCount.setText(String.valueOf(u.getFans()));
                                        tkReceivedTv.setText(String.valueOf(u.getRoomexper()));
                                        tkSentTv.setText(String.valueOf(u.getExperience()));
                                        liveDialogSex.setVisibility(View.VISIBLE);
                                        // Sex code 1 shows the women icon and 2 the man icon; any
                                        // other value, null included, hides it.
                                        if(Integer.valueOf(1).equals(u.getSex())) {
                                            liveDialogSex.setImageResource(R.mipmap.kk_sex_icon_women);
                                        }else if(Integer.valueOf(2).equals(u.getSex())) {
                                            liveDialogSex.setImageResource(R.mipmap.kk_sex_icon_man);
                                        }else {
                                            liveDialogSex.setVisibility(View.GONE);
                                        }

                                        mUserInfo = SPUtil.getUserLoginInfo(MobileRoomLiveActivity.this);
                                        // follow buttons are only shown for other users
                                        if(mUserInfo == null || !mUserInfo.getId().equals(userInfo.getId())) {
                                            // followedIds decides whether follow or unfollow is
                                            // shown. For the logged-in user both stay hidden, as
                                            // set before the query.
                                            if(followedIds.contains(userInfo.getId())) {
                                                liveDialogFollow.setVisibility(View.GONE);
                                                liveDialogUnfollow.setVisibility(View.VISIBLE);
                                            }else {
                                                liveDialogFollow.setVisibility(View.VISIBLE);
                                                liveDialogUnfollow.setVisibility(View.GONE);
                                            }
                                        }
                                        loadLevelInfo(u.getLevel(), u.getExperience());
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Logger.e("", throwable);
                                    // Retry reruns the whole dialog setup with the same user,
                                    // blanking the fields and querying again.
                                    Snackbar.make(rfl, "System error, please try again later!", Snackbar.LENGTH_SHORT)
                                            .setAction("Retry", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    showUserDialog(userInfo);
                                                }
                                            }).show();
                                }
                            }));
        }
    }

    /**
     * Stops and resets the recorder when the recording projection ends.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            if (mMediaRecorder != null) {
                // stop() must come before reset(). reset returns the recorder to its idle state so
                // it can be configured again.
                mMediaRecorder.stop();
                mMediaRecorder.reset();
            }
            Logger.v("Recording Stopped");
            // The projection has ended, so the reference is dropped before screen sharing is
            // stopped.
            mMediaProjection = null;
            stopScreenSharing();
        }
    }

    private CometClient client;

    private AlertDialog alertDialog;

    /**
     * Tears down screenshot capture when its projection ends.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class MediaProjectionStopCallback extends
            MediaProjection.Callback {
        @Override
        public void onStop() {
            Logger.v("stopping projection.");

            // Each resource is null-checked. The image listener is detached so no further frames
            // are delivered after the stop.
            if(mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }
            if (mImageReader != null) {
                mImageReader.setOnImageAvailableListener(null, null);
            }
            if (mOrientationChangeCallback != null) {
                mOrientationChangeCallback.disable();
            }
        }
    }

    private ScreenshotListener screenshotListener;
}
