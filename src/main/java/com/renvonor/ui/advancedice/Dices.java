/*
 * A transparent SurfaceView, drawn above other views, that animates a roll of several dice. roll()
 * builds one Dice per entry in values, each ending on that value, and plays a sound. It then
 * alternates drawing a frame (rolling) with moving every die (Move.start) until no die still
 * rolls. The static dices array and screen size are shared with Location and Move. So the surface
 * must exist and setValues must be called before roll.
 */
package com.renvonor.ui.advancedice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galmeto.priralix.R;
import com.renvonor.util.Logger;

import java.util.Random;

//骰子视图

public class Dices extends SurfaceView implements SurfaceHolder.Callback {
    private Context context;
    private boolean isRolling;

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    int[] values;

    /**
     * Static so that Location and Move can reach the current dice; each roll replaces it.
     */
    public static Dice[] dices;

    /**
     * Captured in surfaceCreated and 0 before then; Location places dice from them and Move takes
     * its bounce limits from screenH.
     */
    public static int screenW;
    public static int screenH;

    private SurfaceHolder sfh;
    private Paint paint;
    private Canvas canvas;
    private MediaPlayer mp;

    public Dices(Context context) {
        super(context);

        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        // Z-order on top with a transparent format lets the dice draw over whatever is behind this
        // view.
        setZOrderOnTop(true);
        sfh = this.getHolder();
        sfh.setFormat(PixelFormat.TRANSPARENT);
        sfh.addCallback(this);
        paint = new Paint();
        setFocusable(true);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("DICES", "surfaceCreated...");

        screenW = this.getWidth();
        screenH = this.getHeight();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mp != null) {
            mp.release();
        }
    }

    public void roll() {
        // The number of dice equals the number of values, and die i is built to end on values[i].
        this.dices = new Dice[this.getValues().length];
        // Must run before the Move is built, since Move's constructor walks dices and gives each
        // one an upward step of 50.
        init();
        Move move = new Move();
        this.mp = MediaPlayer.create(context, R.raw.sound_dice);

        mp.start();
        this.isRolling = true;

        // Blocks the calling thread, drawing and moving frame after frame with no pause, until
        // rolling() finds every die stopped or fails.
        while (isRolling) {
            rolling();
            move.start();
        }
        // Stops and releases the sound, then nulls it so that surfaceDestroyed does not release it
        // a second time.
        if (!isRolling && mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    private void init() {
        for (int i = 0; i < dices.length; i++) {
            // The bitmap comes from Face.face at the die's index, and Location uses it for its
            // size; the final face comes from values[i].
            dices[i] = new Dice(context, BitmapFactory.decodeResource(getResources(), Face.face[i]), getValues()[i], i);
            Logger.v(">>>>>>>> Dice " + i + ": " + dices[i]);
        }

    }

    private synchronized void rolling() {
        try {
            canvas = sfh.lockCanvas();
            // lockCanvas gives null when the surface is unavailable (the screen is hidden). Nothing
            // can be drawn then, so the roll ends rather than spinning the calling thread.
            if (canvas != null) {
                // 清屏
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                int faceValue;
                boolean stop = true;
                Bitmap tempBitmap;
                for (Dice dice : dices) {
                    if (dice.isRolling()) {
                        // A rolling die shows one of the first nine Face.rollFace images, chosen
                        // at random each frame.
                        faceValue = Face.rollFace[new Random().nextInt(9)];
                        tempBitmap = BitmapFactory.decodeResource(getResources(), faceValue);
                        canvas.drawBitmap(tempBitmap, dice.getLeft(),
                                dice.getTop(), paint);
                        stop = false;
                    } else {
                        // A stopped die shows the Face.face image for its final value.
                        faceValue = Face.face[dice.getFace().getFaceValue()];
                        tempBitmap = BitmapFactory.decodeResource(getResources(), faceValue);
                        canvas.drawBitmap(tempBitmap, dice.getLeft(),
                                dice.getTop(), paint);
                    }
                }
                // isRolling stays true until a frame finds no die still rolling or fails.
                if (stop) {
                    Log.i("DICES", "isRolling...false");
                    isRolling = false;

                }
            } else {
                isRolling = false;
            }
        } catch (Exception e) {
            Log.e("DICES", "rolling failed", e);
            isRolling = false;
        } finally {
            // Only a canvas that lockCanvas returned is posted back.
            if (canvas != null)
                sfh.unlockCanvasAndPost(canvas);
        }
    }
}
