package com.renvonor.ui.activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import butterknife.BindView;
import com.galmeto.priralix.R;
import com.pili.pldroid.player.PLMediaPlayer;
import com.renvonor.adapter.LiveMessageAdapter;
import com.renvonor.adapter.LiveUserAdapter;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.fragment.DirectMessageChatFragment;
import com.renvonor.ui.fragment.DirectMessageFragment;
import com.renvonor.ui.fragment.RankingTabsFragment;
import com.renvonor.ui.fragment.WebViewFragment;
import com.renvonor.ui.gomalotto.GomaLottoFragment;
import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.view.MobileRoomGiftViewLand;
import com.renvonor.ui.widget.ResizeFrameLayout;
import com.renvonor.util.Logger;
import java.util.List;

import net.priralix.socket.CometClient;
import net.priralix.socket.RespRecevier;
import net.priralix.socket.message.ForbiddenResp;

/**
 * Live room screen. Besides the views, it listens for room-user and chat taps, gift sending,
 * gift-panel background taps (portrait and landscape) and player events.
 */
public class MobileRoomLiveActivity extends BaseActivity implements
        View.OnTouchListener, LiveUserAdapter.OnClickOnlineUserListener,
        LiveMessageAdapter.OnClickOnlineUserChatListener, MobileRoomGiftView.OnSendGiftListener,
        MobileRoomGiftView.OnClickGiftViewBackgroundListener, MobileRoomGiftViewLand.OnSendGiftListenerLand,
        MobileRoomGiftViewLand.OnClickGiftViewBackgroundListenerLand,
        PLMediaPlayer.OnPreparedListener,
        PLMediaPlayer.OnCompletionListener, PLMediaPlayer.OnErrorListener,
        PLMediaPlayer.OnInfoListener, PLMediaPlayer.OnBufferingUpdateListener,
        PLMediaPlayer.OnVideoSizeChangedListener {

    private UserInfo dialogUser;
    private List<Integer> onlineUsersIds;
    private UserInfo mUserInfo;
    private CometClient client;

    private AlertDialog alertDialog;
    boolean isScreenRecord;
    /**
     * Static, so every instance of this activity shares one value. The back key clears it when an
     * overlay fragment closes, and sets it again when a WebViewFragment is closed.
     */
    public static boolean isFragmentViewActive;
    @BindView(R.id.mobile_room_messages)
    RecyclerView msgRv;
    String videoPath;
    @BindView(R.id.share_intent_layout)
    LinearLayout customShareLayout;
    @BindView(R.id.mobile_room_gift_view)
    MobileRoomGiftView mobileRoomGiftView;
    @BindView(R.id.mobile_room_user_dialog)
    RelativeLayout liveUserDialog;
    @BindView(R.id.mobile_room_gift_view_land)
    MobileRoomGiftViewLand mobileRoomGiftViewLand;
    @BindView(R.id.mobile_room_gift_layout)
    FrameLayout liveGiftLy;
    @BindView(R.id.mobile_room_msg_rl)
    RelativeLayout liveMsgLy;
    @BindView(R.id.mobile_room_share_btn)
    ImageView room_share_btn;
    @BindView(R.id.room_screenshot_rl)
    RelativeLayout screenshotLayout;
    @BindView(R.id.room_screen_record_rl)
    RelativeLayout screenRecordLayout;
    @BindView(R.id.record_video_bar)
    RelativeLayout recordVideoBar;
    @BindView(R.id.screenshot_btn)
    ImageView screenshotBtn;
    @BindView(R.id.video_share_IV)
    ImageView video_share_IV;
    @BindView(R.id.videoView)
    VideoView videoView;
    @BindView(R.id.screen_record_dialog)
    RelativeLayout screenRecordDialog;
    @BindView(R.id.screenShotDialog)
    RelativeLayout screenShotDialog;
    @BindView(R.id.screenShotDialogLand)
    RelativeLayout screenShotDialogLand;
    @BindView(R.id.mobile_room_chat_msg_layout)
    FrameLayout bottomOprLayout;
    @BindView(R.id.mobile_room_chat_layout)
    LinearLayout liveChatLayout;
    @BindView(R.id.mobile_room_chat_btn)
    ImageView mChatBtn;
    @BindView(R.id.mobile_room_chat_click_layout)
    RelativeLayout liveChatClickLayout;

    /**
     * Anchor view for every Snackbar in mute and boot. It must be set before those run, because it
     * has no binding annotation here.
     */
    ResizeFrameLayout rfl;

    /**
     * When null, clickShare does nothing. mute and boot dereference it with no null check, so it
     * must be set before a user dialog can trigger them.
     */
    private UserInfo mTalentInfo;

    /**
     * Mutes the user held in dialogUser. Does nothing if dialogUser is null. Needs mTalentInfo,
     * onlineUsersIds and client to be non-null once a target exists.
     */
    private void mute(int peroid) {
        if (mUserInfo == null) {
            // A signed-out user is sent to login with request code 10, the same code boot uses. No
            // mute is attempted.
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent, 10);
        } else {
            if (dialogUser != null) {
                // The checks run in a fixed order: the talent, then the user themself, then a user
                // who is no longer online. Only the first refusal that matches is shown.
                if (dialogUser.getId().equals(mTalentInfo.getId())) {
                    Snackbar.make(rfl, getString(R.string.mute_fail_talent), Snackbar.LENGTH_SHORT)
                            .show();
                } else if (dialogUser.getId().equals(mUserInfo.getId())) {
                    Snackbar.make(rfl, getString(R.string.mute_fail_self), Snackbar.LENGTH_SHORT)
                            .show();
                } else if (!onlineUsersIds.contains(dialogUser.getId())) {
                    Snackbar.make(rfl, getString(R.string.user_left_room_mute), Snackbar.LENGTH_SHORT)
                            .show();
                } else {
                    // Passes 1 as the first argument, where boot passes 2. Apart from that and the
                    // message texts, the two methods are the same.
                    client.forbiddenUser(1, dialogUser.getId(), peroid, new RespRecevier<ForbiddenResp>() {
                        @Override
                        public void fail() {
                            alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this)
                                    .setMessage("Mute failed!")
                                    .setPositiveButton(getString(R.string.common_ok), null)
                                    .create();
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                        }

                        @Override
                        public void receive(ForbiddenResp msg) {
                            Logger.d("Mute return: " + msg);
                            // The constant is on the left, so a null code falls through to the
                            // last branch, which shows getDesc().
                            if ("000000".equals(msg.getCode())) {
                                alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this)
                                        .setMessage("Mute Successful!")
                                        .setPositiveButton(R.string.common_ok, null)
                                        .create();
                                alertDialog.setCancelable(true);
                                alertDialog.show();
                            } else if ("900012".equals(msg.getCode())) {
                                alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this)
                                        .setMessage("You are not allowed to perform this action!")
                                        .setPositiveButton(R.string.purchase_vip, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent purchaseVip = new Intent(MobileRoomLiveActivity.this, MainActivity.class);
                                                purchaseVip.putExtra("intent_extra_vip", true);
                                                startActivity(purchaseVip);
                                                finish();
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.common_cancel), null)
                                        .create();
                                alertDialog.setCancelable(true);
                                alertDialog.show();
                            } else {
                                alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this)
                                        .setMessage(msg.getDesc())
                                        .setPositiveButton(R.string.common_ok, null)
                                        .create();
                                alertDialog.setCancelable(true);
                                alertDialog.show();
                            }
                        }
                    });
                    // Hidden as soon as the request is sent, before any reply arrives. A failure
                    // therefore shows up only as a dialog.
                    liveUserDialog.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Kicks the user held in dialogUser. Same preconditions and check order as mute. Does nothing
     * when dialogUser is null.
     */
    private void boot(int period) {
        if (mUserInfo == null) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent, 10);
        } else {
            if (dialogUser != null) {
                if (dialogUser.getId().equals(mTalentInfo.getId())) {
                    Snackbar.make(rfl, getString(R.string.boot_fail_talent), Snackbar.LENGTH_SHORT)
                            .show();
                } else if (dialogUser.getId().equals(mUserInfo.getId())) {
                    Snackbar.make(rfl, getString(R.string.boot_fail_self), Snackbar.LENGTH_SHORT)
                            .show();
                } else if (!onlineUsersIds.contains(dialogUser.getId())) {
                    Snackbar.make(rfl, getString(R.string.user_left_room_boot), Snackbar.LENGTH_SHORT)
                            .show();
                } else {
                    // Passes 2 as the first argument, where mute passes 1.
                    client.forbiddenUser(2, dialogUser.getId(), period, new RespRecevier<ForbiddenResp>() {
                        @Override
                        public void fail() {
                            alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this)
                                    .setMessage("Boot failed!")
                                    .setPositiveButton(getString(R.string.common_ok), null)
                                    .create();
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                        }

                        @Override
                        public void receive(ForbiddenResp msg) {
                            Logger.d("Boot return: " + msg);
                            if ("000000".equals(msg.getCode())) {
                                alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this)
                                        .setMessage("Boot Successful!")
                                        .setPositiveButton(R.string.common_ok, null)
                                        .create();
                                alertDialog.setCancelable(true);
                                alertDialog.show();
                            } else if ("900012".equals(msg.getCode())) {
                                alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this)
                                        .setMessage("You are not allowed to perform this action!")
                                        .setPositiveButton(R.string.purchase_vip, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent purchaseVip = new Intent(MobileRoomLiveActivity.this, MainActivity.class);
                                                purchaseVip.putExtra("intent_extra_vip", true);
                                                startActivity(purchaseVip);
                                                finish();
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.common_cancel), null)
                                        .create();
                                alertDialog.setCancelable(true);
                                alertDialog.show();
                            } else {
                                alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this)
                                        .setMessage(msg.getDesc())
                                        .setPositiveButton(R.string.common_ok, null)
                                        .create();
                                alertDialog.setCancelable(true);
                                alertDialog.show();
                            }
                        }
                    });
                    // As in mute, the user dialog closes without waiting for the reply.
                    liveUserDialog.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Each back press closes at most one layer, in this order: share sheet, gift panels, landscape
     * chat, user dialog, screenshot/record dialogs, record bar, overlay fragment, then the leave
     * prompt.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // look for an overlay fragment the back key should close
            FragmentManager fm = getSupportFragmentManager();
            // Tags are tried in a fixed order and the first one found wins. A fragment under a
            // later tag is not looked at once an earlier tag exists, even if the earlier fragment
            // is not visible.
            Fragment fragment = (Fragment) fm.findFragmentByTag("fanranking");
            if (fragment == null) {
                fragment = (Fragment) fm.findFragmentByTag("direct_msg");
            }
            if (fragment == null) {
                fragment = (Fragment) fm.findFragmentByTag("direct_msg_chat");
            }
            if (fragment == null) {
                fragment = (Fragment) fm.findFragmentByTag("lottery");
            }
            if (fragment == null) {
                fragment = (Fragment) fm.findFragmentByTag("gomaterms");
            }
            if (fragment == null) {
                fragment = (Fragment) fm.findFragmentByTag("gomahelp");
            }
            // Begun on every back press, but committed only in the fragment branch.
            FragmentTransaction ft = fm.beginTransaction();

            if (customShareLayout.getVisibility() == View.VISIBLE) {
                customShareLayout.setVisibility(View.GONE);
                room_share_btn.setClickable(true);
                Animation animationUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                customShareLayout.startAnimation(animationUp);
            } else if (mobileRoomGiftView.getVisibility() == View.VISIBLE) {
                mobileRoomGiftView.hidden();
                liveGiftLy.setVisibility(View.VISIBLE);
                liveMsgLy.setVisibility(View.VISIBLE);
                bottomOprLayout.setVisibility(View.VISIBLE);
            } else if (mobileRoomGiftViewLand.getVisibility() == View.VISIBLE) {
                mobileRoomGiftViewLand.hidden();
                liveGiftLy.setVisibility(View.VISIBLE);
                liveMsgLy.setVisibility(View.VISIBLE);
                bottomOprLayout.setVisibility(View.VISIBLE);
            } else if (liveChatLayout.getVisibility() == View.VISIBLE &&
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                liveChatLayout.setVisibility(View.GONE);
                liveChatClickLayout.setVisibility(View.VISIBLE);
                msgRv.setVisibility(View.VISIBLE);
            } else if (liveUserDialog.getVisibility() == View.VISIBLE) {
                liveUserDialog.setVisibility(View.GONE);
                // Cleared so mute or boot cannot act on a user whose dialog is closed.
                dialogUser = null;
            } else if (screenShotDialog.getVisibility() == View.VISIBLE |
                    screenRecordDialog.getVisibility() == View.VISIBLE |
                    screenShotDialogLand.getVisibility() == View.VISIBLE) {
                isScreenRecord = false;
                // MediaProjection exists only from API 21 (Lollipop), so older devices skip the
                // teardown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    destroyMediaProjection();
                }
                mChatBtn.setClickable(true);
                screenShotDialogLand.setVisibility(View.GONE);
                screenRecordDialog.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                screenshotBtn.setClickable(true);
                video_share_IV.setClickable(true);
                screenShotDialog.setVisibility(View.GONE);
                videoPath = "";
                // The record entry point comes back only in portrait. The screenshot entry point
                // comes back in both orientations.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenRecordLayout.setVisibility(View.VISIBLE);
                }
                screenshotLayout.setVisibility(View.VISIBLE);
            } else if (recordVideoBar.getVisibility() == View.VISIBLE) {
                recordVideoBar.setVisibility(View.GONE);
                Animation animationUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                recordVideoBar.startAnimation(animationUp);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    destroyMediaProjection();
                }
                screenshotBtn.setClickable(true);
                video_share_IV.setClickable(true);
                mChatBtn.setClickable(true);
                videoPath = "";
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenRecordLayout.setVisibility(View.VISIBLE);
                }
                screenshotLayout.setVisibility(View.VISIBLE);
            } else if (fragment != null && fragment.isVisible()) {
                // commit() runs later, so the instanceof checks below work on the local reference,
                // not on the fragment manager's state.
                ft.remove(fragment).commit();

                // Not part of the else-if chain below. A ranking fragment matches none of those
                // types, so only this block runs for it.
                if (fragment instanceof RankingTabsFragment) {
                    isFragmentViewActive = false;
                    makeBubbleSurfaceVisible(View.VISIBLE);
                }

                if (fragment instanceof DirectMessageFragment || fragment instanceof DirectMessageChatFragment) {
                    loadDirectMessage();
                    isFragmentViewActive = false;
                    makeBubbleSurfaceVisible(View.VISIBLE);
                } else if (fragment instanceof GomaLottoFragment) {
                    ((GomaLottoFragment) fragment).backPressedFragment();
                    isFragmentViewActive = false;
                    makeBubbleSurfaceVisible(View.VISIBLE);
                } else if (fragment instanceof WebViewFragment) {
                    ((WebViewFragment) fragment).goToGomaLottoFragmentOnBack();
                    isFragmentViewActive = true;
                    makeBubbleSurfaceVisible(View.GONE);
                }
            } else if (!isFinishing()) {
                alertDialog = new AlertDialog.Builder(this)
                        .setMessage("Leave this room?")
                        .setNegativeButton(getString(R.string.common_cancel), null)
                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // The back-key exit stops the followed message. The exit button
                                // instead calls stopShowingBalls. Neither path calls the other's
                                // cleanup.
                                stopRepeatingFollowedMessage();
                                finish();
                            }
                        })
                        .create();
                alertDialog.setCancelable(true);
                alertDialog.show();
            }
        }
        // Returns false for every key and never calls super.onKeyDown, so even a back press that
        // closed something is reported as not handled.
        return false;
    }

    /**
     * Exit-button handler. Same prompt as the back key, but the cleanup on confirm is different.
     */
    public void clickExit(View view) {
        if (!isFinishing()) {
            alertDialog = new AlertDialog.Builder(this)
                    .setMessage("Leave this room?")
                    .setNegativeButton(getString(R.string.common_cancel), null)
                    .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            stopShowingBalls();
                            finish();
                        }
                    })
                    .create();
            alertDialog.setCancelable(true);
            alertDialog.show();
        }
    }

    /**
     * The share button stays unclickable while the sheet is open. Only the back-key branch for the
     * sheet makes it clickable again.
     */
    public void clickShare(View view) {
        if (mTalentInfo != null) {
            room_share_btn.setClickable(false);
            Animation animationUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            // The animation starts before the view is made visible, so the sheet slides up from
            // the first frame.
            customShareLayout.startAnimation(animationUp);
            customShareLayout.setVisibility(View.VISIBLE);
        }
    }
}
