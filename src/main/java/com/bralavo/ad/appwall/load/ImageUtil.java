/*
 * Runs when the settings store finishes loading. It reads the stored setting of the loader's unit
 * and copies that setting, its ad limit and its timeout straight onto the loader's shared fields,
 * so later steps of the same load see them.
 */
package com.bralavo.ad.appwall.load;

import android.content.Context;

import com.bralavo.common.config.UnitSetting;
import com.bralavo.common.config.UnitSettingManager;
import com.bralavo.common.store.SettingsStore;

import java.util.UUID;

/**
 * Applies freshly loaded unit settings to one request of the loader: its limit and timeout, and
 * the extra the server asked to get back, keyed by the request's uuid.
 */
final class ImageUtil implements SettingsStore.SettingsListener {
	final AppWallLoader loader;
	final UUID uuid;
	final Context context;

	ImageUtil(AppWallLoader loader, UUID uuid, Context context) {
		this.loader = loader;
		this.uuid = uuid;
		this.context = context;
	}

	@Override
	public final void onSettingsLoaded() {
		UnitSetting setting = UnitSettingManager.getInstance(context).getSetting(loader.unitId, 3);
		loader.settings = setting;
		loader.adLimit = setting.getAdLimit();
		loader.requestTimeout = setting.getTimeout();
		// A null extra leaves the map untouched, so an earlier value for this uuid is kept.
		if (setting.getExtra() != null) {
			loader.requestExtras.put(uuid, setting.getExtra());
		}
	}
}
