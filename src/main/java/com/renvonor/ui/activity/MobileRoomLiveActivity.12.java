package com.renvonor.ui.activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.BindView;
import com.galmeto.priralix.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;
import com.renvonor.adapter.LiveMessageAdapter;
import com.renvonor.adapter.LiveUserAdapter;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.view.MobileRoomGiftViewLand;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.util.FileUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifImageView;

public class MobileRoomLiveActivity extends BaseActivity
        implements View.OnTouchListener, LiveUserAdapter.OnClickOnlineUserListener, LiveMessageAdapter.OnClickOnlineUserChatListener,
        MobileRoomGiftView.OnSendGiftListener, MobileRoomGiftView.OnClickGiftViewBackgroundListener,
        MobileRoomGiftViewLand.OnSendGiftListenerLand, MobileRoomGiftViewLand.OnClickGiftViewBackgroundListenerLand,
        PLMediaPlayer.OnPreparedListener, PLMediaPlayer.OnCompletionListener, PLMediaPlayer.OnErrorListener, PLMediaPlayer.OnInfoListener,
        PLMediaPlayer.OnBufferingUpdateListener, PLMediaPlayer.OnVideoSizeChangedListener {

    boolean swipeEnable;
    boolean roomLoaded;
    RoomInfo roomBelowx;
    RoomInfo roomAbovex;

    private boolean watchEventSent;

    @BindView(R.id.goma_lotto_info_tv)
    TextView gomaLottoInfoTv;

    Bitmap bgBitmap;
    Bitmap bgBitmap2;
    private CountDownTimer countDownTimer;

    private AlertDialog alertDialog;
    @BindView(R.id.lottery_btn)
    Button buyLottery;
    @BindView(R.id.gifPointing)
    GifImageView gifPointing;
    private String imageName;
    @BindView(R.id.ivBottom)
    ImageView ivBottom;
    @BindView(R.id.ivTop)
    ImageView ivTop;
    private UserInfo mTalentInfo;
    private UserInfo mUserInfo;
    @BindView(R.id.pl_video_view)
    PLVideoView plVideoView;
    @BindView(R.id.mobile_room_no_live)
    TextView roomNoLive;
    File screenShotFile;
    private Integer talentId;
    @BindView(R.id.transparent_image2)
    ImageView transparentImage2;
    String videoPath;
    private long interval;

    /**
     * Both views show the blur placeholder at once, while the blocking loadImageSync calls run on
     * a worker thread.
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
                                // The views are checked again on the UI thread because they may
                                // have been unbound by the time this runs.
                                if (ivTop != null) {
                                    // Clears the previous resource before the blurred bitmap is
                                    // set.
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
     * Neighbour rooms and swipe state are cleared first, so the old rooms cannot be swiped to
     * while the new talent loads.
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
        // Reset so that onPrepared reports a Watch event for the new room.
        watchEventSent = false;
        // Playback is stopped and hidden until the new stream is set up, and the background stays
        // visible meanwhile.
        plVideoView.stopPlayback();
        plVideoView.setVisibility(View.GONE);
        roomNoLive.setVisibility(View.GONE);
        roomBg.setVisibility(View.VISIBLE);

        Fragment fanranking = getSupportFragmentManager().findFragmentByTag("fanranking");
        if (fanranking != null) {
            getSupportFragmentManager().beginTransaction().remove(fanranking).commit();
        }

        transparentImage2.performClick();
        // The lottery state of the previous room is torn down before initLottery checks the new
        // talentId.
        stopRepeatingLotteryMessage();
        stopShowingBalls();
        initLottery();
    }

    String roomSwipeMessage;
    private void setRoomSwipeMessage(String message) {
        this.roomSwipeMessage = message;
    }

    private String getRoomSwipeMessage() {
        return this.roomSwipeMessage;
    }

    @BindView(R.id.mobile_room_bg)
    ImageView roomBg;
    int IMAGES_PRODUCED;

    /**
     * All lottery views start hidden. Only the button and the pointer are shown again on a match,
     * so gomaLottoInfoTv stays hidden here.
     */
    public void initLottery() {
        buyLottery.setVisibility(View.GONE);
        gifPointing.setVisibility(View.GONE);
        gomaLottoInfoTv.setVisibility(View.GONE);
        String talentLottery = null;
        if (SPUtil.getConfigInfo(this) != null)
            talentLottery = SPUtil.getConfigInfo(this).getGoma_lotto_3d_roomid();
        // If talentId is null, id becomes the string "null".
        String id = "" + talentId;
        if (talentLottery != null) {
            // the config may hold several room ids separated by '|'
            if (talentLottery.contains("|")) {
                // The pipe is escaped because split takes a regular expression. Empty parts, as
                // from "1||2", never equal a non-empty id.
                String talentLotteryParts[] = talentLottery.split("\\|");
                for (int i = 0; i < talentLotteryParts.length; i++) {
                    if (talentLotteryParts[i].equals(id)) {
                        buyLottery.setVisibility(View.VISIBLE);
                        gifPointing.setVisibility(View.VISIBLE);
                        loadLotteryData();
                        loadNowData();
                        // One match is enough, so the data loads run only once even if the id is
                        // listed twice.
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

    public class MyCountDownTimer extends CountDownTimer {
        long minutes = 0;
        long seconds = 0;
        long durationSeconds = 0;

        boolean isRepeatingStarted = false;

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // This cancels the timer held in the field, then reloads the lottery data.
            countDownTimer.cancel();
            loadLotteryData();
            loadNowData();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            durationSeconds = millisUntilFinished / 1000;

            minutes = (durationSeconds % 3600) / 60;
            seconds = durationSeconds % 60;

            // Hours are dropped from minutes, so 3840 s left (1 h 4 min) also gives minutes = 4.
            // isRepeatingStarted limits the repeating message to one start per timer instance.
            if(!isRepeatingStarted && minutes < 5) {
                isRepeatingStarted = true;
                startRepeatingLotteryMessage();
            }


        }
    }

    /**
     * Recycles bm, so the caller must not use bm after this returns. Scales each axis on its own,
     * so the aspect ratio is not kept.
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
        // When the stream completes, the same path is opened and started again instead of leaving
        // the view idle.
        plVideoView.setVideoPath(videoPath);
        plVideoView.start();
    }

    @Override
    public boolean onError(PLMediaPlayer plMediaPlayer, int i) {
        Logger.e("onError..., errorCode = " + i);

        // After destroy, the error is swallowed so no dialog is built on a finished activity.
        if (isDestroy) {
            return true;
        }
        GAUtil.sendEvents(getApplication(), Category.Error, Action.STREAM_FAILED);
        alertDialog = new AlertDialog.Builder(this)
                .setMessage("Video load failed, reload?")
                .setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        plVideoView.setVideoPath(videoPath);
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
                // No break here: rendering start falls through to the buffering-end case and also
                // hides the loading view.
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
        // The Watch event is sent at most once per room, because roomChange resets the flag. If
        // mTalentInfo is still null at the first prepare, the flag is set anyway and no event is
        // sent for this room.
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
    public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int i, int i2, int i3, int i4) {
        Logger.w("onVideoSizeChanged: width = " + i + ", height = " + i2 + ", sar = " + i3 + ", den = " + i4);
        // Frames wider than tall get mode 1. Portrait and square frames get mode 2.
        if (i > i2)
            plVideoView.setDisplayAspectRatio(1);
        else
            plVideoView.setDisplayAspectRatio(2);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Logger.v("stopping projection.");
            // Releases the display and detaches the frame listener. Disabling the orientation
            // listener keeps it from recreating a virtual display after the projection has
            // stopped.
            if (mVirtualDisplay != null) mVirtualDisplay.release();
            if (mImageReader != null) mImageReader.setOnImageAvailableListener(null, null);
            if (mOrientationChangeCallback != null) mOrientationChangeCallback.disable();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            if (mMediaRecorder != null) {
                // stop is followed by reset so the recorder can be configured again. The
                // projection reference is cleared before stopScreenSharing runs.
                mMediaRecorder.stop();
                mMediaRecorder.reset();
            }
            Logger.v("Recording Stopped");
            mMediaProjection = null;
            stopScreenSharing();
        }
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
                    // Each row in the buffer is rowStride bytes, which can exceed pixelStride *
                    // mWidth. For example, mWidth 720, pixelStride 4 and rowStride 2944 give
                    // rowPadding 64 bytes, so the bitmap below is 736 pixels wide and the extra 16
                    // columns are cropped away afterwards.
                    int rowPadding = rowStride - pixelStride * mWidth;

                    // create bitmap

                    bitmap = Bitmap.createBitmap(mWidth + rowPadding / pixelStride, mHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    try {
                        // crop away the row padding
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight);
                    } catch (OutOfMemoryError e) {
                        bitmap = getResizedBitmap(bitmap, 640, 1000);
                    }

                    if (bitmap != null && FileUtil.isBlackPicture(bitmap) == false) {
                        // The counter counts every acquired frame, black ones included, so the
                        // frames seen at counts 0, 1 and 2 are never saved. Only a later non-black
                        // frame is written.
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
                                // The listener is detached before stopProjection so that no
                                // further frame writes the file again or opens a second dialog.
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
                    // Incremented for every acquired image, whether or not it was saved.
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

                if (bitmap != null) {
                    bitmap.recycle();
                }

                if (image != null) {
                    image.close();
                }
            }
        }
    }


    private class OrientationChangeCallback extends OrientationEventListener {

        OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onOrientationChanged(int orientation) {
            // Locks on this listener instance, so overlapping orientation callbacks cannot release
            // and recreate the virtual display at the same time.
            synchronized (this) {
                final int rotation = mDisplay.getRotation();
                // The display is recreated only when the rotation value actually changes.
                // mRotation is updated before the attempt, so if recreation throws, the same
                // rotation is not retried.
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

    private class AdapterRunnable implements Runnable {
        private RecyclerView.Adapter adapter;
        private int position;
        private int type;
        public static final int TYPE_INSERT = 1;
        public static final int TYPE_CHANGE = 2;

        /**
         * Defaults to TYPE_INSERT. A type other than 1 or 2 makes run do nothing.
         */
        public AdapterRunnable(RecyclerView.Adapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
            this.type = 1;
        }

        public AdapterRunnable(RecyclerView.Adapter adapter, int position, int type) {
            this.adapter = adapter;
            this.position = position;
            this.type = type;
        }

        @Override
        public void run() {
            // Skips adapter notifications once the activity is destroyed.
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

    @BindView(R.id.streamLoading)
    LoadingView mLoadingView;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private MediaRecorder mMediaRecorder;

    private Display mDisplay;
    private ImageReader mImageReader;
    private int mWidth;
    private int mHeight;
    private OrientationChangeCallback mOrientationChangeCallback;
    private int mRotation;
}
