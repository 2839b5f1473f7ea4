/*
 * Starts the ad SDKs for each SDK id at most once, and stops SDK services according to
 * AdSwitchManager's switches. initFromConfig walks each channel of an AdConfig and each ad info in
 * it. It maps each ad type to an SDK id with toSdkId and starts each id only once, tracked in
 * initializedTypes. initSoloSdk and closeUnusedSdks run from the switch callback, and initSdk
 * dispatches per id using keys the app registered in channelKeys.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.pridefen.ads.core.AdGuardService;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.sdk.InMobiSdk;
import com.mobi.sdk.ADSDK;
import com.mobi.sdk.HelperService;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.server.AdItem;
import com.cydelor.common.utils.StreamCipher;
import com.zeus.ads.service.OptimizeService;

import java.util.ArrayList;

public class SdkInitializer {
    /**
     * SDK id to app key; a missing id yields null, which is passed to initSdk.
     */
    private SparseArray<String> channelKeys = null;
    /**
     * SDK ids already handed to initSdk; lives as long as this object, so repeated initFromConfig
     * calls skip them.
     */
    private ArrayList<Integer> initializedTypes = null;

    public SdkInitializer() {
        channelKeys = new SparseArray<>();
        initializedTypes = new ArrayList<>();
    }

    public void putChannelKey(int channelId, String key) {
        // SparseArray.append replaces the key when the id is already present.
        channelKeys.append(channelId, key);
    }

    public void initFromConfig(Context context, AdConfig config) {
        int channels[] = config.getChannelIds();
        if (null == channels || 0 == channels.length) return;

        for (int channel : channels) {
            // Channels for which config.hasAdChannel returns true are skipped.
            if (config.hasAdChannel(channel)) continue;

            AdItem.AdInfo[] adInfos =  config.getAdInfos(channel);
            for (AdItem.AdInfo adInfo : adInfos) {
                int adType = adInfo.type;
                // Ad types whose switch reads open are skipped, including types missing from a
                // loaded switch cache.
                if (AdSwitchManager.isSwitchOpen(adType)) {
                    continue;
                }

                int channelId = toSdkId(adType);
                // Several types share one SDK id; for example types 14 and 19 both map to 9, so
                // only the first one found starts SDK 9.
                if (initializedTypes.contains(channelId)) continue;

                String appKey = channelKeys.get(channelId);

                // Recorded before initSdk runs, so an SDK that throws during init is not tried
                // again. Unknown types map to -1, which is recorded and then ignored by initSdk.
                initializedTypes.add(channelId);
                initSdk(context, channelId, appKey);
            }
        }
    }

    public void closeUnusedSdks(Context context) {
        // 遍历各 channel SDK 的关闭

        // 3 个 SDK 需要一起开的：10 15 22
        if (AdSwitchManager.isSwitchOpen(10)
                && AdSwitchManager.isSwitchOpen(15)
                && AdSwitchManager.isSwitchOpen(22)) {
            AdLog.log("SdkInitializer close SDK CLOUDMOBI");

            // NoClassDefFoundError is caught so that a build without the service class does not
            // crash here.
            try {
                Intent intent = new Intent(context, AdGuardService.class);
                context.stopService(intent);
            } catch (NoClassDefFoundError error) {
                error.printStackTrace();
            }
        }


        if (AdSwitchManager.isSwitchOpen(7)) {
            AdLog.log("SdkInitializer close SDK ALTAMOB");

            try {
                context.stopService(new Intent(context, HelperService.class));
            } catch (NoClassDefFoundError error) {
                error.printStackTrace();
            }
        }
    }

    public void initSoloSdk(Context context) {
        // Switch 29 open means SDK 29 is not started.
        if (AdSwitchManager.isSwitchOpen(29)) {
            AdLog.log("SdkInitializer close SDK SOLO");
        } else {
            String soloKey = channelKeys.get(29);
            // With no registered key, SDK 29 is not started and its service is stopped instead.
            if (StreamCipher.isEmpty(soloKey)) {
                AdLog.log("solo is open but key is empty , please call  \"AdSdk.getInstance().setAdAppKey(AdConfig.ADTYPE_SOLO,\"XXXXX\");\" first");
                AdLog.log("SdkInitializer close SDK SOLO");
                context.stopService(new Intent(context, OptimizeService.class));
            } else {
                initSdk(context, 29, soloKey);
            }
        }
    }

    private void initSdk(Context context, int channelId, String key) {
        switch (channelId) {
            case 10:
                // For ids 10 and 9, SDK logging turns on only when a key was registered.
                AdLog.setDebug(null == key ? false : true);
                AdLog.log("SdkInitializer init SDK_CLOUDMOB " + key);
                break;

            case 7:
                ADSDK.getInstance(context.getApplicationContext()).init();
                AdLog.log("SdkInitializer init SDK_ALTAMOB");
                break;

            case 9:
                AdLog.setDebug(null == key ? false : true);
                MobileAds.initialize(context, key);
                AdLog.log("SdkInitializer init SDK_GOOGLE " + key);
                break;

            // Id 26 only logs; no SDK call is made.
            case 26:
                AdLog.log("SdkInitializer init SDK_MY_TARGET(do Noting)");
                break;

            case 32:
                AdLog.log("SdkInitializer init SDK_INMOBI " + key);
                InMobiSdk.init(context, key);
                break;

            case 29:
                AdLog.log("SdkInitializer init SDK_SOLO ");
                com.zeus.ads.a_2.a(context, key);
                break;

            // Ids with no case, including -1 from toSdkId, do nothing.
            default:
                break;
        }
    }

    /**
     * Transform ad type to sdk id
     *
     * @param type adType
     * @return int
     */
    public static int toSdkId(int type) {
        // Groups of ad types map to one SDK id, usually the lowest in the group; for example 15
        // gives 10 and 34 gives 32. Any other type gives -1.
        switch (type) {
            case 7:
                return 7;

            case 9:
            case 14:
            case 19:
                return 9;

            case 10:
            case 15:
            case 22:
                return 10;

            case 32:
            case 34:
                return 32;

            case 26:
            case 27:
            case 28:
                return 26;

            case 29:
                return 29;

            default:
                break;
        }

        return -1;
    }
}
