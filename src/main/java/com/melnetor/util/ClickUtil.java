/*
 * Delegates to ClickGuard, so it shares ClickGuard's timestamp and 500 ms window.
 */
package com.melnetor.util;

/**
 * Repeated-tap filter; the same guard as {@link ClickGuard}.
 */
public class ClickUtil {

    public static boolean isAllowed() {
        return ClickGuard.canClick();
    }
}
