/* Stand-in for Firebase Performance's Trace: keeps its counters and duration locally. */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Trace {

    private final String name;
    private final Map<String, Long> counters = new HashMap<>();
    private long startTime = -1;
    private long duration = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startTime >= 0) {
            duration = SystemClock.elapsedRealtime() - startTime;
        }
        // Only logged here; the real trace uploads its duration and counters.
        Log.v("Trace", name + " " + duration + "ms " + counters);
    }

    public void incrementCounter(String counter) {
        incrementCounter(counter, 1);
    }

    public void incrementCounter(String counter, long by) {
        Long v = counters.get(counter);
        counters.put(counter, (v == null ? 0 : v) + by);
    }
}
