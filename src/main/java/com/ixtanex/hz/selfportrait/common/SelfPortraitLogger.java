/*
 * Writes the module's messages to the Android log under the tag "SelfPortrait".
 */
package com.ixtanex.hz.selfportrait.common;

import android.content.Context;
import android.util.Log;

public class SelfPortraitLogger {
	/** Logs a formatted message at the given level (0 info, 1 error). */
	public static void log(Context context, int level, String format, Object[] args) {
		// Without arguments the format is logged as it is, so a "%" in it causes no format error.
		String msg = args == null || args.length == 0 ? format : String.format(format, args);
		if (level >= 1) {
			Log.e("SelfPortrait", msg);
		} else {
			Log.i("SelfPortrait", msg);
		}
	}
}
