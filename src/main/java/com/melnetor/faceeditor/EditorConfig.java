/*
 * Holds one process-wide object that the face editor screens share: contexts, a bitmap map keyed
 * by integer, and boolean flags in private preferences, which work only once a context has been
 * assigned.
 */
package com.melnetor.faceeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.ixtanex.hz.selfportrait.common.SelfPortraitConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared state of the face editor: the contexts, bitmaps handed to the face point screen by key,
 * and the editor's own flags kept in the "face_editor" preferences.
 */
public class EditorConfig {
	private static EditorConfig instance = null;

	public Context context = null;
	public Context appContext = null;
	public SelfPortraitConfig selfPortraitConfig = null;
	public Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

	private String entrySource = "";

	/**
	 * Created lazily on the first call; synchronized so two threads cannot each create an
	 * instance.
	 */
	public static synchronized EditorConfig getInstance() {
		if (instance == null) {
			instance = new EditorConfig();
		}
		return instance;
	}

	/**
	 * Prefers context over appContext and returns null when neither is set, so every caller falls
	 * back to a default.
	 */
	private SharedPreferences getPrefs() {
		Context ctx = context != null ? context : appContext;
		return ctx == null ? null : ctx.getSharedPreferences("face_editor", Context.MODE_PRIVATE);
	}

	public void setEntrySource(String source) {
		entrySource = source;
	}

	public boolean isScrollAnimationPending() {
		SharedPreferences prefs = getPrefs();
		// An absent key counts as pending (true), but with no context the answer is false.
		return prefs != null && prefs.getBoolean("scroll_animation_value_220_", true);
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			// Without a context the write is dropped silently; apply() saves in the background.
			prefs.edit().putBoolean(key, value).apply();
		}
	}

	public boolean getBoolean(String key) {
		SharedPreferences prefs = getPrefs();
		return prefs != null && prefs.getBoolean(key, false);
	}
}
