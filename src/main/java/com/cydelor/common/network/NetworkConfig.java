/*
 * Builds every server URL from one base that is read from a system property on each call, so a
 * change to the property takes effect on the next request. getUrl joins a path to that base, and
 * resolve applies it only to relative addresses.
 */
package com.cydelor.common.network;

import android.util.Log;

/**
 * The one base URL of the app's servers (shop, events, contest, ads, config). It is a setting:
 * the system property "stycam.server.url" when given, else the server on this machine. A host that
 * the code names through setBaseUrl is only recorded; requests keep going to the setting.
 */
public class NetworkConfig {
    public static final String PROPERTY = "stycam.server.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/";

    private static String requestedBaseUrl = null;

    public static String getBaseUrl() {
        String url = System.getProperty(PROPERTY, DEFAULT_BASE_URL);
        // A trailing slash is added so that paths join with exactly one slash.
        return url.endsWith("/") ? url : url + "/";
    }

    public static void setBaseUrl(String url) {
        requestedBaseUrl = url;
        // Only logs the base actually in use next to the one that was asked for.
        Log.d("NetworkConfig", "server " + url + " is served at " + getBaseUrl());
    }

    public static String getRequestedBaseUrl() {
        return requestedBaseUrl;
    }

    /**
     * A path on the app's server, e.g. "shop/detail" gives http://127.0.0.1:8765/shop/detail.
     */
    public static String getUrl(String path) {
        // One leading slash is dropped, so "/shop/detail" and "shop/detail" give the same URL;
        // path must not be null.
        return getBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * Addresses in the server's answers may be relative to the server, e.g. "files/a.zip".
     */
    public static String resolve(String url) {
        // Full http or https addresses pass through unchanged, and so do null and empty strings.
        if (url == null || url.length() == 0 || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return getUrl(url);
    }
}
