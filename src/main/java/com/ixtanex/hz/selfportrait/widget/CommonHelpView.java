/*
 * Adds no behaviour to RelativeLayout; the (Context, AttributeSet) constructor is the one that
 * layout inflation calls.
 */
package com.ixtanex.hz.selfportrait.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Container for a tool's help overlay.
 */
public class CommonHelpView extends RelativeLayout {
	public CommonHelpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
