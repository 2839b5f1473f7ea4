/* Stand-in for Firebase Performance's AppStartTrace: records the launcher activity's start times. */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class AppStartTrace {

    /**
     * Times only stay in this map; the real class reports the app start as a trace.
     */
    private static final Map<String, Long> times = new HashMap<>();

    public static synchronized void setLauncherActivityOnCreateTime(String activity) {
        times.put(activity + ":create", SystemClock.elapsedRealtime());
    }

    public static synchronized void setLauncherActivityOnStartTime(String activity) {
        times.put(activity + ":start", SystemClock.elapsedRealtime());
    }

    public static synchronized void setLauncherActivityOnResumeTime(String activity) {
        times.put(activity + ":resume", SystemClock.elapsedRealtime());
    }
}
