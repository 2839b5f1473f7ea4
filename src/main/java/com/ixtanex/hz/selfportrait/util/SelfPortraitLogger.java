/*
 * Shows a short toast with the text of a string resource; nothing is written to the log.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.widget.Toast;

public class SelfPortraitLogger {
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
