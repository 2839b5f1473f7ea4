/*
 * Handles the reply to one network campaign request made for an AppWallLoader. onSuccess tags each
 * campaign with the loader's load type, adjusts low ratings, caches those that ask for it and
 * records installed apps in SdkCore's installed records. Uninstalled campaigns within adLimit are
 * kept, and a second pass drops those with status 99. In silent mode the survivors replace the
 * unit's cached rows and no callback fires. Otherwise the loader's listener gets the list, or an
 * AdError with code 4 when nothing is left and code 3 for empty or failed replies.
 */
package com.bralavo.ad.appwall.load;

import android.content.Context;

import com.bralavo.api.Ad;
import com.bralavo.api.AdError;
import com.bralavo.common.core.CampaignListener;
import com.bralavo.common.core.SdkCore;
import com.bralavo.common.db.CampaignDao;
import com.bralavo.common.db.CampaignIdDao;
import com.bralavo.common.db.DatabaseHelper;
import com.bralavo.common.entity.Campaign;
import com.bralavo.common.entity.CampaignResult;
import com.bralavo.common.entity.InstalledRecord;
import com.bralavo.common.util.LogUtil;
import com.bralavo.common.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

final class CampaignLoadListener implements CampaignListener {

	final AppWallLoader loader;

	/**
	 * When true, no listener callbacks fire; results are only written to the database.
	 */
	private boolean silent;

	CampaignLoadListener(AppWallLoader loader) {
		this.loader = loader;
		this.silent = false;
	}

	public final void setSilent(boolean silent) {
		this.silent = silent;
	}

	@Override
	public final void onSuccess(CampaignResult campaignSource) {
		try {
			LogUtil.debug(AppWallLoader.TAG, "load campaign onSuccess");
			if (campaignSource != null) {
				Context context = loader.contextRef.get();
				List<Campaign> load_list = campaignSource
						.getCampaigns();
				List<Ad> filtered_campaigns = new ArrayList<Ad>();

				if (load_list != null && load_list.size() > 0) {
					boolean hit_cache = false;
					// The index counts installed campaigns too, so the limit applies to position
					// in the server list: with adLimit 3 and an installed app at index 0, only
					// indexes 1 and 2 can be kept.
					for (int i = 0; i < load_list.size(); i++) {
						Ad campaign = load_list.get(i);
						Campaign spec_camapaign = (Campaign) campaign;
						spec_camapaign.setLoadType(loader.loadType);
						// Ratings below 3 are raised to 4 or 5 depending on the id's parity
						if (spec_camapaign.getRating() < 3.0) {
							// The id must parse as a long; a non-numeric id throws and ends up as
							// code 3 through the outer catch.
							long x = Long.parseLong(spec_camapaign.getId());
							if (x % 2 == 0) {
								spec_camapaign.setRating(4.0);
							} else {
								spec_camapaign.setRating(5.0);
							}
						}
						if (spec_camapaign.needsCache()) {
							loader.cacheStore.cache(spec_camapaign);
						}
						if (SystemUtil.isAppInstalled(context, campaign.getPackageName())) {
							// With no installed-record map nothing is recorded and the save below
							// is skipped.
							if (SdkCore.getInstalledRecords() != null) {
								InstalledRecord hit_config = new InstalledRecord(
										campaign.getId(),
										campaign.getPackageName(),
										System.currentTimeMillis());
								SdkCore.getInstalledRecords().put(
										hit_config.getKey(),
										hit_config);
								hit_cache = true;
							}
						} else {
							if (i < loader.adLimit) {
								filtered_campaigns.add(campaign);
							}
						}
					}
					// Records are saved once after the loop rather than per campaign.
					if (hit_cache) {
						SdkCore.getInstance()
								.saveInstalledRecords();
					}
					List<Ad> filtered = null;
					if (filtered_campaigns.size() > 0) {
						filtered = new ArrayList<Ad>();
						// Without a context the filtered list stays empty.
						if (context != null) {
							CampaignIdDao.getInstance(DatabaseHelper.getInstance(context))
									.cleanUp();
							for (int i = 0; i < filtered_campaigns.size(); i++) {
								Campaign campaign = ((Campaign) filtered_campaigns
										.get(i));
								// Status 99 campaigns are excluded even though they passed the
								// install check.
								if (i < loader.adLimit
										&& campaign.getStatus() != 99) {
									filtered.add(campaign);
								}
							}
						}
						if (silent) {
							try {
								Context preloadContext = loader.contextRef
										.get();
								if (preloadContext != null) {
									CampaignDao store = CampaignDao
											.getInstance(DatabaseHelper
													.getInstance(preloadContext));
									// Old rows are deleted before inserting so the cache holds
									// exactly this reply's list; an empty filtered list just
									// clears it.
									store.deleteCampaigns(loader.loadType,
											loader.unitId);
									if (filtered.size() > 0) {
										for (Ad camapaign : filtered) {
											store.insertCampaign(
													(Campaign) camapaign,
													loader.unitId);
										}
									}
								}
							} catch (Exception e) {
								// A failed database write is only printed; silent mode sends no
								// callback either way.
								e.printStackTrace();
							}
						}
					}
					// This branch also covers the case where every campaign was installed, which
					// leaves filtered null and yields code 4.
					if (!silent) {
						if (filtered != null && filtered.size() > 0) {
							loader.notifyLoadSuccess(filtered);
						} else {
							AdError error = new AdError();
							error.setMessage("APP INSTALLED");
							error.setCode(4);
							loader.notifyLoadError(error);
						}
					}
				} else if (!silent) {
					notifyServerError();
				}
			} else if (!silent) {
				notifyServerError();
			}

		} catch (Exception e) {
			if (!silent) {
				AdError error = new AdError();
				error.setCode(3);
				error.setMessage("SERVER ERROR");
				loader.notifyLoadError(error);
			}
		}
	}

	private void notifyServerError() {
		AdError error = new AdError();
		error.setCode(3);
		error.setMessage("SERVER ERROR");
		loader.notifyLoadError(error);
	}

	@Override
	public final void onFailed(String err) {
		LogUtil.debug(AppWallLoader.TAG, "load campaign onFailed");
		if (!silent) {
			AdError error = new AdError();
			error.setCode(3);
			error.setMessage("SERVER ERROR");
			loader.notifyLoadError(error);
		}
	}
}
