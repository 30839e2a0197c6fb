/*
 * Cleans up a TourGuide, ignoring a null guide and logging any exception instead of throwing it.
 */
package com.renvonor.util;

import tourguide.tourguide.TourGuide;

public class GuideUtil {

    private GuideUtil() {
    }

    public static void quietCleanUp(TourGuide tourGuide) {
        try {
            if (null != tourGuide) {
                tourGuide.cleanUp();
            }
        } catch (Exception e) {
            Logger.e("", e);
        }
    }
}
