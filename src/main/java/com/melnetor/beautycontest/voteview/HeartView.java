/*
 * Draws a vote heart over a background badge, red or gray as chosen by setMode. It plays a short
 * pulse-and-fade animation with a "+1" label. onMeasure fixes the geometry in dp. startAnimation
 * runs a 30-frame loop on VoteView's shared executor, which updates alpha, heartRadius and
 * heartRect and then posts a redraw; onDraw reads those fields. setMode must come before drawing,
 * because it decodes the bitmaps that the draw methods use.
 */
package com.melnetor.beautycontest.voteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.R;

public class HeartView extends View{	
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * -1 until setMode; onDraw draws only for 1 (red) or 2 (gray).
	 */
	private int mode = -1;
	private int alpha = 255;
	private int heartRadius = 0;
	private Bitmap heartBitmap;
	private Bitmap heartBackBitmap;
	private Rect heartRect;
	private Rect plusOneRect;
	private final int frameCount = 30;
	/**
	 * -1 means idle; it counts 0 to 29 while the animation runs.
	 */
	private int animFrame = -1;
	private Point center;
	private int width,height;
	private Rect backRect;
	/*This is for smoothing the drawing*/
	private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	
	private Context context;
	private final String TAG = "HeartView";
	
	public HeartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d(TAG, "onMeasure:" + this.getMeasuredWidth() + " " + this.getMeasuredHeight());
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		// Re-sets the size that super.onMeasure just chose, leaving it unchanged.
		setMeasuredDimension(width, height);
		/*-----------measuring of layout------------*/
		backRect = new Rect(0,DensityUtil.dip2px(context, 15),DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 15) + DensityUtil.dip2px(context, 40));			
		plusOneRect = new Rect(DensityUtil.dip2px(context, 30),DensityUtil.dip2px(context, 6),DensityUtil.dip2px(context, 38),DensityUtil.dip2px(context, 15));
		center = new Point(DensityUtil.dip2px(context,20), DensityUtil.dip2px(context,35));
		heartRadius = DensityUtil.dip2px(context, 7.5f);
		// The centre is (20, 35) dp with a radius of 7.5 dp, so the heart starts as a 15 dp
		// square.
		heartRect = new Rect(center.x - heartRadius, center.y - heartRadius, center.x + heartRadius, center.y + heartRadius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(drawFilter);
		super.onDraw(canvas);
		switch(mode){
		case 1:
			drawRedHeart(canvas);
			break;
		case 2:
			drawGrayHeart(canvas);		
			break;
		default:
			break;
		}
	}
	
	private void drawRedHeart(Canvas canvas)
	{
		canvas.drawBitmap(heartBackBitmap, null, backRect, paint);
		paint.setAlpha(alpha);
		canvas.drawBitmap(heartBitmap, null, heartRect, paint);	
		// The "+1" shows from frame 15, during the fading half.
		if(animFrame >= frameCount / 2){
			canvas.drawBitmap(heartBitmap, null, plusOneRect, paint);	
			canvas.drawText("+1", DensityUtil.dip2px(context, 41), DensityUtil.dip2px(context, 15), paint);
		}
		// Resetting the alpha keeps the badge in the next draw fully opaque.
		paint.setAlpha(255);
	}
	
	private void drawGrayHeart(Canvas canvas)
	{
		canvas.drawBitmap(heartBackBitmap, null, backRect, paint);
		paint.setAlpha(alpha);
		canvas.drawBitmap(heartBitmap, null, heartRect, paint);	
		if(animFrame >= frameCount/2)
			canvas.drawText("+1", DensityUtil.dip2px(context, 30), DensityUtil.dip2px(context, 15), paint);
		paint.setAlpha(255);
	}
	
	/*
	 * 1: red
	 * 2: gray
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
		if(this.mode == 1)
		{
			heartBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_red);
			heartBackBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_back_red);
			paint.setTextSize(DensityUtil.dip2px(context, 13));
			paint.setColor(Color.parseColor("#ff3c5e"));
		}
		if(this.mode == 2)
		{
			heartBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_gray);
			heartBackBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_back_gray);
			paint.setTextSize(DensityUtil.dip2px(context, 13));
			paint.setColor(Color.parseColor("#b9b9b9"));
		}
	}
	
	public void startAnimation()
	{
		// Calls while the animation is running are ignored; the loop sets animFrame back to -1
		// after the last frame.
		if(animFrame == -1)
		{
			animFrame = 0;
			VoteView.executor.execute(new Runnable() {				
				@Override
				public void run() {
					while(true)
					{
						// Alpha stays 255 through frame 15, then falls: frame 20 gives 10*255/15 =
						// 170, and frame 29 gives 17.
						if(animFrame >= frameCount / 2)
							alpha = (frameCount - animFrame) * 255 / (frameCount / 2);
						else
							alpha = 255;
						// The radius grows by 0.5 dp per frame toward the middle and shrinks after
						// it: frame 0 is 7.5 dp, frame 15 is 15 dp, and frame 29 is 8 dp.
						heartRadius = DensityUtil.dip2px(context, 7.5f + 0.5f * (frameCount / 2 -  Math.abs(animFrame - frameCount / 2)));
						heartRect.left = center.x - heartRadius;
						heartRect.top = center.y - heartRadius;
						heartRect.right = center.x + heartRadius;
						heartRect.bottom = center.y + heartRadius;
						animFrame++;
						if(animFrame == frameCount)
						{
							// Reset before the final postInvalidate, so the last draw has full
							// alpha and no "+1".
							animFrame = -1;
							// After the last frame the heart is drawn fully opaque again.
							alpha = 255;
						}
						postInvalidate();						
						try {
							// frameCount doubles as the sleep time, 30 ms, so one run lasts about
							// 0.9 s.
							Thread.sleep(frameCount);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(animFrame == -1)
							break;
					}					
				}
			});
		}
	}
}
