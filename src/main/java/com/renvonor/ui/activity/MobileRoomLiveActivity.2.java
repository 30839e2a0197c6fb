package com.renvonor.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import butterknife.BindView;

import com.badoo.mobile.util.WeakHandler;
import com.facebook.CallbackManager;
import com.galmeto.priralix.R;
import com.pili.pldroid.player.PLMediaPlayer;
import com.renvonor.adapter.LiveMessageAdapter;
import com.renvonor.adapter.LiveUserAdapter;
import com.renvonor.model.entity.LevelInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.UserRankInfo;
import com.renvonor.ui.advancedice.Dices;
import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.view.MobileRoomGiftViewLand;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.priralix.socket.message.DisplayMessage;
import net.priralix.socket.message.Gift;

public class MobileRoomLiveActivity extends BaseActivity implements View.OnTouchListener, LiveUserAdapter.OnClickOnlineUserListener,
        LiveMessageAdapter.OnClickOnlineUserChatListener, MobileRoomGiftView.OnSendGiftListener,
        MobileRoomGiftView.OnClickGiftViewBackgroundListener, MobileRoomGiftViewLand.OnSendGiftListenerLand,
        MobileRoomGiftViewLand.OnClickGiftViewBackgroundListenerLand, PLMediaPlayer.OnPreparedListener,
        PLMediaPlayer.OnCompletionListener, PLMediaPlayer.OnErrorListener, PLMediaPlayer.OnInfoListener, PLMediaPlayer.OnBufferingUpdateListener,
        PLMediaPlayer.OnVideoSizeChangedListener {

    Animation animGiftWinOut;
    private UserInfo chatTo;
    Dices diceBox;

    @BindView(R.id.mobile_room_chat_et)
    EditText liveChatEt;
    @BindView(R.id.mobile_room_chat_layout)
    LinearLayout liveChatLayout;
    @BindView(R.id.mobile_room_gift_layout)
    FrameLayout liveGiftLy;
    @BindView(R.id.ball1)
    ImageView lotteryBall1;
    @BindView(R.id.ball2)
    ImageView lotteryBall2;
    @BindView(R.id.ball3)
    ImageView lotteryBall3;
    @BindView(R.id.lottery_balls_layout)
    LinearLayout lotteryBallsLayout;

    Bitmap bgBitmap = null;
    Bitmap bgBitmap2 = null;
    String reportStr = "";
    String content = "";
    int rflHeight = 0;
    boolean isKeyboardOpened = false;
    int previousVisibleItem = 0;
    private List<LevelInfo> levelInfos = new ArrayList<LevelInfo>();
    private int giftMoney = 0;
    boolean isLiked = false;
    private boolean isConnected = false;
    /**
     * Collections.synchronizedList only locks single calls. Iterating over these lists still needs
     * a synchronized block on the list itself.
     */
    private List<Integer> followedIds = Collections.synchronizedList(new ArrayList<Integer>());
    private List<DisplayMessage> msgs = new ArrayList<DisplayMessage>();
    private List<Gift> gifts = Collections.synchronizedList(new ArrayList<Gift>());
    private List<UserRankInfo> mUserRanks = new ArrayList<UserRankInfo>();
    private List<UserInfo> onlineUsers = new ArrayList<UserInfo>();
    private List<Integer> onlineUsersIds = Collections.synchronizedList(new ArrayList<Integer>());
    int swipeState = 1;
    int verticleorHorizontalSwipe = 2;
    private float heartOriginPositionX = 0.0F;
    private float heartOriginPositionY = 0.0F;
    private int maxScrolledPosition = 0;
    private boolean loopAccess = false;
    boolean isScreenRecord = false;
    int count = 0;
    boolean orientationParameter = true;
    int IMAGES_PRODUCED = 0;
    boolean swipeEnable = false;
    boolean roomLoaded = false;

    private List<RoomInfo> mRoomList = new ArrayList<RoomInfo>();

    private CallbackManager callbackManager = CallbackManager.Factory.create();

    private HandlerThread handlerThread = new HandlerThread("ShareHandler");

    private String lotteryPlayCode = "Q3";

    private long sendCallInterval = 30 * 1000;

    public final int[] lotteryDrawable;

    int tempTestingLottery = 0;

    /**
     * True only below API 21 (Lollipop).
     */
    private boolean isLowerLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? false : true;

    private WeakHandler handler;
    private WeakHandler adapterHandler;
    private Runnable mRunnable;
    Handler mHandler;
    Runnable mHandlerTask;
    final Handler handlerHideDiceBox = new Handler();
    Runnable diceBoxHideRunnable;
    Runnable diceBoxRunnable;
    Runnable mHandlerLotteryHideBallsTask;
    Runnable mHandlerLotteryTask;
    Runnable mHandlerLotteryBall2;
    Runnable mHandlerLotteryBall3;
    Runnable mHandlerLotteryBallsInChat;
    private long interval;

    public MobileRoomLiveActivity() {
        // Entry i is the drawable for digit i, from ball_zero at index 0 to ball_nine at index 9.
        // A value used as an index must be in the range 0–9.
        lotteryDrawable = new int[]{R.drawable.ball_zero
                , R.drawable.ball_one, R.drawable.ball_two, R.drawable.ball_three, R.drawable.ball_four
                , R.drawable.ball_five, R.drawable.ball_six, R.drawable.ball_seven, R.drawable.ball_eight
                , R.drawable.ball_nine};

        // WeakHandler holds its callback weakly, so pending messages do not keep the activity
        // alive.
        handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (liveChatEt != null) {
                            liveChatEt.requestFocus();
                            liveChatEt.setFocusable(true);
                        }
                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        // When the keyboard is hidden, toggleSoftInput shows it. Focus is
                        // requested first so that the keyboard attaches to the chat field.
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
                        // Clearing chatTo along with the hint means that the next message has no
                        // selected recipient.
                        chatTo = null;
                        break;
                    default:
                        break;
                }
                // Returning true marks every message as handled, including unknown what codes.
                return true;
            }
        });
        adapterHandler = new WeakHandler();

        // Hides the gift layout and drops the queued gifts
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // liveGiftLy is not null-checked here. The isDestroy flag is the only thing that
                // stops this from touching views after teardown when the post is still pending.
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
        mHandlerTask = new Runnable() {
            @Override
            public void run() {

                showFollowedMessage();

                // The task reposts itself, so it repeats every 300000 ms (5 × 60 × 1000) until its
                // callbacks are removed from mHandler. Posting it a second time starts a second,
                // independent chain.
                mHandler.postDelayed(mHandlerTask, 5 * 60 * 1000);
            }
        };

        diceBoxHideRunnable = new Runnable() {
            @Override
            public void run() {
                // diceBox is not null-checked, so it must be assigned before either dice runnable
                // is posted.
                diceBox.setVisibility(View.GONE);
            }
        };
        diceBoxRunnable = new Runnable() {
            @Override
            public void run() {
                diceBox.roll();
            }
        };

        mHandlerLotteryHideBallsTask = new Runnable() {
            @Override
            public void run() {
                // The layout becomes GONE, but the balls only become INVISIBLE. They keep their
                // space, so the next draw can fade them in without a relayout. Each view is
                // null-checked because this may run after views are unbound.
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

        mHandlerLotteryTask = new Runnable() {
            @Override
            public void run() {

                loadLotteryData();

                // This also reposts itself, every sendCallInterval ms (30000). Like mHandlerTask,
                // it only stops when it is removed from mHandler.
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
                // Each ball step schedules the next one. Removing mHandlerLotteryBall3 from
                // mHandler before it runs also cancels the chat post and the hide that it would
                // have scheduled.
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
                mHandler.postDelayed(mHandlerLotteryBallsInChat, 2000);
                // The hide runs 5000 ms after the third ball shows and 3000 ms after the chat
                // post. Taking ball 2 as t = 0, the chat post runs at t = 4000 and the hide at t =
                // 7000.
                mHandler.postDelayed(mHandlerLotteryHideBallsTask, 5000);
            }
        };

        mHandlerLotteryBallsInChat = new Runnable() {
            @Override
            public void run() {
                showLotteryBallsInChat();
            }
        };

        interval = 1000;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mobile_room;
    }
}
