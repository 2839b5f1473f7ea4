/*
 * Draws the inherited display content through a pan-and-zoom matrix and drives that matrix from
 * touch input. The parent view gets each touch event first; only events it declines are routed
 * here, to a one-finger handler (drag, single tap, double tap) or a two-finger handler (pan plus
 * pinch). Gestures edit scaleMatrix directly, while toggles, back presses and end-of-gesture
 * corrections move it through the shared MatrixAnimator, and touches are ignored while that
 * animator runs. baseMatrix is the resting fit-to-view state that zoom toggles and clamping return
 * to, and fitToBitmap sets it.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalmero.stycam.makeup.widget.MatrixAnimator;
import com.melnetor.util.DensityUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditBitmap;

/**
 * Base class for views that display bitmaps onscreen. Scroll and pinch-to-zoom
 * are handled in this class.
 */
public class ScaledDisplayView extends DisplayView implements MatrixAnimator.OnMatrixChangeListener {

    /**
     * Current pan/zoom transform, applied to the canvas before the parent draws, so every
     * inherited drawing is moved and scaled by it.
     */
    protected Matrix scaleMatrix = null;
    protected Matrix baseMatrix = new Matrix();
    private int contentOffsetX = 0;
    private int contentOffsetY = 0;
    private boolean dragging = false;
    protected float pointer1X;
    protected float pointer1Y;
    protected float pointer2X;
    protected float pointer2Y;
    protected float tapDownX;
    protected float tapDownY;
    /**
     * Held in dp until the first view is built; it is then converted to pixels once for all
     * instances, which dimensionsPending tracks.
     */
    private static int tapSlop = 50;
    private long lastTapTime = 0;

    protected MatrixAnimator animator = null;

    private static boolean dimensionsPending = true;

    public ScaledDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleMatrix = new Matrix();
        animator = new MatrixAnimator();
        if (dimensionsPending) {
            tapSlop = DensityUtil.dpToPx(getContext(), tapSlop);
            dimensionsPending = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Concatenating before super.onDraw means the parent's drawing happens in the zoomed and
        // panned coordinate space.
        canvas.concat(scaleMatrix);
        super.onDraw(canvas);
    }
    
    private Runnable singleTapRunnable = new Runnable() {
        @Override
        public void run() {            
            onSingleTap();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // while still animating, ignore touch events
        if (animator.isRunning()) {
            return false;
        }

        boolean ret = false;
        if (super.onTouchEvent(event)) {
            ret = true;
        } else {
            // The switch has no branch for three or more pointers, so such events return false
            // unless the parent handled them.
            switch (event.getPointerCount()) {
            case 1:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dragging = true;
                } else if (!dragging) {
                    break;
                }
                ret = handleSingleTouch(event);
                break;

            case 2:
                if (dragging) {
                    dragging = false;
                }
                ret = handleMultiTouch(event);
            }

            if (ret) {
                invalidate();
            }
        }

        return ret;
    }

    /**
     * Single-touch actions are handled here, to track single-finger drags and
     * double-tap-to-zoom.
     * 
     * @param event
     */
    protected boolean handleSingleTouch(MotionEvent event) {
        boolean ret = false;
        float dx, dy;
        switch (event.getAction()) {
        case (MotionEvent.ACTION_DOWN):
            ret = true;
            final long downTime = event.getDownTime();
            // A double tap is a down within 300 ms of the last recorded down and within tapSlop of
            // pointer1, which holds the previous gesture's last position. It cancels the pending
            // single-tap callback so only the zoom toggle runs.
            if (downTime - lastTapTime < 300L
                    && Math.abs(pointer1X - event.getX(0)) < tapSlop
                    && Math.abs(pointer1Y - event.getY(0)) < tapSlop) {
                handler.removeCallbacks(singleTapRunnable);
                toggleZoom();
            } else {
                lastTapTime = downTime;
                pointer1X = tapDownX = event.getX(0);
                pointer1Y = tapDownY = event.getY(0);
            }
            break;

        case (MotionEvent.ACTION_MOVE):
            ret = true;
            final float x = event.getX(0);
            final float y = event.getY(0);
            dx = x - pointer1X;
            dy = y - pointer1Y;
            // Pans by the movement since the last event, then stores the new position so the next
            // move is relative to it.
            scaleMatrix.postTranslate(dx, dy);
            pointer1X = x;
            pointer1Y = y;
            break;

        case (MotionEvent.ACTION_UP):
            ret = true;
            clampToBounds();
            // Only short presses that stayed within tapSlop of the down point count as taps; the
            // 300 ms delay leaves time for a second tap to cancel it.
            if (event.getEventTime() - event.getDownTime() < 300L
                    && Math.abs(tapDownX - event.getX(0)) < tapSlop
                    && Math.abs(tapDownY - event.getY(0)) < tapSlop) {
                handler.postDelayed(singleTapRunnable, 300L);
            }
            break;
        }

        return ret;
    }

    /**
     * Handle tracking for multi-finger drag and pinch-to-zoom actions.
     * 
     * @param event
     */
    private boolean handleMultiTouch(MotionEvent event) {
        float x, y, x2, y2;
        float dx, dy, scale;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case (MotionEvent.ACTION_POINTER_DOWN):
            pointer1X = event.getX(0);
            pointer1Y = event.getY(0);
            pointer2X = event.getX(1);
            pointer2Y = event.getY(1);
            break;
        case (MotionEvent.ACTION_POINTER_UP):
            clampToBounds();
            break;
        case (MotionEvent.ACTION_MOVE):
            x = event.getX(0);
            y = event.getY(0);
            x2 = event.getX(1);
            y2 = event.getY(1);

            // Pan is the mean movement of both fingers; zoom then pivots on their current
            // midpoint.
            dx = ((x - pointer1X) + (x2 - pointer2X)) / 2f;
            dy = ((y - pointer1Y) + (y2 - pointer2Y)) / 2f;
            scaleMatrix.postTranslate(dx, dy);
            scale = getPinchScale(x, y, x2, y2);
            scaleMatrix.postScale(scale, scale, (x2 + x) / 2f, (y2 + y) / 2f);

            float matrixScale=getMatrixScale(scaleMatrix);
            // Caps total zoom at 3x by scaling back around the same midpoint, e.g. a 3.6 scale is
            // multiplied by 3/3.6 ≈ 0.833.
            if(matrixScale > 3.0f){
                scale=3.0f / matrixScale;
                scaleMatrix.postScale(scale, scale, (x2 + x) / 2f, (y2 + y) / 2f);
            }
            
            pointer1X = x;
            pointer1Y = y;
            pointer2X = x2;
            pointer2Y = y2;
            break;
        default:
            break;
        }

        return true;
    }

    protected boolean toggleZoom(){
        // Exact matrix equality decides the state, so any pan away from baseMatrix makes the next
        // double tap animate back instead of zooming in.
        if (scaleMatrix.equals(baseMatrix)) {
            Matrix m = new Matrix(scaleMatrix);
            m.setScale(3.0f, 3.0f, (getWidth() + contentOffsetX) / 2f,
                    (getHeight() + contentOffsetY) / 2f);
            animateTo(m);
        } else {
            animateTo(baseMatrix);
        }
        return true;
    }
    
    protected boolean onSingleTap() {
         return false;
     }
    
    /**
     * Make sure the scaled bitmap is clamped to the screen.
     */
    private void clampToBounds() {
    	// The view rectangle, widened by the content offsets, is mapped through scaleMatrix and
    	// then the inverse of baseMatrix to measure the content's extent relative to the rest
    	// state.
    	int right = getWidth() + contentOffsetX;
    	int bottom = getHeight() + contentOffsetY;
        float[] bounds = { 0, 0, right, bottom };
        Matrix m = new Matrix(scaleMatrix);
        Matrix inverse = new Matrix();
        baseMatrix.invert(inverse);
        m.postConcat(inverse);
        m.mapPoints(bounds);
        System.out.println("l=" + bounds[0] + " t=" + bounds[1] + " r=" + bounds[2] + " b=" + bounds[3]);
        float x = 0f;
        float y = 0f;
        // If the content is narrower than the view it animates back to baseMatrix. Otherwise each
        // gap at an edge is closed, e.g. with right = 1080 and mapped left = 100, x = -100 shifts
        // it flush left.
        if (right > bounds[2] - bounds[0]) {            
             animateTo(baseMatrix);
        } else {
            if (bounds[0] > 0)
                x = -bounds[0]; 
            else if (bounds[2] < right)
                x = right - bounds[2];
            if (bounds[1] > 0)
                y = -bounds[1]; 
            else if (bounds[3] < bottom)
                y = bottom - bounds[3];
        }
        if (Math.abs(x) > 0 || Math.abs(y) > 0) {
            Matrix m2 = new Matrix(scaleMatrix);
            m2.postTranslate(x, y);
            animateTo(m2);
        }
    }

    private float getPinchScale(float x, float y, float x2, float y2) {
        // Ratio of the current finger distance to the distance at the previous event, e.g. 100 px
        // becoming 150 px gives 1.5.
        double height = Math.sqrt(((pointer1X - pointer2X) * (pointer1X - pointer2X))
                + (pointer1Y - pointer2Y) * (pointer1Y - pointer2Y));
        double newHeight = Math.sqrt(((x - x2) * (x - x2)) + (y - y2) * (y - y2));
        return (float) (newHeight / height);
    }

    @Override
    public boolean handleBack() {
        // While an animation runs the back press is consumed, and a zoomed view is first returned
        // to baseMatrix before the parent handles back.
        if (animator.isRunning()) {
            return true;
        } else {
            if (!scaleMatrix.equals(baseMatrix)) {
                animateTo(baseMatrix);
                return true;
            }
        }
        return super.handleBack();
    }

    public float getMatrixScale(Matrix scale) {
        float[] values = new float[9];
        scale.getValues(values);
        // Reads only the x scale entry, which matches the overall zoom while the matrix holds only
        // uniform scaling and translation.
        return values[0];
    }

    public void fitToBitmap(int canvasWidth, int canvasHeight) {
        Matrix newMatrix = new Matrix();
    	RectF imageRect = new RectF(0, 0, getWidth(), getHeight());
        RectF dispRect = new RectF(imageRect);
        dispRect.intersect(imageRect);
        EditBitmap eBitmap = engine.getBitmap();
        if (eBitmap != null) {
            // Fits the whole bitmap centered in the view, keeping its aspect ratio; with no bitmap
            // the fit part stays identity.
            newMatrix.setRectToRect(new RectF(0, 0, eBitmap.getWidth(), eBitmap.getHeight()),
                    dispRect, Matrix.ScaleToFit.CENTER);
        }
        Matrix canvasMatrix=new Matrix();
        engine.setViewSize(getWidth(), getHeight());
        engine.getDisplayMatrix().invert(canvasMatrix);
        // Pre-concatenating the inverse of the engine's display matrix, read after the engine
        // learns the view size, cancels that matrix so the combined transform equals the centered
        // fit.
        newMatrix.preConcat(canvasMatrix);
        animateTo(newMatrix);
        baseMatrix = newMatrix;
    }

    public void resetMatrix() {
        animateTo(new Matrix());
    }

    private void animateTo(Matrix scaleMatrix) {
        // Animates from the live scaleMatrix toward the target and reports each step to
        // onMatrixChanged, which requests a redraw from any thread.
        animator.animateTo(this.scaleMatrix, scaleMatrix, this);
    }

    public Matrix getScaleMatrix() {
        return scaleMatrix;
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        postInvalidate();
    }
}
