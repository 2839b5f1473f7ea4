/*
 * Thread helpers: a shared pool for background work, and one lazily created handler on the main
 * looper for posting to the UI thread. There is also a query for the screen width.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background thread or on the main thread.
 */
public class HandlerUtils {
    /**
     * A cached pool makes a new thread when all its threads are busy and reuses idle ones, so
     * tasks do not queue behind each other.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();
    private static Handler mainHandler = null;

    /**
     * Synchronized so that two threads racing to create the first handler end up sharing one.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; from any other
        // thread it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels of the default display in its current orientation.
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
