/*
 * Routes every public overload into onEvent(context, event, params), which writes a debug log line
 * when enabled; the timer pair records a start time per event name and later reports the elapsed
 * seconds as a "duration" parameter. Nothing is logged until setEnabled(true) has been called and
 * a context is known, since enabled starts false.
 */
package com.melnetor.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's event analytics: every event, page visit and timing of the app goes through here
 * and is written to the log once analytics is initialised and enabled.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    private static Context appContext;
    private static boolean enabled = false;
    /**
     * Guarded by its own lock in startTimer and stopTimer; a second start under the same name
     * overwrites the first.
     */
    private static final Map<String, Long> timers = new HashMap<String, Long>();

    public static void init(Context context) {
        if (context != null) appContext = context.getApplicationContext();
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void onResume(Activity activity) {
        // Page timers are keyed by the activity's simple class name, so onPause reports only a
        // page whose onResume ran.
        startTimer("page_" + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        stopTimer(activity, "page_" + activity.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event) {
        onEvent(context, event, (Map<String, String>) null);
    }

    public static void onEvent(Context context, String event, String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        onEvent(context, event, params);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        // The first non-null context initialises the module, so callers need not call init first.
        if (context != null && appContext == null) init(context);
        if (!enabled || appContext == null || event == null) return;
        // Logs just the name when there are no parameters, else the name followed by the map's
        // toString.
        Log.d(TAG, params == null || params.isEmpty() ? event : event + " " + params);
    }

    public static void logEvent(Context context, String event) {
        onEvent(context, event);
    }

    public static void logEvent(Context context, String event, Map<String, String> params) {
        onEvent(context, event, params);
    }

    public static void logEventWithParams(Context context, String event, Map<String, String> params) {
        onEvent(context, event, params);
    }

    public static void onEventWithParams(Context context, String event, Map<String, String> params) {
        onEvent(context, event, params);
    }

    /** Starts timing the named event. */
    public static void startTimer(String event) {
        synchronized (timers) {
            timers.put(event, SystemClock.elapsedRealtime());
        }
    }

    /** Ends timing the named event and reports it with its duration in seconds. */
    public static void stopTimer(Context context, String event) {
        Long start;
        synchronized (timers) {
            start = timers.remove(event);
        }
        // A stop without a matching start, or a second stop, reports nothing.
        if (start == null) return;
        // Whole seconds by integer division: 2500 ms is reported as "2", and anything under a
        // second as "0".
        onEvent(context, event, "duration", String.valueOf((SystemClock.elapsedRealtime() - start) / 1000));
    }
}
