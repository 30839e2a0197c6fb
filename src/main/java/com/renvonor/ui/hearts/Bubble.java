/*
 * Models one heart sprite that rises and sways over a random lifetime of 4–6 seconds, placed on
 * each frame from elapsed uptime. The constructor picks random timing, sway, fade point and hue,
 * builds a hue-rotation color filter and loads the heart bitmap. Callers set originX and originY,
 * and can set size, maxAmplitude and maxOpacity, then call draw each frame until isDead returns
 * true. Position, scale and alpha depend only on progress = elapsed / totalTime, so the path does
 * not change with frame rate. With fixed set, the first such bubble stores its hue and color in
 * the static fields, and later fixed bubbles reuse them.
 */
package com.renvonor.ui.hearts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.graphics.ColorUtils;

import com.galmeto.priralix.R;

import java.util.Random;

public class Bubble {

    public float originX = 0, originY = 0; // position
    public float height = 0; // how high we will go up
    public float size = 50;
    public float maxAmplitude = 100; // how much we will go right/left
    /**
     * Lifetime in milliseconds, set between 4000 and 6000 by the constructor.
     */
    private float totalTime = 0;
    private float startTime = 0;
    private float frequency = 0;
    private float direction = 0;
    private float amplitude = 0;
    private float fadeStop = 0;
    private float rotation = 0;
    /**
     * Replaced in the constructor by the display density, which converts size into pixels inside
     * draw.
     */
    private float density = 16;
    public float maxOpacity = 0.75f;

    public int color = 0xff00ff00;
    public float hue = 0;

    ColorMatrix hueMatrix = new ColorMatrix();
    ColorMatrixColorFilter hueFilter = null;

    private Random rand = new Random();

    private Bitmap bubbleBitmap;
    Context context;
    public Bubble(Context mContext){
        this(mContext, false);
    }

    public static int fixedColor = 0xffffffff;
    public static float fixedHue = 200;

    public Bubble(Context mContext, boolean fixed) {
        startTime = SystemClock.uptimeMillis();
        density = mContext.getResources().getDisplayMetrics().density;
        totalTime = getRandomBetween(4f, 6f) * 1000;
        height = getRandomBetween(170, 250);
        frequency = getRandomBetween(4, 6);
        // A random value in [0,1) raised to the power 0.8, which pushes results upward: 0.5
        // becomes about 0.57.
        amplitude = (float) Math.pow(getRandomBetween(0, 1), 0.8f);
        // Random over 0.7 means right (1) in about 30% of bubbles and left (-1) otherwise.
        direction = Math.random() > 0.7 ? 1 : -1; // shift to right or left
        fadeStop = getRandomBetween(0.5f, 0.6f); // fraction of the lifetime at which fading starts
        rotation = direction * getRandomBetween(0, 5); // rotation
        color = randomColor();
        hue = getRandomBetween(-180, 180);
        if (fixed) {
            // The sentinel values 200 and white mean the shared hue and color are not set yet; a
            // random hue in [-180,180) is never 200, so the first fixed bubble stores its own.
            if (fixedHue == 200)
                fixedHue = hue;
            if (fixedColor == 0xffffffff)
                fixedColor = color;
            color = fixedColor;
            hue = fixedHue;
        }
        // hueMatrix starts as identity, so after postConcat the filter applies only this one hue
        // rotation.
        adjustHue(hueMatrix, hue);
        hueFilter = new ColorMatrixColorFilter(hueMatrix);

        bubbleBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heart_bubble);

        context = mContext;
    }

    private float getRandomBetween(float min, float max) {
        // Maps nextFloat's range [0,1) linearly onto [min,max): (6-4)*0.5+4 = 5.
        return (max - min) * rand.nextFloat() + min;
    }

    private static int randomColor() {
        float[] hsl = new float[3];
        hsl[0] = (float) (Math.random() * 360);
        // Saturation and lightness are each drawn from 0.4 to 1.0, which avoids greyish or very
        // dark colors.
        hsl[1] = (float) (Math.random() * 60 + 40) / 100f;
        hsl[2] = (float) (Math.random() * 60 + 40) / 100f;
        return ColorUtils.HSLToColor(hsl);
    }

    public boolean isDead() {
        float currentTime = SystemClock.uptimeMillis();
        return currentTime - startTime > totalTime;
    }

    // draw on the canvas
    // progress of the bubble's lifetime (from 0.0 to 1.0)
    public void draw(Canvas canvas, Paint paint) {
        float currentTime = SystemClock.uptimeMillis();
        float progress = (currentTime - startTime) / totalTime;

        if (progress > 1) return; // dead

        float currX = 0, currY = 0;

        // set currentX from current sinus
        currX += originX - Math.sin(progress * frequency) * amplitude * (maxAmplitude - size * 2) * direction;
        // set currentX from current field amplitude
        currX += amplitude * (maxAmplitude * 0.1f - size * 2) * Math.min(Math.pow(progress, 0.8), 1) * direction;

        // Rises linearly from originY - size; with height 200 and size 50 the bubble travels 100
        // units over its life.
        currY = originY - size - (height - size * 2) * progress;

        float scale = 1;
        // Pop-in over the first 15%: scale goes from 0 to 1 plus a 0.6*sin bump, so at progress
        // 0.075 it is 0.5 + 0.6 = 1.1, and it settles at 1 by 0.15. It is then multiplied by
        // size*density, so 50 at density 2 gives 100 px.
        if (progress < 0.15) {
            scale = progress / 0.15f;
            float uptick = (float) (0.6f * Math.sin(scale * Math.PI)); // up tick
            scale += uptick;
        }
        scale *= size * density;

        float alpha = 1;
        // Fades in over the first 3% of life. After fadeStop it fades linearly, reaching 0 at
        // progress 1; with fadeStop 0.5 alpha starts the fade at about 0.91.
        if (progress < 0.03) {
            alpha = (float) (progress / 0.03);
        } else if (progress > fadeStop) {
            alpha = (float) (1 - (progress - fadeStop * 0.9) / (1 - fadeStop * 0.9));
        }

        // The paint is shared by every bubble, so alpha and filter are reset on each draw; full
        // alpha with maxOpacity 0.75 gives 191.
        paint.setAlpha((int) (alpha * 255 * maxOpacity));
        paint.setColorFilter(hueFilter);

        // Draws the whole bitmap into a square of side scale centered on the current point.
        canvas.drawBitmap(bubbleBitmap, new Rect(0, 0, bubbleBitmap.getWidth(), bubbleBitmap.getHeight()),
                new RectF(currX - scale / 2, currY - scale / 2, currX + scale / 2, currY + scale / 2), paint);
    }


    /**
     * Rotates hue by value degrees, clamped to ±180, using the luminance weights 0.213, 0.715 and
     * 0.072, and post-concatenates the result onto cm. A value of 0 leaves cm unchanged.
     */
    public static void adjustHue(ColorMatrix cm, float value) {
        value = cleanValue(value, 180f) / 180f * (float) Math.PI;
        if (value != 0) {
            float cosVal = (float) Math.cos(value);
            float sinVal = (float) Math.sin(value);
            float lumR = 0.213f;
            float lumG = 0.715f;
            float lumB = 0.072f;
            float[] mat = new float[]
                    {
                            lumR + cosVal * (1 - lumR) + sinVal * -lumR, lumG + cosVal * -lumG + sinVal * -lumG, lumB + cosVal * -lumB + sinVal * (1 - lumB), 0, 0,
                            lumR + cosVal * -lumR + sinVal * 0.143f, lumG + cosVal * (1 - lumG) + sinVal * 0.14f, lumB + cosVal * -lumB + sinVal * -0.283f, 0, 0,
                            lumR + cosVal * -lumR + sinVal * -(1 - lumR), lumG + cosVal * -lumG + sinVal * lumG, lumB + cosVal * (1 - lumB) + sinVal * lumB, 0, 0,
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                    };
            cm.postConcat(new ColorMatrix(mat));
        }
    }


    private static float cleanValue(float p_val, float p_limit) {
        return Math.min(p_limit, Math.max(-p_limit, p_val));
    }
}
