/*
 * Shares one static timestamp across every alias, so a tap on any guarded control blocks all of
 * them for the interval.
 */
package com.melnetor.util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a click is allowed when the previous allowed one is at least 500 ms old.
 */
public class ClickGuard {
    private static final long MIN_INTERVAL = 500;
    private static long lastClick = 0;

    public static synchronized boolean canClick() {
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect the interval.
        long now = SystemClock.elapsedRealtime();
        // A rejected tap does not move lastClick. If a click is allowed at 1000 ms, taps at 1400
        // and 1500 give false and then true.
        if (lastClick != 0 && now - lastClick < MIN_INTERVAL) return false;
        lastClick = now;
        return true;
    }

    public static boolean isClickAllowed() {
        return canClick();
    }

    public static boolean isNotFastClick() {
        return canClick();
    }

    public static boolean checkSaveClick() {
        return canClick();
    }

    public static boolean checkShareClick() {
        return canClick();
    }

    /** With false, the next click is allowed at once. */
    public static synchronized void setClicked(boolean clicked) {
        lastClick = clicked ? SystemClock.elapsedRealtime() : 0;
    }

    public static void setClickState(Boolean clicked) {
        // The Boolean is unboxed, so null throws.
        setClicked(clicked);
    }
}
