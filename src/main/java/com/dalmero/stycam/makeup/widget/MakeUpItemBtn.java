/*
 * A framed button built from an inflated layout holding an icon, a label and a badge view. setmKey
 * maps a key string to one of six three-entry icon sets. setItemStatus then uses a STATE_ value as
 * the index into that set and into the label colors, so setmKey must be called before
 * setItemStatus. The badge is shown or hidden on its own, apart from the status.
 */
package com.dalmero.stycam.makeup.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmero.stycam.R;

public class MakeUpItemBtn extends FrameLayout {
	
	public static int STATE_OPEN = 0;
	public static int STATE_CLOSE = 1;
	public static int STATE_DISABLE = 2;
	
	/**
	 * Each array is ordered open, close, disable, so STATE_OPEN, STATE_CLOSE and STATE_DISABLE
	 * index it directly.
	 */
	public int[] eyeIcons={R.drawable.makeup_btn_eye_open,R.drawable.makeup_btn_eye_close,R.drawable.makeup_btn_eye_disable};
	public int[] eyebrowIcons={R.drawable.makeup_btn_eyebrow_open,R.drawable.makeup_btn_eyebrow_close,R.drawable.makeup_btn_eyebrow_disable};
	public int[] blushIcons={R.drawable.makeup_btn_blush_open,R.drawable.makeup_btn_blush_close,R.drawable.makeup_btn_blush_disable};
	public int[] mouthIcons={R.drawable.makeup_btn_mouth_open,R.drawable.makeup_btn_mouth_close,R.drawable.makeup_btn_mouth_disable};
	public int[] chartletIcons={R.drawable.makeup_btn_chartlet_open,R.drawable.makeup_btn_chartlet_close,R.drawable.makeup_btn_chartlet_disable};
	public int[] frameIcons={R.drawable.makeup_btn_frame_open,R.drawable.makeup_btn_frame_close,R.drawable.makeup_btn_frame_disable};

	/**
	 * Label colors in the same open, close, disable order, parsed with Color.parseColor on each
	 * status change.
	 */
	private  String[] textColors={"#ff3c5e","#b9b9b9","#e3e3e3"};
	
	public int[] currentIcons;
	protected ImageView imageView = null;
	protected ImageView newIconView = null;
	protected TextView textView = null;
	protected int imageResId = 0;
	protected String key = "";
	
	public MakeUpItemBtn(Context context) {
		super(context);
		initViews();
	}

	public MakeUpItemBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		// read attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Item);
		int imageId = a.getResourceId(0, 0);
		int textId = a.getResourceId(1, 0);
		if (imageId != 0)
			setImage(imageId);
		if (textId != 0)
			setText(textId);
		a.recycle();
		
	}
	
	public void setmKey(String mKey){
		this.key = mKey;
		// Only these exact strings select an icon set. Any other key leaves currentIcons as it
		// was, which is null until a matching key has been set.
		switch (key) {
		case "2,7,8,107,108":
			currentIcons=eyeIcons;
			break;
		case "9,10":
			currentIcons=eyebrowIcons;
			break;
		case "101":
			currentIcons=blushIcons;
			break;
		case "5":
			currentIcons=mouthIcons;
			break;
		case "3,28,103,78,104,105":
			currentIcons=chartletIcons;
			break;
		case "75,106,109,110,111":
			currentIcons=frameIcons;
			break;
		
		}
	}
	public String getmKey(){
		return key;
	}

	private void initViews() {
		inflate(getContext(), R.layout.editor_item_main, this);
		imageView = (ImageView) findViewById(R.id.editor_main_btn_image);
		textView = (TextView) findViewById(R.id.editor_main_btn_text);
		newIconView = (ImageView) findViewById(R.id.editor_image_new_icon);
	}

	public void setImage(int resId) {
		imageResId = resId;
		imageView.setImageResource(resId);
	}

	/**
	 * A resource id of 0 hides the label instead of setting text.
	 */
	public void setText(int resId) {
		if (resId != 0) {
			textView.setText(resId);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	public void setItemStatus(int statuts){
		// statuts must be 0, 1 or 2; other values fall outside both arrays and throw
		// ArrayIndexOutOfBoundsException.
		imageView.setImageResource(currentIcons[statuts]);
		textView.setTextColor(Color.parseColor(textColors[statuts]));
	}
	public void setNewImageVisible() {
		newIconView.setVisibility(View.VISIBLE);
	}

	public void hideNewImage() {
		newIconView.setVisibility(View.GONE);
	}
}
