package com.renvonor.ui.widget.wheel;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, read from the context's display metrics.
 */
public class ScreenInfo {
    private DisplayMetrics metrics;

    public ScreenInfo(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public int getHeight() {
        return metrics.heightPixels;
    }
}
