/* Stand-in for the Umeng analytics SDK (MobclickAgent): page sessions are only logged. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onResume(Context context) {
        Log.v("MobclickAgent", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.v("MobclickAgent", "onPause " + context.getClass().getSimpleName());
    }
}
