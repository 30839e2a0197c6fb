package com.renvonor.ui.view;

import android.content.Context;
import android.view.MotionEvent;

import com.daimajia.slider.library.SliderLayout;

/**
 * Ad slider that shows every touch event to a listener before the slider handles it, e.g. so
 * the screen can turn pull-to-refresh off during a horizontal swipe. Returning true keeps the
 * event from the slider.
 */
public class CustomSliderLayout extends SliderLayout {
    private OnInterceptListener mListener;

    public interface OnInterceptListener {
        boolean onIntercept(MotionEvent ev);
    }

    public CustomSliderLayout(OnInterceptListener listener, Context context) {
        super(context);
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mListener != null && mListener.onIntercept(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
