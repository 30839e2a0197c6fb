package com.renvonor.ui.activity;

import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.BindViews;

import com.badoo.mobile.util.WeakHandler;
import com.facebook.CallbackManager;
import com.galmeto.priralix.R;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;
import com.renvonor.adapter.LiveGiftAdapter;
import com.renvonor.adapter.LiveMessageAdapter;
import com.renvonor.adapter.LiveUserAdapter;
import com.renvonor.common.listener.ScreenshotListener;
import com.renvonor.model.entity.LevelInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.UserRankInfo;
import com.renvonor.ui.WrapContentLinearLayoutManager;
import com.renvonor.ui.advancedice.Dices;
import com.renvonor.ui.hearts.BubbleSurface;
import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.view.MobileRoomGiftViewLand;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ResizeFrameLayout;
import com.renvonor.util.Logger;

import java.io.File;
import java.util.List;
import java.util.Timer;

import net.priralix.socket.CometClient;
import net.priralix.socket.bean.FansInfo;
import net.priralix.socket.message.DisplayMessage;
import net.priralix.socket.message.Gift;

import pl.droidsonroids.gif.GifImageView;

/**
 * Screen for watching a mobile room live stream. The activity registers itself as the player, gift
 * view, chat and user list listener, so those callbacks arrive here.
 */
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
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * This is static, so it is shared by every instance of this activity and outlives any single
     * one. It is a different field from mMediaProjection, which the projection callback clears.
     */
    private static MediaProjection sMediaProjection;

    // Maps a display rotation to the rotation in degrees
    static {
        // Each degree value is 90 less than its display rotation, wrapping around: rotation 0
        // gives 90, rotation 1 gives 0. Each of the four rotations maps to a different angle.
        ORIENTATIONS.append(0, 90);
        ORIENTATIONS.append(1, 0);
        ORIENTATIONS.append(2, 270);
        ORIENTATIONS.append(3, 180);
    }

    /**
     * Fixed portrait capture size. 720 / 1280 = 0.5625, which is a 9:16 aspect ratio.
     */
    private static final int DISPLAY_WIDTH = 720;
    private static final int DISPLAY_HEIGHT = 1280;

    private VirtualDisplay mVirtualDisplay;
    private ImageReader mImageReader;
    private MediaRecorder mMediaRecorder;
    private MediaProjection mMediaProjection;
    private MediaProjectionManager mProjectionManager;
    private MediaProjectionCallback mMediaProjectionCallback;
    private Display mDisplay;

    private static final int INTERVAL = 300000;

    /**
     * ButterKnife fills these fields from generated code, so they must not be private. They stay
     * null until binding has run.
     */
    @BindView(R.id.room_close_button) ImageView closeButton;
    @BindView(R.id.mobile_room_bg) ImageView roomBg;
    @BindView(R.id.mobile_room_no_live) TextView roomNoLive;
    @BindView(R.id.mobile_room_online_number) TextView roomOnlineTx;
    @BindView(R.id.mobile_room_direct_msg_btn) ImageView directMessageIcon;
    @BindView(R.id.mobile_room_talent_name) TextView talentName;
    @BindView(R.id.mobile_room_talent_image) CircleImageView talentImage;
    @BindView(R.id.mobile_room_online) RecyclerView roomOnlineRv;

    @BindView(R.id.mobile_room_chat_btn) ImageView mChatBtn;
    @BindView(R.id.chat_box_unread_msg) LinearLayout unreadMsgLl;
    @BindView(R.id.chat_box_unread_count) TextView unreadMsgTv;
    @BindView(R.id.mobile_room_share_btn) ImageView room_share_btn;
    @BindView(R.id.video_share_IV) ImageView video_share_IV;
    @BindView(R.id.mobile_room_gift_btn) ImageView imGift;

    @BindView(R.id.mobile_room_user_dialog_manage) TextView roomManagerTv;

    @BindView(R.id.mobile_room_user_dialog) RelativeLayout liveUserDialog;
    @BindView(R.id.mobile_room_dialog_follow_count) TextView dialogFollowCount;
    @BindView(R.id.mobile_room_dialog_fans_count) TextView dialogFansCount;
    @BindView(R.id.mobile_room_dialog_fans_tk_sent_count) TextView tkSentTv;
    @BindView(R.id.mobile_room_dialog_tk_received_count) TextView tkReceivedTv;
    @BindView(R.id.mobile_room_dialog_avatar) CircleImageView liveDialogAvatar;
    @BindView(R.id.mobile_room_dialog_name) TextView liveDialogName;
    @BindView(R.id.mobile_room_dialog_user_level) ImageView dialogUserLevel;
    @BindView(R.id.mobile_room_dialog_user_sex) ImageView liveDialogSex;
    @BindView(R.id.mobile_room_dialog_userid) TextView liveDialogUserid;
    @BindView(R.id.mobile_room_dialog_user_desc) TextView dialogUserDesc;
    @BindView(R.id.mobile_room_dialog_unfollow) Button liveDialogUnfollow;
    @BindView(R.id.mobile_room_dialog_follow) Button liveDialogFollow;
    @BindView(R.id.mobile_room_dialog_chat) Button liveDialogChat;
    @BindView(R.id.mobile_room_messages) RecyclerView msgRv;
    @BindView(R.id.mobile_room_gift_rv) RecyclerView giftRv;

    @BindView(R.id.mobile_room_chat_click_layout) RelativeLayout liveChatClickLayout;
    @BindView(R.id.mobile_room_chat_msg_layout) FrameLayout bottomOprLayout;
    @BindView(R.id.mobile_room_chat_layout) LinearLayout liveChatLayout;
    @BindView(R.id.mobile_room_chat_et) EditText liveChatEt;
    @BindView(R.id.mobile_room_msg_rl) RelativeLayout liveMsgLy;
    @BindView(R.id.mobile_room_gift_layout) FrameLayout liveGiftLy;
    @BindView(R.id.share_intent_layout) LinearLayout customShareLayout;
    @BindView(R.id.screenshot_btn) ImageView screenshotBtn;
    @BindView(R.id.room_screenshot_rl) RelativeLayout screenshotLayout;
    @BindView(R.id.room_screen_record_rl) RelativeLayout screenRecordLayout;

    @BindView(R.id.mobile_room_gift_view) MobileRoomGiftView mobileRoomGiftView;
    @BindView(R.id.mobile_room_gift_view_land) MobileRoomGiftViewLand mobileRoomGiftViewLand;
    @BindView(R.id.pl_video_view) PLVideoView plVideoView;
    @BindView(R.id.streamLoading) LoadingView mLoadingView;
    @BindView(R.id.screen_shot_lv) LoadingView screenshotLoadingView;
    @BindView(R.id.pressAndHoldTV) TextView pressAndHoldTV;
    @BindView(R.id.recordingVideoRL) RelativeLayout recordingVideoRL;
    @BindView(R.id.cancelTV) TextView cancelTV;
    @BindView(R.id.recordIV) ImageView recordIV;
    @BindView(R.id.record_video_bar) RelativeLayout recordVideoBar;

    @BindView(R.id.follow_top_button) ImageView bFollowTopButton;
    /**
     * Resolved from the dimension resource as whole pixels for the current screen density.
     */
    @BindDimen(R.dimen.letter_tile_size) int tileSize;

    @BindView(R.id.mProgressLevel) ProgressBar mProgressLevel;
    @BindView(R.id.total_tk_tv) TextView totalTkTV;

    @BindView(R.id.transparent_image) ImageView transparentImage;
    @BindView(R.id.transparent_image2) ImageView transparentImage2;
    @BindView(R.id.fan_ranking_container) LinearLayout fanRankingContainer;
    @BindView(R.id.gifPointing) GifImageView gifPointing;
    @BindView(R.id.image_surface) BubbleSurface bubbleSurface;

    // Lottery views
    @BindView(R.id.lottery_btn) Button buyLottery;
    @BindView(R.id.lottery_balls_layout) LinearLayout lotteryBallsLayout;
    /**
     * The same three views as lotteryBall1 to lotteryBall3, in ball1, ball2, ball3 order. Changes
     * made through either the array or the single fields affect the same views.
     */
    @BindViews({R.id.ball1, R.id.ball2, R.id.ball3}) ImageView[] lotteryBalls;
    @BindView(R.id.ball1) ImageView lotteryBall1;
    @BindView(R.id.ball2) ImageView lotteryBall2;
    @BindView(R.id.ball3) ImageView lotteryBall3;
    @BindView(R.id.goma_lotto_info_tv) TextView gomaLottoInfoTv;

    @BindView(R.id.screenShotDialogLand) RelativeLayout screenShotDialogLand;
    @BindView(R.id.screenShotDialog) RelativeLayout screenShotDialog;
    @BindView(R.id.topLayout) RelativeLayout topLayout;
    @BindView(R.id.first_tip) RelativeLayout firstTip;
    @BindView(R.id.liveTip) ImageView liveTip;
    @BindView(R.id.screen_dialog_close) ImageView screen_dialog_close;
    @BindView(R.id.frame) FrameLayout diceFrame;
    @BindView(R.id.screen_record_dialog) RelativeLayout screenRecordDialog;
    @BindView(R.id.waterMarkScreenshot) RelativeLayout waterMarkScreenshot;
    @BindView(R.id.takeScreenShotIV) ImageView takeScreenShotIV;
    @BindView(R.id.takeScreenShotIVLand) ImageView takeScreenShotIVLand;

    @BindView(R.id.ivTop) ImageView ivTop;
    @BindView(R.id.ivBottom) ImageView ivBottom;



    @BindView(R.id.progressVideo) ProgressBar progressVideo;
    @BindView(R.id.videoView) VideoView videoView;
    @BindView(R.id.uploadSpeedLL) LinearLayout uploadSpeedLL;

    Animation animGiftWinIn;
    Animation animGiftWinOut;

    String[] reportInfoParts;
    String reportInfo;
    String reportStr;
    String content;
    UserInfo talkTo;
    String previousTermCode;
    String previousResult;
    String latestTermCode;

    /**
     * Special user which is talent info
     */
    @Nullable private UserInfo mTalentInfo;
    /**
     * Nullable, so every use needs a null check.
     */
    @Nullable private CometClient client;
    private Integer talentId;

    private ScreenshotListener screenshotListener;

    boolean isLiked;
    private boolean isConnected;
    private boolean watchEventSent;
    private List<Integer> followedIds;
    private List<DisplayMessage> msgs;

    private LiveMessageAdapter msgAdapter;
    private LiveGiftAdapter giftAdapter;
    private LiveUserAdapter onlineUserAdapter;

    List<FansInfo> currentRankingList;
    List<FansInfo> totalRankingList;
    private List<UserInfo> onlineUsers;
    private List<Integer> onlineUsersIds;

    private int maxScrolledPosition;
    private boolean loopAccess;

    boolean isScreenRecord;
    int count;
    int IMAGES_PRODUCED;

    /**
     * MediaProjection exists only from API 21 (Lollipop), so this callback must not be loaded on
     * older devices.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class MediaProjectionCallback extends MediaProjection.Callback {
        /**
         * The system calls this when the projection ends, whether or not a recording is running.
         */
        @Override
        public void onStop() {
            // There may be no recorder when the projection stops. stop() has to come before
            // reset(), and reset() returns the recorder to its idle state so it can be configured
            // again.
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
            }
            Logger.v("Recording Stopped");
            // Cleared before stopScreenSharing() runs, so that method no longer sees the ended
            // projection. Any new capture needs a projection obtained again from the projection
            // manager.
            mMediaProjection = null;
            stopScreenSharing();
        }
    }

    private List<Gift> gifts;
    private List<UserRankInfo> mUserRanks;

    int swipeState;
    int verticleorHorizontalSwipe;
    String roomSwipeMessage;
    RoomInfo roomAbovex;
    RoomInfo roomBelowx;

    private String imageName;
    File screenShotFile;
    Bitmap bgBitmap;
    Bitmap bgBitmap2;

    boolean isKeyboardOpened;
    int rflHeight;

    private List<RoomInfo> mRoomList;
    private List<LevelInfo> levelInfos;

    private WrapContentLinearLayoutManager chatLayoutManager;

    String videoPath;

    /**
     * Static, so one value is shared by all instances of this activity and persists across
     * recreation of the activity.
     */
    public static boolean isFragmentViewActive = false;

    Handler mHandler;

    //Add hearts
    private float heartOriginPositionY;
    private float heartOriginPositionX;

    private float tempx;
    private float tempy;

    int previousVisibleItem;

    private boolean isLowerLollipop;

    boolean roomLoaded;

    /**
     * WeakHandler holds posted runnables only weakly. A Runnable that must still run later has to
     * be kept in a field such as those below, or it can be collected before it runs.
     */
    private WeakHandler handler;
    private WeakHandler shareHandler;
    WeakHandler delayFinishHandler;
    private WeakHandler adapterHandler;
    private Runnable mRunnable;
    Runnable mHandlerLotteryTask;
    Runnable mHandlerLotteryBall2;
    Runnable mHandlerLotteryBall3;
    Runnable mHandlerLotteryHideBallsTask;
    Runnable mHandlerLotteryBallsInChat;
    Runnable diceBoxRunnable;
    Runnable diceBoxHideRunnable;
    Runnable delayFinishRunnable;
    Runnable mHandlerTask;

    /**
     * Dice Variables
     */
    Dices  diceBox;

    private AlertDialog alertDialog;
    private CallbackManager callbackManager;

    private HandlerThread handlerThread;

    private CountDownTimer countDownTimer;
    private long interval;

    private String lotteryPlayCode;
    private long sendCallInterval;
    private String videoUrl;

    /**
     * Final, so it must be assigned exactly once while the activity is constructed.
     */
    public final int[] lotteryDrawable;
    int tempTestingLottery;

    private UserInfo mUserInfo;

    /**
     * Final, so it must be assigned exactly once while the activity is constructed.
     */
    final Handler handlerHideDiceBox;
    ProgressDialog progressDialog;
    ResizeFrameLayout rfl;

    DisplayMetrics mDisplayMetrics;
    boolean swipeEnable;

    private UserInfo chatTo;
    private UserInfo dialogUser;

    private int giftMoney;

    private int mWidth;
    private int mHeight;
    private int mRotation;

    private OrientationChangeCallback mOrientationChangeCallback;

    boolean orientationParameter;

    Timer screenRecordTimer;

}
