/*
 * Builds an image view that, once initView has been called, switches between normal and doubled
 * scale on each double tap. Touches go first to the GestureDetector that initView creates, so
 * before that call the view handles touches as a plain ImageView.
 */
package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A page of the image browser: shows the photo fitted on black; a double tap zooms it to twice
 * its size about the screen centre and back.
 */
public class PhotoPreView extends ImageView {
    private GestureDetector detector;
    private boolean zoomed = false;

    public PhotoPreView(Context context) {
        super(context);
    }

    public PhotoPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView() {
        setBackgroundColor(Color.BLACK);
        detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Each double tap flips the state, so successive taps alternate 2x, 1x, 2x.
                // Scaling is about the view's pivot, which by default is its centre.
                zoomed = !zoomed;
                setScaleX(zoomed ? 2f : 1f);
                setScaleY(zoomed ? 2f : 1f);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (detector != null && detector.onTouchEvent(event)) return true;
        return super.onTouchEvent(event);
    }
}
