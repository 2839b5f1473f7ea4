/*
 * ImageView subclass used as the base of RotateImageView; setEnabled only passes the flag on to
 * ImageView.
 */
package com.dalmero.stycam.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TwoStateImageView extends ImageView {
    @SuppressWarnings("unused")
	private boolean selected = true;

    public TwoStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoStateImageView(Context context) {
        // Delegates with a null attribute set, so both constructors follow the same path.
        this(context, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
