/*
 * Loads app-wall ads for one unit. Fresh campaigns cached in the local database are served first,
 * and a network request starts when the cache is empty, expired or holds only installed apps.
 * loadAds reads up to adLimit cached campaigns, keeps those whose package is not installed and
 * hands them to the listener. requestCampaigns passes this loader to the request objects, and
 * package classes read and write its fields during that request, so the fields act as shared state
 * for the load in progress. Failures reach the listener as AdError code 2 for no network or 3 for
 * a server error.
 */
package com.bralavo.ad.appwall.load;

import android.content.Context;

import com.bralavo.api.Ad;
import com.bralavo.api.AdError;
import com.bralavo.api.AdLoadListener;
import com.bralavo.common.config.AppConfig;
import com.bralavo.common.config.AppConfigManager;
import com.bralavo.common.config.UnitSetting;
import com.bralavo.common.config.UnitSettingManager;
import com.bralavo.common.core.SdkCore;
import com.bralavo.common.db.CampaignDao;
import com.bralavo.common.db.DatabaseHelper;
import com.bralavo.common.entity.Campaign;
import com.bralavo.common.store.CacheStore;
import com.bralavo.common.store.SettingsStore;
import com.bralavo.common.util.CommonUtil;
import com.bralavo.common.util.LogUtil;
import com.bralavo.common.util.SystemUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppWallLoader {

	public final static String TAG = AppWallLoader.class.getSimpleName();

	String unitId;

	private AdLoadListener callback;

	WeakReference<Context> contextRef;

	CacheStore cacheStore;

	AppConfig cacheConfig;

	UnitSetting settings;

	/**
	 * Used as a key in database queries and deletes; values 1 and 2 are also forwarded on the
	 * network request.
	 */
	int loadType = 0;

	/**
	 * Caps both how many cached campaigns are read and how many ads one load returns.
	 */
	int adLimit;

	int requestTimeout;

	DatabaseHelper dbHelper;

	/**
	 * Extra request data keyed by request UUID; LoadTask sends the entry for its UUID once and
	 * then removes it.
	 */
	Map<UUID, String> requestExtras = new HashMap<UUID, String>();

	/**
	 * Appended to the exclude-id list that LoadTask sends with the request.
	 */
	List<String> extraIds = null;

	/**
	 * Sent as the request count; silent loads of type 1 or 2 overwrite it with a random value from
	 * 3 to 5.
	 */
	int requestCount = 0;

	public final void setCallback(AdLoadListener callback) {
		this.callback = callback;
	}

	public final void setExtraIds(List<String> extraIds) {
		this.extraIds = extraIds;
	}

	public final void setRequestCount(int count) {
		this.requestCount = count;
	}

	/**
	 * Settings are read once here with ad type 3, so adLimit and requestTimeout stay fixed for
	 * this loader's lifetime.
	 */
	public AppWallLoader(Context context, String adTypeId, int loadType) {
		contextRef = new WeakReference<Context>(context);
		this.unitId = adTypeId;
		this.loadType = loadType;
		cacheStore = new CacheStore(context, adTypeId);
		if (settings == null) {
			settings = UnitSettingManager.getInstance(context).getSetting(unitId, 3);
		}
		adLimit = settings.getAdLimit();
		requestTimeout = settings.getTimeout();
	}

	public final void loadAds() {
		try {
			// The unit is initialised before every load, cached or not.
			resetState();
			Context context = contextRef.get();
			if (context != null) {
				List<Campaign> campaigns = getCachedCampaigns();

				List<Ad> results = new ArrayList<Ad>();
				if (campaigns != null && campaigns.size() > 0) {
					// Only the first adLimit entries are looked at, and each of them is deleted
					// whether or not it is returned, so a cached campaign is served at most once;
					// with adLimit 2 and two cached entries where one app is installed, one ad is
					// returned and both rows are removed.
					for (int i = 0; i < campaigns.size(); i++) {
						Ad campaign = campaigns.get(i);
						if (i < adLimit) {
							if (!SystemUtil.isAppInstalled(context,
									campaign.getPackageName())) {
								results.add(campaign);
							}
							CampaignDao.getInstance(DatabaseHelper.getInstance(context)).deleteCampaign(
									campaign.getId(), loadType, unitId);
						}
					}
					if (results.size() > 0) {
						notifyLoadSuccess(results);
					} else {
						// Every cached candidate was already installed, so the rest of the unit's
						// cache is cleared and a visible (non-silent) network load follows.
						CampaignDao.getInstance(DatabaseHelper.getInstance(context)).deleteCampaigns(loadType, unitId);
						requestCampaigns(context, false);
					}
				} else {
					if (context != null) {
						requestCampaigns(context, false);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false only when the network-state permission is held and the network is reported
	 * down; without that permission, or if the check throws, it returns true and the request
	 * proceeds.
	 */
	final boolean checkNetwork(Context context, boolean silent) {
		try {
			if (SystemUtil.hasPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, context)) {
				if (!SystemUtil.isNetworkAvailable(context)) {
					if (!silent) {
						AdError error = new AdError();
						error.setCode(2);
						error.setMessage("NETWORK ERROR");
						notifyLoadError(error);
					}
					return false;
				}
			}
		} catch (Exception e) {
		}

		return true;
	}

	private void requestCampaigns(Context context, boolean silent) {
		try {
			if (checkNetwork(context, silent)) {
				// A fresh UUID ties this request to its entry in requestExtras.
				UUID uuid = CommonUtil.createUuid();
				ImageUtil listener = new ImageUtil(this, uuid, context);
				SettingsStore campaignLoader = new SettingsStore(context);
				LoadCallback callback = new LoadCallback(this, context, silent,
						uuid);
				campaignLoader.load(listener, callback);
			}
		} catch (Exception e) {
			// A request that fails to start is reported as code 3 unless silent.
			if (!silent) {
				AdError error = new AdError();
				error.setCode(3);
				error.setMessage("SERVER ERROR");
				notifyLoadError(error);
			}
		}
	}

	/**
	 * Returns null when there is no context, no cached rows, an expired cache or an exception;
	 * otherwise at most adLimit rows for this unit and load type.
	 */
	private List<Campaign> getCachedCampaigns() {
		try {
			Context context = contextRef.get();
			if (context != null) {
				CampaignDao store = CampaignDao
						.getInstance(DatabaseHelper.getInstance(context));
				List<Campaign> filtered_campaigns = store.queryCampaigns(
						adLimit, loadType, unitId);
				if (filtered_campaigns != null && filtered_campaigns.size() > 0) {
					// The config is fetched lazily once and then reused, also by LoadTask.
					if (cacheConfig == null) {
						cacheConfig = AppConfigManager
								.getInstance(SdkCore.getInstance().getContext()).getConfig(
										SdkCore.getInstance().getAppId());
					}
					long expire = cacheConfig.getCacheExpireTime();
					Campaign campaign = filtered_campaigns
							.get(0);
					// Drop the whole cache once its first entry is older than the configured expiry
					if ((System.currentTimeMillis() - campaign.getCacheTime()) > expire) {
						store.deleteCampaigns(loadType, unitId);
						filtered_campaigns = null;
					}
					return filtered_campaigns;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	private void resetState() {
		SdkCore.getInstance().initUnit(unitId, 3);
	}

	/**
	 * With no listener set, results and errors are only logged or dropped.
	 */
	final void notifyLoadSuccess(List<Ad> ads) {
		LogUtil.debug(AppWallLoader.TAG, "onLoadAdCallback");
		if (callback != null) {
			callback.onAdLoaded(ads);
		}
	}

	void notifyLoadError(AdError error) {
		if (callback != null) {
			LogUtil.debug(AppWallLoader.TAG, "onLoadErrorCallback");
			callback.onAdError(error);
		}
	}

}
