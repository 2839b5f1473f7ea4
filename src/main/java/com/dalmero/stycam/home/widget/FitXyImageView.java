/*
 * Resizes an image view once so that its height follows its width scaled by the drawable's
 * intrinsic aspect ratio. The fit runs after the first layout pass and writes new layout params,
 * which asks for another layout at the new size.
 */
package com.dalmero.stycam.home.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FitXyImageView extends ImageView{

	private boolean sizeFitted = false;
	public FitXyImageView(Context context){
		super(context);
	}
	
	public FitXyImageView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	public void layout(int l, int t, int r, int b){
		super.layout(l, t, r, b);
		if(!sizeFitted){
			fitHeightToWidth();
		}
	}
	
	private void fitHeightToWidth(){
		// The flag is set before the early returns, so if the drawable or width is missing at the
		// first layout, the fit is not tried again.
		sizeFitted = true;
		Drawable drawable = this.getDrawable();
			if(null == drawable || this.getMeasuredWidth() == 0){
				return;
			}
			final int dw = drawable.getIntrinsicWidth();
			if(dw == 0){
				return;
			}
			final int dh = drawable.getIntrinsicHeight();
			final int layoutWidth = this.getMeasuredWidth();
			// Example: a 200x100 drawable in a view measured 400 px wide gets a height of 100 *
			// 400 / 200 = 200.
			final int layoutHeight = dh * layoutWidth / dw;
			ViewGroup.LayoutParams lp = getLayoutParams();
		   
			if(null == lp)
				return;
			lp.width = layoutWidth;
			lp.height = layoutHeight;
			
			setLayoutParams(lp);
	}

	
	
}
