/*
 * Draws a set of flake objects across the view: each time the view gets a new size it builds 25
 * SnowFlake and 8 SwayFlake objects fitted to that size, and every draw pass paints all of them,
 * then asks for another draw.
 */
package com.dalmero.stycam.giftbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SnowView extends View {

	private boolean initialized = false;
	private SnowFlake[] snowFlakes;
	private SwayFlake[] swayFlakes;

	protected void initFlakes(int width, int height) {
		// All 33 flakes share this one anti-aliased Paint.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		snowFlakes = new SnowFlake[25];
		swayFlakes = new SwayFlake[8];
		for (int i = 0; i < snowFlakes.length; i++) {
			snowFlakes[i] = SnowFlake.create(width, height, paint, getContext());
		}
		for (int i = 0; i < swayFlakes.length; i++) {
			swayFlakes[i] = SwayFlake.create(width, height, paint, getContext());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Flakes are rebuilt only when a dimension actually changes, so existing flakes are
		// replaced rather than kept.
		if(w != oldw || h != oldh) {
			initFlakes(w, h);
		}
	}

	public SnowView(Context context) {
		super(context);
	}

	public SnowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SnowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both arrays stay null until the first size change, so a draw before then paints nothing.
		if (snowFlakes != null) {
			for (SnowFlake flake : snowFlakes) {
				flake.draw(canvas);
			}
		}
		if(swayFlakes != null){
			for(SwayFlake flake: swayFlakes){
				flake.draw(canvas);
			}
		}
		// Calling invalidate() from onDraw schedules the next frame, so drawing repeats as long as
		// the view is drawn.
		invalidate();
	}

}
