/*
 * Keeps two kinds of edit state: part states of each loaded item, keyed by item path, and an
 * ordered list of face-point snapshots. getPartState and setPartState only read or change items
 * already in the map. Snapshots grow at the end through addSnapshot and are emptied by
 * clearSnapshots.
 */
package com.cydelor.engine;

import android.graphics.Point;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The makeup engine's edit state: the parts of each loaded item (items, by item path), and while the
 * face points are being adjusted, the snapshots of the points (snapshots) for the return button.
 */
public class MakeupState {
	public Map<String, MakeupItemParts> items = new HashMap<String, MakeupItemParts>();
	public LinkedList<PointSnapshot> snapshots = new LinkedList<PointSnapshot>();

	/** One set of face points as it was at a step of the adjustment. */
	public static class PointSnapshot {
		public Point[] points;

		PointSnapshot(Point[] points) {
			// The array reference is stored as given, so later writes into the same array also
			// show up in this snapshot.
			this.points = points;
		}
	}

	/** The state of a part of an item: 1 on, 0 off; -1 when the item does not have it. */
	public int getPartState(String item, String part) {
		MakeupItemParts parts = items.get(item);
		Integer state = parts == null ? null : parts.partStates.get(part);
		// -1 covers both an item that is not loaded and a part the item has no state for.
		return state == null ? -1 : state;
	}

	/**
	 * Does nothing when the item is not in items; for a loaded item it adds the part if it has no
	 * state yet, or overwrites the old one.
	 */
	public void setPartState(String item, String part, int state) {
		MakeupItemParts parts = items.get(item);
		if (parts != null) {
			parts.partStates.put(part, state);
		}
	}

	/** Records a snapshot of the points. */
	public void addSnapshot(Point[] points) {
		// Appends at the tail, so the newest snapshot is always snapshots.getLast().
		snapshots.add(new PointSnapshot(points));
	}

	/** Ends an adjustment: the snapshots are dropped. */
	public void clearSnapshots() {
		snapshots.clear();
	}
}
