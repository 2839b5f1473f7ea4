/*
 * Draws a bitmap fitted and centred in the view, optionally zoomed, with its face points as dots
 * on top, and lets the user drag one point at a time. Points are kept in bitmap coordinates.
 * updateMatrix rebuilds the bitmap-to-view matrix before every draw and touch, so the view size,
 * bitmap and focus are always read fresh, and its inverse turns finger positions back into bitmap
 * coordinates. The listener gets onPointTouchDown, then onPointMoved for each move, then onPointUp
 * and onPointsChanged when the finger lifts.
 */
package com.dalmero.stycam.makeup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the makeup picture with the adjustable face points (x,y pairs in picture coordinates).
 * A point can be dragged; the listener hears of the touch, the move and the new points.
 * setFocusCenter zooms in twice around a point of the picture, reset zooms back out.
 */
public class FacePointView extends View {
	public interface OnFacePointChangeListener {
		void onPointMoved(float x, float y);

		void onPointUp(int pointIndex);

		void onPointTouchDown(int index);

		void onPointsChanged(float[] points);
	}

	private Bitmap bitmap = null;
	private float[] points = null;
	private OnFacePointChangeListener listener = null;
	private final Matrix matrix = new Matrix();
	/**
	 * A negative focusX means no zoom; reset sets both back to -1.
	 */
	private float focusX = -1, focusY = -1;
	private int dragIndex = -1;
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * The reach for grabbing a point is 24dp in pixels; dots are drawn at a quarter of it, and at
	 * twice that for the point being dragged.
	 */
	private final float touchRadius;

	public FacePointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pointPaint.setColor(Color.parseColor("#ff3c5e"));
		touchRadius = 24 * getResources().getDisplayMetrics().density;
	}

	public void setOnFacePointChangeListener(OnFacePointChangeListener listener) {
		this.listener = listener;
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		postInvalidate();
	}

	public void setFacePoints(float[] points) {
		// Copied so that drags change only this view's array; listeners are handed copies too.
		this.points = points == null ? null : points.clone();
		postInvalidate();
	}

	public void setFocusCenter(float x, float y) {
		focusX = x;
		focusY = y;
		postInvalidate();
	}

	public void reset() {
		focusX = focusY = -1;
		dragIndex = -1;
		postInvalidate();
	}

	private void updateMatrix() {
		matrix.reset();
		if (bitmap == null) {
			return;
		}
		// Example: a 1000x500 bitmap in a 500x500 view is scaled by 0.5 and shifted down by 125. A
		// focus at (200,100) lands at (100,175), is moved to the centre (250,250), and then
		// everything is doubled around the centre.
		matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		if (focusX >= 0) {
			float[] c = { focusX, focusY };
			matrix.mapPoints(c);
			matrix.postTranslate(getWidth() / 2f - c[0], getHeight() / 2f - c[1]);
			matrix.postScale(2, 2, getWidth() / 2f, getHeight() / 2f);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		updateMatrix();
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		if (points != null) {
			float[] screen = points.clone();
			matrix.mapPoints(screen);
			float r = touchRadius / 4;
			for (int i = 0; i + 1 < screen.length; i += 2) {
				pointPaint.setAlpha(i / 2 == dragIndex ? 255 : 200);
				canvas.drawCircle(screen[i], screen[i + 1], i / 2 == dragIndex ? r * 2 : r, pointPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (points == null || bitmap == null) {
			return false;
		}
		updateMatrix();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			float[] screen = points.clone();
			matrix.mapPoints(screen);
			dragIndex = -1;
			// Starts at the squared reach, so only points within touchRadius count and the nearest
			// one wins; with none in reach the touch is not taken.
			float best = touchRadius * touchRadius;
			for (int i = 0; i + 1 < screen.length; i += 2) {
				float dx = screen[i] - event.getX(), dy = screen[i + 1] - event.getY();
				if (dx * dx + dy * dy < best) {
					best = dx * dx + dy * dy;
					dragIndex = i / 2;
				}
			}
			if (dragIndex < 0) {
				return false;
			}
			if (listener != null) {
				listener.onPointTouchDown(dragIndex);
			}
			invalidate();
			return true;
		}
		case MotionEvent.ACTION_MOVE:
			if (dragIndex >= 0) {
				Matrix inverse = new Matrix();
				matrix.invert(inverse);
				float[] p = { event.getX(), event.getY() };
				inverse.mapPoints(p);
				// Clamped so a point can't leave the bitmap.
				points[dragIndex * 2] = Math.max(0, Math.min(bitmap.getWidth(), p[0]));
				points[dragIndex * 2 + 1] = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
				if (listener != null) {
					listener.onPointMoved(points[dragIndex * 2], points[dragIndex * 2 + 1]);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragIndex >= 0 && listener != null) {
				listener.onPointUp(dragIndex);
				listener.onPointsChanged(points.clone());
			}
			dragIndex = -1;
			invalidate();
			return true;
		}
		return false;
	}
}
