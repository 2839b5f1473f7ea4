/*
 * Thin forwarders: the progress-dialog task goes to SettingsStore.runWithProgress and joining goes
 * to AppUtil.joinThread, with the arguments unchanged.
 */
package com.ixtanex.hz.selfportrait.util;

import android.app.Activity;
import android.os.Handler;

import com.ixtanex.hz.selfportrait.common.SettingsStore;
import com.melnetor.util.AppUtil;

public class TaskUtil {
	/** Runs the task off the UI thread behind a progress dialog. */
	public static void runWithProgress(Activity activity, String title, String message, Runnable task, Handler handler) {
		SettingsStore.runWithProgress(activity, title, message, task, handler);
	}

	public static void join(Thread thread) {
		AppUtil.joinThread(thread);
	}
}
