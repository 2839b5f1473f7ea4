/*
 * Compound view that inflates imageitem_view and keeps a photo ImageView with a
 * selection-indicator ImageView, whose drawable setSelectImage swaps. Only the two-argument
 * constructor reads the indicator drawable from the ImageItemView styleable, defaulting to
 * glimage_item_selector.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalmero.stycam.R;

public class ImageItemView extends FrameLayout{
    
    private ImageView selectedImageView = null;
    private ImageView selectIndicator = null;
    
    public ImageItemView(Context context) {
        super(context);
        initView();
    }
    
    public ImageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    public ImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // initView must run first so that selectIndicator exists before setSelectImage uses it;
        // the TypedArray is recycled after the read.
        TypedArray a = context.obtainStyledAttributes(attrs, com.dalmero.stycam.R.styleable.ImageItemView);
        int resId = a.getResourceId(0, com.dalmero.stycam.R.drawable.glimage_item_selector);
        setSelectImage(resId);
        a.recycle();
    }
    
    /**
     * 设置选择图片
     */
    public void setSelectImage(int id) {
        selectIndicator.setImageResource(id);
    }
    
    private void initView() {
        inflate(getContext(), R.layout.imageitem_view, this);
        selectedImageView = (ImageView)findViewById(R.id.imageview);
        selectIndicator = (ImageView)findViewById(R.id.imageview_sel);
        
    }
}
