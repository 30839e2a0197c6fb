package com.renvonor.ui.activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import butterknife.BindView;

import com.badoo.mobile.util.WeakHandler;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.ShareDialog;
import com.galmeto.priralix.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pili.pldroid.player.PLMediaPlayer;
import com.renvonor.adapter.LiveMessageAdapter;
import com.renvonor.adapter.LiveUserAdapter;
import com.renvonor.common.CustomFacebookCallback;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.advancedice.Dices;
import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.view.MobileRoomGiftViewLand;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.DateUtil;
import com.renvonor.util.FileUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Live-room screen. Besides playback it records the screen and takes screenshots through
 * MediaProjection, shares to social apps, shows dice rolls and walks the user through first-run
 * tips.
 */
public class MobileRoomLiveActivity extends BaseActivity implements View.OnTouchListener, LiveUserAdapter.OnClickOnlineUserListener, LiveMessageAdapter.OnClickOnlineUserChatListener, MobileRoomGiftView.OnSendGiftListener, MobileRoomGiftView.OnClickGiftViewBackgroundListener, MobileRoomGiftViewLand.OnSendGiftListenerLand, MobileRoomGiftViewLand.OnClickGiftViewBackgroundListenerLand, PLMediaPlayer.OnPreparedListener, PLMediaPlayer.OnCompletionListener, PLMediaPlayer.OnErrorListener, PLMediaPlayer.OnInfoListener, PLMediaPlayer.OnBufferingUpdateListener, PLMediaPlayer.OnVideoSizeChangedListener {

    private WeakHandler handler;
    private boolean isLowerLollipop;

    private UserInfo mTalentInfo;

    //录屏
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    private MediaRecorder mMediaRecorder;
    private MediaProjection mMediaProjection;
    private MediaProjectionManager mProjectionManager;
    private VirtualDisplay mVirtualDisplay;
    private MediaProjectionCallback mMediaProjectionCallback;
    @BindView(R.id.videoView)
    VideoView videoView;
    @BindView(R.id.progressVideo)
    ProgressBar progressVideo;
    String videoPath;

    @BindView(R.id.cancelTV)
    TextView cancelTV;

    @BindView(R.id.room_screen_record_rl)
    RelativeLayout screenRecordLayout;
    @BindView(R.id.room_screenshot_rl)
    RelativeLayout screenshotLayout;
    @BindView(R.id.screenshot_btn)
    ImageView screenshotBtn;

    @BindView(R.id.video_share_IV)
    ImageView video_share_IV;

    @BindView(R.id.waterMarkScreenshot)
    RelativeLayout waterMarkScreenshot;
    @BindView(R.id.record_video_bar)
    RelativeLayout recordVideoBar;

    //交互教程
    @BindView(R.id.first_tip)
    RelativeLayout firstTip;
    @BindView(R.id.liveTip)
    ImageView liveTip;

    /**
     * Static, so this projection outlives the activity instance that created it.
     */
    private static MediaProjection sMediaProjection;
    DisplayMetrics mDisplayMetrics;

    //截图查看
    @BindView(R.id.takeScreenShotIV)
    ImageView takeScreenShotIV;
    @BindView(R.id.takeScreenShotIVLand)
    ImageView takeScreenShotIVLand;
    @BindView(R.id.screenShotDialog)
    RelativeLayout screenShotDialog;
    @BindView(R.id.screenShotDialogLand)
    RelativeLayout screenShotDialogLand;
    @BindView(R.id.screen_shot_lv)
    LoadingView screenshotLoadingView;

    @BindView(R.id.screen_record_dialog)
    RelativeLayout screenRecordDialog;
    Timer screenRecordTimer;
    int count;

    @BindView(R.id.streamLoading)
    LoadingView mLoadingView;
    File screenShotFile;

    private WeakHandler shareHandler;
    private CallbackManager callbackManager;

    //截图
    private Display mDisplay;
    private ImageReader mImageReader;
    int IMAGES_PRODUCED;
    private int mWidth;
    private int mHeight;

    private String imageName;

    Dices diceBox;
    final Handler handlerHideDiceBox;

    Runnable diceBoxHideRunnable;
    Runnable diceBoxRunnable;


    //录屏
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void countTime() {
        count = 0;
        initRecorder();
        // The callback is registered before createVirtualDisplay because newer platform versions
        // refuse to create a virtual display from a projection without one.
        mMediaProjection.registerCallback(mMediaProjectionCallback, null);
        // The recorder surface exists only after prepare() in initRecorder, so this must come
        // after initRecorder and before start().
        mVirtualDisplay = createVirtualDisplay();
        mMediaRecorder.start();
        screenRecordTimer = new Timer();
        // Ticks every 100 ms after a 100 ms delay. Recording stops on the tick where count passes
        // 100 (about 10 s), and cancel is hidden at count 30 (about 3 s), so shorter clips can
        // only be ended by stopIfVideo_lessThan3Sec.
        screenRecordTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Logger.d("count=" + count);
                        // cancel() stops further ticks, but this tick still finishes and
                        // increments count.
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
        // Reset so the next recording's progress starts from zero.
        count = 0;
        try {
            // The file is deleted before stop(). An IllegalStateException from a recorder that is
            // not recording is logged and ignored.
            mMediaRecorder.stop();
            mMediaRecorder.reset();
        } catch (IllegalStateException ismsc) {
            Logger.e("", ismsc);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void stopScreenSharing() {
        // The projection is torn down only when a virtual display exists; without one,
        // mMediaProjection stays alive.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            destroyMediaProjection();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void destroyMediaProjection() {
        if (mMediaProjection != null) {
            // Unregistering before stop() keeps mMediaProjectionCallback from running for this
            // deliberate stop. Setting the field to null makes shareScreen ask for capture
            // permission again next time.
            mMediaProjection.unregisterCallback(mMediaProjectionCallback);
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        Logger.i("MediaProjection Stopped");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private VirtualDisplay createVirtualDisplay() {
        // 720x1280 must match setVideoSize in initRecorder, or the encoder receives frames of a
        // different size than it was configured for.
        return mMediaProjection.createVirtualDisplay("ScreenRecord",
                720, 1280, mDisplayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null, null);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void shareScreen() {
        mMediaRecorder = new MediaRecorder();
        try{
            mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        } catch (NoClassDefFoundError error){
            Logger.e("", error);
        }

        if (mMediaProjection == null) {
            // The projection comes back through onActivityResult with request code 30; code 31 is
            // used for screenshots.
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), 30);
        } else {
            mVirtualDisplay = createVirtualDisplay();
            try {
                mMediaRecorder.start();
            } catch (IllegalStateException ismsc) {
                Logger.e("", ismsc);            }
        }
    }

    private void initRecorder() {
        try {
            // The name has one-second resolution, so two recordings within the same second share a
            // file path.
            videoPath = FileUtil.getScreenRecordDir() +
                    "ScreenRecord_" + DateUtil.getDate("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()) + ".mp4";
            // MediaRecorder needs this order: sources, then output format, then file, size and
            // encoders, and prepare() last. Moving a setter outside its group throws
            // IllegalStateException, which the catch only logs, leaving the recorder unprepared.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mMediaRecorder.setOutputFile(videoPath);
            mMediaRecorder.setVideoSize(720, 1280);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 512 * 1000 = 512,000 bits per second.
            mMediaRecorder.setVideoEncodingBitRate(512 * 1000);
            mMediaRecorder.setVideoFrameRate(30);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            // rotation is a Surface.ROTATION_* value from 0 to 3, so the keys looked up are 90 to
            // 93; a key missing from ORIENTATIONS gives 0, meaning no rotation hint.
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
            // reset() returns the recorder to idle, so it must be configured and prepared again
            // before it can be reused.
            mMediaRecorder.reset();
        } catch (NoClassDefFoundError nolike) {
            Logger.e("", nolike);
        } catch (IllegalStateException ismsc) {
            Logger.e("", ismsc);
        }

        stopScreenSharing();
        if (StringUtils.isNotBlank(videoPath)) {
            // The recorded clip is previewed only in portrait; landscape just restores the record
            // and screenshot controls.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                waterMarkScreenshot.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoPath(videoPath);
                // Draws the VideoView surface above the window so the preview is not hidden behind
                // the layout.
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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Logger.v("stopping projection.");
            if (mVirtualDisplay != null) mVirtualDisplay.release();
            // Detaching the listener stops frames from being handled after the projection ends.
            if (mImageReader != null) mImageReader.setOnImageAvailableListener(null, null);
            if (mOrientationChangeCallback != null) mOrientationChangeCallback.disable();
        }
    }

    //截图
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createVirtualDisplayForScreenshot() {
        Point size = new Point();
        mDisplay.getSize(size);
        mWidth = size.x;
        mHeight = size.y;
        // RGBA_8888 uses 4 bytes per pixel, so a 1080x1920 display needs 8,294,400 bytes per
        // image, and up to 2 images are held at once.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
        mVirtualDisplay = sMediaProjection.createVirtualDisplay("Screenshot", mWidth, mHeight, mDisplayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                mImageReader.getSurface(), null, null);
        // A null handler delivers the image callbacks on the looper of the calling thread.
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);
    }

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
                        // The image is decoded only when the dialog is hidden, so repeated calls
                        // do not decode the file again.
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

    public void finalScreenShot() {
        // Resets the produced-image counter before a new capture is requested.
        IMAGES_PRODUCED = 0;
        imageName = "Screenshot_" + DateUtil.getDate("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()) + ".png";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startProjection();
        } else {
            ToastHelper.showToast(getApplicationContext(), "Your Phone does not support this function.");
        }


    }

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

    public void shareOnTwitter(File file) {
        // Does nothing when no talent info is loaded.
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

    public void shareOnInstagram(final File file, final String type) {
        shareHandler.post(new Runnable() {
            @Override
            public void run() {
                // Message what=1 carries the MIME type under "type" and the File, as a
                // Serializable, under "file".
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
                    // Passing false limits this to one retry. If no "_<n>." is found, the same URL
                    // is retried unchanged, e.g. "poster_320.jpg" becomes "poster_0.jpg", but
                    // "poster.jpg" stays the same.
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
                // One file per talent id, so repeated shares overwrite the same cached poster.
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
        // "4|2|6" gives {4, 2, 6}. Fewer than three parts throws ArrayIndexOutOfBoundsException,
        // and a non-numeric part throws NumberFormatException, both before the box is shown.
        String[] numsStr = nums.split("\\|");
        if (diceBox != null) {
            diceBox.setValues(new int[]{Integer.parseInt(numsStr[0]), Integer.parseInt(numsStr[1]), Integer.parseInt(numsStr[2])});
            diceBox.setVisibility(View.VISIBLE);
            handlerHideDiceBox.post(diceBoxRunnable);
            // Each roll queues its own hide 2000 ms later, and earlier hides are not removed, so
            // rolls less than 2 s apart can hide the box early.
            handlerHideDiceBox.postDelayed(diceBoxHideRunnable, 2000);
        }

    }

    private void showTips() {
            if(SPUtil.showGuide(this,"sp_key_tip_streaming")){
                Handler handler = new Handler();
                // Posting defers the overlay until after the current message, such as the pending
                // layout pass.
                handler.post(new Runnable() {
                    public void run() {
                        Animation fadeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                        if(firstTip!=null){
                            firstTip.bringToFront();
                            firstTip.setAnimation(fadeAnim);
                            firstTip.setVisibility(View.VISIBLE);
                        }

                        firstTip.setOnClickListener(new View.OnClickListener() {
                            // Starts at 1, so the first tap shows tip 2. Taps 4 and 5 show the
                            // screenshot and record tips only on Lollipop or later; otherwise the
                            // next tap hides the overlay.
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
                // Saved right after posting, so the guide is shown only once even if the user
                // never taps through it.
                SPUtil.saveStatus(this, "sp_key_tip_streaming");
            }
    }
}
