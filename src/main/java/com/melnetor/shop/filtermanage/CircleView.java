/*
 * Draws one filled circle centred in the view, using the colour and radius from its setters; each
 * setter triggers a redraw.
 */
package com.melnetor.shop.filtermanage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled dot in a filter's colour, centred in the view.
 */
public class CircleView extends View {
	private int radius = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context) {
		super(context);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRadius(int radius) {
		this.radius = radius;
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A radius of 0 or less means the circle fills the view's shorter side: a 60 x 40 view
		// gets radius 20.
		int r = radius > 0 ? radius : Math.min(getWidth(), getHeight()) / 2;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
	}
}
