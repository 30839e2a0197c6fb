package com.renvonor.ui.advancedice;

import com.galmeto.priralix.R;

/**
 * The face a die lands on, and the drawables of the dice. face[i] shows the value i + 1, so a
 * value n is drawn with face[n - 1]; rollFace holds the tumbling frames shown while a die rolls.
 */
public class Face {

    public static final int[] face = {
            R.drawable.dice_1,
            R.drawable.dice_2,
            R.drawable.dice_3,
            R.drawable.dice_4,
            R.drawable.dice_5,
            R.drawable.dice_6
    };

    /**
     * Dices picks one of the first nine at random for each frame of a roll.
     */
    public static final int[] rollFace = {
            R.drawable.dice_roll_1,
            R.drawable.dice_roll_2,
            R.drawable.dice_roll_3,
            R.drawable.dice_roll_4,
            R.drawable.dice_roll_5,
            R.drawable.dice_roll_6,
            R.drawable.dice_roll_7,
            R.drawable.dice_roll_8,
            R.drawable.dice_roll_9
    };

    /**
     * The value rolled, 1 to 6.
     */
    private int value;

    public Face(int value) {
        this.value = value;
    }

    /**
     * Index into face[] of the rolled value (value - 1), so face[getFaceValue()] shows the same
     * face as face[value - 1] in the chat row.
     */
    public int getFaceValue() {
        return value - 1;
    }
}
