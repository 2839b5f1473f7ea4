/*
 * Counts increments under one lock. On report it sends the count as a "count" string parameter and
 * resets it, so each reported session starts from zero.
 */
package com.melnetor.tracking;

import android.content.Context;

import com.melnetor.analytics.Analytics;

import java.util.HashMap;

/**
 * Counts repeated actions of one session (the camera's shuffles in a row) and reports the count
 * once the session ends.
 */
public class SessionTracker {
    private int count = 0;

    public synchronized void increment() {
        count++;
    }

    public synchronized int getCount() {
        return count;
    }

    /** Sends "shuffle_session" with the count when there was at least one, then starts over. */
    public synchronized void report(Context context) {
        if (count > 0) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("count", String.valueOf(count));
            Analytics.logEvent(context, "shuffle_session", params);
            // The reset happens under the same lock as the send, so an increment from another
            // thread lands in the next session rather than being lost.
            count = 0;
        }
    }
}
