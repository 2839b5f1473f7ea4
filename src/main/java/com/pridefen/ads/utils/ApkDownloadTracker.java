/*
 * Remembers the last outcome reported for each APK file name. The outcomes live in a process-wide
 * map, and every access holds the class lock, so reports and reads from different threads see
 * consistent values. A later report for the same name replaces the earlier one, and entries are
 * never removed.
 */
package com.pridefen.ads.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * State of the ad APKs being downloaded, by file name.
 */
public final class ApkDownloadTracker {
    public static final int STATE_FINISHED = 1;
    public static final int STATE_FAILED = 2;

    private static final Map<String, Integer> states = new HashMap<>();

    public static synchronized void onDownloadFinished(String fileName) {
        states.put(fileName, STATE_FINISHED);
        YeLog.i("ApkDownloadTracker", "finished " + fileName);
    }

    public static synchronized void onDownloadFailed(String fileName) {
        states.put(fileName, STATE_FAILED);
        YeLog.i("ApkDownloadTracker", "failed " + fileName);
    }

    /**
     * @return STATE_FINISHED, STATE_FAILED, or 0 when nothing is known
     */
    public static synchronized int getState(String fileName) {
        Integer state = states.get(fileName);
        // Unknown names give 0, which matches neither state constant; a name last reported as
        // failed gives 2.
        return state == null ? 0 : state;
    }
}
