/*
 * Runs the viewer screen of one live room. A room socket (CometClient) feeds chat, gifts, online
 * users, rankings, dice rolls and moderation notices into lists and adapters, and PLVideoView
 * plays the stream whose URL arrives in the socket's Video message. The room is keyed by talentId:
 * onCreate and roomChange both drive the same chain of loadTalentInfo, initSocket, loadFollowed
 * and initLottery, and each Video message then triggers loadRoomList, whose neighbouring rooms
 * enable vertical swipes. Each chat addition goes into msgs first and is then announced to the
 * adapter through a posted AdapterRunnable. Screenshots and press-and-hold recordings use
 * MediaProjection once a permission result comes back, and lottery rounds are tracked with a
 * countdown timed against the server clock plus polling in each term's last five minutes.
 */
package com.renvonor.ui.activity;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.badoo.mobile.util.WeakHandler;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.ShareDialog;
import com.galmeto.priralix.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;
import com.renvonor.adapter.LiveGiftAdapter;
import com.renvonor.adapter.LiveMessageAdapter;
import com.renvonor.adapter.LiveUserAdapter;
import com.renvonor.common.CustomFacebookCallback;
import com.renvonor.common.RxBus;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.listener.ScreenshotListener;
import com.renvonor.model.AppFollowMessage;
import com.renvonor.model.AppLotteryMessage;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.AwardInfo;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.GiftInfo;
import com.renvonor.model.entity.LevelInfo;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.NowTerm;
import com.renvonor.model.entity.RankLabelInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.RxDirectMessage;
import com.renvonor.model.entity.UserDirectMessage;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.UserRankInfo;
import com.renvonor.ui.WrapContentLinearLayoutManager;
import com.renvonor.ui.advancedice.Dices;
import com.renvonor.ui.fragment.DirectMessageChatFragment;
import com.renvonor.ui.fragment.DirectMessageFragment;
import com.renvonor.ui.fragment.RankingTabsFragment;
import com.renvonor.ui.fragment.WebViewFragment;
import com.renvonor.ui.gomalotto.GomaLottoFragment;
import com.renvonor.ui.hearts.Bubble;
import com.renvonor.ui.hearts.BubbleSurface;
import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.view.MobileRoomGiftViewLand;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.OnSwipeTouchListener;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ResizeFrameLayout;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.DateUtil;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.FileUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;
import com.renvonor.util.TagHelper;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.priralix.socket.CometClient;
import net.priralix.socket.MessageReceiver;
import net.priralix.socket.RespRecevier;
import net.priralix.socket.bean.FansInfo;
import net.priralix.socket.message.DiceDisplayMessage;
import net.priralix.socket.message.DisplayMessage;
import net.priralix.socket.message.Enter;
import net.priralix.socket.message.FollowDisplayMessage;
import net.priralix.socket.message.FollowRespMessage;
import net.priralix.socket.message.ForbiddenResp;
import net.priralix.socket.message.Gift;
import net.priralix.socket.message.LikeMessage;
import net.priralix.socket.message.Notice;
import net.priralix.socket.message.RoomManagerDisplayMessage;
import net.priralix.socket.message.RoomManagerMessage;
import net.priralix.socket.message.SuperFansPublish;
import net.priralix.socket.message.Text;
import net.priralix.socket.message.UserPublish;
import net.priralix.socket.message.Video;

import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifImageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Screen for watching a mobile room live stream. The activity registers itself as the player, gift
 * view, chat and user list listener, so those callbacks arrive here.
 *
 * Viewer screen for a live room. It plays the stream, shows chat, gifts and online users, and
 * handles likes, overlay swipes, room switching and sharing. It acts as the listener for the
 * player and for both gift views.
 *
 * Plays the live stream in PLVideoView, keeps the room socket in client, and handles screenshots
 * and screen recording through MediaProjection.
 *
 * Live room screen. Besides the views, it listens for room-user and chat taps, gift sending,
 * gift-panel background taps (portrait and landscape) and player events.
 *
 * Room screen for a live stream. It handles the chat, the user card, gifts, the bottom fragments,
 * sharing, screenshots and screen recording. It is also the listener for the gift views and for
 * every PLMediaPlayer event.
 *
 * Live-room screen. Besides playback it records the screen and takes screenshots through
 * MediaProjection, shares to social apps, shows dice rolls and walks the user through first-run
 * tips.
 *
 * Live room screen. It keeps a countdown to the current lottery term's end, shows that term's
 * result once it is published, and offers swipe targets to the neighbouring popular rooms.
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
    //录屏
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * This is static, so it is shared by every instance of this activity and outlives any single
     * one. It is a different field from mMediaProjection, which the projection callback clears.
     *
     * Static, so this projection outlives the activity instance that created it.
     */
    private static MediaProjection sMediaProjection;

    // Maps a display rotation to the rotation in degrees
    static {
        // Keys are the display rotation constants 0 to 3. initRecorder reads this table when it
        // sets the recorder's orientation hint.
        ORIENTATIONS.append(0, 90);
        ORIENTATIONS.append(1, 0);
        ORIENTATIONS.append(2, 270);
        ORIENTATIONS.append(3, 180);
    }

    /**
     * Fixed recording size. The virtual display made for recording and the MediaRecorder video
     * size both use 720 by 1280, whatever the device screen is. Screenshots instead use the real
     * display size read in createVirtualDisplayForScreenshot.
     */
    private static final int DISPLAY_WIDTH = 720;
    private static final int DISPLAY_HEIGHT = 1280;

    /**
     * Shared by recording and screenshots. createVirtualDisplay and
     * createVirtualDisplayForScreenshot both assign it, and stopScreenSharing, stopProjection, the
     * stop callback and the orientation callback release it. Starting one kind of capture while
     * the other holds this field overwrites the reference.
     */
    private VirtualDisplay mVirtualDisplay;
    /**
     * Receives screenshot frames. createVirtualDisplayForScreenshot closes and replaces it on
     * every call, including the rebuild after a rotation, and its listener is detached as soon as
     * one frame has been saved.
     */
    private ImageReader mImageReader;
    /*******************ScreenRecord*****************/
    private MediaRecorder mMediaRecorder;
    /**
     * Projection used only for recording. It is obtained in onActivityResult for request 30, and
     * destroyMediaProjection stops it and sets it to null. shareScreen asks for capture permission
     * again whenever it is null, so a stopped projection is never reused.
     */
    private MediaProjection mMediaProjection;
    /**
     * Set in onCreate on API 21 and above, and set again in shareScreen. startProjection and the
     * results for requests 30 and 31 read it, so on older devices it stays null.
     */
    private MediaProjectionManager mProjectionManager;
    /**
     * Created in onActivityResult for request 30, together with the recording projection.
     * countTime registers it and destroyMediaProjection unregisters it.
     */
    private MediaProjectionCallback mMediaProjectionCallback;
    //截图
    private Display mDisplay;

    private static final int INTERVAL = 300000;

    @BindView(R.id.room_close_button) ImageView closeButton;
    @BindView(R.id.mobile_room_bg) ImageView roomBg;
    @BindView(R.id.mobile_room_no_live) TextView roomNoLive;
    @BindView(R.id.mobile_room_online_number) TextView roomOnlineTx;
    @BindView(R.id.mobile_room_direct_msg_btn) ImageView directMessageIcon;
    @BindView(R.id.mobile_room_talent_name) TextView talentName;
    @BindView(R.id.mobile_room_talent_image) CircleImageView talentImage;
    @BindView(R.id.mobile_room_online) RecyclerView roomOnlineRv;

    @BindView(R.id.mobile_room_chat_btn) ImageView mChatBtn;
    /**
     * Unread badge for the chat list. The socket receiver shows it when text arrives while the
     * list is not at its bottom, and the scroll listener hides it once the last message has been
     * seen.
     */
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
    /**
     * Bottom bar with the chat and action buttons. A rightward swipe fades it out and
     * makeInvisible then sets it GONE, and the gift panels hide it while they are open.
     */
    @BindView(R.id.mobile_room_chat_msg_layout) FrameLayout bottomOprLayout;
    @BindView(R.id.mobile_room_chat_layout) LinearLayout liveChatLayout;
    @BindView(R.id.mobile_room_chat_et) EditText liveChatEt;
    @BindView(R.id.mobile_room_msg_rl) RelativeLayout liveMsgLy;
    @BindView(R.id.mobile_room_gift_layout) FrameLayout liveGiftLy;
    @BindView(R.id.share_intent_layout) LinearLayout customShareLayout;
    @BindView(R.id.screenshot_btn) ImageView screenshotBtn;
    @BindView(R.id.room_screenshot_rl) RelativeLayout screenshotLayout;
    @BindView(R.id.room_screen_record_rl) RelativeLayout screenRecordLayout;

    /**
     * Portrait gift panel. onCreate registers this activity for its send and background-tap
     * callbacks. The landscape panel below gets the same callbacks through its own listener
     * interfaces.
     */
    @BindView(R.id.mobile_room_gift_view) MobileRoomGiftView mobileRoomGiftView;
    @BindView(R.id.mobile_room_gift_view_land) MobileRoomGiftViewLand mobileRoomGiftViewLand;
    @BindView(R.id.pl_video_view) PLVideoView plVideoView;
    @BindView(R.id.streamLoading) LoadingView mLoadingView;
    @BindView(R.id.screen_shot_lv) LoadingView screenshotLoadingView;
    /**
     * Views of the press-and-hold recording bar. recordingVideoRL sends its touches to this
     * activity's onTouch, and cancelTV doubles as the cancel button and the hint shown while the
     * user holds.
     */
    @BindView(R.id.pressAndHoldTV) TextView pressAndHoldTV;
    @BindView(R.id.recordingVideoRL) RelativeLayout recordingVideoRL;
    @BindView(R.id.cancelTV) TextView cancelTV;
    @BindView(R.id.recordIV) ImageView recordIV;
    @BindView(R.id.record_video_bar) RelativeLayout recordVideoBar;

    @BindView(R.id.follow_top_button) ImageView bFollowTopButton;
    /**
     * Pixel size of the letter-tile avatars that ImageUtil draws for the talent header and for the
     * user card.
     */
    @BindDimen(R.dimen.letter_tile_size) int tileSize;

    @BindView(R.id.mProgressLevel) ProgressBar mProgressLevel;
    @BindView(R.id.total_tk_tv) TextView totalTkTV;

    /**
     * Full-screen tap catchers shown while the chat input is open. A tap on either closes the
     * input and hides the keyboard. roomChange also clicks transparentImage2 to close the input
     * when the room switches.
     */
    @BindView(R.id.transparent_image) ImageView transparentImage;
    @BindView(R.id.transparent_image2) ImageView transparentImage2;
    @BindView(R.id.fan_ranking_container) LinearLayout fanRankingContainer;
    /**
     * Animated pointer shown next to the lottery button in lottery rooms. It is hidden once the
     * lottery fragment has been opened.
     */
    @BindView(R.id.gifPointing) GifImageView gifPointing;
    /**
     * Takes every touch on the video area, for likes and swipes, and draws the rising hearts. It
     * is hidden while an overlay fragment covers the room.
     */
    @BindView(R.id.image_surface) BubbleSurface bubbleSurface;

    // Lottery views
    @BindView(R.id.lottery_btn) Button buyLottery;
    @BindView(R.id.lottery_balls_layout) LinearLayout lotteryBallsLayout;
    /**
     * The same three views as lotteryBall1 to lotteryBall3, in ball1, ball2, ball3 order. Changes
     * made through either the array or the single fields affect the same views.
     *
     * The same first view as lotteryBall1, followed by the two others. Each holds one digit of the
     * winning code, in order.
     */
    @BindViews({R.id.ball1, R.id.ball2, R.id.ball3}) ImageView[] lotteryBalls;
    @BindView(R.id.ball1) ImageView lotteryBall1;
    @BindView(R.id.ball2) ImageView lotteryBall2;
    @BindView(R.id.ball3) ImageView lotteryBall3;
    /**
     * Line that shows the latest lottery issue and result. initLottery hides it, and
     * loadLotteryData shows it once a result has been fetched.
     */
    @BindView(R.id.goma_lotto_info_tv) TextView gomaLottoInfoTv;

    @BindView(R.id.screenShotDialogLand) RelativeLayout screenShotDialogLand;
    @BindView(R.id.screenShotDialog) RelativeLayout screenShotDialog;
    @BindView(R.id.topLayout) RelativeLayout topLayout;
    //交互教程
    @BindView(R.id.first_tip) RelativeLayout firstTip;
    @BindView(R.id.liveTip) ImageView liveTip;
    @BindView(R.id.screen_dialog_close) ImageView screen_dialog_close;
    @BindView(R.id.frame) FrameLayout diceFrame;
    @BindView(R.id.screen_record_dialog) RelativeLayout screenRecordDialog;
    @BindView(R.id.waterMarkScreenshot) RelativeLayout waterMarkScreenshot;
    //截图查看
    @BindView(R.id.takeScreenShotIV) ImageView takeScreenShotIV;
    @BindView(R.id.takeScreenShotIVLand) ImageView takeScreenShotIVLand;

    /**
     * Full-window preview images that slide in during a vertical swipe. Outside a swipe they sit
     * one window height off screen, and they are hidden again when a Video message arrives.
     */
    @BindView(R.id.ivTop) ImageView ivTop;
    @BindView(R.id.ivBottom) ImageView ivBottom;


    /**
     * Recording progress in tenths of a second, set from count on each timer tick. The VideoView
     * below loops the finished recording in the preview dialog.
     */
    @BindView(R.id.progressVideo) ProgressBar progressVideo;
    @BindView(R.id.videoView) VideoView videoView;
    @BindView(R.id.uploadSpeedLL) LinearLayout uploadSpeedLL;

    /**
     * Slide animations for the gift strip. The in animation plays only when the strip appears from
     * GONE, and the out animation plays when mRunnable hides it.
     */
    Animation animGiftWinIn;
    Animation animGiftWinOut;

    String[] reportInfoParts;
    String reportInfo;
    /**
     * content holds the reason chosen in the report dialog, and an empty value makes the Report
     * button refuse to send. It is a field, so the reason picked in an earlier report dialog is
     * still set when a new one opens.
     */
    String reportStr = "";
    String content = "";
    /**
     * Copy of only the id and nickname of the last user whose card was shown. directMessage passes
     * it to the direct message chat fragment as its argument.
     */
    UserInfo talkTo;
    /**
     * previousTermCode and previousResult hold the latest published draw. latestTermCode is the
     * term that was counting down. When a fetched result carries the same term code,
     * loadLotteryData treats it as a fresh draw.
     */
    String previousTermCode;
    String previousResult;
    String latestTermCode;

    // 主播
    /**
     * Special user which is talent info
     *
     * When null, clickShare does nothing. mute and boot dereference it with no null check, so it
     * must be set before a user dialog can trigger them.
     */
    @Nullable private UserInfo mTalentInfo;
    /**
     * Room socket. It is null before initSocket runs, after onDestroy and after the background
     * close scheduled in onPause. onResume builds a new one when it finds null.
     */
    @Nullable private CometClient client;
    /**
     * Id of the room being watched. It comes from the intent's RoomInfo and is replaced by
     * roomChange. The socket, the talent query, the follow checks and the lottery setup are all
     * keyed by it.
     */
    private Integer talentId;

    private ScreenshotListener screenshotListener;

    /**
     * Set once the first like has been sent, so later taps only make hearts. initSocket does not
     * reset it, so a new socket after a room change sends no further like.
     */
    boolean isLiked = false;
    /**
     * True once a Video message has arrived on the current socket, and false again on a
     * connection-close notice. The touch handler sends a like only while it is true.
     */
    private boolean isConnected = false;
    /**
     * Makes onPrepared send the watch event once per room. onCreate and roomChange reset it.
     */
    private boolean watchEventSent;
    /**
     * Collections.synchronizedList only locks single calls. Iterating over these lists still needs
     * a synchronized block on the list itself.
     *
     * The follow handlers add and remove ids in this list without checking for duplicates.
     */
    private List<Integer> followedIds = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Backing list of the chat adapter. The socket receiver, the follow prompt and the lottery
     * runnables append to it, and each append is followed by a posted AdapterRunnable for the new
     * last index. A vertical room change clears it before switching.
     */
    private List<DisplayMessage> msgs = new ArrayList<DisplayMessage>();

    private LiveMessageAdapter msgAdapter;
    private LiveGiftAdapter giftAdapter;
    private LiveUserAdapter onlineUserAdapter;

    List<FansInfo> currentRankingList;
    List<FansInfo> totalRankingList;
    /**
     * Rebuilt from each UserPublish, leaving out the talent. The id list lets mute and boot check
     * that the target is still in the room, and a kick notice removes the kicked user from both
     * lists.
     */
    private List<UserInfo> onlineUsers = new ArrayList<UserInfo>();
    private List<Integer> onlineUsersIds = Collections.synchronizedList(new ArrayList<Integer>());

    /**
     * Largest last-visible chat position seen so far. The unread count is msgs.size() - 1 -
     * maxScrolledPosition, so 20 messages with a maximum of 14 give 5 unread.
     */
    private int maxScrolledPosition = 0;
    /**
     * Set once a move has been classified as a swipe, so that small moves later in the same
     * gesture do not fall back to the tap class. ACTION_DOWN clears it.
     */
    private boolean loopAccess = false;

    /**
     * While true, onPause leaves the player, the lottery and follow timers and the socket alone.
     * Starting a screenshot or a recording sets it, and onPause clears it after each pause, so it
     * covers one pause only.
     */
    boolean isScreenRecord = false;
    /**
     * Tenths of a second held, increased by the recording timer every 100 ms. 30 means three
     * seconds, the minimum kept on release, and a value above 100 makes the timer stop the
     * recording itself.
     */
    int count = 0;
    /**
     * Frames received since the screenshot began, black ones included. A frame is saved only when
     * it is not black and at least three frames have arrived before it.
     */
    int IMAGES_PRODUCED = 0;

    /**
     * MediaProjection exists only from API 21 (Lollipop), so this callback must not be loaded on
     * older devices.
     *
     * Stops and resets the recorder when the recording projection ends.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            // The recorder exists only after shareScreen has created one. A projection that stops
            // before any recording therefore only clears the reference and stops sharing.
            if (mMediaRecorder != null) {
                // stop() must come before reset(). reset returns the recorder to its idle state so
                // it can be configured again.
                // stop is followed by reset so the recorder can be configured again. The
                // projection reference is cleared before stopScreenSharing runs.
                mMediaRecorder.stop();
                mMediaRecorder.reset();
            }
            Logger.v("Recording Stopped");
            // The projection has ended, so the reference is dropped before screen sharing is
            // stopped.
            // Cleared before stopScreenSharing() runs, so that method no longer sees the ended
            // projection. Any new capture needs a projection obtained again from the projection
            // manager.
            mMediaProjection = null;
            stopScreenSharing();
        }
    }

    /**
     * Gifts shown in the gift strip. A repeat gift with the same name from the same sender raises
     * the count of the existing entry instead of adding a row. mRunnable clears the list when the
     * strip hides.
     */
    private List<Gift> gifts = Collections.synchronizedList(new ArrayList<Gift>());
    /**
     * List shown by the online-user adapter. After each change to online users or rankings it is
     * passed, with onlineUsers and currentRankingList, to LiveUserAdapter.notifyUserRankChanged.
     */
    private List<UserRankInfo> mUserRanks = new ArrayList<UserRankInfo>();

    /**
     * 1 means the overlays (chat list, top bar and bottom bar) are shown, 2 means a rightward
     * swipe has hidden them. A leftward swipe of more than 300 px brings them back.
     */
    int swipeState = 1;
    /**
     * Class of the current gesture: 0 is a tap or not yet decided, 1 is vertical (room change), 2
     * is horizontal (overlay toggle). ACTION_DOWN resets it to 0 and ACTION_MOVE promotes it.
     */
    int verticleorHorizontalSwipe = 2;
    String roomSwipeMessage;
    /**
     * Neighbouring live rooms picked by loadRoomList. A downward swipe goes to roomAbovex and an
     * upward swipe to roomBelowx. roomChange sets both to null until the next room list arrives.
     */
    RoomInfo roomAbovex;
    RoomInfo roomBelowx;

    private String imageName;
    /**
     * Latest screenshot file. Either the ImageReader path or the system screenshot listener sets
     * it, and the share buttons and the preview dialogs read it.
     */
    File screenShotFile;
    /**
     * Scratch bitmaps that setRoomImages loads on its worker thread for the two neighbour
     * previews.
     */
    Bitmap bgBitmap = null;
    Bitmap bgBitmap2 = null;

    /**
     * rflHeight is the root layout height taken before the keyboard opens. A later resize to a
     * smaller height counts as the keyboard being open.
     */
    boolean isKeyboardOpened = false;
    int rflHeight = 0;

    /**
     * Popular rooms from the last query that are live, meaning their time field is not zero.
     * loadRoomList fills it and picks the neighbours from it.
     */
    private List<RoomInfo> mRoomList = new ArrayList<RoomInfo>();
    /**
     * Level table, fetched once by loadLevelInfo and reused for every later user card.
     */
    private List<LevelInfo> levelInfos = new ArrayList<LevelInfo>();

    private WrapContentLinearLayoutManager chatLayoutManager;

    // Record Screen Properties
    String videoPath;

    /**
     * Static, so one value is shared by all instances of this activity and persists across
     * recreation of the activity.
     *
     * While true, incoming messages make no bubbles and roll no dice.
     *
     * Static, so every instance of this activity shares one value. The back key clears it when an
     * overlay fragment closes, and sets it again when a WebViewFragment is closed.
     *
     * Static, so one value is shared by every instance of this activity. It is set true whenever
     * the direct message, fan ranking or lottery fragment is opened into fan_ranking_container.
     */
    public static boolean isFragmentViewActive = false;

    /**
     * Main-thread handler that runs the follow prompt, the lottery polling and the ball animation.
     * stopRepeatingFollowedMessage, stopRepeatingLotteryMessage and stopShowingBalls remove their
     * runnables from it.
     */
    Handler mHandler;

    //Add hearts
    private float heartOriginPositionY = 0.0F;
    private float heartOriginPositionX = 0.0F;

    /**
     * Touch-down position of the current gesture. Every swipe distance is measured from it.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * First visible chat position at the last scroll. When it changes, the item that stopped being
     * first gets its full alpha back.
     */
    int previousVisibleItem = 0;

    /**
     * True below API 21, where MediaProjection is not available. It hides the screenshot and
     * record buttons and skips their first-run tips.
     */
    private boolean isLowerLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? false : true;

    /**
     * Set when a Video message arrives and cleared by roomChange. A vertical swipe can only be
     * recognised while it is true.
     */
    boolean roomLoaded = false;

    /**
     * handler runs the chat input messages 0 and 1 on the main thread. shareHandler runs on
     * handlerThread's looper, so share intents and install checks stay off the main thread.
     * adapterHandler delays adapter notifications, and delayFinishHandler holds the background
     * socket close.
     */
    private WeakHandler handler;
    private WeakHandler shareHandler;
    WeakHandler delayFinishHandler;
    private WeakHandler adapterHandler;
    /**
     * Hides the gift strip. The Gift branch of the socket receiver posts it 5 s after each gift.
     */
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

    /**
     * Last dialog shown. Each new dialog overwrites this reference, so onDestroy dismisses only
     * the most recent one.
     */
    private AlertDialog alertDialog;
    /**
     * Facebook callback manager that the share dialogs register their callbacks with.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * Background thread for share work. onCreate starts it before shareHandler takes its looper,
     * and onDestroy quits it.
     */
    private HandlerThread handlerThread = new HandlerThread("ShareHandler");

    /**
     * Countdown to the end of the open lottery term. startTimer replaces it and onDestroy cancels
     * it. interval is its tick length, set to one second in the constructor.
     */
    private CountDownTimer countDownTimer;
    private long interval;

    /**
     * Lottery play code sent with every lottery request. onCreate replaces this default with the
     * value from SystemConfig.
     */
    private String lotteryPlayCode = "Q3";
    /**
     * Time between result polls during the last five minutes of a term: 30 seconds.
     */
    private long sendCallInterval = 30 * 1000;
    /**
     * Stream URL from the last live Video message. onCompletion and the reload in onError reopen
     * the stream with it.
     */
    private String videoUrl;

    /**
     * Final, so it must be assigned exactly once while the activity is constructed.
     *
     * Indexed by the integer value of a single digit of the winning code.
     */
    public final int[] lotteryDrawable;
    /**
     * Counts loadLotteryData calls since the last draw was detected. It is reset to 0 when a
     * fetched result matches the term that was counting down.
     */
    int lotteryPollsSinceDraw = 0;

    // 用户
    // 持有app自己的用户信息
    private UserInfo mUserInfo;

    /**
     * Handler for the dice: it rolls them at once and hides them 2 s later.
     */
    final Handler handlerHideDiceBox = new Handler();
    ProgressDialog progressDialog;
    ResizeFrameLayout rfl;

    //screen property
    DisplayMetrics mDisplayMetrics;
    /**
     * True when loadRoomList found at least one other live room. roomChange clears it, so a second
     * vertical swipe cannot start before the new room list arrives.
     */
    boolean swipeEnable = false;

    /**
     * Target of an @-reply, or null for a message to the whole room. sendChatMessage reads it, and
     * handler message 1 clears it when the chat input closes.
     */
    private UserInfo chatTo;
    //Display the user info
    private UserInfo dialogUser;

    /**
     * Diamonds spent in sendGift that have not yet been taken off the balance. When the socket
     * echoes a gift from this user, the whole sum is subtracted and this is reset, so sends of 10
     * and 5 before the echo take off 15 at once.
     */
    private int giftMoney = 0;

    /**
     * Size of the screenshot virtual display. mRotation is the display rotation last seen, which
     * lets the orientation listener rebuild the display only on a real rotation.
     */
    private int mWidth;
    private int mHeight;
    private int mRotation;

    private OrientationChangeCallback mOrientationChangeCallback;

    /**
     * Vertical swipes are only recognised while this is true. When it is false, releasing a
     * vertical gesture shows the stored swipe message.
     */
    boolean orientationParameter = true;

    /**
     * Timer that counts the hold time of a recording. countTime creates it and the touch release
     * or cancel stops it.
     */
    Timer screenRecordTimer;

    /**
     * Runs before onCreate, so no view is bound yet. The handlers and runnables built here reach
     * views only later, when they run.
     */
    public MobileRoomLiveActivity() {
        // Index n holds the ball image for digit n, from 0 to 9. showAndHideLotteryBalls picks one
        // per digit of the winning code.
        lotteryDrawable = new int[]{R.drawable.ball_zero
                , R.drawable.ball_one, R.drawable.ball_two, R.drawable.ball_three, R.drawable.ball_four
                , R.drawable.ball_five, R.drawable.ball_six, R.drawable.ball_seven, R.drawable.ball_eight
                , R.drawable.ball_nine};

        // Main-thread handler keyed by msg.what. 0 focuses the chat field and toggles the soft
        // keyboard. 1 hides the chat bar, restores the default hint and drops the reply target.
        handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (liveChatEt != null) {
                            liveChatEt.requestFocus();
                            liveChatEt.setFocusable(true);
                        }
                        // toggleSoftInput flips the keyboard state, so it opens the keyboard only
                        // when the keyboard is closed at that moment.
                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        break;
                    case 1:
                        if (liveChatLayout != null) {
                            liveChatLayout.setVisibility(View.GONE);
                        }
                        if (liveChatEt != null) {
                            liveChatEt.setHint(getString(R.string.chat_hint));
                        }
                        chatTo = null;
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // WeakHandler on the current thread's looper. Posting notifications through it runs them
        // after the current code has finished adding to the list.
        adapterHandler = new WeakHandler();

        // Hides the gift layout and drops the queued gifts
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // The post can still be pending when the activity is destroyed, so the views are
                // touched only while isDestroy is false.
                if (!isDestroy) {
                    liveGiftLy.startAnimation(animGiftWinOut);
                    liveGiftLy.setVisibility(View.GONE);
                    gifts.clear();
                }
            }
        };

        /**
         * Send every 5 min to received follow message
         */
        mHandler = new Handler();
        // Runs once at once when started, then posts itself again every 5 minutes until
        // stopRepeatingFollowedMessage removes it.
        mHandlerTask = new Runnable() {
            @Override
            public void run() {

                showFollowedMessage();

                mHandler.postDelayed(mHandlerTask, 5 * 60 * 1000);
            }
        };

        // Posted by rollDice to hide the dice 2 seconds after a roll.
        diceBoxHideRunnable = new Runnable() {
            @Override
            public void run() {
                diceBox.setVisibility(View.GONE);
            }
        };
        diceBoxRunnable = new Runnable() {
            @Override
            public void run() {
                diceBox.roll();
            }
        };

        // Hides the result row. The balls are made INVISIBLE rather than GONE, so each keeps its
        // place in the row for the next draw.
        mHandlerLotteryHideBallsTask = new Runnable() {
            @Override
            public void run() {
                if (lotteryBallsLayout != null && lotteryBallsLayout.getVisibility() == View.VISIBLE) {
                    lotteryBallsLayout.setVisibility(View.GONE);
                }
                if (lotteryBall1 != null && lotteryBall1.getVisibility() == View.VISIBLE) {
                    lotteryBall1.setVisibility(View.INVISIBLE);
                }
                if (lotteryBall2 != null && lotteryBall2.getVisibility() == View.VISIBLE) {
                    lotteryBall2.setVisibility(View.INVISIBLE);
                }
                if (lotteryBall3 != null && lotteryBall3.getVisibility() == View.VISIBLE) {
                    lotteryBall3.setVisibility(View.INVISIBLE);
                }
            }
        };

        // Fetches the published result at once and then every sendCallInterval (30 s) until
        // stopRepeatingLotteryMessage removes it. MyCountDownTimer starts it on the first tick
        // below five minutes.
        mHandlerLotteryTask = new Runnable() {
            @Override
            public void run() {

                loadLotteryData();

                mHandler.postDelayed(mHandlerLotteryTask, sendCallInterval);
            }
        };

        // Shows the second ball, then schedules the third one
        mHandlerLotteryBall2 = new Runnable() {
            @Override
            public void run() {
                Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                lotteryBall2.setVisibility(View.VISIBLE);
                lotteryBall2.setAnimation(fadeIn);
                mHandler.postDelayed(mHandlerLotteryBall3, 2000);
            }
        };

        // Shows the third ball, then posts the result to the chat and hides the balls
        mHandlerLotteryBall3 = new Runnable() {
            @Override
            public void run() {
                Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                lotteryBall3.setVisibility(View.VISIBLE);
                lotteryBall3.setAnimation(fadeIn);
                // Timing from the first ball: the second appears at 2 s and the third at 4 s. The
                // chat entry is added at 6 s and the balls are hidden at 9 s.
                mHandler.postDelayed(mHandlerLotteryBallsInChat, 2000);
                mHandler.postDelayed(mHandlerLotteryHideBallsTask, 5000);
            }
        };

        mHandlerLotteryBallsInChat = new Runnable() {
            @Override
            public void run() {
                showLotteryBallsInChat();
            }
        };

        // One-second tick for MyCountDownTimer.
        interval = 1000;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mobile_room;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while the stream plays. Every bound view is used right after
        // super.onCreate returns, so the base class must have set the layout and bound the fields
        // by then.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // AVOptions are applied before the listeners and the video path, so the player is set up
        // before any stream is opened.
        setOptions();
        plVideoView.setOnInfoListener(this);
        plVideoView.setOnBufferingUpdateListener(this);
        plVideoView.setOnCompletionListener(this);
        plVideoView.setOnErrorListener(this);
        plVideoView.setOnVideoSizeChangedListener(this);
        // Starts with the ratio mode that onVideoSizeChanged also picks for portrait-shaped video.
        // It switches to mode 1 when the video is wider than tall.
        plVideoView.setDisplayAspectRatio(2);
        plVideoView.setVideoPath(videoUrl);
        lotteryPlayCode = SystemConfig.getConfigs(this).getGoma_lotto_play("Q3");
        diceBox = new Dices(this);
        diceFrame.addView(diceBox);
        // smaller lottery text on low density screens
        float density = getResources().getDisplayMetrics().density;
        if (density <= 1.5) {
            gomaLottoInfoTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        }
        // loop the recorded video
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });
        // Touches on the record button go to this activity's onTouch, which records while the user
        // holds.
        recordingVideoRL.setOnTouchListener(this);
        uploadSpeedLL.setVisibility(View.GONE);
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Below API 21 both capture buttons stay hidden. From API 21 the screenshot button is
        // shown, and the record button only when the activity was not requested in landscape.
        if (isLowerLollipop) {
            screenshotLayout.setVisibility(View.GONE);
            screenRecordLayout.setVisibility(View.GONE);
        } else {
            screenshotLayout.setVisibility(View.VISIBLE);
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                screenRecordLayout.setVisibility(View.VISIBLE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
        }
        rfl = (ResizeFrameLayout) findViewById(R.id.mobile_room_layout);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        isConnected = false;
        // Requires an intent extra "intent_extra_roominfo" that holds a RoomInfo. Without it this
        // line throws, because both getExtras and the cast result are used without checks.
        talentId = ((RoomInfo) getIntent().getExtras().get("intent_extra_roominfo")).getId();
        // Asynchronous. The talent header, the background and mTalentInfo are filled in later, so
        // code that reads mTalentInfo must allow for null until then.
        loadTalentInfo();
        mUserInfo = SPUtil.getUserLoginInfo(this);
        dialogUserDesc.setMovementMethod(new ScrollingMovementMethod());
        msgAdapter = new LiveMessageAdapter(this, msgs, this);
        chatLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        msgRv.setLayoutManager(chatLayoutManager);
        msgRv.setAdapter(msgAdapter);
        giftAdapter = new LiveGiftAdapter(this, gifts);
        giftRv.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        giftRv.setAdapter(giftAdapter);
        giftRv.setVisibility(View.GONE);
        onlineUserAdapter = new LiveUserAdapter(this, mUserRanks, this);
        roomOnlineRv.setAdapter(onlineUserAdapter);
        mobileRoomGiftView.setSendGiftListener(this);
        mobileRoomGiftView.setOnClickGiftViewBackgroundListener(this);
        mobileRoomGiftViewLand.setSendGiftListenerLand(this);
        mobileRoomGiftViewLand.setOnClickGiftViewBackgroundListenerLand(this);
        // Takes the layout height at the first measure only, as the reference height with the
        // keyboard closed.
        rfl.setOnMeasureEndListener(new ResizeFrameLayout.OnMeasureEndListener() {
            @Override
            public void onMeasureEnd(int widthMeasureSpec, int heightMeasureSpec) {
                if (rflHeight == 0) {
                    rflHeight = rfl.getHeight();
                    Logger.i("rfl height 1: " + rflHeight);
                }
            }
        });
        // detects the soft keyboard by the layout shrinking below its measured height
        rfl.setOnResizeListener(new ResizeFrameLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                Logger.d("onResize w=" + w + ",h=" + h + ",oldw=" + oldw + ",oldh=" + oldh);
                // A resize in which width and height swap is a rotation, not the keyboard, so only
                // the reference height is read again. For example 1080x1920 to 1920x1080 has w ==
                // oldh and takes the else branch.
                if (w != oldh && h != oldw) {
                    // The keyboard counts as open only when both heights are known and the new one
                    // is smaller. With a reference of 1920 and a new height of 1100 it is open.
                    // When it closes, the input bar is hidden and the tap target comes back.
                    isKeyboardOpened = h > 0 && rflHeight > 0 && h < rflHeight;
                    Logger.d("isKeyboardOpened=" + isKeyboardOpened);
                    if (!isKeyboardOpened) {
                        liveChatLayout.setVisibility(View.GONE);
                        liveChatClickLayout.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    rflHeight = rfl.getHeight();
                    Logger.i("rfl height 2: " + rflHeight);
                }
            }
        });
        liveChatEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the Enter key and the Done action send. Returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    sendChatMessage();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(liveChatEt.getWindowToken(), 0);
                }
                return false;
            }
        });
        liveChatEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The chat list is hidden while the user types and shown again when the field
                // loses focus.
                if (hasFocus) {
                    msgRv.setVisibility(View.GONE);
                } else {
                    msgRv.setVisibility(View.VISIBLE);
                }
            }
        });
        // The previews start one window height above and below the screen. The vertical swipe code
        // drags them in from there.
        ivTop.setTranslationY(-PhoneUtil.getWindowHeight(this));
        ivBottom.setTranslationY(PhoneUtil.getWindowHeight(this));
        // taps send likes; horizontal swipes hide/show the overlay, vertical swipes change room
        bubbleSurface.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int windowHeight = PhoneUtil.getWindowHeight(MobileRoomLiveActivity.this);
                int windowWidth = PhoneUtil.getWindowWidth(MobileRoomLiveActivity.this);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        {
                            // Every touch-down makes an interactive heart, whether or not the
                            // loading view is still up.
                            MobileRoomLiveActivity.this.makeBubble(true);
                            MobileRoomLiveActivity.this.mUserInfo = SPUtil.getUserLoginInfo(MobileRoomLiveActivity.this.getBaseContext());
                            // Sends at most one like: it needs a logged-in user, a connected
                            // socket and no earlier like.
                            if (MobileRoomLiveActivity.this.mUserInfo != null && !MobileRoomLiveActivity.this.isLiked
                                    && MobileRoomLiveActivity.this.isConnected) {
                                MobileRoomLiveActivity.this.client.like(MobileRoomLiveActivity.this.mUserInfo.getId(),
                                        -1);
                                MobileRoomLiveActivity.this.isLiked = true;
                            }
                            // Touching the video also closes the share panel and makes the share
                            // button clickable again.
                            if (MobileRoomLiveActivity.this.customShareLayout.getVisibility() == View.VISIBLE) {
                                MobileRoomLiveActivity.this.customShareLayout.setVisibility(View.GONE);
                                MobileRoomLiveActivity.this.room_share_btn.setClickable(true);
                                Animation slideDownAnimation = AnimationUtils.loadAnimation(MobileRoomLiveActivity.this.getApplicationContext(),
                                        R.anim.bottom_down);
                                MobileRoomLiveActivity.this.customShareLayout.startAnimation(slideDownAnimation);
                            }
                            break;
                        }
                    default:
                        break;
                }
                // Gestures are interpreted only once the stream loading view is gone. Before that,
                // touches only make hearts.
                if (MobileRoomLiveActivity.this.mLoadingView.getVisibility() == View.GONE) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            {
                                // A new gesture starts unclassified, with the swipe lock cleared
                                // and the start point recorded.
                                MobileRoomLiveActivity.this.loopAccess = false;
                                MobileRoomLiveActivity.this.touchDownY = event.getY();
                                MobileRoomLiveActivity.this.touchDownX = event.getX();
                                MobileRoomLiveActivity.this.verticleorHorizontalSwipe = 0;
                                break;
                            }
                        case MotionEvent.ACTION_UP:
                            // roomChange clears swipeEnable, so the toast check below reads it as
                            // it was before this release.
                            boolean swipeWasEnabled = MobileRoomLiveActivity.this.swipeEnable;
                            // Horizontal release: more than 100 px to the right while the overlays
                            // show hides them, and more than 300 px to the left while they are
                            // hidden shows them again. A shorter drag snaps back to the current
                            // state.
                            if (MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 2) {
                                if (-MobileRoomLiveActivity.this.touchDownX + event.getX() > 100.0F
                                        && MobileRoomLiveActivity.this.swipeState == 1) {
                                    MobileRoomLiveActivity.this.msgRv.animate().translationX(windowWidth);
                                    MobileRoomLiveActivity.this.bottomOprLayout.animate().alpha(0.0F);
                                    MobileRoomLiveActivity.this.makeInvisible(MobileRoomLiveActivity.this.bottomOprLayout);
                                    MobileRoomLiveActivity.this.topLayout.animate().alpha(0.0F);
                                    MobileRoomLiveActivity.this.makeInvisible(MobileRoomLiveActivity.this.topLayout);
                                    MobileRoomLiveActivity.this.swipeState = 2;
                                } else if (-MobileRoomLiveActivity.this.touchDownX + event.getX() < -300.0F
                                        && MobileRoomLiveActivity.this.swipeState == 2) {
                                    MobileRoomLiveActivity.this.msgRv.animate().translationX(0.0F);
                                    MobileRoomLiveActivity.this.bottomOprLayout.setVisibility(View.VISIBLE);
                                    MobileRoomLiveActivity.this.bottomOprLayout.animate().alpha(1.0F);
                                    MobileRoomLiveActivity.this.topLayout.setVisibility(View.VISIBLE);
                                    MobileRoomLiveActivity.this.topLayout.animate().alpha(1.0F);
                                    MobileRoomLiveActivity.this.swipeState = 1;
                                } else if (MobileRoomLiveActivity.this.swipeState == 1) {
                                    MobileRoomLiveActivity.this.msgRv.animate().translationX(0.0F);
                                    MobileRoomLiveActivity.this.bottomOprLayout.setVisibility(View.VISIBLE);
                                    MobileRoomLiveActivity.this.bottomOprLayout.animate().alpha(1.0F);
                                    MobileRoomLiveActivity.this.topLayout.setVisibility(View.VISIBLE);
                                    MobileRoomLiveActivity.this.topLayout.animate().alpha(1.0F);
                                } else {
                                    MobileRoomLiveActivity.this.msgRv.animate().translationX(windowWidth);
                                    MobileRoomLiveActivity.this.bottomOprLayout.animate().alpha(0.0F);
                                    MobileRoomLiveActivity.this.makeInvisible(MobileRoomLiveActivity.this.bottomOprLayout);
                                    MobileRoomLiveActivity.this.topLayout.animate().alpha(0.0F);
                                    MobileRoomLiveActivity.this.makeInvisible(MobileRoomLiveActivity.this.topLayout);
                                }
                            } else if (MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 1
                                    && MobileRoomLiveActivity.this.swipeEnable) {
                                if (event.getY() - MobileRoomLiveActivity.this.touchDownY > 0.0F) {
                                    if (event.getY() - MobileRoomLiveActivity.this.touchDownY > windowHeight / 4) {
                                        MobileRoomLiveActivity.this.ivBottom.animate().translationY(0.0F)
                                                .setDuration(300L);
                                        // The old room's chat is emptied before switching, because
                                        // roomChange does not touch msgs.
                                        MobileRoomLiveActivity.this.msgs.clear();
                                        if (MobileRoomLiveActivity.this.roomAbovex != null) {
                                            MobileRoomLiveActivity.this.roomChange(MobileRoomLiveActivity.this.roomAbovex.getId());
                                        }
                                    } else {
                                        MobileRoomLiveActivity.this.ivTop.setTranslationY(windowHeight);
                                        MobileRoomLiveActivity.this.ivBottom.setTranslationY(-windowHeight);
                                    }
                                } else if (-(event.getY() - MobileRoomLiveActivity.this.touchDownY) > windowHeight / 4) {
                                    MobileRoomLiveActivity.this.ivTop.animate().translationY(0.0F).setDuration(300L);
                                    MobileRoomLiveActivity.this.msgs.clear();
                                    if (MobileRoomLiveActivity.this.roomBelowx != null) {
                                        MobileRoomLiveActivity.this.roomChange(MobileRoomLiveActivity.this.roomBelowx.getId());
                                    }
                                } else {
                                    MobileRoomLiveActivity.this.ivTop.setTranslationY(windowHeight);
                                    MobileRoomLiveActivity.this.ivBottom.setTranslationY(-windowHeight);
                                }
                            } else if (MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 0) {
                                if (MobileRoomLiveActivity.this.swipeState == 1) {
                                    MobileRoomLiveActivity.this.msgRv.animate().translationX(0.0F);
                                    MobileRoomLiveActivity.this.bottomOprLayout.setVisibility(View.VISIBLE);
                                    MobileRoomLiveActivity.this.bottomOprLayout.animate().alpha(1.0F);
                                    MobileRoomLiveActivity.this.topLayout.setVisibility(View.VISIBLE);
                                    MobileRoomLiveActivity.this.topLayout.animate().alpha(1.0F);
                                } else {
                                    MobileRoomLiveActivity.this.msgRv.animate().translationX(windowWidth);
                                    MobileRoomLiveActivity.this.bottomOprLayout.animate().alpha(0.0F);
                                    MobileRoomLiveActivity.this.makeInvisible(MobileRoomLiveActivity.this.bottomOprLayout);
                                    MobileRoomLiveActivity.this.topLayout.animate().alpha(0.0F);
                                    MobileRoomLiveActivity.this.makeInvisible(MobileRoomLiveActivity.this.topLayout);
                                }
                                MobileRoomLiveActivity.this.ivTop.setTranslationY(windowHeight);
                                MobileRoomLiveActivity.this.ivBottom.setTranslationY(-windowHeight);
                            }
                            // A vertical gesture that could not change room shows the stored swipe
                            // message, such as "No Live Users". The break keeps the check below
                            // from showing it a second time.
                            if (!MobileRoomLiveActivity.this.orientationParameter
                                    && MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 1) {
                                MobileRoomLiveActivity.this.showToastOnUiThread(MobileRoomLiveActivity.this.getRoomSwipeMessage());
                                break;
                            }
                            if (!swipeWasEnabled
                                    && MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 1) {
                                MobileRoomLiveActivity.this.showToastOnUiThread(MobileRoomLiveActivity.this.getRoomSwipeMessage());
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Movement within 80 px vertically and 40 px horizontally, before any
                            // classification, stays a tap.
                            if (!(Math.abs(MobileRoomLiveActivity.this.touchDownY - event.getY()) > 80.0F)
                                    && !(Math.abs(MobileRoomLiveActivity.this.touchDownX - event.getX()) > 40.0F)
                                    && !MobileRoomLiveActivity.this.loopAccess) {
                                MobileRoomLiveActivity.this.verticleorHorizontalSwipe = 0;
                                break;
                            }
                            // 2 = horizontal swipe, 1 = vertical swipe
                            if (Math.abs(MobileRoomLiveActivity.this.touchDownX - event.getX()) > 40.0F
                                    && MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 0) {
                                MobileRoomLiveActivity.this.verticleorHorizontalSwipe = 2;
                                MobileRoomLiveActivity.this.loopAccess = true;
                            } else if (Math.abs(MobileRoomLiveActivity.this.touchDownY - event.getY()) > 60.0F
                                    && MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 0
                                    && MobileRoomLiveActivity.this.roomLoaded
                                    && MobileRoomLiveActivity.this.ivBottom.getDrawable() != null
                                    && MobileRoomLiveActivity.this.ivTop.getDrawable() != null
                                    && MobileRoomLiveActivity.this.orientationParameter) {
                                MobileRoomLiveActivity.this.verticleorHorizontalSwipe = 1;
                                MobileRoomLiveActivity.this.loopAccess = true;
                            }
                            // The previews follow the finger. Dragging down brings ivBottom in
                            // from above, already a ninth of the window into view. With a 1800 px
                            // window and a finger 200 px down, its translation is -1800 + 200 +
                            // 200 = -1400. Dragging up brings ivTop in from below in the same way.
                            if (MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 1
                                    && MobileRoomLiveActivity.this.swipeEnable) {
                                MobileRoomLiveActivity.this.ivBottom.setVisibility(View.VISIBLE);
                                MobileRoomLiveActivity.this.ivTop.setVisibility(View.VISIBLE);
                                MobileRoomLiveActivity.this.ivBottom.setAlpha(1.0F);
                                MobileRoomLiveActivity.this.ivTop.setAlpha(1.0F);
                                if (MobileRoomLiveActivity.this.touchDownY - event.getY() < 0.0F) {
                                    MobileRoomLiveActivity.this.ivBottom.setTranslationY(-windowHeight
                                            + windowHeight / 9 + (event.getY() - MobileRoomLiveActivity.this.touchDownY));
                                    MobileRoomLiveActivity.this.ivTop.setTranslationY(-windowHeight);
                                    break;
                                }
                                MobileRoomLiveActivity.this.ivTop.setTranslationY(windowHeight - windowHeight / 9
                                        - (MobileRoomLiveActivity.this.touchDownY - event.getY()));
                                MobileRoomLiveActivity.this.ivBottom.setTranslationY(windowHeight);
                                break;
                            }
                            // While the overlays show, the chat list follows only a rightward
                            // drag. While they are hidden, it follows from the right edge, so
                            // dragging left pulls it back in.
                            if (MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 2) {
                                if (MobileRoomLiveActivity.this.swipeState == 1) {
                                    if (-MobileRoomLiveActivity.this.touchDownX + event.getX() > 0.0F) {
                                        MobileRoomLiveActivity.this.msgRv.setTranslationX(-MobileRoomLiveActivity.this.touchDownX
                                                + event.getX());
                                    }
                                    break;
                                }
                                MobileRoomLiveActivity.this.msgRv.setTranslationX(windowWidth
                                        - MobileRoomLiveActivity.this.touchDownX + event.getX());
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Returning true keeps this view as the receiver of the rest of each gesture,
                // which the move and up handling rely on.
                return true;
            }
        });
        animGiftWinIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ty_room_gift_win_in);
        animGiftWinOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ty_room_gift_win_out);
        // hearts start from the middle top of the gift button
        imGift.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect loc = locateView(imGift);
                // For a button from left 900 to right 1000, the origin x is 950 and y is the
                // button's top.
                heartOriginPositionX = loc.left + (loc.right - loc.left) / 2;
                heartOriginPositionY = loc.top;
                // Removed after the first layout, so the origin is computed only once.
                imGift.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // fades the topmost chat item and updates the unread counter
        msgRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastScrolledPosition = chatLayoutManager.findLastVisibleItemPosition();
                int firstVisibleItem = chatLayoutManager.findFirstVisibleItemPosition();
                int fcompletelyVisible = chatLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lcompletelyVisible = chatLayoutManager.findLastCompletelyVisibleItemPosition();
                int lVisibleItem = chatLayoutManager.findLastCompletelyVisibleItemPosition();
                if (chatLayoutManager.findViewByPosition(firstVisibleItem) != null) {
                    int height = chatLayoutManager.findViewByPosition(firstVisibleItem).getHeight();
                    // yt is how much of the first item has scrolled out, as a fraction of its
                    // height. Alpha is 1 - 5 * yt, so the item is fully faded once a fifth of it
                    // is hidden. With height 100 and y = -10, yt is 0.1 and alpha 0.5.
                    float yt = -chatLayoutManager.findViewByPosition(firstVisibleItem).getY() / height;
                    chatLayoutManager.findViewByPosition(firstVisibleItem).setAlpha(1.0F - 5.0F * yt);
                }
                if (chatLayoutManager.findViewByPosition(fcompletelyVisible) != null) {
                    chatLayoutManager.findViewByPosition(fcompletelyVisible).setAlpha(1.0F);
                }
                if (chatLayoutManager.findViewByPosition(lcompletelyVisible) != null) {
                    chatLayoutManager.findViewByPosition(lcompletelyVisible).setAlpha(1.0F);
                }
                if (chatLayoutManager.findViewByPosition(lVisibleItem) != null) {
                    chatLayoutManager.findViewByPosition(lVisibleItem).setAlpha(1.0F);
                }
                // When the first visible item changes, the item that left the first place gets its
                // full alpha back, so only the current top item is faded.
                if (firstVisibleItem > previousVisibleItem) {
                    if (chatLayoutManager.findViewByPosition(previousVisibleItem) != null) {
                        chatLayoutManager.findViewByPosition(previousVisibleItem).animate().alpha(1.0F);
                    }
                    previousVisibleItem = firstVisibleItem;
                }
                if (firstVisibleItem < previousVisibleItem) {
                    if (chatLayoutManager.findViewByPosition(firstVisibleItem + 1) != null) {
                        chatLayoutManager.findViewByPosition(firstVisibleItem + 1).animate().alpha(1.0F);
                    }
                    previousVisibleItem = firstVisibleItem;
                }
                // Only a new maximum changes the badge. It shows how many messages lie beyond the
                // furthest item seen: 30 messages with last visible 24 gives 5, and reaching 29
                // hides it.
                if (lastScrolledPosition > maxScrolledPosition) {
                    maxScrolledPosition = lastScrolledPosition;
                    int itemRem = msgs.size() - maxScrolledPosition - 1;
                    if (itemRem > 0) {
                        unreadMsgTv.setText(String.valueOf(itemRem));
                    } else {
                        unreadMsgLl.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Opens the socket, loads the follow state and sets up the lottery for talentId.
        // onActivityResult and roomChange run the same steps for a new login or a new room.
        initSocket();
        loadFollowed();
        watchEventSent = false;
        initLottery();
        // The system screenshot listener is optional. If it cannot be created or started, the
        // error is logged and the screen works without it.
        try {
            screenshotListener = ScreenshotListener.newInstance(this);
            screenshotListener.setListener(new ScreenshotListener.OnScreenshotListener() {
                @Override
                public void onScreenshot(final String imagePath) {
                    Logger.i("screenshot by buttons, image: " + imagePath);
                    // waits until the screenshot file stops growing before showing the dialog
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            screenShotFile = new File(imagePath);
                            long start = System.currentTimeMillis();
                            boolean waiting = true;
                            long savedLength = 0L;
                            // The file must be larger than 10 KB and unchanged across one 300 ms
                            // sleep before it counts as written. If the file is still empty on the
                            // first check, the loop does not run and no dialog appears.
                            while (waiting && screenShotFile.length() > 0L) {
                                Logger.i("screenshot saved length: " + savedLength + ", file length: "
                                        + screenShotFile.length());
                                if (savedLength > 10240L && savedLength == screenShotFile.length()) {
                                    waiting = false;
                                    Logger.i("screenshot saved: " + (System.currentTimeMillis() - start));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showScreenShotDialog();
                                        }
                                    });
                                } else {
                                    savedLength = screenShotFile.length();
                                }
                                try {
                                    Thread.sleep(300L);
                                } catch (InterruptedException e) {
                                    Logger.e("", e);
                                }
                            }
                        }
                    }).start();
                }
            });
            screenshotListener.start();
        } catch (Exception e) {
            Logger.e("", e);
        }
        showTips();
        // HandlerThread.getLooper returns null for a thread that has not been started, so start
        // must come before shareHandler is built.
        handlerThread.start();
        // 1: share a file to Instagram, 2: share the room link to WhatsApp
        shareHandler = new WeakHandler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        {
                            File file = (File) msg.getData().getSerializable("file");
                            String type = msg.getData().getString("type");
                            try {
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType(type);
                                Uri uri = Uri.fromFile(file);
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                // The intent is pinned to one app package. If that app is missing,
                                // startActivity throws ActivityNotFoundException, which is caught
                                // below and shown as a toast.
                                share.setPackage("com.instagram.android");
                                startActivity(share);
                                break;
                            } catch (ActivityNotFoundException e) {
                                Logger.w("Instagram not installed yet!");
                                showToastOnUiThread("Instagram not installed yet!");
                                break;
                            }
                        }
                    case 2:
                        try {
                            // Here installation is checked first. The catch covers any other
                            // failure, including a talent that has not loaded yet, and shows the
                            // same toast.
                            if (PhoneUtil.isAppInstalled(getApplicationContext(), "com.whatsapp")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_TEXT,
                                        mTalentInfo.getNickname()
                                        + " - It's live, it's show time! http://www.live.example/stream?v="
                                        + mTalentInfo.getId());
                                intent.setType("text/plain");
                                intent.setPackage("com.whatsapp");
                                startActivity(intent);
                                break;
                            }
                            showToastOnUiThread("WhatsApp not installed yet!");
                            break;
                        } catch (Exception e) {
                            Logger.e("", e);
                            showToastOnUiThread("WhatsApp not installed yet!");
                            break;
                        }
                    default:
                        break;
                }
                return false;
            }
        });
        // On each direct-message event the inbox icon is refreshed when a user is logged in, and
        // every notification the app has posted is cancelled.
        RxBus.getInstance()
                .addSubscription(this,
                RxBus.getInstance().toObservable(RxDirectMessage.class).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RxDirectMessage>() {
            @Override
            public void call(RxDirectMessage s) {
                Logger.i("get RxDirectMessage: " + s);
                if (SPUtil.getUserLoginInfo(MobileRoomLiveActivity.this) != null) {
                    loadDirectMessage();
                }
                NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.e("", throwable);
            }
        }));
    }


    private void setOptions(){

        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 30 * 1000);
        options.setInteger("get-av-frame-timeout", 30 * 1000);
        options.setInteger("probesize", 128 * 1024);//设置探测包大小
        options.setInteger("live-streaming", 1);
        options.setInteger("delay-optimization", 1);
        // 1 -> hw codec enable, 0 -> disable
        options.setInteger("mediacodec", 0);//解码方式
        // whether start play automatically after prepared
        options.setInteger("start-on-prepared", 0);
        plVideoView.setAVOptions(options);
    }

    /**
     * Lets code on other threads, such as the share handler thread, show a toast.
     */
    private void showToastOnUiThread(final String msg) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showToast(MobileRoomLiveActivity.this.getApplicationContext(), msg);
            }
        });
    }

    /**
     * Fetches the talent by talentId and fills the header. It blurs the large profile image into
     * the room and video backgrounds on a worker thread. If the response has no user, a
     * non-cancelable dialog offers to retry or to close the screen.
     */
    private void loadTalentInfo() {
        compositeSubscription.add(HttpApi.getInstance().getService()
                .queryUser(talentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserInfo>>>() {
                    @Override
                    public void call(final QueryResp<List<UserInfo>> data) {
                        // An empty user list counts as a failure here, like an unsuccessful
                        // response. A network error goes to the error action below and is only
                        // logged.
                        if(data.isSucc() && data.getRecord() != null && !data.getRecord().isEmpty()){

                            mTalentInfo = data.getRecord().get(0);
                            talentName.setText(mTalentInfo.getNickname());

                            ImageUtil.loadImageByUrlTextUser(
                                    talentImage.getContext(),
                                    mTalentInfo.getNickname(),
                                    mTalentInfo.getNickname(),
                                    tileSize, tileSize,
                                    talentImage,
                                    ImageUtil.headForTextImage(talentImage.getContext(), mTalentInfo.getHeadimg(), mTalentInfo.getId(), "A")
                            );
                            // The image download and the blur run off the main thread, and the
                            // image views are set through runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    final Bitmap bgBitmap = ImageLoader.getInstance().loadImageSync(ImageUtil.head(MobileRoomLiveActivity.this, mTalentInfo.getHeadimg(), mTalentInfo.getId(), "C"));

                                    if (bgBitmap == null) {

                                        if (roomBg != null) {
                                            ImageUtil.loadImageByUrl(roomBg, ImageUtil.head(MobileRoomLiveActivity.this, mTalentInfo.getHeadimg(), mTalentInfo.getId(), "C"));
                                        }
                                    } else {

                                        final Bitmap blurBitmap = ImageUtil.blur(bgBitmap, 6, false);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (roomBg != null) {
                                                    roomBg.setImageResource(0);
                                                    roomBg.setImageBitmap(blurBitmap);
                                                }
                                                if (plVideoView != null) {
                                                    // setBackgroundDrawable for API levels below 16,
                                                    // setBackground from 16 on.
                                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                        plVideoView.getSurfaceView().setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap));
                                                    } else {
                                                        plVideoView.getSurfaceView().setBackground(new BitmapDrawable(getResources(), blurBitmap));
                                                    }
                                                }
                                            }
                                        });

                                    }
                                }
                            }).start();

                            GAUtil.sendScreen(MobileRoomLiveActivity.this.getApplication(),
                                    "Room::" + String.valueOf(talentId) + "::" + mTalentInfo.getNickname());

                        }else{

                            alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this)
                                    .setMessage("Failed to get room information. Kindly retry.")
                                    .setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadTalentInfo();
                                        }
                                    })
                                    .setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MobileRoomLiveActivity.this.finish();
                                        }
                                    })
                                    .create();

                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                }));
    }

    //查询判断是否已关注房主
    private void loadFollowed() {
        // Cleared first, so ids from an earlier room or login do not linger. When logged out, the
        // list stays empty and no request is sent.
        followedIds.clear();

        if (mUserInfo != null) {
            compositeSubscription.add(HttpApi.getInstance().getService()
                    .queryFollowedOrWatched(-1, 0, 0, mUserInfo.getId(), 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<QueryResp<FollowInfo<List<RoomInfo>>>>() {
                                   @Override
                                   public void call(QueryResp<FollowInfo<List<RoomInfo>>> data) {
                                       // Only a non-empty followed list updates the state. With an
                                       // empty list, the top follow button and the follow prompt
                                       // are left as they were.
                                       if (data.isSucc() && data.getRecord() != null && data.getRecord().getFollowed() != null && !data.getRecord().getFollowed().isEmpty()) {

                                           for (Integer followedId : data.getRecord().getFollowed()) {
                                               followedIds.add(followedId);
                                           }

                                           if (followedIds.contains(talentId)) {//已关注该主播
                                               Logger.i("followed...");
                                               bFollowTopButton.setVisibility(View.GONE);
                                               stopRepeatingFollowedMessage();
                                           } else {//未关注
                                               // Not following the talent: the 5-minute follow
                                               // prompt starts and the top follow button is shown.
                                               startRepeatingFollowedMessage();
                                               bFollowTopButton.setVisibility(View.VISIBLE);
                                           }
                                       }
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Logger.e("", throwable);
                                }
                            }));
        }
    }

    // Notifies an adapter about an inserted or changed item, unless the activity is destroyed
    // Notifies the adapter about an inserted or changed item, unless the activity is already destroyed
    private class AdapterRunnable implements Runnable {
        public static final int TYPE_CHANGE = 2;
        public static final int TYPE_INSERT = 1;
        /**
         * The adapter to notify and the index that was just added or changed. The list must
         * already hold the item when run executes.
         */
        private RecyclerView.Adapter adapter;
        private int position;
        private int type;

        /**
         * The two-argument form always notifies an insert.
         * Defaults to TYPE_INSERT. A type other than 1 or 2 makes run do nothing.
         */
        public AdapterRunnable(RecyclerView.Adapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
            type = TYPE_INSERT;
        }

        public AdapterRunnable(RecyclerView.Adapter adapter, int position, int type) {
            this.adapter = adapter;
            this.position = position;
            this.type = type;
        }

        @Override
        public void run() {
            // The activity may be destroyed between posting and running, so the check happens at
            // run time.
            // isDestroy is checked when the runnable runs, not when it is posted, because the
            // activity can be destroyed while the post is still queued.
            // Skips the notify once the activity is destroyed, because a posted runnable can run
            // after that.
            // Skips adapter notifications once the activity is destroyed.
            if (!isDestroy) {
                if (type == TYPE_INSERT) {
                    adapter.notifyItemInserted(position);
                } else if (type == TYPE_CHANGE) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Replaces any existing socket with a new one for talentId, using the current login, or id 0
     * and an empty auth code when logged out. It registers one receiver that handles every message
     * type below.
     */
    private void initSocket() {
        if (client != null) {
            client.close();
        }
        client = null;
        mUserInfo = SPUtil.getUserLoginInfo(this);
        // The room host can be overridden through a system property. The portal type and the
        // device's last known location are sent with the connection.
        client = new CometClient(System.getProperty("priralix.room.host", "203.0.113.10"), talentId, mUserInfo != null ? mUserInfo.getId() : 0, mUserInfo != null ? mUserInfo.getAuthCode() : "", PhoneUtil.getPortalType(this), PhoneUtil.getLatitude(this), PhoneUtil.getLongitude(this));
        client.start();
        // Registered under "*". The receiver sorts messages by type itself, in the instanceof
        // chain below.
        client.registerReceiver("*", new MessageReceiver<net.priralix.socket.message.Message>() {
            @Override
            public void receive(net.priralix.socket.message.Message msg) {
                // Messages that arrive while the activity is finishing or after it is destroyed
                // are dropped before any view is touched.
                if (isDestroy || isFinishing()) return;
                Logger.d("message from socket: " + msg);
                // Any message makes the heart surface visible again, unless an overlay fragment is
                // open.
                if (!isFragmentViewActive) {
                    bubbleSurface.setVisibility(View.VISIBLE);
                }
                // Reload the stored login info
                mUserInfo = SPUtil.getUserLoginInfo(MobileRoomLiveActivity.this);
                // Make a bubble unless the message comes from the current user
                if (mUserInfo == null || !mUserInfo.getId().equals(msg.getFromUser())) {
                    makeBubble();
                }
                if (msg instanceof Text) {
                    Text textMsg = (Text) msg;
                    msgs.add(textMsg);
                    // Scroll to bottom (and hide unread message notification box) if user is at the bottom of messages.
                    // Otherwise notify number of new messages but do not scroll.
                    if (chatLayoutManager.findLastVisibleItemPosition() == msgs.size() - 2) {
                        // Example: with 10 messages after the add, a last visible position of 8
                        // means the user was on the old last item, so the list scrolls down.
                        unreadMsgLl.setVisibility(View.GONE);
                        msgRv.smoothScrollToPosition(msgs.size() - 1);
                    }else {
                        // The unread count is the new last index minus the furthest position seen.
                        // With 12 messages and a maximum of 7, the badge shows 4.
                        if ((msgs.size() - 1) - maxScrolledPosition > 0) {
                            unreadMsgLl.setVisibility(View.VISIBLE);
                        }
                        unreadMsgTv.setText(String.valueOf((msgs.size() - 1) - maxScrolledPosition));
                    }

                    adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));

                } else if (msg instanceof LikeMessage) {
                    msgs.add((LikeMessage) msg);
                    adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
                    msgRv.smoothScrollToPosition(msgs.size());
                }
                else if (msg instanceof Enter) {
                    Enter enterMsg = (Enter) msg;
                    msgs.add(enterMsg);
                    adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
                    msgRv.smoothScrollToPosition(msgs.size());
                } else if (msg instanceof Video) {
                    // Video info marks the socket as connected and chooses between playing the
                    // stream and the not-live background. A live room with a blank URL is shown as
                    // not live.
                    isConnected = true;
                    Video videoMsg = (Video) msg;
                    if (videoMsg.isLive()) {
                        videoUrl = videoMsg.getUrl();
                        Logger.d("room videoUrl：" + videoUrl);
                        if (StringUtils.isBlank(videoUrl)) {
                            plVideoView.setVisibility(View.GONE);
                            roomNoLive.setVisibility(View.VISIBLE);
                            mLoadingView.setVisibility(View.GONE);
                            roomBg.setVisibility(View.VISIBLE);
                        } else {
                            plVideoView.setVisibility(View.VISIBLE);
                            plVideoView.setVideoPath(videoUrl);
                            plVideoView.start();
                            roomNoLive.setVisibility(View.GONE);
                            roomBg.setVisibility(View.GONE);
                        }
                    }else {
                        roomBg.setVisibility(View.VISIBLE);
                        plVideoView.setVisibility(View.GONE);
                        plVideoView.stopPlayback();
                        plVideoView.getSurfaceView().setBackgroundResource(R.drawable.back_video);
                        roomNoLive.setVisibility(View.VISIBLE);
                        mLoadingView.setVisibility(View.GONE);
                    }

                    // The room counts as loaded now. The previews are hidden and the neighbouring
                    // rooms are fetched, which enables vertical swipes.
                    roomLoaded = true;
                    ivTop.setVisibility(View.GONE);
                    ivBottom.setVisibility(View.GONE);
                    loadRoomList();
                } else if (msg instanceof Gift) {
                    int c = 0;
                    Gift gift = (Gift) msg;
                    msgs.add(gift);
                    adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
                    msgRv.smoothScrollToPosition(msgs.size());
                    // Gifts merge by name and sender. A second gift A from user 7 raises that
                    // entry to 2 and posts a change, while gift A from another user adds a row
                    // with an insert.
                    if (!gifts.isEmpty()) {
                        for (int i = 0; i < gifts.size(); i++) {
                            if (gift.getName().equals(gifts.get(i).getName()) && gift.getFromUser().equals(gifts.get(i).getFromUser())) {
                                gifts.get(i).setNum(gifts.get(i).getNum() + 1);
                                adapterHandler.post(new AdapterRunnable(giftAdapter, i, AdapterRunnable.TYPE_CHANGE));
                                c++;
                                break;
                            }
                        }
                        if (c <= 0) {
                            gifts.add(gift);
                            adapterHandler.post(new AdapterRunnable(giftAdapter, gifts.size() - 1, AdapterRunnable.TYPE_INSERT));
                        }
                    }else {
                        gifts.add(gift);
                        adapterHandler.post(new AdapterRunnable(giftAdapter, gifts.size() - 1, AdapterRunnable.TYPE_INSERT));
                    }
                    giftRv.setVisibility(View.VISIBLE);
                    giftRv.smoothScrollToPosition(gifts.size());
                    liveGiftLy.setVisibility(View.VISIBLE);
                    // A WeakHandler kept in tag slot 3 of the strip holds the pending hide.
                    // Reusing it lets the previous hide be removed, so the strip stays up until 5
                    // s after the latest gift.
                    WeakHandler handler = (WeakHandler) TagHelper.getTag(liveGiftLy, 3);
                    if (handler == null) {
                        handler = new WeakHandler();
                    }else {
                        handler.removeCallbacks(mRunnable);
                    }

                    handler.postDelayed(mRunnable, 5000);
                    TagHelper.setTag(liveGiftLy, 3, handler);
                    // Only the echo of this user's own gift takes the pending diamonds off the
                    // stored balance and refreshes both gift panels.
                    if (mUserInfo != null && gift.getFromUser().equals(mUserInfo.getId()) && giftMoney != 0) {
                        mUserInfo.setMoney(mUserInfo.getMoney() - giftMoney);
                        Logger.i("Has sent gift, latest money: " + mUserInfo.getMoney());
                        SPUtil.saveUserLoginInfo(MobileRoomLiveActivity.this, mUserInfo);
                        mobileRoomGiftView.updateMoney(mUserInfo.getMoney());
                        mobileRoomGiftViewLand.updateMoney(mUserInfo.getMoney());
                        giftMoney = 0;
                    }
                } else if (msg instanceof Notice) {
                    Notice notice = (Notice) msg;
                    String message;
                    // Mute minutes map to the dialog text: 5 gives 5 minutes, 60 gives 1 hour and
                    // any other value 1 day. Without a sender, the generic text is used and
                    // nothing is added to the chat.
                    switch (notice.getType()) {
                        case Notice.TYPE_GAG:
                            message = "You have been muted";
                            if (StringUtils.isNotBlank(notice.getSender())) {
                                msgAdapter.setKickForTime(notice.getRecord());
                                if (notice.getRecord() == 5) {
                                    message = "You have been muted by " + notice.getSender() + " for 5 minutes";
                                } else if (notice.getRecord() == 60) {
                                    message = "You have been muted by " + notice.getSender() + " for 1 hour";
                                } else {
                                    message = "You have been muted by " + notice.getSender() + " for 1 day";
                                }
                                msgs.add(notice);
                                adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
                                msgRv.smoothScrollToPosition(msgs.size());
                            }
                            // Only notices that are not chat event messages pop up a dialog.
                            if (Notice.EVENT_MESSAGE != notice.getEventType()) {
                                alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this).setMessage(message).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                                alertDialog.setCancelable(true);
                                alertDialog.show();
                            }
                            break;
                        case Notice.TYPE_KICK:
                            // Removes the kicked user from the online lists. The loop breaks right
                            // after the removal, because a for-each loop that goes on after
                            // removing from the list throws ConcurrentModificationException.
                            for (UserInfo onlineUser : onlineUsers) {
                                if (onlineUser.getId().equals(msg.getToUser())) {
                                    onlineUsers.remove(onlineUser);
                                    onlineUsersIds.remove(onlineUser.getId());
                                    LiveUserAdapter.notifyUserRankChanged(onlineUsers, currentRankingList, mUserRanks, onlineUserAdapter);
                                    break;
                                }
                            }
                            // A kick that is an event message only goes into the chat. Otherwise
                            // the kicked viewer gets a dialog that closes the screen.
                            if (Notice.EVENT_MESSAGE == notice.getEventType()) {
                                msgAdapter.setKickForTime(notice.getRecord());
                                msgs.add(notice);
                                adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
                                msgRv.smoothScrollToPosition(msgs.size());
                                break;
                            }
                            msgAdapter.setKickForTime(notice.getRecord());
                            // Boot periods map to the text: 60 gives 1 hour, -1 gives permanently,
                            // and any other value 1 day.
                            if (notice.getRecord() == 60) {
                                message = "You have been booted by " + notice.getSender() + " for 1 hour";
                            } else if (notice.getRecord() == -1) {
                                message = "You have been booted by " + notice.getSender() + " permanently";
                            } else {
                                message = "You have been booted by " + notice.getSender() + " for 1 day";
                            }
                            if (StringUtils.isEmpty(notice.getDesc())) {
                                alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this).setCancelable(false).setMessage(message).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create();
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            } else {
                                // For this particular description the screen also closes by itself
                                // after 3 seconds, even if the dialog is not answered.
                                if (notice.getDesc().contains("Admission denied! User has been kicked out by VIP user")) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 3000);
                                }
                                alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this).setCancelable(false).setMessage(notice.getDesc()).setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                }).create();
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            }
                            break;
                        case Notice.TYPE_CONNECTION_CLOSE:
                            // The socket reports that it closed. Retry builds a new socket through
                            // initSocket, and Cancel leaves the room.
                            isConnected = false;
                            alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this).setMessage(notice.getDesc()).setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    initSocket();
                                }
                            }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            }).create();
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                            break;
                        case Notice.TYPE_ERROR_MSG:
                        case Notice.TYPE_SEND_FAILED:
                            // Error and send-failure notices only show their text. The button has
                            // no action besides closing the dialog.
                            alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this).setMessage(notice.getDesc()).setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).create();
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                            break;
                    }
                } else if (msg instanceof UserPublish) {
                    UserPublish pub = (UserPublish) msg;
                    // The online count shown is at least 1, so a count of 0 shows as 1.
                    int uNumber = pub.getContent().getTotalCount();
                    if (uNumber < 1) {
                        uNumber = 1;
                    }
                    roomOnlineTx.setText(String.valueOf(uNumber));
                    ArrayList<net.priralix.socket.bean.UserInfo> result = pub.getContent().getUsers();
                    onlineUsers.clear();
                    onlineUsersIds.clear();
                    if (result != null) {
                        for (net.priralix.socket.bean.UserInfo user : result) {
                            // The talent is left out of the online list and its id list.
                            if (!user.getId().equals((talentId))) {
                                UserInfo userInfo = new UserInfo();
                                userInfo.setId(user.getId());
                                userInfo.setNickname(user.getNickname());
                                userInfo.setHeadimg(user.getHeadimg());
                                userInfo.setLevel(user.getLevel());
                                onlineUsers.add(userInfo);
                                onlineUsersIds.add(user.getId());
                            }
                        }
                    }
                    LiveUserAdapter.notifyUserRankChanged(onlineUsers, currentRankingList, mUserRanks, onlineUserAdapter);
                } else if (msg instanceof SuperFansPublish) {
                    SuperFansPublish fansPublish = (SuperFansPublish) msg;
                    // The ranking maps are read through raw casts, so the content is assumed to
                    // hold FansInfo lists. An open ranking fragment is refreshed in place.
                    currentRankingList = (List) fansPublish.getContent().get("fans");
                    totalRankingList = (List) fansPublish.getContent().get("superFans");
                    RankingTabsFragment rankingTabsFragment = (RankingTabsFragment) getSupportFragmentManager().findFragmentByTag("fanranking");
                    if (rankingTabsFragment != null) {
                        rankingTabsFragment.updateRankingView(currentRankingList, totalRankingList, mTalentInfo.getRoomexper());
                    }
                        LiveUserAdapter.notifyUserRankChanged(onlineUsers, currentRankingList, mUserRanks, onlineUserAdapter);
                    // The total shown is the sum of the current ranking's scores.
                    notifyTotalDiamondsChanged();
                } else if (msg instanceof FollowDisplayMessage) {
                    // Only follow events are shown. The follower sees a personal line, and every
                    // other viewer sees a general announcement.
                    if (((FollowDisplayMessage) msg).isFollow()) {
                        // The current user sees a personal follow message
                        if (mUserInfo != null && mTalentInfo != null && mUserInfo.getNickname().equalsIgnoreCase(((FollowDisplayMessage) msg).getSender())) {
                            ((FollowDisplayMessage) msg).setText("You are now following " + mTalentInfo.getNickname());
                        } else {
                            // All others see default message
                            ((FollowDisplayMessage) msg).setText("News: " + ((FollowDisplayMessage) msg).getSender() + " became a fan. Won't miss the next Live");
                        }
                        msgs.add(((FollowDisplayMessage) msg));
                        adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
                        msgRv.smoothScrollToPosition(msgs.size());
                    }
                }  else if (msg instanceof DiceDisplayMessage) {
                    // The outcome holds three dice values separated by "|". The roll animation is
                    // skipped while an overlay is open, but the message still goes into the chat.
                    String outcome = ((DiceDisplayMessage) msg).getOutcome();
                    if (diceBox != null) {
                        if (!isFragmentViewActive) {
                            rollDice(outcome);
                        }
                        msgs.add(((DiceDisplayMessage) msg));
                        adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
                        msgRv.smoothScrollToPosition(msgs.size());
                    }
                }
                else if (msg instanceof RoomManagerDisplayMessage) {
                    RoomManagerDisplayMessage rmDisplayMessage = (RoomManagerDisplayMessage) msg;
                    // Promotions are shown to everyone, other changes only to the affected user
                    if (rmDisplayMessage.getOperateType() == RoomManagerMessage.PROMOTE || (mUserInfo != null && mUserInfo.getId().equals(rmDisplayMessage.getToUser()))) {
                        msgs.add(((RoomManagerDisplayMessage) msg));
                        adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
                        msgRv.smoothScrollToPosition(msgs.size());
                    }
                }
            }
        });
    }

    /**
     * Tears down the player, the bus subscription, the share thread, the countdown, the socket,
     * any pending background close, the screenshot listener and the last dialog, and runs
     * super.onDestroy last.
     */
    @Override
    protected void onDestroy() {
        Logger.d("Activity destroy...");
        if (plVideoView != null) {
            plVideoView.stopPlayback();
        }
        RxBus.getInstance().unsubscribe(this);
        // quit() discards any share messages still queued on the thread.
        handlerThread.quit();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        isScreenRecord = false;

        if(mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }

        if (client != null) {
            client.close();
        }
        client = null;

        // The background close is no longer needed, because the socket has just been closed.
        if (delayFinishHandler != null) {
            delayFinishHandler.removeCallbacks(delayFinishRunnable);
            delayFinishHandler = null;
            delayFinishRunnable = null;
        }

        try {
            screenshotListener.stop();
        }catch (Exception e) {
            Logger.e("", e);
        }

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
        if(!isScreenRecord) {
            stopRepeatingLotteryMessage();
            stopShowingBalls();
            stopRepeatingFollowedMessage();
            if(mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
            plVideoView.pause();
            // A new handler and runnable are made on each pause. onResume removes the runnable
            // again, so a short trip to the background keeps the socket open.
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
        // Cleared on every pause, so the flag protects only one pause.
        isScreenRecord = false;
    }

    @Override
    protected void onResume() {
        Logger.d("Activity resume...");
        // When the recording preview is open, the recorded file is reloaded and played again on
        // return.
        if (screenRecordDialog.getVisibility() == View.VISIBLE && videoView != null && videoPath != null) {
            videoView.setVideoPath(videoPath);
            videoView.start();
        }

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
            mobileRoomGiftView.updateMoney(mUserInfo.getMoney());
        }

        if(mUserInfo != null && mobileRoomGiftViewLand != null) {
            mobileRoomGiftViewLand.updateMoney(mUserInfo.getMoney());
        }

        // Open gift panels are closed on return, and the chat and bottom bar are shown again.
        if(mobileRoomGiftView.getVisibility() == View.VISIBLE) {
            mobileRoomGiftView.hidden();
        }

        if(mobileRoomGiftViewLand.getVisibility() == View.VISIBLE) {
            mobileRoomGiftViewLand.hidden();
        }

        liveMsgLy.setVisibility(View.VISIBLE);
        bottomOprLayout.setVisibility(View.VISIBLE);

        // A null client means the socket was closed while in the background, so the connection is
        // rebuilt. Otherwise playback resumes, and the login, the balance and the unread direct
        // messages are refreshed from the server.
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
                                    if(r.isSucc()) {
                                        // The server's copy of the user replaces the stored one,
                                        // so a balance changed elsewhere shows in both gift
                                        // panels.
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
     * Sums the unread counts of all conversations and picks the inbox icon. Counts of 2, 0 and 1
     * give 3, so the unread icon shows. An empty or failed response leaves the icon as it is.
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
     * Request codes: 24 is the tweet, 10 the login, 31 the screenshot projection and 30 the
     * recording projection. Each must match the startActivityForResult call that asks for it.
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
                    // After a login the follow state is reloaded and the socket reconnects with
                    // the new credentials.
                    initSocket();
                }
                break;
            // screenshot projection
            case 31:
                if (resultCode == RESULT_OK) {
                    screenshotLoadingView.setVisibility(View.VISIBLE);
                    screenshotLayout.setVisibility(View.GONE);

                    waterMarkScreenshot.setVisibility(View.VISIBLE);
                    screenshotBtn.setClickable(false);
                    video_share_IV.setClickable(false);
                    screenRecordLayout.setVisibility(View.GONE);
                    // The screenshot projection goes into the static field, apart from the
                    // recording projection.
                    sMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
                    if (sMediaProjection != null) {
                        mDisplay = getWindowManager().getDefaultDisplay();

                        // The virtual display comes first, then the orientation listener that
                        // rebuilds it after a rotation, then the stop callback that releases both.
                        createVirtualDisplayForScreenshot();

                        mOrientationChangeCallback = new OrientationChangeCallback(this);
                        if (mOrientationChangeCallback.canDetectOrientation()) {
                            mOrientationChangeCallback.enable();
                        }

                        sMediaProjection.registerCallback(new MediaProjectionStopCallback(), null);
                    }
                }else if(resultCode == RESULT_CANCELED) {
                    isScreenRecord = false;
                    screenshotLoadingView.setVisibility(View.GONE);
                    screenshotLayout.setVisibility(View.VISIBLE);
                    screenshotBtn.setClickable(true);
                    video_share_IV.setClickable(true);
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
                    // Recording only obtains the projection here. Capture starts in countTime,
                    // when the user presses and holds the record button.
                    mMediaProjectionCallback = new MediaProjectionCallback();
                    mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
                }else if(resultCode == RESULT_CANCELED) {
                    isScreenRecord = false;

                }
                break;
        }
    }

    /**
     * Shows the card at once with the known fields and blank counts, then fills counts, sex,
     * follow buttons and level from a new query. A null user does nothing.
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
            // The manage menu is hidden on the user's own card.
            if(mUserInfo != null && mUserInfo.getId().equals(userInfo.getId())) {
                roomManagerTv.setVisibility(View.GONE);
            }else {
                roomManagerTv.setVisibility(View.VISIBLE);
            }
            ImageUtil.loadImageByUrlTextUser(this, userInfo.getNickname(),userInfo.getNickname(), tileSize, tileSize,
                    liveDialogAvatar, ImageUtil.headForTextImage(this, userInfo.getHeadimg(), userInfo.getId(), "A"));
            liveDialogUserid.setText(String.valueOf(userInfo.getId()));
            // getLevel() is unboxed here, so the passed user must carry a level.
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

            // Copies only the id and nickname for the direct message chat.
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
                                        dialogUser = u;
                                        dialogUserDesc.setText(u.getComment());
                                        dialogFollowCount.setText(String.valueOf(u.getConcern()));
                                        dialogFansCount.setText(String.valueOf(u.getFans()));
                                        tkReceivedTv.setText(String.valueOf(u.getRoomexper()));
                                        tkSentTv.setText(String.valueOf(u.getExperience()));
                                        liveDialogSex.setVisibility(View.VISIBLE);
                                        // Sex 1 shows the women icon and 2 the man icon. Any other
                                        // value hides the icon.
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
                                            if(followedIds.contains(userInfo.getId())) {
                                                liveDialogFollow.setVisibility(View.GONE);
                                                liveDialogUnfollow.setVisibility(View.VISIBLE);
                                            }else {
                                                liveDialogFollow.setVisibility(View.VISIBLE);
                                                liveDialogUnfollow.setVisibility(View.GONE);
                                            }
                                        }
                                        // Progress is computed from the queried user's own level
                                        // and experience.
                                        loadLevelInfo(u.getLevel(), u.getExperience());
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Logger.e("", throwable);
                                    // The Retry action shows the whole card again for the same
                                    // user.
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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class MediaProjectionStopCallback extends
            MediaProjection.Callback {
        @Override
        public void onStop() {
            Logger.v("stopping projection.");

            // Each resource is null-checked. The image listener is detached so no further frames
            // are delivered after the stop.
            // Releases the display and detaches the frame listener. Disabling the orientation
            // listener keeps it from recreating a virtual display after the projection has
            // stopped.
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

    /**
     * Mutes dialogUser for the given minutes through the socket (type 1). It refuses the talent,
     * the user himself and users no longer in the online list, and sends a logged-out user to
     * login. Success shows a confirmation, the not-allowed code offers a VIP purchase, and any
     * other code shows the server's text.
     */
    private void mute(int peroid) {
        if (mUserInfo == null) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent, 10);
        } else {
            if (dialogUser != null) {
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
                    // The card closes right after the request is sent, before any reply arrives.
                    liveUserDialog.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same checks and replies as mute, but it sends type 2 with the period in minutes. The menu
     * passes -1 for the permanent boot.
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
                    liveUserDialog.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Back closes the first open thing in a fixed order: share panel, gift panels, landscape chat
     * input, user card, capture dialogs, record bar, overlay fragment. Only when none is open does
     * it ask to leave the room.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // look for an overlay fragment the back key should close
            FragmentManager fm = getSupportFragmentManager();
            // Overlay fragments are looked up in this order, and the first one found is the only
            // one the back key can close.
            Fragment fragment = fm.findFragmentByTag("fanranking");
            if (fragment == null) {
                fragment = fm.findFragmentByTag("direct_msg");
            }
            if (fragment == null) {
                fragment = fm.findFragmentByTag("direct_msg_chat");
            }
            if (fragment == null) {
                fragment = fm.findFragmentByTag("lottery");
            }
            if (fragment == null) {
                fragment = fm.findFragmentByTag("gomaterms");
            }
            if (fragment == null) {
                fragment = fm.findFragmentByTag("gomahelp");
            }
            // The transaction is committed only in the fragment branch below.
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
                dialogUser = null;
            } else if (screenShotDialog.getVisibility() == View.VISIBLE |
                    screenRecordDialog.getVisibility() == View.VISIBLE |
                    screenShotDialogLand.getVisibility() == View.VISIBLE) {
                isScreenRecord = false;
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
                ft.remove(fragment).commit();

                // Closing the rankings or the messages gives the room its hearts back. Closing the
                // web view fragment returns to the lottery fragment, so the overlay stays active
                // and the surface stays hidden.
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
                                stopRepeatingFollowedMessage();
                                finish();
                            }
                        })
                        .create();
                alertDialog.setCancelable(true);
                alertDialog.show();
            }
        }
        return false;
    }

    /**
     * Same leave dialog as the back key, but it stops the ball animation instead of the follow
     * prompt.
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
     * The share panel opens only once the talent has loaded, because every share option reads
     * mTalentInfo.
     */
    public void clickShare(View view) {
        if (mTalentInfo != null) {
            room_share_btn.setClickable(false);
            Animation animationUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            customShareLayout.startAnimation(animationUp);
            customShareLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One handler for all bound click ids. It reloads the login first, so each branch sees the
     * current login state.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @OnClick({2131820824, 2131820820, 2131820804, 2131820810, 2131820840, 2131820841, 2131820807, 2131821252,
            2131821272, 2131821276, 2131820796, 2131820799, 2131820794, 2131820823, 2131820842, 2131821289, 2131821378,
            2131821380, 2131821376, 2131821379, 2131821286, 2131821860, 2131821867, 2131821870, 2131820806, 2131820843,
            2131821868, 2131821869, 2131821369, 2131821371, 2131821373, 2131821372, 2131821863, 2131821437, 2131821438,
            2131821439, 2131821440, 2131821441, 2131821442, 2131821443, 2131821283})
    public void onClick(View v) {
        mUserInfo = SPUtil.getUserLoginInfo(MobileRoomLiveActivity.this);
        switch (v.getId()) {
            case R.id.transparent_image:
            case R.id.transparent_image2:
                liveChatLayout.setVisibility(View.GONE);
                liveChatClickLayout.setVisibility(View.VISIBLE);
                transparentImage.setVisibility(View.GONE);
                transparentImage2.setVisibility(View.GONE);
                View view = MobileRoomLiveActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
            case R.id.chat_box_unread_msg:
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
                // Message 0 focuses the field and toggles the keyboard.
                handler.sendEmptyMessage(0);
                break;
            case R.id.mobile_room_direct_msg_btn:
                if(mTalentInfo != null) {
                    dialogUser = null;
                    MobileRoomLiveActivity.isFragmentViewActive = true;
                    makeBubbleSurfaceVisible(View.INVISIBLE);
                    FragmentManager manager = getSupportFragmentManager();
                    Fragment fragment = manager.findFragmentByTag("direct_msg");
                    FragmentTransaction transaction = manager.beginTransaction();
                    // The fragment is created only the first time. Later presses show the existing
                    // one.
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
                // The panel matches the current orientation. A logged-out user is sent to login
                // instead.
                if (mUserInfo != null) {
                    if(getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                       mobileRoomGiftView.show();
                    }else{
                       mobileRoomGiftViewLand.show();
                    }
                    liveGiftLy.setVisibility(View.INVISIBLE);
                    liveMsgLy.setVisibility(View.INVISIBLE);
                    bottomOprLayout.setVisibility(View.INVISIBLE);
                } else {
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
                    // Promote and demote are always hidden in this menu.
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
                                    // Mute periods are in minutes: 5, 60 and 1440, which is one
                                    // day. Boot uses 60, 1440 and -1 for permanent.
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
                        final Integer followId = dialogUser.getId();
                        compositeSubscription.add(HttpApi.getInstance().getService().follow(followId)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<SimpResp<Integer>>() {
                                    @Override
                                    public void call(SimpResp<Integer> r) {
                                        Snackbar.make(rfl, r.getReturnMsg(), Snackbar.LENGTH_SHORT).show();
                                        if (r.isSucc()) {
                                            followedIds.add(followId);
                                            // The fan count is raised locally from the text shown,
                                            // so "12" becomes 13 without a new query.
                                            dialogFansCount.setText(Integer.parseInt(dialogFansCount.getText().toString().trim()) + 1 + "");
                                            liveDialogFollow.setVisibility(View.GONE);
                                            liveDialogUnfollow.setVisibility(View.VISIBLE);
                                            FCMUtil.subscribe(followId);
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
            case R.id.mobile_room_dialog_unfollow:
                if (mUserInfo == null) {
                    startActivityForResult(new Intent(MobileRoomLiveActivity.this, LoginActivity.class), 10);
                } else if (dialogUser != null)
                    if (dialogUser.getId().equals(talentId)) {
                        unFollowedButtonClicked();
                    } else {
                        final Integer unfollowId = dialogUser.getId();
                        compositeSubscription.add(HttpApi.getInstance().getService().unfollow(unfollowId)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<SimpResp<Integer>>() {
                                    @Override
                                    public void call(SimpResp<Integer> r) {
                                        Snackbar.make(rfl, r.getReturnMsg(), Snackbar.LENGTH_SHORT).show();
                                        if (r.isSucc()) {
                                            followedIds.remove(unfollowId);
                                            // The fan count is lowered locally from the text
                                            // shown, so "12" becomes 11.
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
                    if(dialogUser.getId().equals(mUserInfo.getId())){
                        Snackbar.make(rfl, getString(R.string.chat_fail_self), Snackbar.LENGTH_SHORT).show();
                    }else{
                        // Opens the chat input addressed to this user. The hint shows "@nickname:
                        // " and chatTo makes sendChatMessage send to this user.
                        liveChatLayout.setVisibility(View.VISIBLE);
                        liveChatClickLayout.setVisibility(View.GONE);
                        transparentImage.setVisibility(View.VISIBLE);
                        transparentImage2.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(0);
                        liveUserDialog.setVisibility(View.GONE);
                        liveChatEt.setHint("@" + dialogUser.getNickname() + ": ");
                        chatTo = dialogUser;
                        dialogUser = null;
                    }
                }
                break;
            case R.id.mobile_room_msg_dialog_chat:
                liveUserDialog.setVisibility(View.GONE);
                makeBubbleSurfaceVisible(View.INVISIBLE);
                // The chat fragment uses talkTo, which showUserDialog set when this card opened.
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
                        bundle.putSerializable(RankingTabsFragment.TALENT_INFO, mTalentInfo);
                        fragment.setArguments(bundle);
                        transaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down).replace(R.id.fan_ranking_container, fragment, "fanranking");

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
                    GAUtil.sendEvents(getApplication(), Category.Gomalotto_Page, Action.CLICK, mUserInfo.getId() + "");
                    FragmentManager manager = getSupportFragmentManager();
                    Fragment fragment = manager.findFragmentByTag("lottery");
                    FragmentTransaction transaction = manager.beginTransaction();
                    // The lottery fragment is rebuilt each time: an existing one is removed and a
                    // new one replaces the container contents.
                    if(fragment != null) {
                        transaction.remove(fragment);
                    }

                    fanRankingContainer.setVisibility(View.VISIBLE);
                    fragment = new GomaLottoFragment();
                    transaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down).replace(R.id.fan_ranking_container, fragment, "lottery");
                    transaction.commit();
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
                // isScreenRecord is set before permission is asked, so the pause caused by the
                // system capture screen leaves the player and the timers running.
                isScreenRecord = true;
                pressAndHoldTV.setVisibility(View.VISIBLE);
                cancelTV.setVisibility(View.VISIBLE);
                cancelTV.setText("Cancel");
                progressVideo.setProgress(0);
                shareScreen();
                break;
            case R.id.screenshot_btn:
                // The screenshot flow hides the capture buttons, shows the watermark and the
                // loading view, then asks for capture permission through finalScreenShot.
                isScreenRecord = true;
                waterMarkScreenshot.setVisibility(View.VISIBLE);
                screenshotLoadingView.setVisibility(View.VISIBLE);
                screenshotLayout.setVisibility(View.GONE);
                screenshotBtn.setClickable(false);
                finalScreenShot();
                break;
            case R.id.screen_dialog_closeLand:
                mChatBtn.setClickable(true);
                videoView.setVisibility(View.GONE);
                videoView.setZOrderOnTop(false);
                screenshotBtn.setClickable(true);
                screenShotDialogLand.setVisibility(View.GONE);
                video_share_IV.setClickable(true);
                screenshotLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.shareFacebookBtnLand: // Share ScreenShot Land
            case R.id.shareFacebookBtn: // Share ScreenShot
                // The saved screenshot is decoded again from disk for each share.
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
                videoPath = "";
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    screenRecordLayout.setVisibility(View.VISIBLE);
                }
                screenshotLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.share_facebook:
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showLoadingView();
                // Here Website url is use for share
                ShareLinkContent shareContent = new ShareLinkContent.Builder()
                        .setContentTitle(mTalentInfo.getNickname() + " - " + getString(R.string.app_name))
                        .setContentUrl(Uri.parse("http://www.videoroom.example/stream?v=" + mTalentInfo.getId()))
                        .build();

                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.registerCallback(callbackManager,new CustomFacebookCallback());
                shareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
                break;
            case R.id.share_instagram:
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showLoadingView();
                // The cover image is loaded and saved as a file first. If the sized image fails,
                // shareUrlToInstagram retries once with the other size.
                String coverImageUrl = ImageUtil.talent(talentImage.getContext(), mTalentInfo.getRoomimg(), mTalentInfo.getId(), "D");
                shareUrlToInstagram(coverImageUrl,true);
                break;
            case R.id.share_whatsapp:
                // The runnable and the message both go through shareHandler, so the install check
                // and the intent run on the share thread.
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
                startActivityForResult(intent, 24);
                break;
            // Throws away the pending recording. The recorder's stop throws IllegalStateException
            // when recording never started; that is caught, and the reset is skipped with it.
            case R.id.cancelTV:
                isScreenRecord = false;
                recordVideoBar.setVisibility(View.GONE);
                Animation listMove = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                recordVideoBar.startAnimation(listMove);
                mChatBtn.setClickable(true);
                destroyMediaProjection();
                try {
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
                // The recorded file at videoPath is shared. The close buttons set videoPath to an
                // empty string.
                shareOnTwitter(new File(videoPath));
                break;
            case R.id.VideoShareInstaBtn:
                shareOnInstagram(new File(videoPath), "video/*");
                break;
            default:
                break;
        }
    }


    /**
     * Sends the gift over the socket and adds its diamonds to giftMoney. The balance drops only
     * when the socket echoes the gift, in the Gift branch of the receiver.
     */
    @Override
    public void sendGift(GiftInfo giftInfo, int giftCount, int diamonds) {
        mUserInfo = SPUtil.getUserLoginInfo(this);
        if (mUserInfo == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), 10);
            return;
        }
        // Counts below one are refused before anything is sent.
        if (giftCount < 1) {
            ToastHelper.showToast(this, "The amount can not be less than 1!");
            return;
        }
        GAUtil.sendEvents(getApplication(), Category.Gift, giftInfo.getName(), mTalentInfo != null ? mTalentInfo.getAccount() : String.valueOf(talentId), Long.valueOf(giftInfo.getPrice()));
        client.sendGift(mUserInfo.getId(), talentId, giftInfo.getId(), giftCount);
        giftMoney += diamonds;


        // The slide-in plays only when the strip was GONE, so repeat sends do not restart it.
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
        mobileRoomGiftViewLand.hidden();
        mobileRoomGiftViewLand.hidden();
        liveGiftLy.setVisibility(View.VISIBLE);
        liveMsgLy.setVisibility(View.VISIBLE);
        bottomOprLayout.setVisibility(View.VISIBLE);
    }

    // Shows the progress towards the next user level, loading the level table first if needed
    private void loadLevelInfo(final Integer mLevel, final long mExp) {
        if (levelInfos == null || levelInfos.isEmpty()) {
            compositeSubscription.add(
                    HttpApi.getInstance().getService().queryLevel().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<QueryResp<List<LevelInfo>>>() {
                                @Override
                                public void call(QueryResp<List<LevelInfo>> listQueryResp) {
                                    if (listQueryResp.isSucc() && listQueryResp.getRecord() != null && !listQueryResp.getRecord().isEmpty()) {
                                        levelInfos = listQueryResp.getRecord();
                                        for (LevelInfo levelInfo : levelInfos) {
                                            if (levelInfo.getLevel() == mLevel.intValue() + 1 && levelInfo.getType() == 1) {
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

    /**
     * A heart that rises three quarters of the surface height from the top centre of the gift
     * button. The overload below passes the interaction flag to Bubble for touches.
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
     * Window coordinates of a view as a rect. A null view gives an empty rect at 0,0.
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
     * Sends to -1 when there is no reply target, and to chatTo otherwise. Empty text or a missing
     * socket sends nothing, but the input still closes and is cleared.
     */
    public void sendChatMessage() {
        if (mUserInfo == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), 10);
        } else {
            GAUtil.sendEvents(getApplication(), Category.Message, Action.CLICK);
            String message = liveChatEt.getText().toString();
            if (!message.equals("") && client != null) {
                if (chatTo == null) {
                    client.sendMulticatText(mUserInfo.getId(), -1, message);
                } else {
                    client.sendMulticatText(mUserInfo.getId(), chatTo.getId(), message);
                }
            }
            liveChatLayout.setVisibility(View.GONE);
            liveChatClickLayout.setVisibility(View.VISIBLE);
            if (msgRv.getVisibility() == View.INVISIBLE) {
                msgRv.setVisibility(View.VISIBLE);
            }
            liveChatEt.setText("");
        }
    }

    /**
     * The close button follows the heart surface, so both are hidden together while an overlay is
     * open.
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

    /**
     * Runs the task at once. Its own post repeats it, and stopRepeatingFollowedMessage removes
     * every pending post of it at once.
     */
    void startRepeatingFollowedMessage() {
        mHandlerTask.run();
    }

    void stopRepeatingFollowedMessage() {
        mHandler.removeCallbacks(mHandlerTask);
    }

    /**
     * Adds the follow prompt as a chat entry and scrolls to it.
     */
    public void showFollowedMessage() {
        AppFollowMessage followMessage = new AppFollowMessage();
        followMessage.setContent("Want to Follow this Room??");
        msgs.add(followMessage);

        adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));

        if(null!=msgRv)
        {
            msgRv.smoothScrollToPosition(msgs.size());
        }
    }

    /**
     * Follows the talent through the socket. On success it hides the top button and any follow
     * button inside the chat rows that are attached right now, then stops the prompt.
     */
    public void followedButtonClicked() {
        if (mUserInfo == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), 10);
        }
        else{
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

    /**
     * Unfollows the card's user through the socket. dialogUser is checked again in the reply,
     * because the card may have closed while the request was pending.
     */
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
                    if (message.getCode().equals("000000") && dialogUser != null) {
                        followedIds.remove(dialogUser.getId());
                        dialogFansCount.setText("" + (Integer.parseInt(dialogFansCount.getText().toString().trim()) - 1));
                        liveDialogFollow.setVisibility(View.VISIBLE);
                        liveDialogUnfollow.setVisibility(View.GONE);
                        if (dialogUser.getId().equals(talentId)) {
                            bFollowTopButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }


    /**
     * Called only from the follow button branch, after the caller has checked that a user is
     * logged in.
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
     * Hides the view after 300 ms, the default duration of the alpha fades started next to it. If
     * something made the view not visible in the meantime, nothing changes.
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
     * Sums the scores of the current ranking into the total shown. An empty ranking leaves the
     * previous total.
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
     * Opens the direct message chat with talkTo, or shows the existing fragment.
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

    /**
     * Press and hold on the record button. DOWN starts recording. UP keeps the file when held at
     * least 3 s, which is count 30, and discards it otherwise. CANCEL always discards it.
     * Exceptions are logged, and the event is then reported unhandled.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            switch (motionEvent.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    isScreenRecord = false;
                    pressAndHoldTV.setVisibility(View.GONE);
                    cancelTV.setText("Hold at least 3s");
                    waterMarkScreenshot.setVisibility(View.VISIBLE);


                    countTime();

                    return true;
                case MotionEvent.ACTION_UP:
                    isScreenRecord = false;

                    mChatBtn.setClickable(true);
                    screenRecordTimer.cancel();

                    // count reaches 30 after three seconds of 100 ms ticks.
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


    //录屏
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void countTime() {
        // The order is required: the recorder must be prepared before its surface is given to the
        // virtual display, and started only once the display exists.
        count = 0;
        initRecorder();
        mMediaProjection.registerCallback(mMediaProjectionCallback, null);
        mVirtualDisplay = createVirtualDisplay();
        mMediaRecorder.start();
        screenRecordTimer = new Timer();
        // Ticks every 100 ms after a 100 ms delay, each one on the UI thread. At count 30 (3 s)
        // the Cancel hint is hidden, and above 100 (just over 10 s) the recording stops itself.
        screenRecordTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Logger.d("count=" + count);
                        if(count>100){
                            screenRecordTimer.cancel();
                            stopVideoRecording();
                        }
                        if (count == 30) {
                            cancelTV.setVisibility(View.GONE);
                        }
                        if (progressVideo != null) {
                            progressVideo.setProgress(count);
                        }
                        count++;
                    }
                });
            }
        }, 100, 100);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopIfVideo_lessThan3Sec() {
        if (videoPath != null) {
            File deleteVideo = new File(videoPath);
            if (deleteVideo.exists()) {
                deleteVideo.delete();
            }
        }
        stopScreenSharing();
        ToastHelper.showToast(getApplicationContext(), "Hold longer");
        recordVideoBar.setVisibility(View.GONE);
        screenRecordLayout.setVisibility(View.VISIBLE);
        screenshotLayout.setVisibility(View.VISIBLE);
        screenshotBtn.setClickable(true);
        video_share_IV.setClickable(true);
        count = 0;
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
        } catch (IllegalStateException ismsc) {
            Logger.e("", ismsc);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void stopScreenSharing() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            destroyMediaProjection();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void destroyMediaProjection() {
        if (mMediaProjection != null) {
            mMediaProjection.unregisterCallback(mMediaProjectionCallback);
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        Logger.i("MediaProjection Stopped");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private VirtualDisplay createVirtualDisplay() {
        return mMediaProjection.createVirtualDisplay("ScreenRecord",
                DISPLAY_WIDTH, DISPLAY_HEIGHT, mDisplayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null, null);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void shareScreen() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
        }
        mMediaRecorder = new MediaRecorder();
        try{
            mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        } catch (NoClassDefFoundError error){
            Logger.e("", error);
        }

        if (mMediaProjection == null) {
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), 30);
        } else {
            mVirtualDisplay = createVirtualDisplay();
            try {
                mMediaRecorder.start();
            } catch (IllegalStateException ismsc) {
                Logger.e("", ismsc);            }
        }
    }

    /**
     * Sets up the recorder in the order MediaRecorder requires: sources, output format, output
     * file, encoders and sizes, then prepare. The file name carries the time it was made. A
     * failure is only logged and leaves the recorder unprepared.
     */
    private void initRecorder() {
        try {
            videoPath = FileUtil.getScreenRecordDir() +
                    "ScreenRecord_" + DateUtil.getDate("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()) + ".mp4";
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mMediaRecorder.setOutputFile(videoPath);
            mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 512 kbit/s at 30 frames per second.
            mMediaRecorder.setVideoEncodingBitRate(512 * 1000);
            mMediaRecorder.setVideoFrameRate(30);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int orientation = ORIENTATIONS.get(rotation + 90);
            mMediaRecorder.setOrientationHint(orientation);
            mMediaRecorder.prepare();
        } catch (Exception e) {
            Logger.e("", e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopVideoRecording() {
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
        } catch (NoClassDefFoundError nolike) {
            Logger.e("", nolike);
        } catch (IllegalStateException ismsc) {
            Logger.e("", ismsc);
        }

        stopScreenSharing();
        if (StringUtils.isNotBlank(videoPath)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                waterMarkScreenshot.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoPath(videoPath);
                // The preview surface is drawn on top of the window, so it shows above the
                // dialog's views.
                videoView.setZOrderOnTop(true);
                videoView.setZOrderMediaOverlay(true);
                videoView.start();
                screenRecordDialog.setVisibility(View.VISIBLE);
            }

            recordVideoBar.setVisibility(View.GONE);
            screenRecordLayout.setVisibility(View.VISIBLE);
            screenshotLayout.setVisibility(View.VISIBLE);
            progressVideo.setProgress(count);

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startProjection() {
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), 31);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void stopProjection() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            if (sMediaProjection != null) {
                sMediaProjection.unregisterCallback(new MediaProjectionStopCallback());
                sMediaProjection.stop();
                sMediaProjection = null;
            }
        }
    }

    //截图
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createVirtualDisplayForScreenshot() {
        Point size = new Point();
        mDisplay.getSize(size);
        mWidth = size.x;
        mHeight = size.y;
        if (mImageReader != null) {
            mImageReader.close();
        }
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
        mVirtualDisplay = sMediaProjection.createVirtualDisplay("Screenshot", mWidth, mHeight, mDisplayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                mImageReader.getSurface(), null, null);
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);
    }

    /**
     * Portrait shows the portrait dialog, unless it is already open. Landscape shows the landscape
     * one. Both decode the saved file.
     */
    public void showScreenShotDialog() {
        try {
            if (screenshotLoadingView != null) {
                screenshotLoadingView.setVisibility(View.GONE);
            }
            waterMarkScreenshot.setVisibility(View.GONE);
            if (screenshotLayout != null) {
                screenshotLayout.setVisibility(View.VISIBLE);
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                screenRecordLayout.setVisibility(View.VISIBLE);
                if (screenShotFile != null) {
                    try {
                        if (screenShotDialog.getVisibility() == View.GONE) {
                            screenShotDialog.setVisibility(View.VISIBLE);
                            takeScreenShotIV.setImageBitmap(BitmapFactory.decodeFile(screenShotFile.getAbsolutePath()));
                        }
                    } catch (NullPointerException e) {
                        Logger.e("", e);
                    }
                }

            } else {
                screenShotDialogLand.setVisibility(View.VISIBLE);
                takeScreenShotIVLand.setImageBitmap(BitmapFactory.decodeFile(screenShotFile.getAbsolutePath()));
            }
        } catch (Exception e) {
            Logger.e("", e);
        }
    }

    /**
     * Resets the frame counter and picks the file name before permission is asked. Below API 21 it
     * only shows a toast.
     */
    public void finalScreenShot() {
        IMAGES_PRODUCED = 0;
        imageName = "Screenshot_" + DateUtil.getDate("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()) + ".png";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startProjection();
        } else {
            ToastHelper.showToast(getApplicationContext(), "Your Phone does not support this function.");
        }


    }

    /**
     * Shares the recorded file through the Facebook share dialog, when the Facebook app is
     * installed.
     */
    public void shareVideoOnFb() {
        if (PhoneUtil.isAppInstalled(this, "com.facebook.katana")) {
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(Uri.fromFile(new File(videoPath)))
                        .build();
                ShareContent shareContent = new ShareMediaContent.Builder()
                        .addMedium(video)
                        .build();
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.registerCallback(
                        callbackManager,
                        new CustomFacebookCallback());
                shareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
        } else {
            ToastHelper.showToast(getApplicationContext(),
                    "Facebook is not installed yet!");
        }
    }

    /**
     * Needs the talent loaded for the text. The file is attached as an image URI, and request 24
     * logs the result.
     */
    public void shareOnTwitter(File file) {
        if (mTalentInfo != null) {
            try {
                if (PhoneUtil.isAppInstalled(this, "com.twitter.android")) {
                    Uri uri = Uri.fromFile(file);
                    Intent tweetIntent = new TweetComposer.Builder(this)
                            .text(mTalentInfo.getNickname() + " - Broadcast your stuff! http://www.broadcast.example/stream?v=" + mTalentInfo.getId())
                            .image(uri)
                            .createIntent();
                    startActivityForResult(tweetIntent, 24);
                } else {
                    ToastHelper.showToast(getApplicationContext(), "Twitter not installed yet!");
                }
            } catch (Exception e) {
                Logger.e(e.toString());
                ToastHelper.showToast(getApplicationContext(), "Twitter not installed yet!");
            }
        }

    }

    /**
     * Packs the file and the MIME type into a message for the share thread, where case 1 builds
     * the intent.
     */
    public void shareOnInstagram(final File file, final String type) {
        shareHandler.post(new Runnable() {
            @Override
            public void run() {
                Message iMessage = new Message();
                iMessage.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                bundle.putSerializable("file", file);
                iMessage.setData(bundle);
                shareHandler.sendMessage(iMessage);
            }
        });
    }

    /**
     * Loads the cover image. On success it is saved in the cache directory and that file is
     * shared. On the first failure it retries once with the size part rewritten, for example
     * "cover_3.jpg" becomes "cover_0.jpg", and after that it gives up with a toast.
     */
    public void shareUrlToInstagram(String imageUrl, boolean needOrigin) {
        ImageUtil.loadImageByUrl(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageNewUri, View view, FailReason failReason) {
                Logger.e("onLoadingFailed... Type: " + failReason.getType().name(), failReason.getCause());

                if (needOrigin) {
                    // retry with the original-size image ("_<n>." replaced by "_0.")
                    String regex = "_\\d+\\.";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(imageNewUri);
                    StringBuffer sb = new StringBuffer();
                    if (matcher.find()) {
                        matcher.appendReplacement(sb, "_0.");
                    }
                    matcher.appendTail(sb);
                    Logger.d("new image uri: " + sb.toString());
                    // The retry passes false, so a second failure ends the chain instead of
                    // retrying again.
                    shareUrlToInstagram(sb.toString(), false);
                } else {
                    Logger.e("Room Poster load failed!");
                    mLoadingView.setVisibility(View.GONE);
                    ToastHelper.showToast(getApplicationContext(), "Room Poster load failed, please try again later!");
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mLoadingView.setVisibility(View.GONE);
                String filePath = FileUtil.getDiskCacheDir(getApplicationContext()) + "talent_poster_" + mTalentInfo.getId() + ".png";
                shareOnInstagram(FileUtil.bitmapToFile(loadedImage, filePath), "image/*");
            }
        });
    }

    public void shareOnFb(Bitmap image) {
        if (PhoneUtil.isAppInstalled(this, "com.facebook.katana")) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();

            ShareContent shareContent = new ShareMediaContent.Builder()
                    .addMedium(photo)
                    .build();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(
                    callbackManager,
                    new CustomFacebookCallback());
            shareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
        } else {
            ToastHelper.showToast(getApplicationContext(), "Facebook not installed yet!");
        }
    }


    // nums holds three dice values separated by "|"
    void rollDice(String nums) {
        // For example "3|5|1" gives dice 3, 5 and 1, shown at once, rolled, and hidden 2 s later.
        // The text must have at least three numeric parts, or the parse throws.
        String[] numsStr = nums.split("\\|");
        if (diceBox != null) {
            diceBox.setValues(new int[]{Integer.parseInt(numsStr[0]), Integer.parseInt(numsStr[1]), Integer.parseInt(numsStr[2])});
            diceBox.setVisibility(View.VISIBLE);
            handlerHideDiceBox.post(diceBoxRunnable);
            handlerHideDiceBox.postDelayed(diceBoxHideRunnable, 2000);
        }

    }

    /**
     * The tips show once: SPUtil.showGuide decides, and saveStatus marks them seen right after
     * they are posted. Each tap moves to the next image. Below API 21 the third tap closes the
     * tips, because the capture tips are skipped.
     */
    private void showTips() {
            if(SPUtil.showGuide(this,"sp_key_tip_streaming")){
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        Animation fadeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                        if(firstTip!=null){
                            firstTip.bringToFront();
                            firstTip.setAnimation(fadeAnim);
                            firstTip.setVisibility(View.VISIBLE);
                        }

                        firstTip.setOnClickListener(new View.OnClickListener() {
                            int tipNumber = 1;

                            @Override
                            public void onClick(View v) {
                                tipNumber++;
                                if (tipNumber == 2) {
                                    liveTip.setImageDrawable(getResources().getDrawable(R.drawable.swipe_tip));
                                } else if (tipNumber== 3) {
                                    liveTip.setImageDrawable(getResources().getDrawable(R.drawable.swipe_updown));
                                } else if (tipNumber == 4 &&!isLowerLollipop) {
                                    liveTip.setImageDrawable(getResources().getDrawable(R.drawable.screenshot_tip));
                                } else if (tipNumber == 5&&!isLowerLollipop) {
                                    liveTip.setImageDrawable(getResources().getDrawable(R.drawable.record_tip));
                                }else {
                                    firstTip.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
                SPUtil.saveStatus(this, "sp_key_tip_streaming");
            }
    }


    public class MyCountDownTimer extends CountDownTimer {

        /**
         * Working values recomputed on each tick. Only isRepeatingStarted carries state from one
         * tick to the next.
         */
        long minutes = 0;
        long seconds = 0;
        long durationSeconds = 0;
        boolean isRepeatingStarted = false;

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            countDownTimer.cancel();
            loadLotteryData();
            loadNowData();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example 299,500 ms left gives 299 s, which is 4 min 59 s. That is below five
            // minutes, so polling starts.
            durationSeconds = millisUntilFinished / 1000;
            minutes = (durationSeconds % 3600) / 60;
            seconds = durationSeconds % 60;

            // Hours are dropped from minutes, so 3840 s left (1 h 4 min) also gives minutes = 4.
            // isRepeatingStarted limits the repeating message to one start per timer instance.
            // The flag makes the repeating message start at most once per timer instance, on the
            // first tick below five minutes.
            if(!isRepeatingStarted && minutes < 5){
                isRepeatingStarted = true;
                startRepeatingLotteryMessage();
            }
        }
    }

    /**
     * Fetches the latest result and shows it. When its term code equals latestTermCode, the term
     * that was counting down, it counts as a fresh draw: the balls play, polling stops and the
     * next term is loaded.
     */
    private void loadLotteryData(){
        lotteryPollsSinceDraw += 1;
        compositeSubscription.add(HttpApi.getInstance().getService().lotteryAwardInfo(lotteryPlayCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<QueryResp<List<AwardInfo>>>() {
                    @Override
                    public void call(QueryResp<List<AwardInfo>> resp) {
                        if(!isFinishing()) {
                            if (resp.isSucc()) {
                                if (resp.getRecord().get(0) != null) {
                                    previousTermCode = resp.getRecord().get(0).getTermcode();
                                    previousResult = resp.getRecord().get(0).getWincode();
                                    gomaLottoInfoTv.setText("Issue No. " + previousTermCode + " Result: " + previousResult);
                                    gomaLottoInfoTv.setVisibility(View.VISIBLE);


                                    if (previousTermCode.equalsIgnoreCase(latestTermCode)) {
                                        lotteryPollsSinceDraw = 0;
                                        showAndHideLotteryBalls();
                                        stopRepeatingLotteryMessage();
                                        loadNowData();
                                    }
                                }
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
     * Starts the countdown to the open term's end and remembers its code. Without an open term,
     * the code becomes a fixed text.
     */
    private void loadNowData(){
        compositeSubscription.add(HttpApi.getInstance().getService().lotteryNowTerm(lotteryPlayCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SimpResp<NowTerm>>() {
                    @Override
                    public void call(SimpResp<NowTerm> resp) {
                        if(!isFinishing()) {
                            if (resp.isSucc()) {
                                NowTerm nowDetail = resp.getRecord();
                                if(nowDetail != null){
                                    startTimer(nowDetail.getEndtime(), nowDetail.getServertime());

                                    latestTermCode = nowDetail.getTermcode();
                                } else {
                                    latestTermCode = "No New Issue";
                                }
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
     * "(?!^)" splits between every character, so "472" gives "4", "7" and "2", and each digit
     * picks lotteryDrawable[digit]. Ball 1 fades in now, and the chain of posts brings in the
     * others.
     */
    private void showAndHideLotteryBalls(){
        lotteryBallsLayout.setVisibility(View.VISIBLE);

        Animation animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in);

        // split the winning code into single digits
        String[] lotteryValues = previousResult.split("(?!^)");

        for(int lotteryNumber = 0; lotteryNumber < lotteryValues.length; lotteryNumber++){
            if(lotteryValues.length > lotteryNumber) {
                lotteryBalls[lotteryNumber].setImageResource(lotteryDrawable[Integer.valueOf(lotteryValues[lotteryNumber])]);
            }
        }

        lotteryBall1.setVisibility(View.VISIBLE);
        lotteryBall1.setAnimation(animFadein);

        mHandler.postDelayed(mHandlerLotteryBall2, 2000);

    }

    private void showLotteryBallsInChat(){
        AppLotteryMessage lotteryMessage = new AppLotteryMessage();
        lotteryMessage.setContent("Goma Lotto Issue No. " + previousTermCode);
        // The row keeps this draw's result, so it binds with it however often it is rebound.
        lotteryMessage.setOutcome(previousResult);
        msgs.add(lotteryMessage);
        adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
        msgRv.smoothScrollToPosition(msgs.size());

    }

    void startRepeatingLotteryMessage(){
        mHandlerLotteryTask.run();
    }

    void stopRepeatingLotteryMessage(){
        mHandler.removeCallbacks(mHandlerLotteryTask);
    }

    void stopShowingBalls(){
        mHandler.removeCallbacks(mHandlerLotteryHideBallsTask);
        mHandler.removeCallbacks(mHandlerLotteryBall2);
        mHandler.removeCallbacks(mHandlerLotteryBall3);
    }

    /**
     * The countdown is end minus server time plus 60 s, measured against the server's clock rather
     * than the device's. End 1,000,000 with server 940,000 gives 120,000 ms. A value that is not
     * positive starts nothing, but the old timer is still cancelled.
     */
    private void startTimer(Long endTime, Long serverTime){
        Long timeLeft = (endTime - serverTime) + 60000;// plus one minute

        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        if(timeLeft > 0){
            countDownTimer = new MyCountDownTimer(timeLeft, interval);
            countDownTimer.start();
        }
    }

    /**
     * Reasons come from config, separated by "#". Each is inserted at index 0, so they appear in
     * reverse order and the last one, checked by default, ends up on top. "Spam#Abuse" shows Abuse
     * checked, then Spam. A single reason is shown unchecked.
     */
    public void showReportDialog(final Integer userId) {
        View mView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_video_report, null);

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(mView);

        final RadioGroup radiogroup = (RadioGroup) mView.findViewById(R.id.radiogroup);

        reportInfo = SPUtil.getConfigInfo(this).getReport_content_user();

        if (reportInfo.contains("#")) {
            reportInfoParts = reportInfo.split("#");

            for (int i = 0; i < reportInfoParts.length; i++) {

                RadioButton newRadioButton = new RadioButton(this);

                newRadioButton.setText(reportInfoParts[i]);

                LinearLayout.LayoutParams linearParams = new RadioGroup.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                radiogroup.addView(newRadioButton, 0, linearParams);

                if (i == reportInfoParts.length - 1) {
                    content = reportInfoParts[reportInfoParts.length - 1];
                    newRadioButton.setChecked(true);
                }

            }
        } else if (!reportInfo.isEmpty()) {
            RadioButton newRadioButton = new RadioButton(this);

            newRadioButton.setText(reportInfo);

            LinearLayout.LayoutParams linearParams = new RadioGroup.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            radiogroup.addView(newRadioButton, 0, linearParams);
        }

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton r_btn = (RadioButton) radiogroup.findViewById(checkedId);

                if (r_btn != null) {

                    content = r_btn.getText().toString();
                }

            }
        });

        alertDialogBuilderUserInput.setCancelable(true).setPositiveButton("Report", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogBox, int id) {

                // Nothing is sent without a chosen reason. When logged out, the dialog closes
                // without sending.
                if (!content.isEmpty()) {

                    progressDialog = new ProgressDialog(MobileRoomLiveActivity.this);
                    progressDialog.setMessage("Sending Report");

                    if (content.length() > 0 && mUserInfo != null) {
                        progressDialog.show();
                        compositeSubscription.add(HttpApi.getInstance().getService().complain("user", userId, content).
                                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                                subscribe(new Action1<BaseResp>() {
                                    @Override
                                    public void call(BaseResp baseResp) {

                                        if (baseResp.isSucc()) {
                                            GAUtil.sendEvents(getApplication(), Category.Report, Action.SUCCESS);
                                            ToastHelper.showToast(MobileRoomLiveActivity.this, "Report successful.");
                                            progressDialog.cancel();
                                        } else {
                                            GAUtil.sendEvents(getApplication(), Category.Report, Action.FAILED);
                                            ToastHelper.showToast(MobileRoomLiveActivity.this, baseResp.getReturnMsg());
                                            progressDialog.cancel();
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Logger.e("", throwable);
                                        progressDialog.cancel();
                                        ToastHelper.showToast(MobileRoomLiveActivity.this, "Network error!");
                                    }
                                }
                                ));
                    }
                } else {
                    ToastHelper.showToast(MobileRoomLiveActivity.this, "Please choose an Option!");
                }

            }
        })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();

    }


    /**
     * Takes the first 20 popular rooms, keeps the live ones and picks the neighbours, wrapping
     * around. With A, B, C, D and the current room C, above is B and below is D. With A current,
     * above is D and below is B. A room not in the list gets the last room above and the first
     * below.
     */
    private void loadRoomList() {
        compositeSubscription.add(HttpApi.getInstance().getService().queryPopular(0, 20).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<QueryResp<RankLabelInfo<RoomInfo>>>() {
                    @Override
                    public void call(QueryResp<RankLabelInfo<RoomInfo>> infoQueryResp) {
                        if (infoQueryResp.isSucc()) {
                            mRoomList.clear();
                            for (int i = 0; i < infoQueryResp.getRecord().getRank().size(); i++) {
                                if (infoQueryResp.getRecord().getRank().get(i).getTime() != 0) {
                                    mRoomList.add(infoQueryResp.getRecord().getRank().get(i));
                                }
                            }
                            // No other live room disables swiping and stores the message shown on
                            // a vertical swipe. One other room is both neighbours. With two rooms,
                            // the other one is both neighbours, or, when the current room is
                            // absent, the second is above and the first below.
                            switch (mRoomList.size()) {
                                case 0:
                                    swipeEnable = false;
                                    roomAbovex = null;
                                    roomBelowx = null;
                                    setRoomSwipeMessage("No Live Users");
                                    break;
                                case 1:
                                    if (mRoomList.get(0).getId().equals(talentId)) {
                                        swipeEnable = false;
                                        roomAbovex = null;
                                        roomBelowx = null;
                                        setRoomSwipeMessage("No Other Live Users");
                                    } else {
                                        swipeEnable = true;
                                        roomAbovex = mRoomList.get(0);
                                        roomBelowx = mRoomList.get(0);
                                    }
                                    break;
                                case 2:
                                    swipeEnable = true;
                                    if (mRoomList.get(0).getId().equals(talentId)) {
                                        roomBelowx = mRoomList.get(1);
                                        roomAbovex = mRoomList.get(1);
                                    } else if (mRoomList.get(1).getId().equals(talentId)) {
                                        roomAbovex = mRoomList.get(0);
                                        roomBelowx = mRoomList.get(0);
                                    } else {
                                        roomAbovex = mRoomList.get(1);
                                        roomBelowx = mRoomList.get(0);
                                    }
                                    break;
                                default:
                                    swipeEnable = true;
                                    // neighbours of the current room, wrapping around the list
                                    for (int i = 0; i < mRoomList.size(); i++) {
                                        if (talentId.equals(mRoomList.get(i).getId())) {
                                            if (i == 0) {
                                                roomAbovex = mRoomList.get(mRoomList.size() - 1);
                                                roomBelowx = mRoomList.get(1);
                                            } else if (i == mRoomList.size() - 1) {
                                                roomAbovex = mRoomList.get(mRoomList.size() - 2);
                                                roomBelowx = mRoomList.get(0);
                                            } else {
                                                roomBelowx = mRoomList.get(i + 1);
                                                roomAbovex = mRoomList.get(i - 1);
                                            }
                                        }
                                    }
                                    if (roomAbovex == null || roomBelowx == null) {
                                        roomAbovex = mRoomList.get(mRoomList.size() - 1);
                                        roomBelowx = mRoomList.get(0);
                                    }
                                    break;

                            }
                            setRoomImages();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(MobileRoomLiveActivity.this, "Network error!");
                    }
                }));
    }

    /**
     * Shows the placeholder blur at once, then loads and blurs both neighbour images on a worker
     * thread and sets them through runOnUiThread.
     */
    private void setRoomImages() {
        ivTop.setImageResource(R.drawable.blur);
        ivBottom.setImageResource((R.drawable.blur));
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (roomAbovex != null)
                    bgBitmap2 = ImageLoader.getInstance().loadImageSync(ImageUtil.headForTextImage(MobileRoomLiveActivity.this, roomAbovex.getHeadimg(), roomAbovex.getId(), "A"));
                if (roomBelowx != null)
                    bgBitmap = ImageLoader.getInstance().loadImageSync(ImageUtil.headForTextImage(MobileRoomLiveActivity.this, roomBelowx.getHeadimg(), roomBelowx.getId(), "A"));

                if (roomAbovex != null && ivTop != null) {
                    ImageUtil.loadImageByUrl(ivTop, ImageUtil.head(ivTop.getContext(),
                            roomAbovex.getHeadimg(), roomAbovex.getId(), "C"));

                    if (bgBitmap != null) {
                        final Bitmap blurBitmap = ImageUtil.blur(bgBitmap, 6, false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ivTop != null) {
                                    ivTop.setImageResource(0);
                                    ivTop.setImageBitmap(blurBitmap);
                                }
                            }
                        });
                    }
                }

                if (roomBelowx != null && ivBottom != null) {
                    ImageUtil.loadImageByUrl(ivBottom, ImageUtil.head(ivBottom.getContext(),
                            roomBelowx.getHeadimg(), roomBelowx.getId(), "C"));
                    if (bgBitmap2 != null) {
                        final Bitmap blurBitmap2 = ImageUtil.blur(bgBitmap2, 6, false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ivBottom != null) {
                                    ivBottom.setImageResource(0);
                                    ivBottom.setImageBitmap(blurBitmap2);
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Switches room in place. It clears the swipe state and the neighbours, sets the new id,
     * reloads the talent, reconnects the socket and reloads the follows. It stops the player until
     * the new Video message, removes the rankings, closes the chat input and sets up the lottery
     * again.
     */
    public void roomChange(int id) {
        swipeEnable = false;
        roomLoaded = false;
        roomAbovex = null;
        roomBelowx = null;
        talentId = id;

        loadTalentInfo();
        mLoadingView.showLoadingView();
        mLoadingView.setVisibility(View.VISIBLE);
        mUserInfo = SPUtil.getUserLoginInfo(this);
        initSocket();

        loadFollowed();
        watchEventSent = false;
        plVideoView.stopPlayback();
        plVideoView.setVisibility(View.GONE);
        roomNoLive.setVisibility(View.GONE);
        roomBg.setVisibility(View.VISIBLE);

        Fragment fanranking = getSupportFragmentManager().findFragmentByTag("fanranking");
        if (fanranking != null) {
            getSupportFragmentManager().beginTransaction().remove(fanranking).commit();
        }

        // Clicking the tap catcher reuses its branch in onClick to close the chat input and the
        // keyboard.
        transparentImage2.performClick();
        stopRepeatingLotteryMessage();
        stopShowingBalls();
        initLottery();
    }

    private void setRoomSwipeMessage(String message) {
        this.roomSwipeMessage = message;
    }

    private String getRoomSwipeMessage() {
        return this.roomSwipeMessage;
    }

    /**
     * The lottery controls appear only in rooms whose id is in the config, either one id or
     * several separated by "|". With config "12|34" and room 34, they show and both lottery
     * requests run.
     */
    public void initLottery() {
        buyLottery.setVisibility(View.GONE);
        gifPointing.setVisibility(View.GONE);
        gomaLottoInfoTv.setVisibility(View.GONE);
        String talentLottery = null;
        if (SPUtil.getConfigInfo(this) != null)
            talentLottery = SPUtil.getConfigInfo(this).getGoma_lotto_3d_roomid();
        String id = "" + talentId;
        if (talentLottery != null) {
            // the config may hold several room ids separated by '|'
            if (talentLottery.contains("|")) {
                String talentLotteryParts[] = talentLottery.split("\\|");
                for (int i = 0; i < talentLotteryParts.length; i++) {
                    if (talentLotteryParts[i].equals(id)) {
                        buyLottery.setVisibility(View.VISIBLE);
                        gifPointing.setVisibility(View.VISIBLE);
                        loadLotteryData();
                        loadNowData();
                        break;
                    }
                }
            } else {
                if (id.equals(talentLottery)) {
                    buyLottery.setVisibility(View.VISIBLE);
                    gifPointing.setVisibility(View.VISIBLE);
                    loadLotteryData();
                    loadNowData();
                }
            }
        }
    }

    /**
     * Scales to the requested size and recycles the source, so callers must not use bm afterwards.
     * 1080x1920 to 640x1000 uses scales of about 0.593 and 0.521.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        bm.recycle();
        return resizedBitmap;
    }

    @Override
    public void onCompletion(PLMediaPlayer plMediaPlayer) {
        Logger.d("onCompletion...");
        // When the stream completes, the room's stream is opened and started again instead of
        // leaving the view idle.
        plVideoView.setVideoPath(videoUrl);
        plVideoView.start();
    }

    @Override
    public boolean onError(PLMediaPlayer plMediaPlayer, int i) {
        Logger.e("onError..., errorCode = " + i);

        if (isDestroy) {
            return true;
        }
        GAUtil.sendEvents(getApplication(), Category.Error, Action.STREAM_FAILED);
        alertDialog = new AlertDialog.Builder(this)
                .setMessage("Video load failed, reload?")
                .setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        plVideoView.setVideoPath(videoUrl);
                        plVideoView.start();
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.show();
        return false;
    }

    @Override
    public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
        Logger.d("onInfo...: " + what + ", " + extra);
        switch (what) {
            // buffering start
            case 701:
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            // video rendering start
            case 3:
                // No break here: rendering start falls through into the buffering-end case, so it
                // clears the background and hides the loading view.
                plVideoView.getSurfaceView().setBackgroundResource(0);
            // buffering end
            case 702:
                mLoadingView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(PLMediaPlayer plMediaPlayer) {
        Logger.d("onPrepared...");
        mLoadingView.setVisibility(View.GONE);
        if (!watchEventSent) {
            watchEventSent = true;
            if (mTalentInfo != null) {
                GAUtil.sendEvents(getApplication(), Category.Watch,
                        StringUtils.isBlank(mTalentInfo.getAccount()) ? talentId + "" : mTalentInfo.getAccount());
            }
        }
    }

    @Override
    public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {
        Logger.w("onBufferingUpdate...: " + percent);
    }

    @Override
    public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height, int videoSarNum, int videoSarDen) {
        Logger.w("onVideoSizeChanged: width = " + width + ", height = " + height + ", sar = " + videoSarNum + ", den = " + videoSarDen);
        if (width > height)
            plVideoView.setDisplayAspectRatio(1);
        else
            plVideoView.setDisplayAspectRatio(2);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            FileOutputStream fos = null;

            Bitmap bitmap = null;

            try {
                image = mImageReader.acquireLatestImage();
                if (image != null) {
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();

                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // For width 1080, a pixel stride of 4 and a row stride of 4352, the padding is
                    // 32 bytes, so the bitmap is 1088 wide and then cropped to 1080.
                    int rowPadding = rowStride - pixelStride * mWidth;

                    // create bitmap

                    bitmap = Bitmap.createBitmap(mWidth + rowPadding / pixelStride, mHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    try {
                        // crop away the row padding
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight);
                    } catch (OutOfMemoryError e) {
                        // Falls back to a 640x1000 copy when the crop runs out of memory.
                        // getResizedBitmap recycles the padded bitmap it is given.
                        bitmap = getResizedBitmap(bitmap, 640, 1000);
                    }

                    if (bitmap != null && FileUtil.isBlackPicture(bitmap) == false) {
                        if(IMAGES_PRODUCED > 2) {
                            File fileImage = null;
                            try {
                                fileImage = new File(FileUtil.getScreenshotDir() + imageName);

                                if (!fileImage.exists()) {
                                    fileImage.createNewFile();
                                }
                                fos = new FileOutputStream(fileImage);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                fos.close();
                                screenShotFile = fileImage;
                                // The listener is detached at once, so later frames are not saved
                                // again. stopProjection then releases the display.
                                mImageReader.setOnImageAvailableListener(null, null);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showScreenShotDialog();
                                    }
                                });
                                stopProjection();
                                Logger.i("captured image saved");
                            } catch (FileNotFoundException e) {
                                Logger.e("", e);
                            }

                        }
                    }
                    IMAGES_PRODUCED++;
                    Logger.i("captured image: " + IMAGES_PRODUCED);
                }
            } catch (Exception e) {
                Logger.e("", e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        Logger.e("", ioe);
                    }
                }

                // The saved bitmap is recycled here too. Closing the image frees its slot, because
                // the reader holds only two images.
                if (bitmap != null) {
                    bitmap.recycle();
                }

                if (image != null) {
                    image.close();
                }
            }
        }
    }


    /**
     * Rebuilds the screenshot display when the display rotation changes, so frames match the new
     * width and height.
     */
    private class OrientationChangeCallback extends OrientationEventListener {

        OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onOrientationChanged(int orientation) {
            synchronized (this) {
                // Compares the display's rotation, not the sensor angle, so only a real rotation
                // rebuilds the display.
                final int rotation = mDisplay.getRotation();
                if (rotation != mRotation) {
                    mRotation = rotation;
                    try {
                        // clean up
                        if (mVirtualDisplay != null) mVirtualDisplay.release();
                        if (mImageReader != null) mImageReader.setOnImageAvailableListener(null, null);

                        // re-create virtual display
                        createVirtualDisplayForScreenshot();
                    } catch (Exception e) {
                        Logger.e("", e);
                    }
                }
            }
        }
    }
}
