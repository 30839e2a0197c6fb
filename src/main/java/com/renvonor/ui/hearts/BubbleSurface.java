/*
 * Provides a transparent SurfaceView that renders Bubble sprites on its own thread. The surface
 * lifecycle drives that thread: surfaceCreated starts a new DrawThread, and surfaceDestroyed
 * clears its run flag and waits for it to end. Other threads add or clear bubbles in a
 * CopyOnWriteArrayList, so the draw loop iterates a snapshot while the list changes. Each frame
 * clears the canvas, draws the living bubbles and removes the dead ones.
 */
package com.renvonor.ui.hearts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renvonor.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class BubbleSurface extends SurfaceView implements SurfaceHolder.Callback {

    private DrawThread drawThread;
    private Paint paint = new Paint();
    private CopyOnWriteArrayList<Bubble> bubbles;

    public BubbleSurface(Context context) {
        super(context);
        initialize();
    }

    public BubbleSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BubbleSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        getHolder().addCallback(this);

        // Placing the surface on top with an RGBA format lets its cleared, transparent pixels show
        // the views beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.RGBA_8888);

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bubbles = new CopyOnWriteArrayList<>();
    }

    public void startThread() {
        // A new thread is created on every call because a finished Thread cannot be restarted.
        drawThread = new DrawThread(this.getHolder(), this);
        drawThread.setRunning(true);
        drawThread.start();
    }

    public void stopThread() {
        // not very elegant way of stopping the thread
        drawThread.setRunning(false);
    }

    public void update() {
    }

    public void addBubble(Bubble bubble) {
        // add and clear lock the same list object so they do not interleave; the draw loop takes
        // no lock and relies on the copy-on-write snapshot.
        synchronized (bubbles) {
            bubbles.add(bubble);
        }
    }

    public void removeAllBubbles() {
        synchronized (bubbles) {
            bubbles.clear();
        }
    }

    public void drawBubbles(Canvas canvas) {
        // Clears the previous frame to transparent; without it, moving hearts would leave trails.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Iterator<Bubble> iter = bubbles.iterator();
        // CopyOnWriteArrayList iterators do not support remove, so dead bubbles are collected here
        // and removed in one removeAll after the loop.
        ArrayList<Bubble> removables = new ArrayList<>();
        int i = 0;
        while (iter.hasNext()) {
            Bubble bubble = iter.next();

            if (bubble.isDead()) {
                removables.add(bubble);
            } else {
                bubble.draw(canvas, paint);
            }
            i++;
        }
        bubbles.removeAll(removables);
    }

    /**
     * Stopping clears the flag and waits for the loop to end after the current frame.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopThread();
        boolean interrupted = false;
        // Keeps joining until the thread has really ended, even if interrupted, so that no frame
        // touches the surface after this returns. The interrupt status is restored afterwards.
        while (drawThread.isAlive()) {
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        startThread();
    }

    class DrawThread extends Thread {
        private SurfaceHolder surfaceHolder;
        BubbleSurface mySurfaceView;
        /**
         * Volatile so that a value written by the UI thread in setRunning is seen by the draw
         * loop.
         */
        private volatile boolean run = false;

        public DrawThread(SurfaceHolder surfaceHolder, BubbleSurface mySurfaceView) {
            this.surfaceHolder = surfaceHolder;
            this.mySurfaceView = mySurfaceView;
            run = false;
        }

        public void setRunning(boolean run) {
            this.run = run;
        }

        @Override
        public void run() {
            Canvas canvas = null;
            while (run) {
                try {
                    // lockCanvas can return null when the surface is not ready; that iteration
                    // then draws nothing and posts nothing.
                    canvas = this.surfaceHolder.lockCanvas(null);
                    if (canvas != null) {
                        synchronized (surfaceHolder) {
                            this.mySurfaceView.drawBubbles(canvas);
                            this.mySurfaceView.update();
                        }
                    }
                } finally {
                    try {
                        if (canvas != null && this.surfaceHolder != null) {
                            // Posting in finally returns a locked canvas even if drawing throws,
                            // so the surface is not left locked.
                            this.surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                    } catch (Exception e) {
                        Logger.e("", e);
                    }
                }
            }
        }
    }
}
