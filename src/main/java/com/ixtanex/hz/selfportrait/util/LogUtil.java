/*
 * Passes the tag and message straight to Android's Log.e.
 */
package com.ixtanex.hz.selfportrait.util;

import android.util.Log;

public class LogUtil {
	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
