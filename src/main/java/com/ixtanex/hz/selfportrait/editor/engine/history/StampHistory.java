/*
 * Keeps items in insertion order; getItems hands out the live list, which EditSession reads and
 * whose items it changes in place.
 */
package com.ixtanex.hz.selfportrait.editor.engine.history;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers placed in the current sticker session, in order.
 */
public class StampHistory<T> {
	private final List<T> items = new ArrayList<T>();
	private EditListener listener = null;

	public void setListener(EditListener listener) {
		this.listener = listener;
	}

	public void add(T item) {
		items.add(item);
	}

	public List<T> getItems() {
		return items;
	}

	public void clear() {
		// Only clear tells the listener; add does not.
		items.clear();
		if (listener != null) {
			listener.onHistoryCleared();
		}
	}
}
