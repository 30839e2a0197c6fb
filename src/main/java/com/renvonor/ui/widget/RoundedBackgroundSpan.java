package com.renvonor.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws the spanned text in textColor and textSize on a rounded badge of backgroundColor. The
 * badge is as tall as the line and adds a small padding on each side of the text.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {
    private int backgroundColor;
    private int textColor;
    private float textSize;
    private float padding;
    private float radius;

    public RoundedBackgroundSpan(int backgroundColor, int textColor, float textSize) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.textSize = textSize;
        this.padding = textSize / 3;
        this.radius = textSize / 3;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        float oldSize = paint.getTextSize();
        paint.setTextSize(textSize);
        float width = paint.measureText(text, start, end) + 2 * padding;
        paint.setTextSize(oldSize);
        return Math.round(width);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        float oldSize = paint.getTextSize();

        paint.setTextSize(textSize);
        float width = paint.measureText(text, start, end) + 2 * padding;
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(x, top, x + width, bottom), radius, radius, paint);

        // Centre the text vertically in the badge.
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = (top + bottom) / 2f - (metrics.ascent + metrics.descent) / 2f;
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, baseline, paint);

        paint.setColor(oldColor);
        paint.setTextSize(oldSize);
    }
}
