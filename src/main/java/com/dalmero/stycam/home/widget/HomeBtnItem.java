/*
 * A home-screen button built from an inflated layout holding normal, pressed and badge images and
 * a label. Both constructors inflate the child views first so the setters can use them, and the
 * XML constructor then applies an image and a text resource read from styled attributes. On a
 * touch-down it shows the pressed image and changes the text color. ACTION_UP restores the look
 * and notifies the release listener, while ACTION_CANCEL only restores the look.
 */
package com.dalmero.stycam.home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.faceeditor.R;

public class HomeBtnItem extends FrameLayout{
	
	private OnReleaseListener listener;
	private ImageView normalImage;
	public  ImageView pressedImage;
	public  TextView textView;
	private ImageView newImage;
	public int position = 0;
	public HomeBtnItem(Context context) {
		super(context);
		initViews();
	}
	
	public HomeBtnItem(Context context, AttributeSet attrs){
		super(context, attrs);
		initViews();
		int image = 0, text = 0;
		// Indexes 0 and 1 of the Item styleable are read as the image and text resources. A value
		// of 0 means unset, and setText skips it.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Item);
		image = a.getResourceId(0, 0);
		text = a.getResourceId(1, 0);
		setImage(image);
		setText(text);
		a.recycle();
	}
	
	private void initViews(){
		inflate(getContext(), com.dalmero.stycam.R.layout.home_btn_item, this);
		normalImage = (ImageView) findViewById(com.dalmero.stycam.R.id.main_btn_normal);
		pressedImage = (ImageView) findViewById(com.dalmero.stycam.R.id.main_btn_pressed);
		textView = (TextView) findViewById(com.dalmero.stycam.R.id.main_btn_txt);
		newImage = (ImageView) findViewById(com.dalmero.stycam.R.id.main_btn_new);
	}
	
	public void setImage(int resid){
		normalImage.setImageResource(resid);
	}
	
	public void setText(int resid){
		if(resid != 0)
			textView.setText(resid);
	}
	
	public ImageView getImage(){
		return normalImage;
	}
	
	public void setClickListeren(OnReleaseListener listener){
		this.listener = listener;
	}
	
	/**
	 * The badge is shown only for a nonzero resource. Passing 0 leaves its current image and
	 * visibility as they were rather than hiding it.
	 */
	public void setNewImage(int resid){
		if(newImage == null){
			newImage = (ImageView)findViewById(com.dalmero.stycam.R.id.main_btn_new);
		}
		if(resid != 0){
			newImage.setImageResource(resid);
			newImage.setVisibility(View.VISIBLE);
		}
	}
	
	public ImageView getmNewImage(){
		if(newImage == null){
			newImage = (ImageView)findViewById(com.dalmero.stycam.R.id.main_btn_new);
		}
		return newImage;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN){
			pressedImage.setVisibility(View.VISIBLE);
			textView.setTextColor(Color.parseColor("#969696"));
		}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
			pressedImage.setVisibility(View.GONE);
			textView.setTextColor(Color.parseColor("#535353"));
			if(action == MotionEvent.ACTION_UP){
				if(listener != null)
					listener.onRelease();
			}
		}
		// Returning true for every event keeps this view as the touch target, so the UP or CANCEL
		// that follows a DOWN is delivered here.
		return true;
	}

	public interface OnReleaseListener{
		public void onRelease();
	}
	
}
