/*
 * Two process-wide flags, both off until changed; nothing here reads them.
 */
package com.pridefen.ads.config;

/**
 * Switches set by the debug broadcast (see DebugSwitchReceiver).
 */
public final class DebugConfig {
    public static boolean logEnabled = false;
    public static boolean testMode = false;
}
