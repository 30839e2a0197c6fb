package com.renvonor.ui.activity;

import android.app.Activity;
import android.view.View;

/**
 * Hides the status and navigation bars while the video plays full screen and shows them again
 * afterwards. The activity sets the orientation itself before calling in.
 */
public class FullScreenManager {
    private Activity context;

    public FullScreenManager(Activity context) {
        this.context = context;
    }

    /**
     * Immersive sticky: a swipe from the edge shows the bars for a moment, then they hide again.
     */
    public void enterFullScreen() {
        View decorView = context.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void exitFullScreen() {
        View decorView = context.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
