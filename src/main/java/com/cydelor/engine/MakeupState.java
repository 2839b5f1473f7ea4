package com.cydelor.engine;

import android.graphics.Point;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The makeup engine's edit state: the parts of each loaded item (c, by item path), and while the
 * face points are being adjusted, the snapshots of the points (b) for the return button.
 */
public class MakeupState {
	public Map<String, b> c = new HashMap<String, b>();
	public LinkedList<PointSnapshot> b = new LinkedList<PointSnapshot>();

	/** One set of face points as it was at a step of the adjustment. */
	public static class PointSnapshot {
		public Point[] a;

		PointSnapshot(Point[] points) {
			a = points;
		}
	}

	/** The state of a part of an item: 1 on, 0 off; -1 when the item does not have it. */
	public int b(String item, String part) {
		b parts = c.get(item);
		Integer state = parts == null ? null : parts.a.get(part);
		return state == null ? -1 : state;
	}

	public void a(String item, String part, int state) {
		b parts = c.get(item);
		if (parts != null) {
			parts.a.put(part, state);
		}
	}

	/** Records a snapshot of the points. */
	public void a(Point[] points) {
		b.add(new PointSnapshot(points));
	}

	/** Ends an adjustment: the snapshots are dropped. */
	public void a() {
		b.clear();
	}
}
