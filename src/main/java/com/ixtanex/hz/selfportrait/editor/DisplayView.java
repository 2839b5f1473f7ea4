/*
 * Shows the session's current bitmap through the session's display matrix and turns one-finger
 * drags into stamp moves in bitmap coordinates. The session is told the view size on every size
 * change and again before each draw, so the display matrix it returns matches the current view.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.editor.engine.EditBitmap;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;

/**
 * Draws the bitmap of the edit session fitted into the view. While stickers are being edited a
 * one-finger drag moves the last sticker.
 */
public class DisplayView extends View {
	protected Handler handler = new Handler();
	protected EditSession engine = null;
	protected EditSession editBitmapSource = null;

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private float lastX, lastY;

	public DisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEngine(EditSession session) {
		engine = session;
		editBitmapSource = session;
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (engine != null) {
			engine.setViewSize(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (engine == null) {
			return;
		}
		EditBitmap shown = engine.getBitmap();
		if (shown != null && shown.getBitmap() != null && !shown.getBitmap().isRecycled()) {
			engine.setViewSize(getWidth(), getHeight());
			canvas.drawBitmap(shown.getBitmap(), engine.getDisplayMatrix(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are refused unless a stamp is being edited with a single finger, so all other
		// touches are left unhandled.
		if (engine == null || !engine.isStampEditing() || event.getPointerCount() != 1) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float[] delta = { event.getX() - lastX, event.getY() - lastY };
			Matrix inverse = new Matrix();
			engine.getDisplayMatrix().invert(inverse);
			// mapVectors ignores the translation, so only the scale applies: at a display scale of
			// 0.5 a 10 px finger move becomes 20 px in the bitmap.
			inverse.mapVectors(delta);
			engine.moveStamp(delta[0], delta[1]);
			// Updated after each move so that every delta is counted once.
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			return true;
		default:
			return true;
		}
	}

	/** True when the view used the back press itself. */
	public boolean handleBack() {
		// Always false here, so the back press is left to the caller.
		return false;
	}
}
