/*
 * Sends one event report per call on a new thread and does not wait for it. The event id and the
 * caller's parameter string are appended to the report URL as given, with no encoding, and
 * failures are only logged.
 */
package com.bralavo.core.util.report;

import com.bralavo.core.net.HttpUtil;
import com.bralavo.core.utils.LogUtil;
import com.cydelor.common.network.NetworkConfig;

/**
 * Sends an event of the app wall to the server: appwall/report?event=ID&amp;PARAMS.
 */
public class ReportUtil {
    public static void report(final int eventId, final String params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = NetworkConfig.getUrl("appwall/report") + "?event=" + eventId + "&" + params;
                try {
                    HttpUtil.get(url, 15000);
                } catch (Exception e) {
                    LogUtil.e("ReportUtil", "report failed " + url + ": " + e.getMessage());
                }
            }
        }).start();
    }
}
