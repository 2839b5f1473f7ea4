/*
 * Turns one configured ad entry into an interstitial channel object according to its numeric type,
 * and destroys channels handed back to it. Types 18 and 19 are built with the application context,
 * and types 20, 28 and 34 with the activity itself. Any other type yields null, which callers
 * treat as a creation failure.
 */
package com.cydelor.ad.interstitial;

import android.app.Activity;
import android.os.Build;

import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.server.AdItem;

public class InterstitialAdFactory
{

	/**
	 * Static and synchronized on the class, so concurrent callers build channels one at a time; a
	 * null result means no channel exists for this type.
	 */
	public static synchronized InterstitialAdChannel createInterstitialAd(Activity activity, AdItem.AdInfo adInfo)
	{
		int id = adInfo.type;
		InterstitialAdChannel ad = null;
		switch (id)
		{
			case 0:
                AdLog.debug("interstitial ad :%s is off ", adInfo.advertiseKey);
				break;

			case 18:
				ad = new ContextInterstitialAd(activity.getApplicationContext(), adInfo.advertiseKey);
				break;

			case 19:
				ad = new ContextInterstitialAdV2(activity.getApplicationContext(), adInfo.advertiseKey);
				break;

            case 20:
                ad = new ActivityInterstitialAd(activity, adInfo.advertiseKey);
                break;

            case 22:
                // no interstitial channel is created for this type
                if (Integer.parseInt(Build.VERSION.SDK) >= 16)
                {
                }
                break;
            case 28:
                ad = new ActivityInterstitialAdV2(activity, adInfo.advertiseKey);
                break;
            case 34:
                ad = new ActivityInterstitialAdV3(activity, adInfo.advertiseKey);
                break;

			default:
                AdLog.error("Unknown Interstitial ad channelId: %d", Integer.valueOf(adInfo.type));
                AdLog.assertTrue(false);
				break;
		}
		return ad;
	}

	/**
	 * Accepts null, so callers can pass an array slot that was never filled.
	 */
	public static synchronized void destroyAd(InterstitialAdChannel ad)
	{
		if (ad != null)
		{
			ad.destroy();
		}
	}

}
