/*
 * Keeps a loading flag for a footer that inflates its own layout. canLoading allows a new load
 * only when endLoading has been called since the last setLoading and the footer is visible.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galmeto.priralix.R;

public class FooterView extends LinearLayout {
    private boolean isOnLoading;
    private ProgressBar progressBar;

    public FooterView(Context context) {
        super(context);
        inflate(context, R.layout.common_footer_layout, this);
        progressBar = (ProgressBar) findViewById(R.id.footer_load_llay);
        // Starts as loading, so canLoading stays false until endLoading is first called.
        isOnLoading = true;
    }

    public void setLoading() {
        isOnLoading = true;
    }

    public void endLoading() {
        isOnLoading = false;
    }

    public boolean canLoading() {
        return !isOnLoading && getVisibility() == View.VISIBLE;
    }

}
