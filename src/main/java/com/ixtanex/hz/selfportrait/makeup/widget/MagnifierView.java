/*
 * Draws a round 2× lens onto a canvas its owner supplies: handleTouch, fed the same touch events
 * as the face point display, records the finger position and on press snapshots the display into a
 * bitmap; drawMagnifier then paints the enlarged patch around that position with the marker bitmap
 * on top.
 */
package com.ixtanex.hz.selfportrait.makeup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.editor.FacePointDisplayView;

/**
 * While a face point is dragged, shows the picture under the finger twice as large in a circle
 * in a top corner (the one away from the finger), with the dragged marker at its centre.
 */
public class MagnifierView extends View {
	private FacePointDisplayView displayView = null;
	private Bitmap snapshot = null;
	private Bitmap marker = null;
	private boolean active = false;
	private float touchX, touchY;
	private int radius = 100;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MagnifierView(Context context) {
		super(context);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(4);
		ringPaint.setColor(Color.WHITE);
	}

	public void setDisplayView(FacePointDisplayView view) {
		displayView = view;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The lens radius is a sixth of the shorter side and at least 20 px, e.g. 120 for
		// 720×1280.
		radius = Math.max(20, Math.min(w, h) / 6);
	}

	public void setCircleResource(Bitmap bitmap) {
		marker = bitmap;
	}

	/** Down takes a picture of the display (drawn without markers), up drops it. */
	public void handleTouch(MotionEvent event) {
		// Updated for every action, moves included, so the lens follows the finger while the
		// snapshot stays fixed.
		touchX = event.getX(0);
		touchY = event.getY(0);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (displayView != null && displayView.getWidth() > 0 && displayView.getHeight() > 0) {
				snapshot = Bitmap.createBitmap(displayView.getWidth(), displayView.getHeight(), Bitmap.Config.ARGB_8888);
				displayView.draw(new Canvas(snapshot));
				active = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			active = false;
			snapshot = null;
			break;
		}
	}

	public void drawMagnifier(Canvas canvas) {
		if (!active || snapshot == null) {
			return;
		}
		// With radius 100 the lens sits at (110,110); a touch inside the 220×220 top-left square
		// moves it to the top-right corner.
		float cx = radius + 10;
		float cy = radius + 10;
		if (touchX < cx * 2 && touchY < cy * 2) {
			cx = canvas.getWidth() - radius - 10;
		}
		canvas.save();
		Path circle = new Path();
		circle.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.clipPath(circle);
		canvas.drawColor(Color.BLACK);
		// After translating and scaling, the snapshot drawn at (-touchX,-touchY) puts the touched
		// pixel at the lens centre at twice its size; the black fill shows where the snapshot
		// ends.
		canvas.translate(cx, cy);
		canvas.scale(2, 2);
		canvas.drawBitmap(snapshot, -touchX, -touchY, null);
		// Restored before the marker and ring so they are drawn unclipped and at normal size.
		canvas.restore();
		if (marker != null) {
			canvas.drawBitmap(marker, cx - marker.getWidth() / 2f, cy - marker.getHeight() / 2f, null);
		}
		canvas.drawCircle(cx, cy, radius, ringPaint);
	}
}
