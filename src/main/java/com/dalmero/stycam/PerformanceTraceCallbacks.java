/*
 * Times the period each activity spends resumed as a Firebase Performance trace named after the
 * activity's simple class name, and counts the frames it renders. onActivityResumed starts the
 * trace and frame recording and keeps the trace in traces. onActivityPaused takes the frame
 * histograms back from FrameMetricsAggregator, adds the frame counters to the trace, stops it and
 * removes it. The other lifecycle callbacks do nothing.
 */
package com.dalmero.stycam;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FrameMetricsAggregator;
import android.util.Log;
import android.util.SparseIntArray;

import com.melnetor.stats.AnalyticsTracker;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

public class PerformanceTraceCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Keyed by simple class name, so a later trace for the same class replaces an earlier one in
     * the map.
     */
    Map<String, Trace> traces = new HashMap<>();
    /**
     * Records per-frame durations for each activity between add and remove.
     */
    FrameMetricsAggregator frameMetrics = new FrameMetricsAggregator();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

        if(activity != null) {
            // The tracker is initialised with the application context on every resume.
            AnalyticsTracker.init(activity.getApplicationContext());
        }
        Log.v("FirebasePerformance", "startTrace:" + activity.getClass().getSimpleName());
        Trace t = FirebasePerformance.getInstance().newTrace(activity.getClass().getSimpleName());
        t.start();
        traces.put(activity.getClass().getSimpleName(), t);
        frameMetrics.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

        if ( traces.containsKey(activity.getClass().getSimpleName()) ) {
            Log.v("FirebasePerformance", "stopTrace:" + activity.getClass().getSimpleName());
            Trace t = traces.get(activity.getClass().getSimpleName());
            // remove stops recording and returns one array per metric type, each mapping a
            // duration in milliseconds to a frame count. It returns null if nothing was recorded.
            SparseIntArray[] arrays = frameMetrics.remove(activity);
            if ( arrays != null ) {
                for (SparseIntArray array : arrays) {
                    if ( array != null ) {
                        for (int i = 0; i < array.size(); i ++) {
                            // Durations above 700 count as frozen, those above 16 as slow; every
                            // frame counts toward total_frames.
                            int duration = array.keyAt(i);
                            int count = array.valueAt(i);
                            // For example, a bucket of 3 frames at 40 ms adds 3 to slow_frames and
                            // 3 to total_frames, while a bucket at 800 ms adds to frozen_frames
                            // instead.
                            if ( duration > 700 ) {
                                t.incrementCounter("frozen_frames", count);
                            } else if ( duration > 16 )  {
                                t.incrementCounter("slow_frames", count);
                            }
                            t.incrementCounter("total_frames", count);
                        }
                    }
                }
            }
            t.stop();
            // Removing the entry lets the next resume start a fresh trace.
            traces.remove(activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
