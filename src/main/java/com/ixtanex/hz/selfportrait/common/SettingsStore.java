/*
 * Static helpers for the face editor: an assertion that always throws on false, a progress runner
 * that hands off to AppUtil, and a lookup of an image uri's file path.
 */
package com.ixtanex.hz.selfportrait.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.melnetor.util.AppUtil;

public class SettingsStore {
	public static void assertTrue(boolean condition) {
		if (!condition) {
			// Thrown directly, so the check runs even when Java assertions are disabled.
			throw new AssertionError();
		}
	}

	/** Runs the task off the UI thread behind a progress dialog; title and message are not shown. */
	public static void runWithProgress(Activity activity, String title, String message, Runnable task, Handler handler) {
		AppUtil.runWithProgress(activity, task, handler);
	}

	/** The file path of an image uri: the path of a file uri, else the media store's DATA column. */
	public static String getImagePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Null when the query finds no row or fails; a failure is only printed.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
