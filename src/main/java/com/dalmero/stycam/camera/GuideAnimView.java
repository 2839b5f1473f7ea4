/*
 * Paints a white cover over the whole view. While running is true, each draw instead paints two
 * bands, one at the top and one at the bottom, that shrink away from the middle over 40 redraws,
 * and then the end listener is notified. onSizeChanged must have run first, so that the width and
 * half height used by the bands are known.
 */
package com.dalmero.stycam.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * White cover that opens from the middle towards the top and bottom edges.
 */
public class GuideAnimView extends View {
	private int viewWidth;
	private int viewHeight;
	private int halfHeight;
	private int step;
	private Paint paint;
	private boolean running = false;
	private AnimationEndListener endListener;
	
	public GuideAnimView(Context context) {
		super(context);
		initPaint();
	}
	public GuideAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	private void initPaint() {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * @param endListener
	 * receive callback when animation finished.
	 */
	public void setAnimListeren(AnimationEndListener endListener) {
		this.endListener = endListener;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		halfHeight = viewHeight / 2;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (running) {
			step += 1;
			// Each step opens halfHeight / 40 pixels, using integer division. A half height of
			// 1000 opens 25 px per step and is fully clear at step 40, while a half height of 1010
			// still leaves 10-pixel bands.
			canvas.drawRect(0, 0, viewWidth, halfHeight - (halfHeight / 40) * step, paint);
			canvas.drawRect(0, halfHeight + (halfHeight / 40) * step, viewWidth, viewHeight, paint);
			// Redraw requests stop once step reaches 40, and the listener is called from that
			// draw.
			if (step < 40) {
				invalidate();
			} else if (endListener != null) {
				endListener.onAnimationFinished();
			}
		} else {
			canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
		}
		super.onDraw(canvas);
	}
	
	public interface AnimationEndListener {
		void onAnimationFinished();
	}
}
