/*
 * Handles the update dialog's cancel button: it records "cancel" in the click map shared with the
 * dismiss listener, then dismisses the activity's exitDialog.
 */
package com.dalmero.stycam;

import android.view.View;

import java.util.Map;

class CancelClickListener implements View.OnClickListener {

	final MainActivity activity;
	final Map clickParams;

	CancelClickListener(final MainActivity activity,
			final Map clickParams) {
		this.activity = activity;
		this.clickParams = clickParams;
	}

	@Override
	public void onClick(View v) {
        clickParams.put("click_button", "cancel");
        activity.exitDialog.dismiss();
	}
}
