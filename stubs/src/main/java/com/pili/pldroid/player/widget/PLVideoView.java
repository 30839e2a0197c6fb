/*
 * Stand-in for com.pili.pldroid.player.widget.PLVideoView (the video view of the PLDroidPlayer
 * SDK, shipped outside any registry, decoding streams with native code). Written from the app's
 * calls only.
 *
 * It decodes nothing. It is a FrameLayout holding a SurfaceView (getSurfaceView()) laid out by the
 * display aspect ratio, and it drives the app's listeners as the player would for a stream that
 * opens: after setVideoPath() the stream is "prepared" (started at once when the option
 * "start-on-prepared" is not 0), after start() the first frame is "rendered" (OnVideoSizeChangedListener, then OnInfoListener with 3, rendering
 * start). Without a decoder the frame size is unknown, so the size reported is the surface's own
 * size (the screen size before the first layout). A missing or blank path opens
 * nothing: no error, no prepare.
 * Nothing is downloaded, so the completion and buffering listeners are kept but never called, as
 * for a live stream that keeps playing.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

public class PLVideoView extends FrameLayout {

    // Display aspect ratio modes.
    private static final int ASPECT_ORIGIN = 0;
    private static final int ASPECT_FIT_PARENT = 1;
    private static final int ASPECT_PAVED_PARENT = 2;
    private static final int ASPECT_16_9 = 3;
    private static final int ASPECT_4_3 = 4;

    private static final int INFO_RENDERING_START = 3;

    private final SurfaceView surfaceView;
    private final PLMediaPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AVOptions options = new AVOptions();
    private int aspectRatio = ASPECT_FIT_PARENT;
    private String path;
    private boolean prepared;
    private boolean playing;
    private boolean wantStart;
    private boolean rendered;
    private int videoWidth;
    private int videoHeight;

    private PLMediaPlayer.OnCompletionListener onCompletionListener;
    private PLMediaPlayer.OnErrorListener onErrorListener;
    private PLMediaPlayer.OnInfoListener onInfoListener;
    private PLMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private PLMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        player = new PLMediaPlayer(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setAVOptions(AVOptions options) {
        this.options = options == null ? new AVOptions() : options;
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    public void setVideoPath(String path) {
        stopPlayback();
        this.path = path;
        if (path == null || path.trim().isEmpty()) {
            this.path = null;
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (wantStart || options.getInteger("start-on-prepared", 1) != 0) {
                    play();
                }
            }
        });
    }

    public void start() {
        if (path == null) {
            return;
        }
        if (prepared) {
            play();
        } else {
            wantStart = true;
        }
    }

    public void pause() {
        playing = false;
        wantStart = false;
    }

    public void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        path = null;
        prepared = false;
        playing = false;
        wantStart = false;
        rendered = false;
    }

    private void play() {
        wantStart = false;
        if (playing) {
            return;
        }
        playing = true;
        if (rendered) {
            return;
        }
        rendered = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                int w = surfaceView.getWidth();
                int h = surfaceView.getHeight();
                if (w <= 0 || h <= 0) {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    w = dm.widthPixels;
                    h = dm.heightPixels;
                }
                videoWidth = w;
                videoHeight = h;
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(player, w, h, 1, 1);
                }
                if (onInfoListener != null) {
                    onInfoListener.onInfo(player, INFO_RENDERING_START, 0);
                }
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float ratio;
        switch (aspectRatio) {
            case ASPECT_16_9:
                ratio = 16f / 9f;
                break;
            case ASPECT_4_3:
                ratio = 4f / 3f;
                break;
            default:
                ratio = videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : 0f;
                break;
        }
        int childWidth = width;
        int childHeight = height;
        if (ratio > 0f) {
            if (aspectRatio == ASPECT_ORIGIN && videoWidth > 0) {
                childWidth = Math.min(videoWidth, width);
                childHeight = Math.min(videoHeight, height);
            } else {
                boolean wider = ratio > (float) width / height;
                // Paved fills the view and crops; the other modes fit inside it.
                boolean byWidth = aspectRatio == ASPECT_PAVED_PARENT ? !wider : wider;
                if (byWidth) {
                    childHeight = Math.round(width / ratio);
                } else {
                    childWidth = Math.round(height * ratio);
                }
            }
        }
        surfaceView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnBufferingUpdateListener(PLMediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnVideoSizeChangedListener(PLMediaPlayer.OnVideoSizeChangedListener l) {
        onVideoSizeChangedListener = l;
    }
}
