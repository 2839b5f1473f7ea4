/*
 * Lazily creates one shared instance that holds the private "selfportrait" preferences file.
 */
package com.ixtanex.hz.selfportrait.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The face editor module's settings store.
 */
public class SelfPortraitConfig {
	private static SelfPortraitConfig instance = null;
	private final SharedPreferences prefs;

	private SelfPortraitConfig(Context context) {
		prefs = context.getSharedPreferences("selfportrait", Context.MODE_PRIVATE);
	}

	public static synchronized SelfPortraitConfig getInstance(Context context) {
		if (instance == null) {
			// The application context is used, so the instance never holds an activity.
			instance = new SelfPortraitConfig(context.getApplicationContext());
		}
		return instance;
	}
}
