/*
 * Moves the dice up and then down with each call to start(), until each one lands. The constructor
 * gives every die a step of -50 (upward) and marks it rolling. A die moving up turns down once its
 * top reaches minY, half of maxY. A die moving down stops at maxY, half the screen height minus
 * the bitmap height.
 */
package com.renvonor.ui.advancedice;

import android.util.Log;

// 骰子运动类
class Move {
    Move() {
        for (Dice dice : Dices.dices) {
            int STEP = 50;
            dice.setStep(-STEP);
            dice.setRolling(true);
        }
    }

    public void start() {
        for (int i = 0; i < Dices.dices.length; i++) {
            final int maxY = Dices.screenH / 2 - Dices.dices[i].getBitmap().getHeight();
            int minY = (maxY / 2);
            if (Dices.dices[i].getStep() < 0
                    && Dices.dices[i].getTop() <= minY) {
                Log.i("DICE.MOVE", "move down...");
                // Flips the step to point down and moves at once, so the turn uses no frame of its
                // own.
                Dices.dices[i].setStep(-Dices.dices[i].getStep());
                moveY(i);
            } else if (Dices.dices[i].getStep() > 0
                    && Dices.dices[i].getTop() >= maxY) {
                Log.i("DICE.MOVE", "stop...");
                Dices.dices[i].setStep(0);
                Dices.dices[i].setRolling(false);
            } else {
                moveY(i);
            }
        }
    }

    /**
     * Adds step to top, then shrinks the step's size by 1, down to no less than 1: step -50 moves
     * up 50 and becomes -49, -1 stays -1, and 3 moves down 3 and becomes 2.
     */
    private void moveY(int i) {
        Log.i("DICE.MOVE", "i: " + i + ", step: " + Dices.dices[i].getStep());
        Dices.dices[i].setTop(Dices.dices[i].getTop() + Dices.dices[i].getStep());
        if (Dices.dices[i].getStep() < 0) {
            if (Dices.dices[i].getStep() > -2) {
                Dices.dices[i].setStep(-1);
            } else {
                Dices.dices[i].setStep(Dices.dices[i].getStep() + 1);
            }
        } else {
            if (Dices.dices[i].getStep() < 2) {
                Dices.dices[i].setStep(1);
            } else {
                Dices.dices[i].setStep(Dices.dices[i].getStep() - 1);
            }
        }
    }
}
