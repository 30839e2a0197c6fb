package com.renvonor.ui.activity;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import butterknife.BindView;
import butterknife.BindViews;

import com.badoo.mobile.util.WeakHandler;
import com.galmeto.priralix.R;
import com.pili.pldroid.player.PLMediaPlayer;
import com.renvonor.adapter.LiveMessageAdapter;
import com.renvonor.adapter.LiveUserAdapter;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.AppLotteryMessage;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.AwardInfo;
import com.renvonor.model.entity.NowTerm;
import com.renvonor.model.entity.RankLabelInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.view.MobileRoomGiftViewLand;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import java.util.List;
import net.priralix.socket.message.DisplayMessage;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Live room screen. It keeps a countdown to the current lottery term's end, shows that term's
 * result once it is published, and offers swipe targets to the neighbouring popular rooms.
 */
public class MobileRoomLiveActivity extends BaseActivity implements View.OnTouchListener, LiveUserAdapter.OnClickOnlineUserListener
        , LiveMessageAdapter.OnClickOnlineUserChatListener, MobileRoomGiftView.OnSendGiftListener
        , MobileRoomGiftView.OnClickGiftViewBackgroundListener, MobileRoomGiftViewLand.OnSendGiftListenerLand
        , MobileRoomGiftViewLand.OnClickGiftViewBackgroundListenerLand, PLMediaPlayer.OnPreparedListener, PLMediaPlayer.OnCompletionListener
        , PLMediaPlayer.OnErrorListener, PLMediaPlayer.OnInfoListener, PLMediaPlayer.OnBufferingUpdateListener
        , PLMediaPlayer.OnVideoSizeChangedListener {
    @BindView(R.id.goma_lotto_info_tv)
    TextView gomaLottoInfoTv;
    @BindView(R.id.ball1)
    ImageView lotteryBall1;
    @BindView(R.id.lottery_balls_layout)
    LinearLayout lotteryBallsLayout;
    /**
     * The same first view as lotteryBall1, followed by the two others. Each holds one digit of the
     * winning code, in order.
     */
    @BindViews({R.id.ball1, R.id.ball2, R.id.ball3})
    ImageView[] lotteryBalls;
    private Integer talentId;

    @BindView(R.id.mobile_room_messages)
    RecyclerView msgRv;
    private UserInfo mUserInfo;
    private List<DisplayMessage> msgs;
    private LiveMessageAdapter msgAdapter;
    private List<RoomInfo> mRoomList;

    /**
     * Rooms reached by swiping. They are null only when swiping is disabled or no list has been
     * loaded yet.
     */
    RoomInfo roomAbovex;
    RoomInfo roomBelowx;
    boolean swipeEnable;

    private WeakHandler adapterHandler;
    private CountDownTimer countDownTimer;
    private long interval;

    private String lotteryPlayCode;


    String reportStr, content;
    ProgressDialog progressDialog;
    String reportInfo;
    String[] reportInfoParts;
    /**
     * Indexed by the integer value of a single digit of the winning code.
     */
    public final int[] lotteryDrawable;

    /**
     * The result is shown once previousTermCode, taken from the newest award, equals
     * latestTermCode, the term being counted down.
     */
    String latestTermCode, previousTermCode, previousResult;

    Handler mHandler;

    Runnable mHandlerLotteryTask, mHandlerLotteryHideBallsTask, mHandlerLotteryBall2, mHandlerLotteryBall3;



    public class MyCountDownTimer extends CountDownTimer {

        long minutes = 0;
        long seconds = 0;
        long durationSeconds = 0;
        boolean isRepeatingStarted = false;

        /**
         * The interval is the tick period in milliseconds. onTick only reads the remaining time
         * and never uses it for scheduling.
         */
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        /**
         * When the term ends, look for its result and fetch the next term. That fetch restarts the
         * timer.
         */
        @Override
        public void onFinish() {
            countDownTimer.cancel();
            loadLotteryData();
            loadNowData();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            durationSeconds = millisUntilFinished / 1000;
            minutes = (durationSeconds % 3600) / 60;
            seconds = durationSeconds % 60;

            // The flag makes the repeating message start at most once per timer instance, on the
            // first tick below five minutes.
            if(!isRepeatingStarted && minutes < 5){
                isRepeatingStarted = true;
                startRepeatingLotteryMessage();
            }
        }
    }

    private void loadLotteryData(){
        // Counts the polls made since the result last matched. It is reset to 0 on a match.
        tempTestingLottery += 1;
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


                                    // A match means the counted-down term has been drawn. Show its
                                    // balls, stop the repeating message and start on the next
                                    // term.
                                    if (previousTermCode.equalsIgnoreCase(latestTermCode)) {
                                        tempTestingLottery = 0;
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

    private void loadNowData(){
        compositeSubscription.add(HttpApi.getInstance().getService().lotteryNowTerm(lotteryPlayCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SimpResp<NowTerm>>() {
                    @Override
                    public void call(SimpResp<NowTerm> resp) {
                        if(!isFinishing()) {
                            if (resp.isSucc()) {
                                NowTerm nowDetail = resp.getRecord();
                                // A null record means there is no running term. The placeholder
                                // code then replaces the old term code, so a later award for that
                                // old term no longer matches it.
                                if(nowDetail != null){
                                    // The timer is restarted before latestTermCode changes. Both
                                    // happen in the same main-thread callback, so no award
                                    // callback runs between them.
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

        // Only the first ball fades in here. The second is posted 2000 ms later, and
        // stopShowingBalls removes that pending step.
        lotteryBall1.setVisibility(View.VISIBLE);
        lotteryBall1.setAnimation(animFadein);

        mHandler.postDelayed(mHandlerLotteryBall2, 2000);

    }

    int tempTestingLottery;

    private void showLotteryBallsInChat(){
        AppLotteryMessage lotteryMessage = new AppLotteryMessage();
        lotteryMessage.setContent("Goma Lotto Issue No. " + previousTermCode);
        // The outcome is set on the adapter before the message is added, so the new row binds with
        // this result.
        msgAdapter.setLotteryOutcome(previousResult);
        msgs.add(lotteryMessage);
        // The insert is notified through adapterHandler at the new last index, after the list
        // already holds the item.
        adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
        msgRv.smoothScrollToPosition(msgs.size());

    }

    void startRepeatingLotteryMessage(){
        // Runs the first pass right away on the calling thread. stopRepeatingLotteryMessage only
        // removes passes that are posted and still pending.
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

    private void startTimer(Long endTime, Long serverTime){
        // Both times come from the server, so the device clock plays no part. Example: end
        // 1,000,000 and server 880,000 give 120,000 + 60,000 = 180,000 ms.
        Long timeLeft = (endTime - serverTime) + 60000;// plus one minute

        // Cancel first so at most one countdown runs. If timeLeft is not positive, no timer
        // replaces the cancelled one.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        if(timeLeft > 0){
            countDownTimer = new MyCountDownTimer(timeLeft, interval);
            countDownTimer.start();
        }
    }


    private class AdapterRunnable implements Runnable {
        public static final int TYPE_INSERT = 1;
        public static final int TYPE_CHANGE = 2;
        private RecyclerView.Adapter adapter;
        private int position;
        private int type;

        public AdapterRunnable(RecyclerView.Adapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
            this.type = TYPE_INSERT;
        }

        public AdapterRunnable(RecyclerView.Adapter adapter, int position, int type) {
            this.adapter = adapter;
            this.position = position;
            this.type = type;
        }

        @Override
        public void run() {
            // Skips the notify once the activity is destroyed, because a posted runnable can run
            // after that.
            if (!isDestroy) {
                if (type == TYPE_INSERT) {
                    adapter.notifyItemInserted(position);
                } else if (type == TYPE_CHANGE) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    public void showReportDialog(final Integer userId) {
        View mView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_video_report, null);

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(mView);

        final RadioGroup radiogroup = (RadioGroup) mView.findViewById(R.id.radiogroup);

        // Report reasons come from config as a list separated by '#'.
        reportInfo = SPUtil.getConfigInfo(this).getReport_content_user();

        if (reportInfo.contains("#")) {
            reportInfoParts = reportInfo.split("#");

            for (int i = 0; i < reportInfoParts.length; i++) {

                RadioButton newRadioButton = new RadioButton(this);

                newRadioButton.setText(reportInfoParts[i]);

                LinearLayout.LayoutParams linearParams = new RadioGroup.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Each button is inserted at index 0, so "A#B#C" shows C, B, A from top to bottom.
                radiogroup.addView(newRadioButton, 0, linearParams);

                // The last part is preselected and copied into content directly, because the
                // change listener is attached only after this loop.
                if (i == reportInfoParts.length - 1) {
                    content = reportInfoParts[reportInfoParts.length - 1];
                    newRadioButton.setChecked(true);
                }

            }
        } else if (!reportInfo.isEmpty()) {
            RadioButton newRadioButton = new RadioButton(this);

            newRadioButton.setText(reportStr);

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

                // content holds the checked button's text, or the value left from an earlier
                // dialog.
                if (!content.isEmpty()) {

                    progressDialog = new ProgressDialog(MobileRoomLiveActivity.this);
                    progressDialog.setMessage("Sending Report");

                    // Nothing is sent while mUserInfo is null. The report targets type "user" with
                    // the given id.
                    if (content.length() > 0 && mUserInfo != null) {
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


    private void loadRoomList() {
        // Only the first 20 popular rooms are fetched.
        compositeSubscription.add(HttpApi.getInstance().getService().queryPopular(0, 20).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<QueryResp<RankLabelInfo<RoomInfo>>>() {
                    @Override
                    public void call(QueryResp<RankLabelInfo<RoomInfo>> infoQueryResp) {
                        if (infoQueryResp.isSucc()) {
                            mRoomList.clear();
                            for (int i = 0; i < infoQueryResp.getRecord().getRank().size(); i++) {
                                // Entries whose time is 0 are dropped and never become swipe
                                // targets.
                                if (infoQueryResp.getRecord().getRank().get(i).getTime() != 0) {
                                    mRoomList.add(infoQueryResp.getRecord().getRank().get(i));
                                }
                            }
                            switch (mRoomList.size()) {
                                // No rooms: swiping is disabled and both targets are cleared.
                                case 0:
                                    swipeEnable = false;
                                    roomAbovex = null;
                                    roomBelowx = null;
                                    setRoomSwipeMessage("No Live Users");
                                    break;
                                case 1:
                                    // A single room that is the current one leaves nothing to
                                    // swipe to. Any other single room is used for both directions.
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
                                    // If the current room is one of the two, the other room is
                                    // used in both directions. Otherwise index 1 is above and
                                    // index 0 is below.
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
                                    // If the current room is missing from the list and no targets
                                    // are set yet, fall back to the last room above and the first
                                    // room below.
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

}
