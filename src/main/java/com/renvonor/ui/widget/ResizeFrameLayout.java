/*
 * Passes two layout callbacks on to listeners set from outside: the measure specs after each
 * measure pass, and the new and old size after each size change. Each listener is optional and
 * held in one field, so setting another replaces the previous one and setting null stops the
 * reports.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports its size changes and the end of each measure pass, so a screen can
 * tell when the soft keyboard shrinks it.
 */
public class ResizeFrameLayout extends FrameLayout {
    private OnResizeListener mOnResizeListener;
    private OnMeasureEndListener mOnMeasureEndListener;

    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }

    public interface OnMeasureEndListener {
        void onMeasureEnd(int widthMeasureSpec, int heightMeasureSpec);
    }

    public ResizeFrameLayout(Context context) {
        super(context);
    }

    public ResizeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        mOnResizeListener = listener;
    }

    public void setOnMeasureEndListener(OnMeasureEndListener listener) {
        mOnMeasureEndListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The listener runs after super.onMeasure, so the children are already measured when it is
        // told.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mOnMeasureEndListener != null) {
            mOnMeasureEndListener.onMeasureEnd(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener set, the size change is still handled by the superclass and nothing is
        // reported.
        if (mOnResizeListener != null) {
            mOnResizeListener.onResize(w, h, oldw, oldh);
        }
    }
}
