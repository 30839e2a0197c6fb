/*
 * Stand-in for com.pili.pldroid.player.PLMediaPlayer (the player of the PLDroidPlayer video SDK,
 * shipped outside any registry, with native decoders). Written from the app's calls only: the app
 * uses it as the source argument of the six listener interfaces below. PLVideoView creates one per
 * view and passes it to the listeners.
 */
package com.pili.pldroid.player;

import android.content.Context;

public class PLMediaPlayer {

    public PLMediaPlayer(Context context) {
    }

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer mp, int width, int height, int videoSarNum, int videoSarDen);
    }
}
