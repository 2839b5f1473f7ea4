/*
 * Touch view that turns horizontal flings into swipe callbacks. A rightward fling faster than 100
 * px/s gives -1, a leftward one gives 1. Flings that are mostly vertical or slower are ignored but
 * still consumed once a listener is set.
 */
package com.dalmero.stycam.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalmero.stycam.camera.TouchControlView;

public class TouchEditorControlView extends TouchControlView {
    public TouchEditorControlView(Context context) {
        super(context);
    }

    public TouchEditorControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TouchEditorControlView.SwipeListener touchListener = null;

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        // With no listener the fling is not consumed, so it can pass on.
        if (this.touchListener == null) {
            return false;
        }

        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX > 100) {
                this.touchListener.onSwipe(-1);
            } else if (velocityX < -100) {
                this.touchListener.onSwipe(1);
            }
        }

        return true;
    }

    public void setTouchEditorControlListener(TouchEditorControlView.SwipeListener touchEditorControlListener) {
        this.touchListener = touchEditorControlListener;
    }

    public interface SwipeListener {
        public void onSwipe(int direction);
    }
}
