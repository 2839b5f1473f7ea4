/*
 * Handles the update dialog's install button. It opens the market details page for this app's
 * package and shows a short toast if no app can open that link. It then records "install" in the
 * shared click map and dismisses exitDialog, which makes the dismiss listener report the map.
 */
package com.dalmero.stycam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.util.Map;

class MarketInstallListener implements View.OnClickListener {

	final Map clickParams;
	final MainActivity activity;

	MarketInstallListener(final MainActivity activity,
			final Map clickParams) {
		this.activity = activity;
		this.clickParams = clickParams;
	}

	@Override
	public void onClick(View v) {
		// Download from google play
        try {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(activity, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
        }

        clickParams.put("click_button", "install");

        activity.exitDialog.dismiss();
	}
}
