/*
 * Keeps a bounded list of bitmaps with a cursor. push trims the redo tail and then the oldest step
 * after the loaded image, while dropped keeps the total count right. Every method is synchronized
 * on the single instance.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The confirmed states of the image, step 0 being the loaded image. Undo and redo move along
 * the steps; a new state drops the steps after the current one. At most MAX_STEPS are kept.
 */
public class EditHistory {
	private static final int MAX_STEPS = 10;
	private static EditHistory instance = null;

	private final List<Bitmap> steps = new ArrayList<Bitmap>();
	private int current = -1;
	/**
	 * Steps trimmed from the front, added back in getStep so the count goes on past MAX_STEPS.
	 */
	private int dropped = 0;

	public static synchronized EditHistory getInstance() {
		if (instance == null) {
			instance = new EditHistory();
		}
		return instance;
	}

	synchronized void reset(Bitmap bitmap) {
		steps.clear();
		current = -1;
		dropped = 0;
		if (bitmap != null) {
			push(bitmap);
		}
	}

	synchronized void push(Bitmap bitmap) {
		// Drops the redo steps: after an undo, the next push replaces the undone states.
		while (steps.size() > current + 1) {
			steps.remove(steps.size() - 1);
		}
		steps.add(bitmap);
		if (steps.size() > MAX_STEPS) {
			// Index 1 goes, not 0, so the loaded image always stays first. Example: the load plus
			// 10 pushes makes 11 entries, index 1 is removed, dropped becomes 1, current is 9 and
			// getStep returns 10.
			steps.remove(1);
			dropped++;
		}
		current = steps.size() - 1;
	}

	/** The number of steps made since the image was loaded, undone ones excluded. */
	public synchronized int getStep() {
		return current < 0 ? -1 : current + dropped;
	}

	public synchronized boolean canUndo() {
		return current > 0;
	}

	public synchronized Bitmap undo() {
		if (!canUndo()) {
			return null;
		}
		current--;
		return steps.get(current);
	}

	public synchronized Bitmap redo() {
		if (current + 1 >= steps.size()) {
			return null;
		}
		current++;
		return steps.get(current);
	}

	/**
	 * The loaded image while original is true, the current step otherwise; null when there is
	 * nothing to compare.
	 */
	public synchronized Bitmap getBitmap(boolean original) {
		// Nothing to compare until at least one step lies on top of the loaded image.
		if (current <= 0) {
			return null;
		}
		return original ? steps.get(0) : steps.get(current);
	}
}
