/*
 * Draws a bitmap stretched to fill the view. Once both setWidth and setHeight have a positive
 * value, they fix the measured size; otherwise the normal View measuring applies.
 */
package com.melnetor.shop.filtermanage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filter's thumbnail drawn scaled into the size set with setWidth and setHeight.
 */
public class ManageThumbView extends View {
	private Bitmap bitmap;
	private int width = 0;
	private int height = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Rect dst = new Rect();

	public ManageThumbView(Context context) {
		super(context);
	}

	public ManageThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWidth(int width) {
		this.width = width;
		requestLayout();
	}

	public void setHeight(int height) {
		this.height = height;
		requestLayout();
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both values must be set: with only a width of 120, the view still measures from the
		// parent's specs. A fixed size ignores those specs entirely.
		if (width > 0 && height > 0) {
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bitmap is held rather than copied, so if a caller recycles it the view draws nothing
		// instead of failing.
		if (bitmap != null && !bitmap.isRecycled()) {
			dst.set(0, 0, getWidth(), getHeight());
			// A null source rect takes the whole bitmap and scales it into dst, ignoring the
			// aspect ratio.
			canvas.drawBitmap(bitmap, null, dst, paint);
		}
	}
}
