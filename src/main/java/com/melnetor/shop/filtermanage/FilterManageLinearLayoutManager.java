/*
 * Lays out filter rows vertically, top to bottom, with vertical scrolling turned off.
 */
package com.melnetor.shop.filtermanage;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical layout for a category's filter rows; the rows never scroll on their own, the page's
 * FilterManageScrollView does.
 */
public class FilterManageLinearLayoutManager extends LinearLayoutManager {

	public FilterManageLinearLayoutManager(Activity activity) {
		super(activity, VERTICAL, false);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
