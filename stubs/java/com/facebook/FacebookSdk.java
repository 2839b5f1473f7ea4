/* Stand-in for the Facebook SDK core (FacebookSdk): keeps the application context it is
 * initialised with, or, like the SDK's start-up initialisation, the running application's;
 * no Facebook servers are contacted. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                sdkInitialize((Context) app);
            } catch (Exception e) {
                return null;
            }
        }
        return applicationContext;
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    /** Request codes from here on belong to the SDK's own activities (see CallbackManager). */
    public static int getCallbackRequestCodeOffset() {
        // No initialisation check here; the SDK throws when sdkInitialize has not run, and
        // sdkInitialize can set a different offset.
        return 0xface;
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= getCallbackRequestCodeOffset() && requestCode < getCallbackRequestCodeOffset() + 100;
    }
}
