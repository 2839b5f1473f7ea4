/*
 * Callbacks a history gives its listener; StampHistory calls only onHistoryCleared.
 */
package com.ixtanex.hz.selfportrait.editor.engine.history;

/**
 * Told when items of an edit history go away or come back.
 */
public interface EditListener {
	void onHistoryCleared();

	void onItemRemoved(int index);

	void onItemRestored(int index);
}
