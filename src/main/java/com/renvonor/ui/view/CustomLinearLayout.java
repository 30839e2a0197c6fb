package com.renvonor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that shows every touch event to a listener before its children get it. The
 * listener sees the whole gesture, also after a child list has started scrolling; returning true
 * keeps the event from the children.
 */
public class CustomLinearLayout extends LinearLayout {
    private OnInterceptTouchListener mListener;

    public interface OnInterceptTouchListener {
        boolean onInterceptTouch(MotionEvent event);
    }

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptListener(OnInterceptTouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mListener != null && mListener.onInterceptTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
