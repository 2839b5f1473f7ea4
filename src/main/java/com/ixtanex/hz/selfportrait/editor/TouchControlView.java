/*
 * Adds touch start and end reports to the base control view, and forwards its swipes as
 * onTouchMove.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.view.MotionEvent;

import com.dalmero.stycam.editor.TouchEditorControlView;

/**
 * The touch layer over the filter preview: reports the start and end of a touch, and a
 * horizontal fling as a step through the filters (1 for a fling to the left, -1 to the right).
 */
public class TouchControlView extends TouchEditorControlView {
	public interface TouchControlListener {
		void onTouchStart();

		void onTouchEnd();

		void onTouchMove(int direction);
	}

	private TouchControlListener listener = null;

	public TouchControlView(Context context) {
		super(context);
	}

	public void setTouchControlListener(final TouchControlListener listener) {
		this.listener = listener;
		// Setting the listener also installs the swipe listener on the base view, which forwards
		// each swipe direction.
		setTouchEditorControlListener(new SwipeListener() {
			@Override
			public void onSwipe(int direction) {
				listener.onTouchMove(direction);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Start and end are reported before the base class sees the event, and the base class's
		// return value is kept, so swiping still works; before a listener is set nothing is
		// reported.
		if (listener != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				listener.onTouchStart();
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				listener.onTouchEnd();
			}
		}
		return super.onTouchEvent(event);
	}
}
