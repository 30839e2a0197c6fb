/*
 * Runs one RTMP push session. createEngine fills a PushParam from the audio recorder's settled
 * rate and channel plus video settings, then builds the PushEngine. startEngine begins pushing and
 * starts a fresh MAudioRecord thread bound to that engine. Engine callbacks arrive in
 * onPushMessage and are turned into local codes posted to mHandler. On a connect or push failure,
 * mHandler shows status text, stops the session and schedules a restart five seconds later, for up
 * to ten failures. Status text and fps reach the caller's msgHandler, and createEngine must run
 * before startEngine.
 */
package com.renvonor.common.pushlive;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.push.PushEngine;
import com.galmeto.engine.push.PushParam;
import com.renvonor.util.Logger;

import java.util.LinkedList;

public class PushManager implements BaseEngine.OnPushMessageListener {

    /**
     * Local codes used by mHandler; MESSAGE_FPS carries status text and MESSAGE_CAMERA_FPS carries
     * fps data to msgHandler.
     */
    public static final int MESSAGE_FPS = 1;
    public static final int MESSAGE_CAMERA_FPS = 2;
    public static final int MESSAGE_SEND_FPS = 3;
    public static final int MESSAGE_TEST_PTS = 4;
    public static final int MESSAGE_CNT_TIMEOUT = 5;
    public static final int MESSAGE_CNT_FAILED = 6;
    public static final int MESSAGE_PUSH_FAILED = 7;
    public static final int MESSAGE_RESTART = 8;
    public static final int MESSAGE_CNT_SUCC = 9;
    public static final int MESSAGE_NETWORK_BLOCK = 10;
    public static final int MESSAGE_TUNED_BITRATE = 11;

    public static final int MESSAGE_VIDEO_FPS = 12;

    private Handler msgHandler;// 接收外界消息，handleMsg
    private PushEngine pushEngine;
    private MAudioRecord audioRecord;
    private String rtmpURL;
    /**
     * Minimum gap in milliseconds between two poor-network warnings.
     */
    private static long INTERVAL_TIME = 10000;

    /**
     * Counts failures over this manager's lifetime; once it reaches 10 the restart step stops
     * calling startEngine.
     */
    int tryTime = 0;

    private LinkedList<String> msgList = new LinkedList<String>();
    private long lastTimeShowNetwork = 0;// 上次显示网络不好提示的时间
    /**
     * Compared against 100 before a network warning is shown; it is set from outside through
     * setUploadSpeed.
     */
    private long curUploadSpeed = 0;// 当前上传速度

    public PushManager(Handler handler) {
        this.msgHandler = handler;
        // Built with no engine so createEngine can read the sample rate and channel it settled on;
        // this recorder is not started here.
        audioRecord = new MAudioRecord(null);
    }

    public void setUploadSpeed(long uploadSpeed) {
        this.curUploadSpeed = uploadSpeed;
    }

    /**
     * Stops and destroys the engine, then nulls it, so startEngine returns false until
     * createEngine runs again.
     */
    public void releaseEngine() {
        if (pushEngine != null) {
            pushEngine.stopPush();
            pushEngine.destoryEngine();
        }

        // Only a recorder bound to an engine, i.e. one made by startEngine, is stopped here.
        if (audioRecord != null && audioRecord.getPushEngine() != null) {
            audioRecord.suspendThread();
            audioRecord.stopThread();
        }
        pushEngine = null;
    }

    /**
     * Keeps pushEngine so a restart can call startEngine again, and drops every pending message on
     * both handlers.
     */
    public void stopEngine() {
        if (pushEngine != null) {
            pushEngine.stopPush();
        }

        if (audioRecord != null) {
            audioRecord.suspendThread();
            audioRecord.stopThread();
        }
        // On the failure paths this runs before MESSAGE_RESTART is queued, so the scheduled
        // restart is not removed.
        mHandler.removeCallbacksAndMessages(null);
        msgHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Each call builds a new recorder thread, since a Thread can be started only once and a
     * finished recorder has released its AudioRecord.
     */
    public boolean startEngine(String rtmpURL) {
        if (pushEngine == null) {

            Logger.e("startEngine failed, pushEngine is null.");

            return false;

        }

        this.rtmpURL = rtmpURL;

        // startPush's return value is only logged; the method returns true whatever it reports.
        Logger.d("pushEngine startPush, return: " + pushEngine.startPush(rtmpURL));
        audioRecord = new MAudioRecord(pushEngine);
        audioRecord.start();

        return true;
    }

    /**
     * Video is fixed at 640x360 in landscape or 360x640 in portrait at 20 fps with NV21 input; the
     * preview size maps x to width and y to height.
     */
    public void createEngine(PushParam param, Point mPreviewSize, boolean isHorizontal) {

        if (audioRecord != null) {

            param.setAudioBitRate(128000);
            param.setAudioChannel(audioRecord.getChannel());
            param.setAudioSampleRate(audioRecord.getSampleRate());

        }

        param.setVideoFormat(ImageFormat.NV21);

        param.setLogFlag(2);
        param.setProfile(1);

        if (isHorizontal) {

            param.setVideoHeight(360);
            param.setVideoWidth(640);

        } else {

            param.setVideoHeight(640);
            param.setVideoWidth(360);

        }

        param.setVideoFrameRate(20);
        param.setPreviewHeight(mPreviewSize.y);
        param.setPreviewWidth(mPreviewSize.x);

        pushEngine = new PushEngine();
        pushEngine.createEngine(param);
        pushEngine.setOnMessageListener(this);

    }

    /**
     * Unlike createEngine, this sets no video size, frame rate or profile, passes a different
     * numeric video format and turns on dynamic rate.
     */
    public void createEngine_1(PushParam param, Point mPreviewSize) {

        if (audioRecord != null) {

            param.setAudioBitRate(128000);
            param.setAudioChannel(audioRecord.getChannel());
            param.setAudioSampleRate(audioRecord.getSampleRate());

        }

        param.setVideoFormat(385881975);

        param.setLogFlag(2);
        param.setPreviewHeight(mPreviewSize.y);
        param.setPreviewWidth(mPreviewSize.x);

        param.setDynamicRate(true);

        pushEngine = new PushEngine();
        pushEngine.createEngine(param);
        pushEngine.setOnMessageListener(this);
    }

    /**
     * Each case removes any pending message of the same code before posting, so at most one of
     * each type waits in mHandler's queue.
     */
    @Override
    public void onPushMessage(int msg_id, Object param1, Object param2) {

        Message message;

        // engine event ids are 0x10000000 + n
        switch (msg_id) {
            case 268435456:

                mHandler.removeMessages(MESSAGE_CNT_SUCC);
                mHandler.sendEmptyMessage(MESSAGE_CNT_SUCC);

                break;
            case 268435461:

                mHandler.removeMessages(MESSAGE_CNT_TIMEOUT);
                mHandler.sendEmptyMessage(MESSAGE_CNT_TIMEOUT);

                break;
            case 268435462:

                mHandler.removeMessages(MESSAGE_CNT_FAILED);
                mHandler.sendEmptyMessage(MESSAGE_CNT_FAILED);

                break;
            case 268435463:
                mHandler.removeMessages(MESSAGE_PUSH_FAILED);
                message = Message.obtain();
                message.what = MESSAGE_PUSH_FAILED;
                // param1 must be a non-null Integer here, or the unboxing cast throws.
                message.arg1 = (Integer) param1;
                mHandler.sendMessage(message);

                break;
            case 268435467:
                mHandler.removeMessages(MESSAGE_VIDEO_FPS);
                message = Message.obtain();
                message.what = MESSAGE_VIDEO_FPS;
                // The fps payload in param2 is passed through unchanged and forwarded later as
                // MESSAGE_CAMERA_FPS.
                message.obj = param2;
                mHandler.sendMessage(message);

                break;
            case 268435464:

                mHandler.removeMessages(MESSAGE_NETWORK_BLOCK);
                mHandler.sendEmptyMessage(MESSAGE_NETWORK_BLOCK);

                break;
            case 268435466:

                mHandler.removeMessages(MESSAGE_TUNED_BITRATE);
                message = Message.obtain();
                message.what = MESSAGE_TUNED_BITRATE;
                message.arg1 = (Integer) param1;
                mHandler.sendMessage(message);

                break;
            default:
                break;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so PushManager must
     * be built on a thread that has one.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MESSAGE_CNT_SUCC:

                    showMessage("Connect success, start live.\n", false);

                    break;
                case MESSAGE_CNT_TIMEOUT:

                    // Failure path: count the try, show text, stop the session, then schedule
                    // MESSAGE_RESTART 5000 ms later.
                    tryTime++;
                    showMessage("Timeout, retry!\n", false);
                    stopEngine();

                    mHandler.sendEmptyMessageDelayed(MESSAGE_RESTART, 5000);

                    break;
                case MESSAGE_CNT_FAILED:

                    tryTime++;
                    showMessage("Connect failed, retry...\n", false);
                    stopEngine();
                    mHandler.sendEmptyMessageDelayed(MESSAGE_RESTART, 5000);

                    break;
                case MESSAGE_PUSH_FAILED:

                    tryTime++;
                    showMessage("Connect failed, retry...\n", false);
                    stopEngine();
                    mHandler.sendEmptyMessageDelayed(MESSAGE_RESTART, 5000);

                    break;
                case MESSAGE_RESTART:

                    // For example, the tenth failure brings tryTime to 10, so its restart shows
                    // "Too many retries!" instead of starting.
                    if (tryTime < 10) {

                        startEngine(rtmpURL);

                    } else {

                        showMessage("Too many retries!\n", false);

                    }

                    break;
                case MESSAGE_NETWORK_BLOCK:

                    Logger.e("-------------------------MESSAGE_NETWORK_BLOCK");
                    // With the last warning at t=0, a block at t=8000 is ignored; one at t=12000
                    // is shown only if curUploadSpeed is below 100.
                    if (System.currentTimeMillis() - lastTimeShowNetwork > INTERVAL_TIME
                            && curUploadSpeed < 100) {

                        showMessage("The network environment is not good. Please find a better network strength area (Preferably 4G or WiFi) and retry.\n",
                                false);
                        lastTimeShowNetwork = System.currentTimeMillis();
                    }

                    break;
                case MESSAGE_TUNED_BITRATE:

                    // Integer division truncates, so an arg1 of 350500 is shown as "350k".
                    showMessage("Bit rate adjustment: " + msg.arg1 / 1000 + "k!\n", false);

                    break;

                case MESSAGE_VIDEO_FPS:

                    Message message = new Message();
                    message.what = PushManager.MESSAGE_CAMERA_FPS;
                    message.obj = msg.obj;
                    msgHandler.sendMessage(message);

                    break;
            }
        }
    };

    /**
     * Wraps the text in a MESSAGE_FPS message for the caller's handler.
     */
    public void showMessage(String msg, boolean needClear) {

        Message message = new Message();
        message.what = MESSAGE_FPS;
        message.obj = msg;

        msgHandler.sendMessage(message);

    }

    public PushEngine getPushEngine() {
        return pushEngine;
    }
}
