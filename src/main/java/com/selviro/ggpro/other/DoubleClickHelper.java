package com.selviro.ggpro.other;

import android.os.SystemClock;

/**
 * Tells whether a click is the second one within a short interval.
 */
public final class DoubleClickHelper {

    private static final long INTERVAL = 1500;

    private static long sLastTime;

    public static boolean isOnDoubleClick() {
        long now = SystemClock.uptimeMillis();
        if (sLastTime != 0 && now - sLastTime < INTERVAL) {
            // A third click starts a new pair
            sLastTime = 0;
            return true;
        }
        sLastTime = now;
        return false;
    }
}
