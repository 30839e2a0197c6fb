/*
 * Places a die in a row across the screen, with margins at both sides and its top at half the
 * screen height. At density 1.5 or below the side unit is 50 px, above it 80 px. Example at
 * density 2, screenW 1080, 3 dice: w1 160, w2 760, width 253, so die 2 sits at left 666.
 */
package com.renvonor.ui.advancedice;

import android.content.Context;
import android.graphics.Bitmap;

//骰子位置类
class Location {
    private int left;//骰子左边位置
    private int top;//骰子上边位置
    private Bitmap bitmap;//骰子位图

    Location(Context context, Bitmap bitmap, int index) {

        this.bitmap = bitmap;
        int w1, w2, width;
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 1.5) {
            w1 = 50 * 2;
            w2 = Dices.screenW - 50 * 4;
            width = w2 / Dices.dices.length;
            this.left = index * width + w1;
            this.top = (Dices.screenH / 2);
        } else {
            w1 = 80 * 2;
            w2 = Dices.screenW - 80 * 4;
            width = w2 / Dices.dices.length;
            this.left = index * width + w1;
            this.top = (Dices.screenH / 2);
        }

    }

    /**
     * True when the two dice are at least one bitmap apart horizontally or vertically, so their
     * bitmaps do not overlap.
     */
    public boolean isValid(Location otherLocation) {
        return Math.abs(left - otherLocation.left) >= bitmap.getWidth() || Math.abs(top - otherLocation.top) >= bitmap.getHeight();
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    @Override
    public String toString() {
        return "Location{" +
                "left=" + left +
                ", top=" + top +
                ", bitmap=" + bitmap +
                '}';
    }
}
