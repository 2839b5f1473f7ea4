/*
 * Extends a ViewPager so that a registered TouchStateListener hears true when a gesture starts and
 * false when it ends or is cancelled. The listener is told before the pager itself processes the
 * event.
 */
package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that tells its listener when a finger goes down on it and when the touch ends.
 */
public class TouchViewPager extends ViewPager {

    public interface TouchStateListener {
        void onViewPagerTouch(boolean isTouch);
    }

    private TouchStateListener listener;

    public TouchViewPager(Context context) {
        super(context);
    }

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDispatchListener(TouchStateListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null) {
            // The masked action drops the pointer index, so extra fingers going down or up
            // (ACTION_POINTER_DOWN and ACTION_POINTER_UP) never reach the listener. Only the first
            // finger down and the final up or cancel do.
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                listener.onViewPagerTouch(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                listener.onViewPagerTouch(false);
            }
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // a multi-touch pointer index the pager no longer tracks
            return false;
        }
    }
}
