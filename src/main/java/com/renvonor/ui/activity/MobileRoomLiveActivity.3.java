package com.renvonor.ui.activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.renvonor.adapter.LiveGiftAdapter;
import com.renvonor.adapter.LiveMessageAdapter;
import com.renvonor.adapter.LiveUserAdapter;
import com.renvonor.common.RxBus;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.listener.ScreenshotListener;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.RxDirectMessage;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.UserRankInfo;
import com.renvonor.ui.WrapContentLinearLayoutManager;
import com.renvonor.ui.advancedice.Dices;
import com.renvonor.ui.hearts.BubbleSurface;
import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.view.MobileRoomGiftViewLand;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.OnSwipeTouchListener;
import com.renvonor.ui.widget.ResizeFrameLayout;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;

import java.io.File;
import java.util.List;

import net.priralix.socket.CometClient;
import net.priralix.socket.message.DisplayMessage;
import net.priralix.socket.message.Gift;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Viewer screen for a live room. It plays the stream, shows chat, gifts and online users, and
 * handles likes, overlay swipes, room switching and sharing. It acts as the listener for the
 * player and for both gift views.
 */
public class MobileRoomLiveActivity extends BaseActivity implements View.OnTouchListener, LiveUserAdapter.OnClickOnlineUserListener,
        LiveMessageAdapter.OnClickOnlineUserChatListener, MobileRoomGiftView.OnSendGiftListener, MobileRoomGiftView.OnClickGiftViewBackgroundListener,
        MobileRoomGiftViewLand.OnSendGiftListenerLand, MobileRoomGiftViewLand.OnClickGiftViewBackgroundListenerLand,
        PLMediaPlayer.OnPreparedListener, PLMediaPlayer.OnCompletionListener, PLMediaPlayer.OnErrorListener,
        PLMediaPlayer.OnInfoListener, PLMediaPlayer.OnBufferingUpdateListener, PLMediaPlayer.OnVideoSizeChangedListener {

    Animation animGiftWinIn;
    Animation animGiftWinOut;
    @BindView(R.id.mobile_room_chat_msg_layout)
    FrameLayout bottomOprLayout;
    @BindView(R.id.image_surface)
    BubbleSurface bubbleSurface;
    private WrapContentLinearLayoutManager chatLayoutManager;
    private CometClient client;
    @BindView(R.id.share_intent_layout)
    LinearLayout customShareLayout;
    @BindView(R.id.mobile_room_dialog_user_desc)
    TextView dialogUserDesc;
    Dices diceBox;
    @BindView(R.id.frame)
    FrameLayout diceFrame;
    private LiveGiftAdapter giftAdapter;
    @BindView(R.id.mobile_room_gift_rv)
    RecyclerView giftRv;
    @BindView(R.id.goma_lotto_info_tv)
    TextView gomaLottoInfoTv;
    @BindView(R.id.mobile_room_gift_btn)
    ImageView imGift;
    @BindView(R.id.ivBottom)
    ImageView ivBottom;
    @BindView(R.id.ivTop)
    ImageView ivTop;
    @BindView(R.id.mobile_room_chat_click_layout)
    RelativeLayout liveChatClickLayout;
    @BindView(R.id.mobile_room_chat_et)
    EditText liveChatEt;
    @BindView(R.id.mobile_room_chat_layout)
    LinearLayout liveChatLayout;
    //screen property
    DisplayMetrics mDisplayMetrics;
    @BindView(R.id.streamLoading)
    LoadingView mLoadingView;
    private MediaProjectionManager mProjectionManager;
    private UserInfo mTalentInfo;
    private UserInfo mUserInfo;
    @BindView(R.id.mobile_room_gift_view)
    MobileRoomGiftView mobileRoomGiftView;
    @BindView(R.id.mobile_room_gift_view_land)
    MobileRoomGiftViewLand mobileRoomGiftViewLand;
    private LiveMessageAdapter msgAdapter;
    @BindView(R.id.mobile_room_messages)
    RecyclerView msgRv;
    private LiveUserAdapter onlineUserAdapter;
    @BindView(R.id.pl_video_view)
    PLVideoView plVideoView;
    @BindView(R.id.recordingVideoRL)
    RelativeLayout recordingVideoRL;
    ResizeFrameLayout rfl;
    RoomInfo roomAbovex;
    RoomInfo roomBelowx;
    @BindView(R.id.mobile_room_online)
    RecyclerView roomOnlineRv;
    @BindView(R.id.mobile_room_share_btn)
    ImageView room_share_btn;
    @BindView(R.id.room_screen_record_rl)
    RelativeLayout screenRecordLayout;
    File screenShotFile;
    @BindView(R.id.room_screenshot_rl)
    RelativeLayout screenshotLayout;
    private ScreenshotListener screenshotListener;
    private WeakHandler shareHandler;
    private Integer talentId;
    private float tempx;
    private float tempy;
    @BindView(R.id.topLayout)
    RelativeLayout topLayout;
    @BindView(R.id.chat_box_unread_msg)
    LinearLayout unreadMsgLl;
    @BindView(R.id.chat_box_unread_count)
    TextView unreadMsgTv;
    @BindView(R.id.uploadSpeedLL)
    LinearLayout uploadSpeedLL;
    private String videoUrl;
    @BindView(R.id.videoView)
    VideoView videoView;
    private boolean watchEventSent;
    int rflHeight;
    boolean isKeyboardOpened;
    int previousVisibleItem;
    boolean isLiked;
    private boolean isConnected;
    private List<DisplayMessage> msgs;
    private List<Gift> gifts;
    private List<UserRankInfo> mUserRanks;
    int swipeState;
    int verticleorHorizontalSwipe;
    private float heartOriginPositionX;
    private float heartOriginPositionY;
    private int maxScrolledPosition;
    private boolean loopAccess;
    boolean orientationParameter;
    boolean swipeEnable;
    boolean roomLoaded;
    private HandlerThread handlerThread;
    private String lotteryPlayCode;
    private boolean isLowerLollipop;
    private WeakHandler handler;

    /**
     * The order of setup matters: the layout and bound views must exist before listeners are
     * attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake for as long as this window is shown, so a viewer watching
        // without touching the screen does not lose the stream to the screen timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setOptions();
        // The listeners are attached before setVideoPath, so callbacks raised while the stream
        // opens reach this activity.
        plVideoView.setOnInfoListener(this);
        plVideoView.setOnBufferingUpdateListener(this);
        plVideoView.setOnCompletionListener(this);
        plVideoView.setOnErrorListener(this);
        plVideoView.setOnVideoSizeChangedListener(this);
        plVideoView.setDisplayAspectRatio(2);
        plVideoView.setVideoPath(videoUrl);
        lotteryPlayCode = SystemConfig.getConfigs(this).getGoma_lotto_play("Q3");
        diceBox = new Dices(this);
        diceFrame.addView(diceBox);
        // smaller lottery text on low density screens
        float density = getResources().getDisplayMetrics().density;
        // Screens at density 1.5 (hdpi) and below get the smaller 12 sp lottery text.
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
        recordingVideoRL.setOnTouchListener(this);
        uploadSpeedLL.setVisibility(View.GONE);
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Devices flagged isLowerLollipop get neither screenshot nor recording buttons. Recording
        // is also kept hidden when landscape is requested.
        if (isLowerLollipop) {
            screenshotLayout.setVisibility(View.GONE);
            screenRecordLayout.setVisibility(View.GONE);
        } else {
            screenshotLayout.setVisibility(View.VISIBLE);
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                screenRecordLayout.setVisibility(View.VISIBLE);
            }
            // Media projection exists only from Lollipop onward, and this check keeps the service
            // lookup on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
        }
        rfl = (ResizeFrameLayout) findViewById(R.id.mobile_room_layout);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        isConnected = false;
        // Requires a RoomInfo under "intent_extra_roominfo". Without the extras bundle this line
        // throws.
        talentId = ((RoomInfo) getIntent().getExtras().get("intent_extra_roominfo")).getId();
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
        rfl.setOnMeasureEndListener(new ResizeFrameLayout.OnMeasureEndListener() {
            @Override
            public void onMeasureEnd(int widthMeasureSpec, int heightMeasureSpec) {
                // Records the full layout height once, on the first measure pass. A value of 0
                // means it has not been measured yet.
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
                // When the new width equals the old height, or the new height equals the old
                // width, the change is treated as a rotation. In that case the full-height
                // baseline is re-read instead of checking for a keyboard.
                if (w != oldh && h != oldw) {
                    // The keyboard counts as open only when the new height is positive and below
                    // the recorded full height. While rflHeight is still 0 the result is always
                    // false, so the input row is collapsed.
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
                // && binds tighter than ||. A message is sent on an Enter key event with a
                // non-null event, or on the DONE action. Returning false lets the editor still run
                // its default handling.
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
                // Hides the chat list while the input has focus, so the list does not compete with
                // the keyboard for space.
                if (hasFocus) {
                    msgRv.setVisibility(View.GONE);
                } else {
                    msgRv.setVisibility(View.VISIBLE);
                }
            }
        });
        // Parks both room previews a full window height off-screen until a vertical swipe pulls
        // them in.
        ivTop.setTranslationY(-PhoneUtil.getWindowHeight(this));
        ivBottom.setTranslationY(PhoneUtil.getWindowHeight(this));
        // taps send likes; horizontal swipes hide/show the overlay, vertical swipes change room
        bubbleSurface.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int windowHeight = PhoneUtil.getWindowHeight(MobileRoomLiveActivity.this);
                int windowWidth = PhoneUtil.getWindowWidth(MobileRoomLiveActivity.this);
                // ACTION_MASK strips the pointer index, so secondary-finger events match on their
                // base action.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        {
                            // Every touch-down draws a bubble. Only the first one that happens
                            // while logged in and connected sends a like, because isLiked then
                            // stays true and later taps only draw bubbles.
                            MobileRoomLiveActivity.this.makeBubble(true);
                            MobileRoomLiveActivity.this.mUserInfo = SPUtil.getUserLoginInfo(MobileRoomLiveActivity.this.getBaseContext());
                            if (MobileRoomLiveActivity.this.mUserInfo != null && !MobileRoomLiveActivity.this.isLiked
                                    && MobileRoomLiveActivity.this.isConnected) {
                                MobileRoomLiveActivity.this.client.like(MobileRoomLiveActivity.this.mUserInfo.getId(),
                                        -1);
                                MobileRoomLiveActivity.this.isLiked = true;
                            }
                            // A tap anywhere closes an open share panel and makes the share button
                            // clickable again.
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
                // Swipes are ignored while the loading view is still visible.
                if (MobileRoomLiveActivity.this.mLoadingView.getVisibility() == View.GONE) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            {
                                // Each new touch resets the gesture origin and direction, and
                                // unlocks direction detection.
                                MobileRoomLiveActivity.this.loopAccess = false;
                                MobileRoomLiveActivity.this.tempy = event.getY();
                                MobileRoomLiveActivity.this.tempx = event.getX();
                                MobileRoomLiveActivity.this.verticleorHorizontalSwipe = 0;
                                break;
                            }
                        case MotionEvent.ACTION_UP:
                            // A horizontal release hides the overlay after more than 100 px to the
                            // right while it is shown. It restores the overlay after more than 300
                            // px to the left while it is hidden. Any shorter release snaps back to
                            // the current state, so both thresholds must be exceeded in full.
                            if (MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 2) {
                                if (-MobileRoomLiveActivity.this.tempx + event.getX() > 100.0F
                                        && MobileRoomLiveActivity.this.swipeState == 1) {
                                    MobileRoomLiveActivity.this.msgRv.animate().translationX(windowWidth);
                                    MobileRoomLiveActivity.this.bottomOprLayout.animate().alpha(0.0F);
                                    MobileRoomLiveActivity.this.makeInvisible(MobileRoomLiveActivity.this.bottomOprLayout);
                                    MobileRoomLiveActivity.this.topLayout.animate().alpha(0.0F);
                                    MobileRoomLiveActivity.this.makeInvisible(MobileRoomLiveActivity.this.topLayout);
                                    MobileRoomLiveActivity.this.swipeState = 2;
                                } else if (-MobileRoomLiveActivity.this.tempx + event.getX() < -300.0F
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
                                // A vertical release past a quarter of the window height changes
                                // room (1920 px tall → 480 px, integer division). Down goes to
                                // roomAbovex and up goes to roomBelowx. The chat list is cleared
                                // whether or not that neighbouring room is known. Shorter drags
                                // park both previews off-screen again.
                                if (event.getY() - MobileRoomLiveActivity.this.tempy > 0.0F) {
                                    if (event.getY() - MobileRoomLiveActivity.this.tempy > windowHeight / 4) {
                                        MobileRoomLiveActivity.this.ivBottom.animate().translationY(0.0F)
                                                .setDuration(300L);
                                        MobileRoomLiveActivity.this.msgs.clear();
                                        if (MobileRoomLiveActivity.this.roomAbovex != null) {
                                            MobileRoomLiveActivity.this.roomChange(MobileRoomLiveActivity.this.roomAbovex.getId());
                                        }
                                    } else {
                                        MobileRoomLiveActivity.this.ivTop.setTranslationY(windowHeight);
                                        MobileRoomLiveActivity.this.ivBottom.setTranslationY(-windowHeight);
                                    }
                                } else if (-(event.getY() - MobileRoomLiveActivity.this.tempy) > windowHeight / 4) {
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
                            // The break stops the second check below, so one release shows at most
                            // one swipe toast.
                            if (!MobileRoomLiveActivity.this.orientationParameter
                                    && MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 1) {
                                MobileRoomLiveActivity.this.showToastOnUiThread(MobileRoomLiveActivity.this.getRoomSwipeMessage());
                                break;
                            }
                            if (!MobileRoomLiveActivity.this.swipeEnable
                                    && MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 1) {
                                MobileRoomLiveActivity.this.showToastOnUiThread(MobileRoomLiveActivity.this.getRoomSwipeMessage());
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Dead zone: until the finger moves more than 80 px vertically or 40
                            // px horizontally, the gesture stays undecided (0). Once loopAccess is
                            // set, later moves skip this reset and the chosen direction holds
                            // until the next ACTION_DOWN.
                            if (!(Math.abs(MobileRoomLiveActivity.this.tempy - event.getY()) > 80.0F)
                                    && !(Math.abs(MobileRoomLiveActivity.this.tempx - event.getX()) > 40.0F)
                                    && !MobileRoomLiveActivity.this.loopAccess) {
                                MobileRoomLiveActivity.this.verticleorHorizontalSwipe = 0;
                                break;
                            }
                            // 2 = horizontal swipe, 1 = vertical swipe
                            if (Math.abs(MobileRoomLiveActivity.this.tempx - event.getX()) > 40.0F
                                    && MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 0) {
                                MobileRoomLiveActivity.this.verticleorHorizontalSwipe = 2;
                                MobileRoomLiveActivity.this.loopAccess = true;
                            } else if (Math.abs(MobileRoomLiveActivity.this.tempy - event.getY()) > 60.0F
                                    && MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 0
                                    && MobileRoomLiveActivity.this.roomLoaded
                                    && MobileRoomLiveActivity.this.ivBottom.getDrawable() != null
                                    && MobileRoomLiveActivity.this.ivTop.getDrawable() != null
                                    && MobileRoomLiveActivity.this.orientationParameter) {
                                MobileRoomLiveActivity.this.verticleorHorizontalSwipe = 1;
                                MobileRoomLiveActivity.this.loopAccess = true;
                            }
                            if (MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 1
                                    && MobileRoomLiveActivity.this.swipeEnable) {
                                MobileRoomLiveActivity.this.ivBottom.setVisibility(View.VISIBLE);
                                MobileRoomLiveActivity.this.ivTop.setVisibility(View.VISIBLE);
                                MobileRoomLiveActivity.this.ivBottom.setAlpha(1.0F);
                                MobileRoomLiveActivity.this.ivTop.setAlpha(1.0F);
                                if (MobileRoomLiveActivity.this.tempy - event.getY() < 0.0F) {
                                    // A downward drag brings ivBottom in from above. It starts one
                                    // ninth of the window height short of fully hidden and then
                                    // follows the finger. With a window height of 1800: it starts
                                    // at -1800 + 200 = -1600, and after a 300 px drag it sits at
                                    // -1300.
                                    MobileRoomLiveActivity.this.ivBottom.setTranslationY(-windowHeight
                                            + windowHeight / 9 + (event.getY() - MobileRoomLiveActivity.this.tempy));
                                    MobileRoomLiveActivity.this.ivTop.setTranslationY(-windowHeight);
                                    break;
                                }
                                // An upward drag brings ivTop up from below, mirroring the case
                                // above. With a height of 1800 and a 300 px upward drag: 1800 -
                                // 200 - 300 = 1300.
                                MobileRoomLiveActivity.this.ivTop.setTranslationY(windowHeight - windowHeight / 9
                                        - (MobileRoomLiveActivity.this.tempy - event.getY()));
                                MobileRoomLiveActivity.this.ivBottom.setTranslationY(windowHeight);
                                break;
                            }
                            if (MobileRoomLiveActivity.this.verticleorHorizontalSwipe == 2) {
                                if (MobileRoomLiveActivity.this.swipeState == 1) {
                                    // While the overlay is shown (swipeState 1), only rightward
                                    // drags move the chat list, and leftward drags are ignored.
                                    // While it is hidden, the list rests at windowWidth and a
                                    // leftward drag pulls it back in.
                                    if (-MobileRoomLiveActivity.this.tempx + event.getX() > 0.0F) {
                                        MobileRoomLiveActivity.this.msgRv.setTranslationX(-MobileRoomLiveActivity.this.tempx
                                                + event.getX());
                                    }
                                    break;
                                }
                                MobileRoomLiveActivity.this.msgRv.setTranslationX(windowWidth
                                        - MobileRoomLiveActivity.this.tempx + event.getX());
                            }
                            break;
                        default:
                            break;
                    }
                }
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
                // Integer division puts the heart origin at the button's horizontal centre on its
                // top edge. For left 100 and right 181, x = 100 + 40 = 140.
                heartOriginPositionX = loc.left + (loc.right - loc.left) / 2;
                heartOriginPositionY = loc.top;
                // Removed after the first layout, so later moves of the button do not update the
                // heart origin.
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
                    // yt is the fraction of the top item scrolled out of view, and alpha drops
                    // five times as fast. With a height of 100 and y = -10, yt = 0.1 and alpha =
                    // 0.5. The item is fully faded once 20% of it has scrolled off.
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
                // When the top item changes, the item that was faded gets full alpha back, so only
                // the current top row is ever dimmed.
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
                // maxScrolledPosition only grows, so scrolling back up never raises the unread
                // count. With 50 messages and position 44 reached, 50 - 44 - 1 = 5 are unread. At
                // 0 the badge is hidden.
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
        initSocket();
        loadFollowed();
        watchEventSent = false;
        initLottery();
        // Screenshot detection is optional. A failure here is only logged and the rest of onCreate
        // carries on.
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
                            // Polls the screenshot file every 300 ms until its length is above
                            // 10240 bytes and unchanged between two polls. For example, readings
                            // of 38000 and then 52000 keep waiting, and 52000 followed by 52000
                            // shows the dialog. If the file still reads as 0 bytes on a check, or
                            // does not exist yet, the loop ends and no dialog is shown.
                            while (waiting && screenShotFile.length() > 0L) {
                                Logger.i("screenshot saved length: " + savedLength + ", file length: "
                                        + screenShotFile.length());
                                // savedLength starts at 0, so the first pass only records the
                                // length. The dialog can appear on the second pass at the
                                // earliest.
                                if (savedLength > 10240L && savedLength == screenShotFile.length()) {
                                    waiting = false;
                                    Logger.i("screenshot saved: " + (System.currentTimeMillis() - start));
                                    // The poll runs on a worker thread, so the dialog must be
                                    // posted to the UI thread.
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
        // The thread has to be started before getLooper(). Until the thread is running,
        // HandlerThread returns no looper to build shareHandler on.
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
                                share.setPackage("com.instagram.android");
                                startActivity(share);
                                // Every path in case 1 ends in break, so it never falls through
                                // into case 2.
                                break;
                            } catch (ActivityNotFoundException e) {
                                Logger.w("Instagram not installed yet!");
                                showToastOnUiThread("Instagram not installed yet!");
                                break;
                            }
                        }
                    case 2:
                        try {
                            // Checks that the package is installed before sending. Any exception
                            // also produces the same not-installed toast, so the user always gets
                            // feedback.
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
        // The subscription is registered under this activity as its key. Events are delivered on
        // the main thread. Direct messages are reloaded only for a logged-in user, and all of this
        // app's notifications are cleared on every event.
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
}
