/*
 * Draws the background of a two-tab header. A tab image sits on the selected side, a thin border
 * surrounds the whole view, and a thicker accent line runs along the top edge. setSide picks the
 * side and requests a redraw. onDraw does nothing until a side is set and the view has a width.
 */
package com.melnetor.beautycontest.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.R;

public class LabelView extends View {
	private Context context = null;
	/**
	 * -1 draws nothing; 0 draws the left tab; any other value draws the right tab.
	 */
	private int side = -1;	//左边: 0; 右边: 1
	private Drawable leftDrawable = null;
	private Drawable rightDrawable = null;
	Paint paint = null;	//边框画笔
	
	public LabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initDrawables();
	}

	public LabelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public LabelView(Context context) {
		super(context);
		this.context = context;
		initDrawables();
	}

	private void initDrawables() {
		leftDrawable = getResources().getDrawable(R.drawable.ic_labelview_left);
		rightDrawable = getResources().getDrawable(R.drawable.ic_labelview_right);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLabel(canvas);
	}
	
	protected void drawLabel(Canvas canvas) {
		if (side == -1) {
			return;
		}
		
		int width = getWidth();
		// Before the first layout the width is 0, and the bounds below would be empty.
		if (width == 0) {
			return;
		}
		
		int height = getHeight();
		// Splits the width in a 315:660 ratio with integer division. For width 660, bgWidth is 315
		// and tabWidth is 345; for width 330, bgWidth is 157 and tabWidth is 173.
		int bgWidth = width * 315 / 660;
		int tabWidth = width - bgWidth;
		
		paint.setColor(Color.parseColor("#FFF5F6"));
		if (side == 0) {	//左边
			leftDrawable.setBounds(0, 0, tabWidth, getHeight());
			leftDrawable.draw(canvas);
		} else {
			rightDrawable.setBounds(bgWidth, 0, getWidth(), getHeight());
			rightDrawable.draw(canvas);
		}
		
		//画边框
		paint.setStyle(Paint.Style.FILL);
		int stroke_width = DensityUtil.dip2px(context, 1f);	//边框线宽
		paint.setStrokeWidth(stroke_width );	//线宽
		paint.setStyle(Paint.Style.STROKE);	//空心
		paint.setColor(Color.parseColor("#fcedef"));
		// The stroke is centred on the edges, so only its inner half falls inside the view.
		canvas.drawRect(0, 0, width , height, paint);
		
		int highlight_width = DensityUtil.dip2px(context, 2f);
		paint.setStrokeWidth(highlight_width);	//线宽
		paint.setColor(Color.parseColor("#ff3c5e"));
		if (side == 0) {	//左边
			// The accent line covers bgWidth pixels from the selected side's outer edge, slightly
			// narrower than the tab image drawn above.
			canvas.drawLine(0, 0, bgWidth, 0, paint);
		} else {
			canvas.drawLine(tabWidth, 0, width, 0, paint);
		}
	}
	
	/** 设置显示哪一边 */
	public void setSide(int side) {
		this.side = side;
		// postInvalidate may be called from any thread; the redraw then happens on the UI thread.
		postInvalidate();
	}
}
