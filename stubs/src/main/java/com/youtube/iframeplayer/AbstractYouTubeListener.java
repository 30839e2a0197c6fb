/*
 * Stand-in for com.youtube.iframeplayer.AbstractYouTubeListener (listener of an embedded YouTube
 * iframe player library, not served by any registry). Written from the app's calls only: the app
 * overrides onReady(), called once the player can take commands.
 */
package com.youtube.iframeplayer;

public abstract class AbstractYouTubeListener {

    public AbstractYouTubeListener() {
    }

    public void onReady() {
    }
}
