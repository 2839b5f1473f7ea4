/*
 * Handles any broadcast it receives by reading remote switches through AdSwitchManager.readSwitch,
 * each with a default of true, and starting or stopping helper SDK services to match. Switch 29
 * gates passing the intent to a_2.a and keeping OptimizeService running. Switch 7 gates starting
 * and keeping HelperService. Switch 10 only decides whether AdGuardService is stopped. After the
 * switch pass, it logs this app's running services and posts one repeat of that log 30 seconds
 * later.
 */
package com.cydelor.ad.common;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobi.sdk.AR;
import com.mobi.sdk.HelperService;
import com.cydelor.ad.AdSwitchManager;
import com.pridefen.ads.core.AdGuardService;
import com.cydelor.ad.util.AdLog;
import com.cydelor.common.utils.HandlerUtils;
import com.zeus.ads.a_2;
import com.zeus.ads.service.OptimizeService;

import java.util.List;

public class OptimizeReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, Intent intent) {
        AdLog.debug("receiver broadcast : %s", intent.getAction().toString());
        // A NoClassDefFoundError from any referenced SDK class ends the switch pass early, but the
        // service log below still runs.
        try {
            if (AdSwitchManager.readSwitch(context, 29, true)) {
                AdLog.debug("ZeusSDK.onReceiveIntent");
                a_2.a(context, intent);
            } else {
                AdLog.debug("solo receiver is close");
            }
            if (AdSwitchManager.readSwitch(context, 7, true)) {
                AR ar = new AR();
                context.startService(new Intent(context, HelperService.class));
            } else {
                AdLog.debug("alta receiver is close");
            }

            // Switch 10 only writes a log here; its effect is the AdGuardService stop in the loop
            // below.
            if (!AdSwitchManager.readSwitch(context, 10, true)) {
                AdLog.debug("cloud switch is close");
            }

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks the platform for at most 200 running services.
            List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(200);
            for (int i = 0; i < rs.size(); i++) {
                ActivityManager.RunningServiceInfo rsInfo = rs.get(i);
                // The switches are read again on every iteration, and a service is stopped only
                // when its class name matches and its own switch reads false.
                if (!AdSwitchManager.readSwitch(context, 29, true) && "com.zeus.ads.service.OptimizeService".equals(rsInfo.service.getClassName())) {
                    AdLog.debug("stop service : " + rsInfo.service.toString());
                    context.stopService(new Intent(context, OptimizeService.class));
                } else if (!AdSwitchManager.readSwitch(context, 10, true) && "com.pridefen.ads.core.AdGuardService".equals(rsInfo.service.getClassName())) {
                    AdLog.debug("stop service : " + rsInfo.service.toString());
                    context.stopService(new Intent(context, AdGuardService.class));
                } else if (!AdSwitchManager.readSwitch(context, 7, true) && "com.mobi.sdk.HelperService".equals(rsInfo.service.getClassName())) {
                    AdLog.debug("stop service : " + rsInfo.service.toString());
                    context.stopService(new Intent(context, HelperService.class));
                }
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        // Passing true schedules exactly one delayed repeat, because the repeat passes false.
        logRunningServices(context, true);
    }

    /**
     * 输出当前应用中运行的服务
     *
     * @param showAgain 是否延时再次执行
     */
    private static void logRunningServices(final Context context, boolean showAgain) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(200);
        AdLog.debug("==============running service ============size : " + rs.size());
        for (int i = 0; i < rs.size(); i++) {
            ActivityManager.RunningServiceInfo rsInfo = rs.get(i);
            // Keeps only services whose package equals this app's package name, so other apps'
            // services are not logged.
            if (context.getPackageName().equals(rsInfo.service.getPackageName())) {
                AdLog.debug(rsInfo.process + " " + rsInfo.service.toString());
            }
        }
        AdLog.debug("==============running service end============");

        AdLog.debug("============showAgain: %s===", showAgain);
        if (showAgain) {
            // The runnable runs after 30 * 1000 ms, i.e. 30 seconds, and reuses the context
            // captured from this broadcast.
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logRunningServices(context, false);
                }
            }, 30 * 1000L);
        }
    }
}
