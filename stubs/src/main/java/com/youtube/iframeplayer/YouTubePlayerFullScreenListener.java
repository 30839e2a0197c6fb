/*
 * Stand-in for com.youtube.iframeplayer.YouTubePlayerFullScreenListener (an embedded YouTube iframe
 * player library, not served by any registry). Written from the app's calls only.
 */
package com.youtube.iframeplayer;

public interface YouTubePlayerFullScreenListener {

    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
