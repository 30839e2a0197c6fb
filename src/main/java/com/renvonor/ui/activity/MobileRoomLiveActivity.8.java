package com.renvonor.ui.activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import butterknife.BindView;
import butterknife.OnClick;

import com.badoo.mobile.util.WeakHandler;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.galmeto.priralix.R;
import com.pili.pldroid.player.PLMediaPlayer;
import com.renvonor.adapter.LiveMessageAdapter;
import com.renvonor.adapter.LiveUserAdapter;
import com.renvonor.common.CustomFacebookCallback;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.fragment.DirectMessageFragment;
import com.renvonor.ui.fragment.RankingTabsFragment;
import com.renvonor.ui.gomalotto.GomaLottoFragment;
import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.view.MobileRoomGiftViewLand;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ResizeFrameLayout;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.util.List;
import net.priralix.socket.bean.FansInfo;
import net.priralix.socket.message.DisplayMessage;

import pl.droidsonroids.gif.GifImageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Room screen for a live stream. It handles the chat, the user card, gifts, the bottom fragments,
 * sharing, screenshots and screen recording. It is also the listener for the gift views and for
 * every PLMediaPlayer event.
 */
public class MobileRoomLiveActivity extends BaseActivity implements View.OnTouchListener, LiveUserAdapter.OnClickOnlineUserListener, LiveMessageAdapter.OnClickOnlineUserChatListener, MobileRoomGiftView.OnSendGiftListener, MobileRoomGiftView.OnClickGiftViewBackgroundListener, MobileRoomGiftViewLand.OnSendGiftListenerLand, MobileRoomGiftViewLand.OnClickGiftViewBackgroundListenerLand, PLMediaPlayer.OnPreparedListener, PLMediaPlayer.OnCompletionListener, PLMediaPlayer.OnErrorListener, PLMediaPlayer.OnInfoListener, PLMediaPlayer.OnBufferingUpdateListener, PLMediaPlayer.OnVideoSizeChangedListener {
    /**
     * Static, so one value is shared by every instance of this activity. It is set true whenever
     * the direct message, fan ranking or lottery fragment is opened into fan_ranking_container.
     */
    public static boolean isFragmentViewActive = false;

    @BindView(R.id.mobile_room_chat_btn)
    ImageView mChatBtn;
    @BindView(R.id.mobile_room_user_dialog)
    RelativeLayout liveUserDialog;
    @BindView(R.id.mobile_room_dialog_fans_count)
    TextView dialogFansCount;
    @BindView(R.id.mobile_room_dialog_follow)
    Button liveDialogFollow;
    @BindView(R.id.mobile_room_dialog_unfollow)
    Button liveDialogUnfollow;
    @BindView(R.id.mobile_room_msg_rl)
    RelativeLayout liveMsgLy;
    @BindView(R.id.mobile_room_messages)
    RecyclerView msgRv;
    @BindView(R.id.transparent_image)
    ImageView transparentImage;
    @BindView(R.id.transparent_image2)
    ImageView transparentImage2;
    @BindView(R.id.mobile_room_chat_click_layout)
    RelativeLayout liveChatClickLayout;
    @BindView(R.id.mobile_room_chat_layout)
    LinearLayout liveChatLayout;
    @BindView(R.id.mobile_room_gift_layout)
    FrameLayout liveGiftLy;
    @BindView(R.id.mobile_room_chat_et)
    EditText liveChatEt;
    @BindView(R.id.streamLoading)
    LoadingView mLoadingView;
    @BindView(R.id.progressVideo)
    ProgressBar progressVideo;
    @BindView(R.id.pressAndHoldTV)
    TextView pressAndHoldTV;
    @BindView(R.id.screenShotDialog)
    RelativeLayout screenShotDialog;
    @BindView(R.id.screenShotDialogLand)
    RelativeLayout screenShotDialogLand;

    @BindView(R.id.room_screenshot_rl)
    RelativeLayout screenshotLayout;
    @BindView(R.id.screenshot_btn)
    ImageView screenshotBtn;
    @BindView(R.id.video_share_IV)
    ImageView video_share_IV;
    @BindView(R.id.share_intent_layout)
    LinearLayout customShareLayout;
    @BindView(R.id.waterMarkScreenshot)
    RelativeLayout waterMarkScreenshot;
    @BindView(R.id.cancelTV)
    TextView cancelTV;
    @BindView(R.id.record_video_bar)
    RelativeLayout recordVideoBar;
    @BindView(R.id.screen_dialog_close)
    ImageView screen_dialog_close;
    @BindView(R.id.room_screen_record_rl)
    RelativeLayout screenRecordLayout;
    @BindView(R.id.screen_shot_lv)
    LoadingView screenshotLoadingView;
    @BindView(R.id.screen_record_dialog)
    RelativeLayout screenRecordDialog;
    @BindView(R.id.videoView)
    VideoView videoView;

    String content;
    File screenShotFile;

    private MediaRecorder mMediaRecorder;

    boolean isScreenRecord;

    private UserInfo dialogUser;
    private UserInfo chatTo;

    private List<DisplayMessage> msgs;
    private List<Integer> followedIds;

    private CallbackManager callbackManager;

    private WeakHandler shareHandler;

    ResizeFrameLayout rfl;
    private WeakHandler handler;
    private UserInfo mUserInfo;
    private UserInfo mTalentInfo;

    private Integer talentId;

    @BindView(R.id.fan_ranking_container)
    LinearLayout fanRankingContainer;
    @BindView(R.id.gifPointing)
    GifImageView gifPointing;
    @BindView(R.id.mobile_room_chat_msg_layout)
    FrameLayout bottomOprLayout;
    @BindView(R.id.mobile_room_talent_image)
    CircleImageView talentImage;
    @BindView(R.id.mobile_room_gift_view)
    MobileRoomGiftView mobileRoomGiftView;
    @BindView(R.id.mobile_room_gift_view_land)
    MobileRoomGiftViewLand mobileRoomGiftViewLand;

    List<FansInfo> currentRankingList;
    List<FansInfo> totalRankingList;

    // Record Screen Properties
    String videoPath;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @OnClick({2131820824, 2131820820, 2131820804, 2131820810, 2131820840, 2131820841, 2131820807, 2131821252,
            2131821272, 2131821276, 2131820796, 2131820799, 2131820794, 2131820823, 2131820842, 2131821289, 2131821378,
            2131821380, 2131821376, 2131821379, 2131821286, 2131821860, 2131821867, 2131821870, 2131820806, 2131820843,
            2131821868, 2131821869, 2131821369, 2131821371, 2131821373, 2131821372, 2131821863, 2131821437, 2131821438,
            2131821439, 2131821440, 2131821441, 2131821442, 2131821443, 2131821283})
    public void onClick(View v) {
        // Login info is read again on every click. A login finished in LoginActivity therefore
        // counts on the very next click. A null value means no one is logged in, and the
        // login-gated branches below rely on that.
        mUserInfo = SPUtil.getUserLoginInfo(MobileRoomLiveActivity.this);
        switch (v.getId()) {
            case R.id.transparent_image:
            case R.id.transparent_image2:
                liveChatLayout.setVisibility(View.GONE);
                liveChatClickLayout.setVisibility(View.VISIBLE);
                transparentImage.setVisibility(View.GONE);
                transparentImage2.setVisibility(View.GONE);
                // getCurrentFocus() is null when no view has focus. Then there is no keyboard to
                // hide and the step is skipped.
                View view = MobileRoomLiveActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
            case R.id.chat_box_unread_msg:
                // Jumps to the newest message, which is the last entry in msgs.
                msgRv.smoothScrollToPosition(msgs.size() - 1);
                break;
            case R.id.mobile_room_chat_btn:
                if(getResources().getDisplayMetrics().density <= 5) {
                    msgRv.setVisibility(View.INVISIBLE);
                }
                liveChatLayout.setVisibility(View.VISIBLE);
                liveChatClickLayout.setVisibility(View.GONE);
                transparentImage.setVisibility(View.VISIBLE);
                transparentImage2.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(0);
                break;
            case R.id.mobile_room_direct_msg_btn:
                // Does nothing until the talent info has loaded. Clearing dialogUser means a later
                // dialog action cannot act on a stale user.
                if(mTalentInfo != null) {
                    dialogUser = null;
                    MobileRoomLiveActivity.isFragmentViewActive = true;
                    makeBubbleSurfaceVisible(View.INVISIBLE);
                    FragmentManager manager = getSupportFragmentManager();
                    // The "direct_msg" tag lets a second click show the existing fragment instead
                    // of stacking a new one. The slide-up animation runs only when the fragment is
                    // first created.
                    Fragment fragment = manager.findFragmentByTag("direct_msg");
                    FragmentTransaction transaction = manager.beginTransaction();
                    if (null == fragment) {
                        fanRankingContainer.setVisibility(View.VISIBLE);
                         fragment = new DirectMessageFragment();
                        transaction.replace(R.id.fan_ranking_container, fragment, "direct_msg");

                        Animation move = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                        fanRankingContainer.startAnimation(move);
                        fanRankingContainer.setVisibility(View.VISIBLE);
                    } else {
                        transaction.show(fragment);
                    }
                    transaction.commit();
                }
                break;
            case R.id.mobile_room_gift_btn:
                if (mUserInfo != null) {
                    // The portrait and landscape gift panels are separate views, so the current
                    // orientation decides which one opens. The chat, message and bottom bars are
                    // hidden so the panel stands alone.
                    if(getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                       mobileRoomGiftView.show();
                    }else{
                       mobileRoomGiftViewLand.show();
                    }
                    liveGiftLy.setVisibility(View.INVISIBLE);
                    liveMsgLy.setVisibility(View.INVISIBLE);
                    bottomOprLayout.setVisibility(View.INVISIBLE);
                } else {
                    // Request code 10 is used by every login prompt in this method, so the result
                    // cannot tell which button asked for it.
                    startActivityForResult(new Intent(MobileRoomLiveActivity.this, LoginActivity.class), 10);
                }
                break;
            case R.id.mobile_room_chat_send_btn:
                sendChatMessage();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.mobile_room_user_dialog_bg_btn:
            case R.id.mobile_room_dialog_close:
                liveUserDialog.setVisibility(View.GONE);
                dialogUser = null;
                break;
            case R.id.mobile_room_user_dialog_manage:
                if (mUserInfo == null) {
                    startActivityForResult(new Intent(MobileRoomLiveActivity.this, LoginActivity.class), 10);
                } else {
                    PopupMenu popup = new PopupMenu(MobileRoomLiveActivity.this, v);
                    popup.getMenuInflater().inflate(R.menu.menu_room_manage, popup.getMenu());
                    // Promote and demote are always hidden in this menu. Only mute, boot and
                    // report can be shown.
                    popup.getMenu().findItem(R.id.room_manage_promote).setVisible(false);
                    popup.getMenu().findItem(R.id.room_manage_demote).setVisible(false);
                    // Users cannot report themselves
                    if (mUserInfo.getId().equals(dialogUser.getId())) {
                        popup.getMenu().findItem(R.id.room_manage_report).setVisible(false);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.room_manage_mute_5min:
                                    // Durations are in minutes: 5, 60, and 1440 = 24 × 60 for one
                                    // day.
                                    mute(5);
                                    break;
                                case R.id.room_manage_mute_1hour:
                                    mute(60);
                                    break;
                                case R.id.room_manage_mute_1day:
                                    mute(1440);
                                    break;
                                case R.id.room_manage_boot_1hour:
                                    boot(60);
                                    break;
                                case R.id.room_manage_boot_1day:
                                    boot(1440);
                                    break;
                                case R.id.room_manage_boot_permanent:
                                    // The permanent boot passes -1 instead of a number of minutes.
                                    boot(-1);
                                    break;
                                case R.id.room_manage_report:
                                    showReportDialog(dialogUser.getId());
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
                break;
            case R.id.mobile_room_dialog_follow:
                if (mUserInfo == null) {
                    startActivityForResult(new Intent(MobileRoomLiveActivity.this, LoginActivity.class), 10);
                } else if (dialogUser != null)
                    if (dialogUser.getId().equals(talentId)) {
                        dialogFollowedButtonClicked();
                    } else {
                        // The request runs on the io scheduler and its result comes back on the
                        // main thread, because the callback changes views. Adding it to
                        // compositeSubscription ties it to that container.
                        compositeSubscription.add(HttpApi.getInstance().getService().follow(dialogUser.getId())
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<SimpResp<Integer>>() {
                                    @Override
                                    public void call(SimpResp<Integer> r) {
                                        // The server's message is shown on success and on failure
                                        // alike. Views change only when isSucc() is true.
                                        Snackbar.make(rfl, r.getReturnMsg(), Snackbar.LENGTH_SHORT).show();
                                        if (r.isSucc()) {
                                            followedIds.add(dialogUser.getId());
                                            // The fan count is taken from the text on screen and
                                            // changed locally, not fetched again. For example "12"
                                            // becomes "13". The text must hold a plain integer, or
                                            // parseInt throws NumberFormatException.
                                            dialogFansCount.setText(Integer.parseInt(dialogFansCount.getText().toString().trim()) + 1 + "");
                                            liveDialogFollow.setVisibility(View.GONE);
                                            liveDialogUnfollow.setVisibility(View.VISIBLE);
                                            FCMUtil.subscribe(dialogUser.getId());
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Logger.e("", throwable);
                                        // On a network error only a generic message is shown. The
                                        // follow state and the count stay as they were.
                                        Snackbar.make(rfl, "Network error!", Snackbar.LENGTH_SHORT).show();
                                    }
                                }));
                    }
                break;
            case R.id.mobile_room_dialog_unfollow:
                if (mUserInfo == null) {
                    startActivityForResult(new Intent(MobileRoomLiveActivity.this, LoginActivity.class), 10);
                } else if (dialogUser != null)
                    if (dialogUser.getId().equals(talentId)) {
                        unFollowedButtonClicked();
                    } else {
                        compositeSubscription.add(HttpApi.getInstance().getService().unfollow(dialogUser.getId())
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<SimpResp<Integer>>() {
                                    @Override
                                    public void call(SimpResp<Integer> r) {
                                        Snackbar.make(rfl, r.getReturnMsg(), Snackbar.LENGTH_SHORT).show();
                                        if (r.isSucc()) {
                                            // getId() is an Integer here, so remove(Object) drops
                                            // the matching id value, not the element at that
                                            // index.
                                            followedIds.remove(dialogUser.getId());
                                            // Mirror of the follow case: "13" becomes "12". Same
                                            // plain-integer requirement.
                                            dialogFansCount.setText(Integer.parseInt(dialogFansCount.getText().toString().trim()) - 1 + "");
                                            liveDialogFollow.setVisibility(View.VISIBLE);
                                            liveDialogUnfollow.setVisibility(View.GONE);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Logger.e("", throwable);
                                        Snackbar.make(rfl, "Network error!", Snackbar.LENGTH_SHORT).show();
                                    }
                                }));
                    }
                break;
            case R.id.mobile_room_dialog_chat:
                if (mUserInfo == null) {
                    startActivityForResult(new Intent(MobileRoomLiveActivity.this, LoginActivity.class), 10);
                } else if (dialogUser != null) {
                    // A user cannot open a chat with themselves.
                    if(dialogUser.getId().equals(mUserInfo.getId())){
                        Snackbar.make(rfl, getString(R.string.chat_fail_self), Snackbar.LENGTH_SHORT).show();
                    }else{
                        liveChatLayout.setVisibility(View.VISIBLE);
                        liveChatClickLayout.setVisibility(View.GONE);
                        transparentImage.setVisibility(View.VISIBLE);
                        transparentImage2.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(0);
                        liveUserDialog.setVisibility(View.GONE);
                        // The hint shows who the message will go to. chatTo keeps that recipient
                        // after dialogUser is cleared for the closed card.
                        liveChatEt.setHint("@" + dialogUser.getNickname() + ": ");
                        chatTo = dialogUser;
                        dialogUser = null;
                    }
                }
                break;
            case R.id.mobile_room_msg_dialog_chat:
                liveUserDialog.setVisibility(View.GONE);
                makeBubbleSurfaceVisible(View.INVISIBLE);
                directMessage();
                break;
            case R.id.follow_top_button:
                followedButtonClicked();
                break;
            case R.id.mobile_room_talent_image:
                showUserDialog(mTalentInfo);
                break;
            case R.id.fan_ranking_fl:
                if(mTalentInfo != null) {
                    // The share layout is hidden so it does not stay over the ranking fragment.
                    customShareLayout.setVisibility(View.GONE);
                    MobileRoomLiveActivity.isFragmentViewActive = true;
                    makeBubbleSurfaceVisible(View.INVISIBLE);
                    FragmentManager manager = getSupportFragmentManager();
                    Fragment fragment = manager.findFragmentByTag("fanranking");
                    FragmentTransaction transaction = manager.beginTransaction();
                    if (null == fragment) {
                        fanRankingContainer.setVisibility(View.VISIBLE);
                        fragment = new RankingTabsFragment();
                        Bundle bundle = new Bundle();
                        // The ranking fragment gets the talent info through its arguments. The
                        // current and total lists are passed to it directly.
                        bundle.putSerializable(RankingTabsFragment.TALENT_INFO, mTalentInfo);
                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fan_ranking_container, fragment, "fanranking").setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down);

                        RankingTabsFragment f = (RankingTabsFragment) fragment;
                        f.updateRankingView(currentRankingList, totalRankingList, mTalentInfo.getRoomexper());
                    } else {
                        transaction.show(fragment);
                    }
                    transaction.commit();
                }
                break;
            case R.id.lottery_btn:
                if (mUserInfo != null) {
                    // The analytics event carries the user id as its label, which is why this
                    // branch needs a logged-in user.
                    GAUtil.sendEvents(getApplication(), Category.Gomalotto_Page, Action.CLICK, mUserInfo.getId() + "");
                    FragmentManager manager = getSupportFragmentManager();
                    // Unlike direct messages and ranking, the lottery is never reused. Any
                    // existing instance is removed and a fresh one replaces it, so its state
                    // starts over on every open.
                    Fragment fragment = manager.findFragmentByTag("lottery");
                    FragmentTransaction transaction = manager.beginTransaction();
                    if(fragment != null) {
                        transaction.remove(fragment);
                    }

                    fanRankingContainer.setVisibility(View.VISIBLE);
                    fragment = new GomaLottoFragment();
                    transaction.replace(R.id.fan_ranking_container, fragment, "lottery").setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down);
                    transaction.commit();
                    // The pointing hint is hidden once the lottery has been opened.
                    if (gifPointing.getVisibility() == View.VISIBLE) {
                        gifPointing.setVisibility(View.GONE);
                    }
                    MobileRoomLiveActivity.isFragmentViewActive = true;
                    makeBubbleSurfaceVisible(View.INVISIBLE);
                } else {
                    startActivityForResult(new Intent(MobileRoomLiveActivity.this, LoginActivity.class), 10);
                }
                break;
            case R.id.video_share_IV:
                // isScreenRecord is set true for both recording and screenshots. Only Cancel sets
                // it back to false.
                isScreenRecord = true;
                pressAndHoldTV.setVisibility(View.VISIBLE);
                cancelTV.setVisibility(View.VISIBLE);
                cancelTV.setText("Cancel");
                progressVideo.setProgress(0);
                shareScreen();
                break;
            case R.id.screenshot_btn:
                isScreenRecord = true;
                waterMarkScreenshot.setVisibility(View.VISIBLE);
                screenshotLoadingView.setVisibility(View.VISIBLE);
                screenshotLayout.setVisibility(View.GONE);
                // The screenshot button stays disabled until one of the close buttons turns it
                // back on. This prevents a second capture while one is still showing.
                screenshotBtn.setClickable(false);
                finalScreenShot();
                break;
            case R.id.screen_dialog_closeLand:
                mChatBtn.setClickable(true);
                videoView.setVisibility(View.GONE);
                // VideoView is a SurfaceView. Taking it off the top z-order puts its surface back
                // under the window so it no longer covers the room.
                videoView.setZOrderOnTop(false);
                screenshotBtn.setClickable(true);
                screenShotDialogLand.setVisibility(View.GONE);
                video_share_IV.setClickable(true);
                screenshotLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.shareFacebookBtnLand: // Share ScreenShot Land
            case R.id.shareFacebookBtn: // Share ScreenShot
                // screenShotFile must already be set by finalScreenShot. BitmapFactory.decodeFile
                // returns null when the file cannot be decoded.
                shareOnFb(BitmapFactory.decodeFile(screenShotFile.getAbsolutePath()));
                break;
            case R.id.shareTwitterBtnLand: // Share ScreenShot Land
            case R.id.shareTwitterBtn: // Share ScreenShot
                shareOnTwitter(screenShotFile);
                break;
            case R.id.shareInstaBtnLand: // Share ScreenShot Land
            case R.id.shareInstaBtn: // Share ScreenShot
                shareOnInstagram(screenShotFile, "image/*");
                break;
            case R.id.screen_dialog_close:
            case R.id.video_dialog_close:// Share ScreenShot and Screen Record
                mChatBtn.setClickable(true);
                videoView.setVisibility(View.GONE);
                videoView.setZOrderOnTop(false);
                screenshotBtn.setClickable(true);
                video_share_IV.setClickable(true);
                screenShotDialogLand.setVisibility(View.GONE);
                screenRecordDialog.setVisibility(View.GONE);
                screenShotDialog.setVisibility(View.GONE);
                // Forgets the last recorded video when the dialog closes.
                videoPath = "";
                // The record button exists only in portrait. The screenshot button comes back in
                // both orientations.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    screenRecordLayout.setVisibility(View.VISIBLE);
                }
                screenshotLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.share_facebook:
                // The loading view is shown before the share dialog opens.
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showLoadingView();
                // Here Website url is use for share
                ShareLinkContent shareContent = new ShareLinkContent.Builder()
                        .setContentTitle(mTalentInfo.getNickname() + " - " + getString(R.string.app_name))
                        .setContentUrl(Uri.parse("http://www.videoroom.example/stream?v=" + mTalentInfo.getId()))
                        .build();

                // The dialog reports through callbackManager, so the activity's result handling
                // has to pass results on to it for CustomFacebookCallback to fire.
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.registerCallback(callbackManager,new CustomFacebookCallback());
                shareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
                break;
            case R.id.share_instagram:
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showLoadingView();
                String coverImageUrl = ImageUtil.talent(talentImage.getContext(), mTalentInfo.getRoomimg(), mTalentInfo.getId(), "D");
                shareUrlToInstagram(coverImageUrl,true);
                break;
            case R.id.share_whatsapp:
                // Posting defers the work to the handler's next pass. shareHandler then receives
                // message 2 for the WhatsApp share.
                shareHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 2;
                        shareHandler.sendMessage(message);
                    }
                });
                break;
            case R.id.share_skype:
                try {
                    // The installed check covers the usual case. The catch covers a present
                    // package that cannot take ACTION_SEND. Both end in the same toast.
                    boolean isSkypeInstalled = PhoneUtil.isAppInstalled(getApplicationContext(), "com.skype.raider");
                    if (isSkypeInstalled) {
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, mTalentInfo.getNickname() + " - " + "It's live, it's show time! http://www.videoroom.example/stream?v=" + mTalentInfo.getId());
                        share.setType("text/plain");
                        share.setPackage("com.skype.raider");
                        startActivity(share);
                    } else {
                        ToastHelper.showToast(getApplicationContext(), "Skype not installed yet!");
                    }
                } catch (ActivityNotFoundException ex) {
                    ToastHelper.showToast(getApplicationContext(), "Skype not installed yet!");
                }
                break;
            case R.id.share_messenger:
                try {
                    // Here any Exception is logged and ends in the same toast as a missing app.
                    if (PhoneUtil.isAppInstalled(getApplicationContext(), "com.facebook.orca")) {
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, mTalentInfo.getNickname() + " - " + "It's live, it's show time! http://www.videoroom.example/stream?v=" + mTalentInfo.getId());
                        share.setType("text/plain");
                        share.setPackage("com.facebook.orca");
                        startActivity(share);
                    } else {
                        ToastHelper.showToast(getApplicationContext(), "Messenger not installed yet!");
                    }
                } catch (Exception e) {
                    Logger.e("", e);
                    ToastHelper.showToast(getApplicationContext(), "Messenger not installed yet!");
                }
                break;
            case R.id.share_snapchat:
                if (PhoneUtil.isAppInstalled(getApplicationContext(), "com.snapchat.android")) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, mTalentInfo.getNickname() + " - " + "It's live, it's show time! http://www.videoroom.example/stream?v=" + mTalentInfo.getId());
                    share.setType("text/plain");
                    share.setPackage("com.snapchat.android");
                    startActivity(share);
                } else {
                    ToastHelper.showToast(getApplicationContext(), "Snapchat not installed yet!");
                }
                break;
            case R.id.share_twitter:
                Intent intent = new TweetComposer.Builder(this)
                        .text(mTalentInfo.getNickname() + " - " + "It's live, it's show time! http://www.videoroom.example/stream?v=" + mTalentInfo.getId())
                        .createIntent();
                // Request code 24 marks the result as coming from the tweet composer.
                startActivityForResult(intent, 24);
                break;
            case R.id.cancelTV:
                // Clearing isScreenRecord ends the recording state before the recorder and
                // projection are torn down.
                isScreenRecord = false;
                recordVideoBar.setVisibility(View.GONE);
                Animation listMove = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                recordVideoBar.startAnimation(listMove);
                mChatBtn.setClickable(true);
                // The media projection is released before the recorder is stopped.
                destroyMediaProjection();
                try {
                    // MediaRecorder.stop() throws IllegalStateException if recording never
                    // started. Catching it lets the buttons and layouts below be restored anyway.
                    mMediaRecorder.stop();
                    mMediaRecorder.reset();
                } catch ( IllegalStateException e ) {
                    e.printStackTrace();
                }
                screenshotBtn.setClickable(true);
                video_share_IV.setClickable(true);
                screenRecordLayout.setVisibility(View.VISIBLE);
                screenshotLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.videoShareFacebookBtn:
                shareVideoOnFb();
                break;
            case R.id.VideoShareTwitterBtn:
                // videoPath must already be set by a finished recording. Closing the dialog clears
                // it.
                shareOnTwitter(new File(videoPath));
                break;
            case R.id.VideoShareInstaBtn:
                shareOnInstagram(new File(videoPath), "video/*");
                break;
            default:
                break;
        }
    }

}
