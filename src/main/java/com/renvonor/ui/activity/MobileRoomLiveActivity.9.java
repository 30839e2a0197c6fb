package com.renvonor.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.BindView;

import com.badoo.mobile.util.WeakHandler;
import com.galmeto.priralix.R;
import com.pili.pldroid.player.PLMediaPlayer;
import com.renvonor.adapter.LiveMessageAdapter;
import com.renvonor.adapter.LiveUserAdapter;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.AppFollowMessage;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.GiftInfo;
import com.renvonor.model.entity.LevelInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.fragment.DirectMessageChatFragment;
import com.renvonor.ui.hearts.Bubble;
import com.renvonor.ui.hearts.BubbleSurface;
import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.view.MobileRoomGiftViewLand;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.io.File;
import java.util.List;
import java.util.Timer;

import net.priralix.socket.CometClient;
import net.priralix.socket.RespRecevier;
import net.priralix.socket.bean.FansInfo;
import net.priralix.socket.message.DisplayMessage;
import net.priralix.socket.message.FollowRespMessage;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MobileRoomLiveActivity extends BaseActivity implements
        View.OnTouchListener,
        LiveUserAdapter.OnClickOnlineUserListener,
        LiveMessageAdapter.OnClickOnlineUserChatListener,
        MobileRoomGiftView.OnSendGiftListener,
        MobileRoomGiftView.OnClickGiftViewBackgroundListener,
        MobileRoomGiftViewLand.OnSendGiftListenerLand,
        MobileRoomGiftViewLand.OnClickGiftViewBackgroundListenerLand,
        PLMediaPlayer.OnPreparedListener,
        PLMediaPlayer.OnCompletionListener,
        PLMediaPlayer.OnErrorListener,
        PLMediaPlayer.OnInfoListener,
        PLMediaPlayer.OnBufferingUpdateListener,
        PLMediaPlayer.OnVideoSizeChangedListener {
    /**
     * When this is null, chat messages go out with -1 as the receiver.
     */
    private UserInfo chatTo;

    @BindView(R.id.total_tk_tv)
    TextView totalTkTV;

    @BindView(R.id.mobile_room_messages)
    RecyclerView msgRv;
    @BindView(R.id.mobile_room_user_dialog)
    RelativeLayout liveUserDialog;
    @BindView(R.id.mobile_room_msg_rl)
    RelativeLayout liveMsgLy;
    @BindView(R.id.mobile_room_gift_layout)
    FrameLayout liveGiftLy;
    @BindView(R.id.mobile_room_chat_msg_layout)
    FrameLayout bottomOprLayout;
    @BindView(R.id.mobile_room_chat_btn)
    ImageView mChatBtn;
    @BindView(R.id.mobile_room_dialog_follow)
    Button liveDialogFollow;
    @BindView(R.id.mobile_room_dialog_unfollow)
    Button liveDialogUnfollow;
    @BindView(R.id.mobile_room_dialog_fans_count)
    TextView dialogFansCount;
    @BindView(R.id.mobile_room_chat_et)
    EditText liveChatEt;
    @BindView(R.id.mobile_room_chat_layout)
    LinearLayout liveChatLayout;
    @BindView(R.id.mobile_room_chat_click_layout)
    RelativeLayout liveChatClickLayout;
    @BindView(R.id.mProgressLevel)
    ProgressBar mProgressLevel;

    @BindView(R.id.room_close_button)
    ImageView closeButton;

    @BindView(R.id.mobile_room_gift_view)
    MobileRoomGiftView mobileRoomGiftView;
    @BindView(R.id.mobile_room_gift_view_land)
    MobileRoomGiftViewLand mobileRoomGiftViewLand;

    // 持有app自己的用户信息
    private UserInfo mUserInfo;

    private CometClient client;

    private Integer talentId;
    private UserInfo mTalentInfo;
    private int giftMoney;
    /**
     * The follow handlers add and remove ids in this list without checking for duplicates.
     */
    private List<Integer> followedIds;

    Timer screenRecordTimer;

    @BindView(R.id.follow_top_button)
    ImageView bFollowTopButton;

    /*******************ScreenRecord*****************/
    private MediaRecorder mMediaRecorder;

    private List<LevelInfo> levelInfos;

    //Display the user info

    private UserInfo dialogUser;

    UserInfo talkTo;
    String content;

    private LiveMessageAdapter msgAdapter;
    private List<DisplayMessage> msgs;
    Handler mHandler;
    Runnable mHandlerTask;

    /**
     * Adapter notifications are posted through this handler, and each one is dropped if the
     * activity is destroyed before it runs.
     */
    private WeakHandler adapterHandler;

    Animation animGiftWinIn;

    List<FansInfo> currentRankingList;

    // Notifies the adapter about an inserted or changed item, unless the activity is already destroyed
    private class AdapterRunnable implements Runnable {
        /**
         * Any type other than TYPE_INSERT or TYPE_CHANGE makes run() do nothing.
         */
        public static final int TYPE_CHANGE = 2;
        public static final int TYPE_INSERT = 1;
        private RecyclerView.Adapter adapter;
        private int position;
        private int type;

        /**
         * The two-argument form always notifies an insert.
         */
        public AdapterRunnable(RecyclerView.Adapter adapter, int position) {
            this(adapter, position, TYPE_INSERT);
        }

        public AdapterRunnable(RecyclerView.Adapter adapter, int position, int type) {
            this.adapter = adapter;
            this.position = position;
            this.type = type;
        }

        @Override
        public void run() {
            // isDestroy is checked when the runnable runs, not when it is posted, because the
            // activity can be destroyed while the post is still queued.
            if (isDestroy) {
                return;
            }
            if (type == TYPE_INSERT) {
                adapter.notifyItemInserted(position);
            } else if (type == TYPE_CHANGE) {
                adapter.notifyItemChanged(position);
            }
        }
    }


    @Override
    public void sendGift(GiftInfo giftInfo, int giftCount, int diamonds) {
        mUserInfo = SPUtil.getUserLoginInfo(this);
        if (mUserInfo == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), 10);
            return;
        }
        if (giftCount < 1) {
            ToastHelper.showToast(this, "The amount can not be less than 1!");
            return;
        }
        // When the talent's info is not loaded yet, the talent id as text is used as the event
        // label.
        GAUtil.sendEvents(getApplication(), Category.Gift, giftInfo.getName(), mTalentInfo != null ? mTalentInfo.getAccount() : String.valueOf(talentId), Long.valueOf(giftInfo.getPrice()));
        client.sendGift(mUserInfo.getId(), talentId, giftInfo.getId(), giftCount);
        // giftMoney adds the diamonds passed in by the caller and does not recompute them from
        // price and count.
        giftMoney += diamonds;


        // The entry animation plays only when the layout was GONE, so repeated sends do not replay
        // it.
        if (liveGiftLy.getVisibility() == View.GONE) {
            liveGiftLy.startAnimation(animGiftWinIn);
        }

        liveGiftLy.setVisibility(View.VISIBLE);
        liveMsgLy.setVisibility(View.VISIBLE);
        bottomOprLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickGiftViewBackground(View v) {
        mobileRoomGiftView.hidden();
        liveGiftLy.setVisibility(View.VISIBLE);
        liveMsgLy.setVisibility(View.VISIBLE);
        bottomOprLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickGiftViewBackgroundLand(View v) {
        // hidden() is called twice in a row here, and once in the portrait handler.
        mobileRoomGiftViewLand.hidden();
        mobileRoomGiftViewLand.hidden();
        liveGiftLy.setVisibility(View.VISIBLE);
        liveMsgLy.setVisibility(View.VISIBLE);
        bottomOprLayout.setVisibility(View.VISIBLE);
    }

    // Shows the progress towards the next user level, loading the level table first if needed
    private void loadLevelInfo(final Integer mLevel, final long mExp) {
        if (levelInfos == null || levelInfos.isEmpty()) {
            // The level table is cached only after a successful, non-empty response. After a
            // failure the cache stays empty, so the next call asks again.
            compositeSubscription.add(
                    HttpApi.getInstance().getService().queryLevel().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<QueryResp<List<LevelInfo>>>() {
                                @Override
                                public void call(QueryResp<List<LevelInfo>> listQueryResp) {
                                    if (listQueryResp.isSucc() && listQueryResp.getRecord() != null && !listQueryResp.getRecord().isEmpty()) {
                                        levelInfos = listQueryResp.getRecord();
                                        for (LevelInfo levelInfo : levelInfos) {
                                            if (levelInfo.getLevel() == mLevel.intValue() + 1 && levelInfo.getType() == 1) {
                                                // For example, mExp 250 against an experience of
                                                // 1000 gives 0.25, so the progress is 25.
                                                float percent = (float) mExp / levelInfo.getExperience();
                                                mProgressLevel.setProgress((int) (100 * percent));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Logger.e("", throwable);
                                    mProgressLevel.setProgress(0);
                                }
                            })
            );
        } else {
            for (LevelInfo levelInfo : levelInfos) {
                if (levelInfo.getLevel() == mLevel.intValue() + 1 && levelInfo.getType() == 1) {
                    float percent = (float) mExp / levelInfo.getExperience();
                    mProgressLevel.setProgress((int) (100 * percent));
                    break;
                }
            }
        }
    }


    @BindView(R.id.image_surface)
    BubbleSurface bubbleSurface;

    private float heartOriginPositionX;
    private float heartOriginPositionY;

    /**
     * The bubble travels three quarters of the surface height, using integer division. For
     * example, 800 gives 600. Before layout the height is 0.
     */
    private void makeBubble() {
        Bubble b = new Bubble(this);
        b.height = bubbleSurface.getHeight() * 3 / 4;
        b.originX = heartOriginPositionX;
        b.originY = heartOriginPositionY;
        b.maxAmplitude = 100.f;
        b.size = 30.f;
        bubbleSurface.addBubble(b);
    }

    private void makeBubble(boolean interaction) {
        Bubble b = new Bubble(this, interaction);
        b.height = bubbleSurface.getHeight() * 3 / 4;
        b.originX = heartOriginPositionX;
        b.originY = heartOriginPositionY;
        b.maxAmplitude = 100.f;
        b.size = 30.f;
        bubbleSurface.addBubble(b);
    }


    @Override
    public void onClickOnlineUserChat(UserInfo userInfo) {
        liveUserDialog.setVisibility(View.GONE);
        showUserDialog(userInfo);
    }

    @Override
    public void onClickOnlineUser(UserInfo userInfo) {
        liveUserDialog.setVisibility(View.GONE);
        showUserDialog(userInfo);
    }

    /**
     * A null view yields a Rect with all sides 0. Otherwise the coordinates are relative to the
     * window, not the screen.
     */
    public Rect locateView(View v) {
        Rect loc = new Rect();
        int[] location = new int[2];
        if (v == null) {
            return loc;
        }
        v.getLocationInWindow(location);
        loc.left = location[0];
        loc.top = location[1];
        loc.right = loc.left + v.getWidth();
        loc.bottom = loc.top + v.getHeight();
        return loc;
    }

    /**
     * This uses the cached mUserInfo, unlike sendGift, which reads it again. An empty message is
     * not sent, but the chat input is still closed and cleared.
     */
    public void sendChatMessage() {
        if (mUserInfo == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), 10);
        } else {
            GAUtil.sendEvents(getApplication(), Category.Message, Action.CLICK);
            String message = liveChatEt.getText().toString();
            if (!message.equals("") && client != null) {
                if (chatTo == null) {
                    // -1 is passed in place of a receiver id when chatTo is null.
                    client.sendMulticatText(mUserInfo.getId(), -1, message);
                } else {
                    client.sendMulticatText(mUserInfo.getId(), chatTo.getId(), message);
                }
            }
            liveChatLayout.setVisibility(View.GONE);
            liveChatClickLayout.setVisibility(View.VISIBLE);
            // The message list is restored only from INVISIBLE. A GONE list stays hidden.
            if (msgRv.getVisibility() == View.INVISIBLE) {
                msgRv.setVisibility(View.VISIBLE);
            }
            liveChatEt.setText("");
        }
    }

    /**
     * The same visibility value is applied to both the surface and the close button.
     */
    public void makeBubbleSurfaceVisible(int id) {
        bubbleSurface.setVisibility(id);
        closeButton.setVisibility(id);
    }

    public void fanrankingContainer() {
        Animation animFanRankings = AnimationUtils.loadAnimation(this,R.anim.enter_frag);
        fanRankingContainer.startAnimation(animFanRankings);
        fanRankingContainer.setVisibility(View.VISIBLE);
    }

    @BindView(R.id.fan_ranking_container)
    LinearLayout fanRankingContainer;

    /**
     * This runs the task once, at once, on the calling thread. removeCallbacks in the stop method
     * cancels only posts that have not run yet.
     */
    void startRepeatingFollowedMessage() {
        mHandlerTask.run();
    }

    void stopRepeatingFollowedMessage() {
        mHandler.removeCallbacks(mHandlerTask);
    }

    public void showFollowedMessage() {
        AppFollowMessage followMessage = new AppFollowMessage();
        followMessage.setContent("Want to Follow this Room??");
        msgs.add(followMessage);

        // The insert position is taken right after the add, so it points at the new last item even
        // though the notify runs later.
        adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));

        if(null!=msgRv)
        {
            msgRv.smoothScrollToPosition(msgs.size());
        }
    }

    public void followedButtonClicked() {
        if (mUserInfo == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), 10);
        }
        else{
            // The follow state changes only when the response code equals "000000". Other codes
            // and fail() leave the UI as it was.
            client.follow(mUserInfo.getId(), talentId, true, new RespRecevier<FollowRespMessage<String>>() {

                @Override
                public void fail() {
                    Log.e("Mobile Room", "\r\nfollow message failed");
                }

                @Override
                public void receive(FollowRespMessage<String> message) {
                    if (message.getCode().equals("000000")) {
                        if (bFollowTopButton != null) {
                            bFollowTopButton.setVisibility(View.GONE);
                        }
                        followedIds.add(talentId);
                        // Only rows attached to the RecyclerView right now are updated. Rows bound
                        // later are not changed here.
                        int childCount = msgRv.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View itemView = msgRv.getChildAt(i);

                            View followButtonOnRoom = itemView.findViewById(R.id.follow_top_button);
                            if (followButtonOnRoom != null) {
                                followButtonOnRoom.setVisibility(View.GONE);
                            }
                        }
                        stopRepeatingFollowedMessage();
                    }
                }
            });
        }
    }

    public void unFollowedButtonClicked() {
        if (mUserInfo == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), 10);
        } else if (dialogUser != null) {
            client.follow(mUserInfo.getId(), dialogUser.getId(), false, new RespRecevier<FollowRespMessage<String>>() {

                @Override
                public void fail() {
                    Log.e("Mobile Room", "\r\nunfollow message failed");
                }

                @Override
                public void receive(FollowRespMessage<String> message) {
                    // dialogUser is checked again here because it can change or be cleared while
                    // the request is pending.
                    if (message.getCode().equals("000000") && dialogUser != null) {
                        // remove(Object) drops a single occurrence, while add() elsewhere never
                        // checks for duplicates.
                        followedIds.remove(dialogUser.getId());
                        // The count is updated locally from the displayed text, for example "12"
                        // becomes "11". Integer.parseInt throws if the text is not a plain
                        // integer.
                        dialogFansCount.setText("" + (Integer.parseInt(dialogFansCount.getText().toString().trim()) - 1));
                        liveDialogFollow.setVisibility(View.VISIBLE);
                        liveDialogUnfollow.setVisibility(View.GONE);
                        // The top follow button comes back only when the unfollowed user is the
                        // room's talent.
                        if (dialogUser.getId().equals(talentId)) {
                            bFollowTopButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }


    /**
     * This always follows talentId, whichever user the dialog shows. There is no login check, so
     * mUserInfo must already be set.
     */
    public void dialogFollowedButtonClicked() {
        client.follow(mUserInfo.getId(), talentId, true, new RespRecevier<FollowRespMessage<String>>() {

            @Override
            public void fail() {
                Log.e("Mobile Room", "\r\nfollow message failed");
            }

            @Override
            public void receive(FollowRespMessage<String> message) {
                if (message.getCode().equals("000000")) {
                    followedIds.add(talentId);
                    dialogFansCount.setText("" + (Integer.parseInt(dialogFansCount.getText().toString().trim()) + 1));
                    liveDialogFollow.setVisibility(View.GONE);
                    liveDialogUnfollow.setVisibility(View.VISIBLE);
                    int childCount = msgRv.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View itemView = msgRv.getChildAt(i);

                        View followButtonOnRoom = itemView.findViewById(R.id.follow_top_button);
                        if (followButtonOnRoom != null) {
                            followButtonOnRoom.setVisibility(View.GONE);
                        }
                    }
                    bFollowTopButton.setVisibility(View.GONE);
                    stopRepeatingFollowedMessage();
                }
            }
        });
    }

    /**
     * The Handler binds to the calling thread's looper, so this must be called from a looper
     * thread. After 300 ms the view is set to GONE only if it is still VISIBLE, so an INVISIBLE
     * view stays as it is.
     */
    void makeInvisible(final View view) {
        Handler handler = new Handler();

        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
            }
        };

        handler.postDelayed(run, 300);
    }

    /**
     * A null or empty ranking keeps the previous total on screen. Otherwise scores are summed, for
     * example 120 + 30 shows 150.
     */
    private void notifyTotalDiamondsChanged() {
        if (currentRankingList == null || currentRankingList.isEmpty()) {
            return;
        }
        int totalDiamonds = 0;
        for (FansInfo fansInfo : currentRankingList) {
            totalDiamonds += fansInfo.getScore();
        }
        totalTkTV.setText(String.valueOf(totalDiamonds));
    }

    /**
     * The tag "direct_msg_chat" lets a second call show the existing fragment instead of adding
     * another one. Arguments are set before commit, so the fragment sees them when it is created.
     */
    public void directMessage(){
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment oldDialog = fragmentManager.findFragmentByTag("direct_msg_chat");
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (oldDialog == null) {

            fanRankingContainer.setVisibility(View.VISIBLE);

            DirectMessageChatFragment directMessageChatFragment = new DirectMessageChatFragment();

            transaction.replace(R.id.fan_ranking_container,directMessageChatFragment,"direct_msg_chat");

            Bundle args = new Bundle();
            // talkTo is passed as it is and may be null.
            args.putSerializable("intent_extra_userinfo",talkTo);
            directMessageChatFragment.setArguments(args);

            Animation animFanRankings = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.enter_frag);
            fanRankingContainer.startAnimation(animFanRankings);
            fanRankingContainer.setVisibility(View.VISIBLE);

        } else {

            transaction.show(oldDialog);
        }

        transaction.commit();
    }


    boolean isScreenRecord;
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            switch (motionEvent.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Every press starts with isScreenRecord false, whatever state the last
                    // gesture left it in.
                    isScreenRecord = false;
                    pressAndHoldTV.setVisibility(View.GONE);
                    cancelTV.setText("Hold at least 3s");
                    waterMarkScreenshot.setVisibility(View.VISIBLE);


                    countTime();

                    return true;
                case MotionEvent.ACTION_UP:
                    isScreenRecord = false;

                    mChatBtn.setClickable(true);
                    // A cancelled java.util.Timer cannot schedule again, so each press needs a new
                    // timer before it can count.
                    screenRecordTimer.cancel();

                    // Holds that reach a count of 30 are stopped and kept. Shorter holds hide the
                    // watermark and go through the short-video path.
                    if (count >= 30) {
                        stopVideoRecording();

                        return true;
                    } else if ((count < 30)) {
                        waterMarkScreenshot.setVisibility(View.GONE);

                        stopIfVideo_lessThan3Sec();
                    }
                    return true;

                case MotionEvent.ACTION_CANCEL:
                    isScreenRecord = false;
                    Logger.i("MotionEvent.ACTION_CANCEL...");

                    screenRecordTimer.cancel();

                    // A cancelled recording is discarded
                    if (videoPath != null) {
                        File filevideoPath = new File(videoPath);
                        if (filevideoPath.exists()) {
                            filevideoPath.delete();
                        }
                    }

                    stopScreenSharing();

                    recordVideoBar.setVisibility(View.GONE);

                    screenRecordLayout.setVisibility(View.VISIBLE);
                    screenshotLayout.setVisibility(View.VISIBLE);
                    screenshotBtn.setClickable(true);
                    waterMarkScreenshot.setVisibility(View.GONE);
                    video_share_IV.setClickable(true);

                    count = 0;
                    try {
                        // MediaRecorder.stop() throws IllegalStateException when no recording is
                        // running, so a cancel without an active recording only logs here.
                        mMediaRecorder.stop();
                        mMediaRecorder.reset();
                    } catch (IllegalStateException ex) {
                        Logger.e("", ex);
                    }
                    return true;
                default:
                    break;
            }
        } catch (Exception ex) {
            Logger.e("", ex);
        }
        return false;
    }

    @BindView(R.id.screenshot_btn)
    ImageView screenshotBtn;
    @BindView(R.id.record_video_bar)
    RelativeLayout recordVideoBar;
    @BindView(R.id.room_screenshot_rl)
    RelativeLayout screenshotLayout;
    @BindView(R.id.room_screen_record_rl)
    RelativeLayout screenRecordLayout;
    @BindView(R.id.waterMarkScreenshot)
    RelativeLayout waterMarkScreenshot;
    @BindView(R.id.video_share_IV)
    ImageView video_share_IV;

    @BindView(R.id.pressAndHoldTV)
    TextView pressAndHoldTV;
    @BindView(R.id.cancelTV)
    TextView cancelTV;


    /**
     * count is reset to 0 only on ACTION_CANCEL in this class.
     */
    int count;
    String videoPath;

}
