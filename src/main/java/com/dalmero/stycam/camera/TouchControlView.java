/*
 * Turns touches on the inflated touch_controller layout into calls on a TouchListener.
 * onTouchEvent tracks raw coordinates itself to detect two things: a long press held 250 ms
 * without sliding, and a mostly vertical slide. It then hands the event to a GestureDetector,
 * whose callbacks report press, single tap and horizontal fling. startX, startY, scrolling and
 * longPressed are shared between onTouchEvent and longPressRunnable, and ACTION_UP resets them for
 * the next gesture.
 */
package com.dalmero.stycam.camera;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.melnetor.util.CommonUtil;
import com.dalmero.stycam.R;

public class TouchControlView extends FrameLayout implements GestureDetector.OnGestureListener {
    protected GestureDetector gestureDetector = null;
    private TouchListener listener = null;
    private int makeupLevel = 2;
    private boolean inputLocked = false;
    private boolean slideEnabled = false;
    
    public TouchControlView(Context context) {
        super(context);
        initView();
    }
    
    public TouchControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    private void initView() {
        gestureDetector = new GestureDetector(getContext(), this);
        inflate(getContext(), R.layout.touch_controller, this);
    }
    
    public void setTouchControlListener(TouchListener listener) {
        this.listener = listener;
    }
    
    public void setInputLocked(boolean lock) {
        inputLocked = lock;
    }
    
    public void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
    }
    
    /**
     * -1 marks that no gesture has started; while it is set, dx and dy stay zero.
     */
    float startX = -1;
    float startY = -1;
    float downY = 0;
    boolean scrolling = false;
    boolean longPressed = false;
    private Runnable longPressRunnable = new Runnable() {
        
        @Override
        public void run() {
            if (!scrolling) { // 没有滑动时才算长按
                longPressed = true;
                if (listener != null) {
                    listener.onLongPress2(true);
                }
            }
        }
    };
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        
        DisplayMetrics dm = new DisplayMetrics();
        float dy = 0;
        float dx = 0;
        // dx and dy are the start point minus the current point, so they are positive when the
        // finger moves left or up.
        if(startX != -1 && startY != -1) {
            dy = startY - event.getRawY();
            dx = startX - event.getRawX();
        }
        
        // Ratio of vertical to horizontal travel; above 2 the move counts as mostly vertical. When
        // both are zero the ratio is NaN, and a purely vertical move gives infinity.
        float k = Math.abs(dy / dx);
        float cmX = ((float)dx / dm.xdpi * 2.54f);
        Handler handler = getHandler();
        // A second finger cancels a pending long press unless one has already fired.
        if (event.getPointerCount() > 1 && handler != null && !longPressed) {
            handler.removeCallbacks(longPressRunnable);
        }
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("ShowOrigin", "ACTION_DOWN");
                startX = event.getRawX();
                startY = event.getRawY();
                downY = startY;
                
                if (handler != null) {
                    handler.removeCallbacks(longPressRunnable);
                    // The press counts as long if the runnable runs 250 ms later without having
                    // been removed, provided no slide has begun.
                    handler.postDelayed(longPressRunnable, 250);
                }
                
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("ShowOrigin", "ACTION_MOVE");
                // Only moves of more than 20 px left or up cancel the pending long press here.
                if ((dx > 20 || dy > 20) && handler != null) {
                    handler.removeCallbacks(longPressRunnable);
                }
                
                if (!longPressed && (k > 2f || scrolling)) {
                    // A slide must first reach 100 px of vertical travel. Until then the method
                    // returns false without passing the event to the gesture detector.
                    if (!scrolling && Math.abs(dy) < 100) {
                        return result;
                    }
                    scrolling = true;
                    dy = scrolling ? dy : 0;
                    // Resetting the start point on each move makes later dy values per-move
                    // deltas. Example: a move 150 px up and 30 px left of the down point gives k =
                    // 5, starts the slide and reports 0.15.
                    startX = event.getRawX();
                    startY = event.getRawY();
                    
                    if (slideEnabled) {
                        listener.onSlide(dy / 1000f, scrolling ? false : true);
                    }
                }
                
                break;
            case MotionEvent.ACTION_UP:
                Log.d("ShowOrigin", "ACTION_UP");
                if (handler != null) {
                    handler.removeCallbacks(longPressRunnable);
                }
                
                // Tells the listener that a long press has ended, before the state is reset.
                if (longPressed && listener != null) {
                    listener.onLongPress2(false);        
                }
                startX = -1;
                startY = -1;
                scrolling = false;
                longPressed = false;
                break;
                
            case MotionEvent.ACTION_CANCEL:
                break;
                
            default:
                break;
        }
        
        // The detector sees every event that was not returned early, so taps and flings are
        // reported alongside the tracking above.
        result = gestureDetector.onTouchEvent(event);
        
        return result;
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
        if (listener != null) {
            listener.onPress();
        }
        // Returning true lets the detector keep following the gesture, so it can report taps and
        // flings.
        return true;
    }
    
    @Override
    public void onShowPress(MotionEvent e) {
        
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (listener != null) {
            listener.onTap(e.getRawX(), e.getRawY());
        }
        return true;
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }
    
    @Override
    public void onLongPress(MotionEvent e) {
        
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (listener == null) {
            return false;
        }
        
        // A fling counts only if it is faster than 100 px/s horizontally and more horizontal than
        // vertical. A rightward fling gives 1 with RTL support and -1 without; a leftward fling
        // gives the reverse.
        if (Math.abs(velocityX) > Math.abs(velocityY) && velocityX > 100) {
            if (CommonUtil.isRtlSupported()) {
                listener.onFling2(1);
            } else {
                listener.onFling2(-1);
            }
        } else if (Math.abs(velocityX) > Math.abs(velocityY) && velocityX < -100) {
            if (!CommonUtil.isRtlSupported()) {
                listener.onFling2(1);
            } else {
                listener.onFling2(-1);
            }
        }
        
        return true;
    }
    
    public void setMakeup(float value) {
        // Truncates to quarter steps: 0.6 gives 2, and 1.0 gives 4.
        makeupLevel = (int) (value / 0.25f);
    }
    
    public interface TouchListener {
        /**
         * 向左或向右滑动
         */
        public void onFling2(int direction);
        /**
         * Coordinates are the raw screen position of the lifted finger.
         */
        public void onTap(float x, float y);
        /**
         * delta is the vertical travel divided by 1000, positive for upward moves.
         */
        public void onSlide(float delta, boolean drag);
        /**
         * true when a long press begins, and false when the finger lifts after one.
         */
        public void onLongPress2(boolean pressed);
        public void onPress();
    }
}
