/*
 * Sets up the process: three native libraries load when the class initializes, before onCreate,
 * and onCreate starts analytics, stores the application context and SelfPortraitConfig in the
 * EditorConfig singleton, then installs a crash handler. On an uncaught exception the handler logs
 * an exit entry on a new Looper thread, waits one second, and ends the process with status 1.
 */
package com.melnetor.faceeditor;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.melnetor.analytics.Analytics;
import com.ixtanex.hz.selfportrait.common.SelfPortraitConfig;
import com.ixtanex.hz.selfportrait.common.SelfPortraitLogger;

public class StylishApplication extends Application {
    public static final String TAG = "StylishApplication";

    static {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("FacialOutline");
        System.loadLibrary("makeupengine");
    }

    private CrashHandler mExpHandler = null;


    @Override
    public void onCreate() {
        super.onCreate();

        Analytics.init(this);
        Analytics.setEnabled(true);
        EditorConfig.getInstance().appContext = getApplicationContext();
        EditorConfig.getInstance().selfPortraitConfig = SelfPortraitConfig.getInstance(getApplicationContext());
        mExpHandler = new CrashHandler(getApplicationContext());
        // The previous default handler is not kept, so it never runs for crashes.
        Thread.setDefaultUncaughtExceptionHandler(mExpHandler);
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {

        private Context context = null;

        public CrashHandler(Context pContext) {
            this.context = pContext;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            reportCrash(ex);
            System.exit(1);
        }

        private void reportCrash(Throwable ex) {
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    SelfPortraitLogger.log(CrashHandler.this.context, 1, "Error Exit", new Object[0]);
                    // loop() does not return, so this thread lives until System.exit ends the
                    // process.
                    Looper.loop();
                }
            }

                    .start();
            try {
                // Gives the logging thread up to one second before exit; an interrupt only prints
                // the trace and exit still follows.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
