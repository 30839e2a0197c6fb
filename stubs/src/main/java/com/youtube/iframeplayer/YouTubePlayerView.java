/*
 * Stand-in for com.youtube.iframeplayer.YouTubePlayerView (a view embedding YouTube's iframe
 * player in a WebView; the library is not served by any registry). Written from the app's calls
 * only.
 *
 * YouTube's player is a remote host, so nothing is loaded or played. The view is a black
 * FrameLayout with a full-screen toggle, keeping the player state the app drives: initialize()
 * reports onReady() on the main thread as the loaded player would, loadVideo()/playVideo()/
 * pauseVideo() set the video and the play state, and full screen resizes the view to fill its
 * parent and tells the full-screen listeners. release() ends it: later commands are ignored.
 */
package com.youtube.iframeplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

public class YouTubePlayerView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<YouTubePlayerFullScreenListener> fullScreenListeners = new LinkedHashSet<>();
    private final TextView fullScreenButton;

    private AbstractYouTubeListener listener;
    private boolean released;
    private boolean fullScreen;
    private boolean playing;
    private String videoId;
    private float startSeconds;
    private ViewGroup.LayoutParams normalParams;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        fullScreenButton = new TextView(context);
        fullScreenButton.setText("[ ]");
        fullScreenButton.setTextColor(Color.WHITE);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        fullScreenButton.setPadding(pad, pad, pad, pad);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
            }
        });
        addView(fullScreenButton, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void initialize(AbstractYouTubeListener youTubeListener, boolean handleNetworkEvents) {
        if (released) {
            return;
        }
        listener = youTubeListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && listener != null) {
                    listener.onReady();
                }
            }
        });
    }

    public void loadVideo(String videoId, float startSeconds) {
        if (released) {
            return;
        }
        this.videoId = videoId;
        this.startSeconds = startSeconds;
        playing = true;
    }

    public void playVideo() {
        if (!released && videoId != null) {
            playing = true;
        }
    }

    public void pauseVideo() {
        playing = false;
    }

    public void release() {
        released = true;
        playing = false;
        listener = null;
        fullScreenListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void enterFullScreen() {
        if (fullScreen || released) {
            return;
        }
        fullScreen = true;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            normalParams = new ViewGroup.LayoutParams(params.width, params.height);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
        for (YouTubePlayerFullScreenListener l : new LinkedHashSet<>(fullScreenListeners)) {
            l.onYouTubePlayerEnterFullScreen();
        }
    }

    public void exitFullScreen() {
        if (!fullScreen) {
            return;
        }
        fullScreen = false;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && normalParams != null) {
            params.width = normalParams.width;
            params.height = normalParams.height;
            setLayoutParams(params);
        }
        for (YouTubePlayerFullScreenListener l : new LinkedHashSet<>(fullScreenListeners)) {
            l.onYouTubePlayerExitFullScreen();
        }
    }

    public boolean addFullScreenListener(YouTubePlayerFullScreenListener l) {
        return l != null && fullScreenListeners.add(l);
    }
}
