package com.renvonor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that draws a fixed prefix (e.g. "+254 - ") in front of the typed text. The prefix is
 * only drawn, never part of getText(), so callers read just what the user typed.
 */
public class PrefixedEditText extends EditText {
    private String mPrefix = "";
    /**
     * Left padding from the layout, taken when the first prefix is set; the prefix is drawn
     * there and the text starts after it.
     */
    private int mOriginalLeftPadding = -1;

    public PrefixedEditText(Context context) {
        super(context);
    }

    public PrefixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix == null ? "" : prefix;
        if (mOriginalLeftPadding < 0) {
            mOriginalLeftPadding = getPaddingLeft();
        }
        int prefixWidth = (int) Math.ceil(getPaint().measureText(mPrefix));
        setPadding(mOriginalLeftPadding + prefixWidth, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPrefix.length() > 0) {
            Paint paint = getPaint();
            paint.setColor(getCurrentTextColor());
            // The canvas is already shifted by the horizontal scroll, so adding it keeps the
            // prefix in place while long text scrolls.
            canvas.drawText(mPrefix, mOriginalLeftPadding + getScrollX(), getLineBounds(0, null), paint);
        }
    }
}
