/*
 * A ScrollView subclass with the three standard view constructors, so it can be inflated from
 * layout XML with or without a style. It adds no behaviour of its own.
 */
package com.melnetor.shop.filtermanage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolls the whole filter manager page; the nested lists inside it do not scroll themselves.
 */
public class FilterManageScrollView extends ScrollView {

	public FilterManageScrollView(Context context) {
		super(context);
	}

	public FilterManageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterManageScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
