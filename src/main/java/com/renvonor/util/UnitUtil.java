package com.renvonor.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversion helpers.
 */
public class UnitUtil {

    private UnitUtil() {
    }

    /**
     * Converts a size in sp to pixels, rounded, using the current font scale.
     */
    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
