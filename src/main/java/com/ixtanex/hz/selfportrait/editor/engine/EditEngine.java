/*
 * A singleton front over EditHistory: loading resets the history with the image, every confirmed
 * or filtered image is pushed, and release empties it.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;

/**
 * The editor's record of confirmed images, for internal ui use (undo, redo, compare).
 */
public class EditEngine {
	private static EditEngine instance = null;

	public static synchronized EditEngine getInstance() {
		if (instance == null) {
			instance = new EditEngine();
		}
		return instance;
	}

	/** Starts the history with the loaded image. */
	public void setImage(Bitmap bitmap) {
		EditHistory.getInstance().reset(bitmap);
	}

	/** Records the image a tool has confirmed. */
	public void setBitmap(Bitmap bitmap) {
		EditHistory.getInstance().push(bitmap);
	}

	/** Records the image the filter tool has rendered. */
	public void saveBitmap(Bitmap bitmap) {
		EditHistory.getInstance().push(bitmap);
	}

	public int getStepCount() {
		// A history emptied by release reports -1, which is returned as 0 here.
		return Math.max(0, EditHistory.getInstance().getStep());
	}

	public void release() {
		EditHistory.getInstance().reset(null);
	}
}
