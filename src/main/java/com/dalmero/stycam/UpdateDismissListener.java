/*
 * Runs whenever the update dialog is dismissed: it tells the UpdateChecker the offered update was
 * dismissed, then reports the dialog stat with the click map, which holds the pressed button or
 * stays empty.
 */
package com.dalmero.stycam;

import android.content.DialogInterface;

import com.melnetor.stats.DisplayStats;
import com.cydelor.service.update.UpdateChecker;
import com.cydelor.service.update.UpdateInfo;

import java.util.Map;

class UpdateDismissListener implements DialogInterface.OnDismissListener {

	final Map clickParams;
	final MainActivity activity;
	final UpdateChecker checker;
	final UpdateInfo info;

	UpdateDismissListener(final MainActivity activity, final UpdateChecker checker,
			final UpdateInfo info, final Map clickParams) {
		this.activity = activity;
		this.checker = checker;
		this.info = info;
		this.clickParams = clickParams;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		checker.onDismissed(info);
		DisplayStats.track(activity.getApplicationContext(), "checkupdate_dialog", clickParams);
	}
}
