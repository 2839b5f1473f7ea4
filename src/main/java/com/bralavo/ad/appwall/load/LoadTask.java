/*
 * Builds and sends the network request for one load from the LoadCallback it holds. It rechecks
 * the network, fills the loader's cacheConfig and settings if they are missing, and configures a
 * CampaignRequest with ad type "3", adLimit, the timeout, request count, excluded ids and any
 * extra for this request. A CampaignLoadListener with the same silent flag receives the reply, so
 * results come back through AppWallLoader. Exceptions become code 3 unless silent.
 */
package com.bralavo.ad.appwall.load;

import com.bralavo.api.AdError;
import com.bralavo.common.config.AppConfigManager;
import com.bralavo.common.config.UnitSettingManager;
import com.bralavo.common.core.CampaignRequest;
import com.bralavo.common.core.SdkCore;
import com.bralavo.common.db.CampaignIdDao;
import com.bralavo.common.db.DatabaseHelper;

import java.util.Random;

import org.json.JSONArray;

final class LoadTask implements Runnable {
	final LoadCallback wrapper;

	LoadTask(LoadCallback wrapper) {
		this.wrapper = wrapper;
	}

	@Override
	public final void run() {
		try {
			if (wrapper.loader.checkNetwork(wrapper.context, wrapper.silent)) {
				if (wrapper.loader.cacheConfig == null) {
					wrapper.loader.cacheConfig = AppConfigManager.getInstance(SdkCore.getInstance()
							.getContext()).getConfig(SdkCore.getInstance().getAppId());
				}
				if (wrapper.loader.settings == null) {
					wrapper.loader.settings = UnitSettingManager.getInstance(
							SdkCore.getInstance().getContext()).getSetting(wrapper.loader.unitId,
							3);
				}

				CampaignRequest nativeJsonLoader = new CampaignRequest(
						wrapper.context, wrapper.loader.unitId,
						false);
				CampaignLoadListener listener = new CampaignLoadListener(
						wrapper.loader);
				listener.setSilent(wrapper.silent);
				nativeJsonLoader.setListener(listener);
				nativeJsonLoader.init();
				nativeJsonLoader.setAdType("3");
				nativeJsonLoader.setAdNum(wrapper.loader.adLimit);
				nativeJsonLoader
						.setTimeout(wrapper.loader.requestTimeout);

				// Load types other than 1 or 2 are not set, leaving CampaignRequest's own default.
				if (wrapper.loader.loadType == 2
						|| wrapper.loader.loadType == 1) {
					nativeJsonLoader
							.setLoadType(wrapper.loader.loadType);
					// Silent loads request a random count between 3 and 5
					if (wrapper.silent) {
						// nextInt(3) gives 0 to 2, so the count is 3 to 5; it is stored on the
						// loader, so later loads reuse it until setRequestCount changes it.
						Random random = new Random();
						wrapper.loader.requestCount = random
								.nextInt(3) + 3;
					}
				}
				nativeJsonLoader
						.setRequestCount(wrapper.loader.requestCount);
				// Database ids (numbers) and extraIds (strings) go into one JSON array; ids {12}
				// plus extraIds ["34"] become [12,"34"], sent only when non-empty.
				JSONArray ids = new JSONArray();
				long[] cacheIds = CampaignIdDao.getInstance(
						DatabaseHelper.getInstance(wrapper.context))
						.getIds(wrapper.loader.unitId);
				if (cacheIds != null) {
					for (long id : cacheIds) {
						ids.put(id);
					}
				}

				if (wrapper.loader.extraIds != null) {
					for (String id : wrapper.loader.extraIds) {
						ids.put(id);
					}
				}
				if (ids.length() > 0) {
					nativeJsonLoader.setExcludeIds(ids.toString());
				}
				if (wrapper.loader.requestExtras != null
						&& wrapper.loader.requestExtras
								.containsKey(wrapper.uuid)) {
					// The extra is consumed once: removing it means a later request with the same
					// UUID sends none.
					nativeJsonLoader
							.setExtra(wrapper.loader.requestExtras
									.get(wrapper.uuid));
					wrapper.loader.requestExtras
							.remove(wrapper.uuid);
				}
				nativeJsonLoader.setRequestFlag("1");
				nativeJsonLoader.load(wrapper.silent);
			}
		} catch (Exception e) {
			if (!wrapper.silent) {
				AdError error = new AdError();
				error.setCode(3);
				error.setMessage("SERVER ERROR");
				wrapper.loader.notifyLoadError(error);
			}
		}
	}

}
