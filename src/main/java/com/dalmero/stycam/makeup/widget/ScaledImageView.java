/*
 * An ImageView that the user can pan with one finger, pinch-zoom with two up to 3x, and double-tap
 * to toggle a 3x zoom. All of this is held in scaleMatrix, which onDraw applies on top of the
 * normal image drawing. Snap-back and zoom changes run through MatrixAnimator, which mutates
 * scaleMatrix off the UI thread and triggers postInvalidate; touches are ignored while it runs. A
 * watermark bitmap can be drawn over the image at a rect computed from the fitted image bounds.
 * That watermark can be tapped through a click listener and burned into a full-size bitmap by
 * addWatermark.
 */
package com.dalmero.stycam.makeup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.util.DensityUtil;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkRenderer;

public class ScaledImageView extends ImageView implements MatrixAnimator.OnMatrixChangeListener {
	
	public static interface OnWatermarkClickListener {
		public void onWatermarkClick(View v);
		public void onOutsideClick(View v);
	}

	/**
	 * Starts as 50 dp and is converted to pixels once for all instances by the first initView,
	 * guarded by densityPending.
	 */
	static private int tapSlop = 50;
	
	static private boolean densityPending = true;
	static private int NO_WATERMARK = 0;

	protected Matrix scaleMatrix = null;
	protected float lastX, lastX2;
	protected float lastY, lastY2;
	protected float downX, downY;
	private boolean tapPending = false;
	private long lastDownTime = 0;
	protected MatrixAnimator animator = null;
	private Handler handler = new Handler();
	/**
	 * Posted 300 ms after a short tap and removed if a second tap arrives, so onSingleTapConfirmed
	 * fires only for taps not followed by a double tap.
	 */
	private Runnable tapConfirmRunnable = new Runnable() {
		@Override
		public void run() {
			onSingleTapConfirmed();
		}
	};
	protected int imageWidth, imageHeight;

	int viewWidth = 0;
	int viewHeight = 0;
	/**
	 * Bounds of the bitmap as fitted and centered in the view, in unscaled view coordinates;
	 * clipRect spans the same horizontal range over the full view height.
	 */
	Rect imageRect = null;
	Rect clipRect = null;
	private Watermark watermark = null;
	private Bitmap watermarkBitmap = null;
	private int watermarkMode = NO_WATERMARK;
	private boolean touchedWatermark = false;
	/**
	 * In the same unscaled view coordinates as imageRect; hit tests map it through scaleMatrix
	 * first.
	 */
	private Rect watermarkRect = null;
	
	private OnWatermarkClickListener clickListener = null;
	
	public ScaledImageView(Context context) {
		super(context);
		initView();
	}

	public ScaledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		scaleMatrix = new Matrix();
		animator = new MatrixAnimator();
		if (densityPending) {
			tapSlop = DensityUtil.dip2px(getContext(), tapSlop);
			densityPending = false;
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm == null) {
			imageWidth = imageHeight = 0;
			return;
		}
		imageWidth = bm.getWidth();
		imageHeight = bm.getHeight();
		updateRects(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Concatenating before super.onDraw makes both the image and the watermark follow pan and
		// zoom.
		canvas.concat(scaleMatrix);
		super.onDraw(canvas);
		if (watermarkMode != NO_WATERMARK && watermarkRect != null && watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
			canvas.drawBitmap(watermarkBitmap, null, watermarkRect, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if (animator.isRunning())
			return false;
		// If the base view consumes the event, pan and zoom never see it.
		if (super.onTouchEvent(event))
			return true;

		switch (event.getPointerCount()) {
		case 1:
			// A second finger clears tapPending, so after a pinch the remaining finger's events
			// are dropped until a new ACTION_DOWN.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				tapPending = true;
			else if (!tapPending)
				return false;
			ret = handleSingleTouch(event);
			break;
		case 2:
			if (tapPending)
				tapPending = false;
			ret = handleMultiTouch(event);
			break;
		}
		if (ret) {
			invalidate();
		}

		return ret;
	}

	protected boolean handleSingleTouch(MotionEvent event) {
		boolean ret = true;
		switch (event.getAction()) {			
		case MotionEvent.ACTION_DOWN:
			// second tap close to the previous one: double tap
			if (event.getDownTime() - lastDownTime < 300 &&
					Math.abs(lastX - event.getX(0)) < tapSlop && Math.abs(lastY - event.getY(0)) < tapSlop) {
				// Reached when this down comes under 300 ms after the previous down and within
				// tapSlop of the last tracked point. The pending single tap is cancelled and the
				// stored down state is left unchanged.
				handler.removeCallbacks(tapConfirmRunnable);
				toggleZoom();
				break;
			}
			lastDownTime = event.getDownTime();
			lastX = downX = event.getX(0);
			lastY = downY = event.getY(0);
			touchedWatermark = false;
			// A down inside the watermark disables panning and snap-back for the rest of this
			// gesture.
			if (watermarkRect != null) {
			    RectF r = new RectF(watermarkRect);
			    scaleMatrix.mapRect(r);
			    if (r.contains(event.getX(0), event.getY(0))) {
			        touchedWatermark = true;
			    }
			}
			break;
		   
		case MotionEvent.ACTION_UP:
			// Click callbacks fire only for an up within 300 ms of the down, and onOutsideClick
			// also needs a watermark rect to exist.
			if (watermarkRect != null && event.getEventTime() - lastDownTime < 300) {
			    RectF r = new RectF(watermarkRect);
			    scaleMatrix.mapRect(r);
			    if (r.contains(event.getX(0), event.getY(0))) {
			        if (clickListener != null) clickListener.onWatermarkClick(this); 
			    } else if (clickListener != null){
			        clickListener.onOutsideClick(this);
			    }
			}

		    if (!touchedWatermark) {
				clampToBounds();
				
				// Only a short, nearly stationary touch schedules the single-tap confirmation.
				if (event.getEventTime() - event.getDownTime() < 300
						&& Math.abs(downX - event.getX(0)) < tapSlop
						&& Math.abs(downY - event.getY(0)) < tapSlop) {
					handler.postDelayed(tapConfirmRunnable, 300);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!touchedWatermark) {
				float x = event.getX(0);
				float y = event.getY(0);
				float dx = x - lastX;
				float dy = y - lastY;
				// Panning moves by the finger delta since the last event, in screen pixels,
				// whatever the current zoom.
				scaleMatrix.postTranslate(dx, dy);
				lastX = x;
				lastY = y;
			}
			break;
		default:
			ret = false;
			break;
		}

		return ret;
	}

	protected boolean handleMultiTouch(MotionEvent event) {
		boolean ret = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastX = event.getX(0);
			lastY = event.getY(0);
			lastX2 = event.getX(1);
			lastY2 = event.getY(1);
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX(0);
			float y = event.getY(0);
			float x2 = event.getX(1);
			float y2 = event.getY(1);
			// The translation is the average movement of both fingers, and the scale is the change
			// in finger distance, applied around their midpoint.
			float dx = ((x - lastX) + (x2 - lastX2)) / 2;
			float dy = ((y - lastY) + (y2 - lastY2)) / 2;
			scaleMatrix.postTranslate(dx, dy);

			float scale = computeScaleFactor(x, y, x2, y2);
			scaleMatrix.postScale(scale, scale, ((x + x2) / 2), ((y + y2) / 2));

			// Limit scale to at most 3x
			float curScale = getMatrixScale(scaleMatrix);
			// Example: a pinch that brings the scale to 3.6 gets an extra postScale of 3/3.6 ≈
			// 0.833 about the same midpoint, landing exactly on 3.
			if (curScale > 3.0f)
			{
				float actualScale = 3.0f / curScale;
				scaleMatrix.postScale(actualScale, actualScale, (x + x2) / 2, (y + y2) / 2);
			}

			lastX = x;
			lastY = y;
			lastX2 = x2;
			lastY2 = y2;
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Snap-back runs when one finger lifts, not on the final ACTION_UP.
			clampToBounds();
			break;
		}
		return ret;
	}

	protected boolean onSingleTapConfirmed() {
		return false;
	}
	
	protected boolean toggleZoom() {
		// Identity means no pan or zoom; any other state, even a small offset, resets instead of
		// zooming.
		if (scaleMatrix.isIdentity()) {
			Matrix matrix = new Matrix(scaleMatrix);
			matrix.setScale(3, 3, getWidth() / 2f, getHeight() / 2f);
			animateTo(matrix);
		} else {
			resetMatrix();
		}

		return true;
	}
	
	private void clampToBounds() {
		float[] points = new float[] { 0, 0, getWidth(), getHeight() };
		scaleMatrix.mapPoints(points);
		System.out.println("l=" + points[0] + " t=" + points[1] + " r=" + points[2] + " b=" + points[3]);
		// When zoomed below the view width, the matrix is reset to identity. Otherwise an edge gap
		// is closed: with width 1000 and the left edge mapped to 40, dx becomes -40. Left takes
		// priority over right and top over bottom.
		if (getWidth() > points[2] - points[0]) {
			resetMatrix();
		} else {
			float dx = 0, dy = 0;
			if (points[0] > 0) {
				dx = -points[0];
			} else if (points[2] < getWidth()) {
				dx = getWidth() - points[2];
			}
			if (points[1] > 0) {
				dy = -points[1];
			} else if (points[3] < getHeight()) {
				dy = getHeight() - points[3];
			}
			if (Math.abs(dx) > 0 || Math.abs(dy) > 0) {
				Matrix m = new Matrix(scaleMatrix);
				m.postTranslate(dx, dy);
				animateTo(m);
			}
		}
	}

	private float computeScaleFactor(float x1, float y1, float x2, float y2)
	{
		// lastX through lastY2 hold the previous finger positions, so the result is the distance
		// ratio between consecutive move events; for example 110/100 gives 1.1.
		double lastDist = Math.sqrt((lastX - lastX2) * (lastX - lastX2) + (lastY - lastY2) * (lastY - lastY2));
		double dist = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		return (float) (dist / lastDist);
	}

	public float getMatrixScale(Matrix matrix)
	{
		float[] values = new float[9];
		matrix.getValues(values);
		// Reads only the x scale; in this class scaleMatrix is only given uniform scales and
		// translations.
		return values[Matrix.MSCALE_X];
	}

	public void resetMatrix() {
		animateTo(new Matrix());
	}

	public void zoomToPoint(float focusX, float focusY) {
		Matrix matrix = new Matrix();
		// The focus is a bitmap coordinate. It and the bitmap center are both mapped to view
		// coordinates through the image matrix. The translation then moves the focus to where the
		// bitmap center is drawn, before a 2x zoom about the view center.
		float[] points = new float[] { focusX, focusY, imageWidth / 2f, imageHeight / 2f };
		getImageMatrix().mapPoints(points);
		matrix.postTranslate(points[2] - points[0], points[3] - points[1]);
		matrix.postScale(2, 2, getWidth() / 2f, getHeight() / 2f);
		animateTo(matrix);
	}

	private void animateTo(Matrix matrix) {
		animator.animateTo(scaleMatrix, matrix, this);
	}

	public Matrix getScaleMatrix() {
		return scaleMatrix;
	}

	@Override
	public void onMatrixChanged(Matrix current) {
		// MatrixAnimator calls this from its own thread, so postInvalidate is used instead of
		// invalidate.
		postInvalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    viewWidth = w;
	    viewHeight = h;
	    updateRects(w, h);
	}

	private void updateRects(int w, int h) {
        if (imageHeight == 0 || imageWidth == 0) return;
	    RectF image = new RectF(0, 0, imageWidth, imageHeight);
	    RectF dest = new RectF(0, 0, w, h);
	    Matrix m = new Matrix();
	    // Example: a 1000x500 bitmap in a 500x500 view scales by 0.5 to (0,125,500,375), and
	    // clipRect becomes (0,0,500,500).
	    m.setRectToRect(image, dest, Matrix.ScaleToFit.CENTER);
	    m.mapRect(image);
	    DensityUtil.dip2px(getContext(), 55f);
	    imageRect = new Rect((int)image.left, (int)image.top, (int)image.right, (int)image.bottom);
	    clipRect = new Rect((int)image.left, 0, (int)image.right, h);
	    updateWatermarkRect();
	}
	
	public void setWaterMark(Watermark wm, int imageMode) {
	    watermark = wm;
	    watermarkMode = imageMode;
	    // The previous watermark bitmap is recycled before a new one is made; with a null
	    // watermark no bitmap is created and the rect is cleared.
	    if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
	        watermarkBitmap.recycle();
	        watermarkBitmap = null;
	    }
	    if (wm == null) {
	        watermarkRect = null;
	    } else {
	        watermarkBitmap = wm.createBitmap(getResources());
	    }
	    updateWatermarkRect();
	    postInvalidate();
	}

	private void updateWatermarkRect() {
	    // Skipped until a watermark is set and updateRects has built imageRect and clipRect, which
	    // needs a bitmap of nonzero size.
	    if (watermark == null || imageRect == null || clipRect == null) return;
		watermarkRect = WatermarkRenderer.computeWatermarkRect(getResources(), watermark, imageRect, clipRect);
	}
	
	public void setOnViewClickListener(OnWatermarkClickListener l) {
	    clickListener = l;
	}
	
	
	public Bitmap addWatermark(Bitmap org) {
		if (watermarkMode != NO_WATERMARK && watermarkRect != null && watermarkBitmap != null) {
			if (org == null || org.isRecycled()) {
				Log.e("devlog", "addWaterMark org == null or recycled");
				return org;
			}
			Matrix m = new Matrix();
			RectF from = new RectF(0, 0, org.getWidth(), org.getHeight());
			RectF to = new RectF(imageRect);
		    // Maps view coordinates of the fitted image onto the bitmap's pixels; for example, an
		    // imageRect 500 wide over a 2000-pixel bitmap scales the watermark rect by 4.
		    m.setRectToRect(to, from, Matrix.ScaleToFit.FILL);
		    RectF wmRect = new RectF(watermarkRect);
		    m.mapRect(wmRect);
		    Bitmap bmp = null;
		    try {
		    	// The watermark is drawn on a mutable ARGB_8888 copy. If the copy runs out of
		    	// memory, the original is returned without a watermark, so callers get either org
		    	// or a new bitmap.
		    	bmp = org.copy(Bitmap.Config.ARGB_8888, true);
		    } catch (OutOfMemoryError e) {
		    	e.printStackTrace();
		    	bmp = null;
		    }
			if (bmp != null) {
				Canvas canvas = new Canvas(bmp);
				canvas.drawBitmap(watermarkBitmap, null, wmRect, null);
				return bmp;
			}
		}
		return org;
	}

}
