/*
 * Sends impression pings off the caller's thread. Each report call starts one new thread, which
 * walks the comma-separated group in order. For each URL it fills in the placeholders and issues a
 * GET. Each URL is tried on its own: a failure is logged and the loop moves on to the next one.
 * Nothing is returned, retried or reported back to the caller.
 */
package com.pridefen.ads.listeners;

import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.YeLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends an impression to each URL of a group. The group lists URLs separated by commas; each
 * {key} in a URL is replaced by the encoded value of that key, e.g. {placement_id}.
 */
final class ImpressionReporter {
    static void report(final String group, final HashMap<String, String> placeholders, final RequestHolder holder) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : group.split(",")) {
                    url = url.trim();
                    // Empty pieces, such as those from "a,,b" or a trailing comma, are skipped
                    // rather than requested.
                    if (url.length() == 0) {
                        continue;
                    }
                    try {
                        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                            // A null value becomes the empty string, so {key} is removed from the
                            // URL rather than turned into "null".
                            String value = entry.getValue() == null ? "" : entry.getValue();
                            // Values are form-encoded as UTF-8, so a space becomes + and & becomes
                            // %26. A placeholder with no map entry stays in the URL as written.
                            url = url.replace("{" + entry.getKey() + "}", URLEncoder.encode(value, "UTF-8"));
                        }
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        // getResponseCode is what sends the request and waits for the answer,
                        // bounded by the 10-second connect and read timeouts; the response body is
                        // not read.
                        YeLog.i("ImpressionReporter", "slot " + holder.getSlotId() + " " + url + " -> " + connection.getResponseCode());
                        connection.disconnect();
                    } catch (Exception e) {
                        YeLog.i("ImpressionReporter", "failed " + url + ": " + e.getMessage());
                    }
                }
            }
        }).start();
    }
}
