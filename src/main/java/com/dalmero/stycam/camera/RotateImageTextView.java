/*
 * Frame that inflates an icon and a label from layout_rotateimagetext and rotates them together,
 * mirroring the angle it is given. Callers set the label's text and its size in dp, and show or
 * hide the icon.
 */
package com.dalmero.stycam.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmero.stycam.R;

public class RotateImageTextView extends FrameLayout {
    private ImageView lightIcon = null;
    private TextView label = null;

    public RotateImageTextView(Context context) {
        super(context);
        initViews();
    }
    
    public RotateImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    @Override
    public void setRotation(float rotation) {
        // The angle is inverted, so 90 becomes 270 and 0 stays 0.
        super.setRotation((360 - rotation) % 360);
    }
    
    private void initViews() {
        inflate(getContext(), R.layout.layout_rotateimagetext, this);
        lightIcon = (ImageView) findViewById(R.id.imageview);
        label = (TextView) findViewById(R.id.textview);
    }

    public void setTextSizeAndTxt(float dimen, String txt) {
        label.setText(txt);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dimen);
    }

    public void setLightIconVisible(boolean visible) {
        // GONE rather than INVISIBLE also frees the space the icon took in the layout.
        lightIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
