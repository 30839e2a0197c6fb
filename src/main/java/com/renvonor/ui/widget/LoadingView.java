/*
 * Switches one overlay between five states: spinner, error, no data, sign-in prompt and GIF. Each
 * show method makes exactly one of the five child views visible and hides the other four. The view
 * starts on the spinner. Tapping the error layout returns it to the spinner and then asks
 * LoadingViewListener to retry, and tapping the sign-in layout opens LoginActivity. Callers choose
 * the next state by calling a show method once their own work finishes.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.Circle;
import com.galmeto.priralix.R;
import com.renvonor.ui.activity.LoginActivity;

import pl.droidsonroids.gif.GifImageView;

public class LoadingView extends FrameLayout implements View.OnClickListener {
    private ProgressBar mProgressBar;
    private LinearLayout mErrorLlay;
    private LinearLayout mNotDataLlay;
    private LinearLayout mNotSignin;
    private GifImageView gifLoading;
    private LoadingViewListener loadingViewListener;

    /**
     * The only constructor takes an AttributeSet, which is the form that layout inflation uses.
     */
    public LoadingView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.ty_common_loading, this);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_pbar);
        mErrorLlay = (LinearLayout) findViewById(R.id.loading_error_llay);
        mNotDataLlay = (LinearLayout) findViewById(R.id.loading_notdata_llay);
        mNotSignin = (LinearLayout) findViewById(R.id.loading_signin);
        gifLoading = (GifImageView) findViewById(R.id.gifLoading);

        mErrorLlay.setOnClickListener(this);
        // Starts on the spinner, so progress shows until a caller picks another state.
        showLoadingView();

        mNotSignin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity from the tapped view's context; the captured context only
                // serves as the Intent's package context.
                v.getContext().startActivity(new Intent(context, LoginActivity.class));
            }
        });
    }

    public void showSigninView() {
        mProgressBar.setVisibility(View.GONE);
        mErrorLlay.setVisibility(View.GONE);
        mNotDataLlay.setVisibility(View.GONE);
        mNotSignin.setVisibility(View.VISIBLE);
        gifLoading.setVisibility(View.GONE);
    }

    public void showLoadingView() {
        // Each call sets a new Circle drawable, replacing the previous indeterminate drawable.
        Circle circle = new Circle();
        mProgressBar.setIndeterminateDrawable(circle);
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorLlay.setVisibility(View.GONE);
        mNotDataLlay.setVisibility(View.GONE);
        mNotSignin.setVisibility(View.GONE);
        gifLoading.setVisibility(View.GONE);
    }

    public void showNotDataView() {
        mProgressBar.setVisibility(View.GONE);
        mErrorLlay.setVisibility(View.GONE);
        mNotDataLlay.setVisibility(View.VISIBLE);
        mNotSignin.setVisibility(View.GONE);
        gifLoading.setVisibility(View.GONE);
    }

    public void showGifView() {
        mProgressBar.setVisibility(View.GONE);
        mErrorLlay.setVisibility(View.GONE);
        mNotDataLlay.setVisibility(View.GONE);
        mNotSignin.setVisibility(View.GONE);
        gifLoading.setVisibility(View.VISIBLE);
    }

    public void showErrorView() {
        mProgressBar.setVisibility(View.GONE);
        mErrorLlay.setVisibility(View.VISIBLE);
        mNotDataLlay.setVisibility(View.GONE);
        mNotSignin.setVisibility(View.GONE);
        gifLoading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The spinner is shown before the callback, so a listener that fails at once can still
        // switch to showErrorView. The listener is optional; without one the view stays on the
        // spinner.
        showLoadingView();
        if (loadingViewListener != null) {
            loadingViewListener.clickTryAgain();
        }
    }

    public void setLoadingViewListener(LoadingViewListener loadingViewListener) {
        this.loadingViewListener = loadingViewListener;
    }

    public interface LoadingViewListener {
        void clickTryAgain();
    }
}
