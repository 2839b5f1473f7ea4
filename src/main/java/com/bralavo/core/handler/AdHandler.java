/*
 * Turns a click on an ad into an opened page. onAdClick reports onClickStart and starts a thread;
 * resolve follows the redirects off the main thread; a task posted to the main thread then opens
 * the final URL with a VIEW intent. A shared click serial lets pause, release or a newer click
 * cancel a click between resolving and opening. The listener hears onAdClick only when an activity
 * was started, and hears onClickEnd for every click that was not cancelled.
 */
package com.bralavo.core.handler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralavo.api.AdEventListener;
import com.bralavo.core.entity.AdInfo;
import com.bralavo.core.utils.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Handles clicks on the ads of one placement: the click URL's redirects are followed in the
 * background, then the page they end at (the store, or a web page) is opened.
 */
public class AdHandler {
    private static final String TAG = "AdHandler";
    /**
     * At most eight requests per click; a longer chain opens whatever URL it had reached.
     */
    private static final int MAX_REDIRECTS = 8;

    private Context context;
    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdEventListener listener;
    private boolean clickable = true;
    /** counts clicks, so that a click cancelled by pause or release opens nothing */
    private int clickSerial = 0;

    public AdHandler(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void onAdClick(final AdInfo ad) {
        if (!clickable || ad == null || context == null) {
            return;
        }
        // Each click takes a new serial, so a newer click supersedes an older one and only the
        // latest opens.
        final int serial = ++clickSerial;
        if (listener != null) {
            listener.onClickStart(ad);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String target = resolve(ad.getClickUrl());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A click cancelled or superseded ends here with no callback at all, not
                        // even onClickEnd.
                        if (serial != clickSerial || context == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(target) && open(target) && listener != null) {
                            listener.onAdClick(ad);
                        }
                        if (listener != null) {
                            listener.onClickEnd(ad);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Follows http redirects until a URL that is not http(s) or not redirected, e.g. a market:
     * link.
     */
    private String resolve(String url) {
        try {
            for (int i = 0; i < MAX_REDIRECTS && url != null && url.startsWith("http"); i++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are taken one at a time so that a Location that is not http(s), such
                // as a market: link, stops the loop before any request is made to it.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                // Any status other than 3xx, or a 3xx without a Location, ends the walk at the
                // current URL.
                if (code / 100 != 3 || location == null) {
                    break;
                }
                // A Location without a scheme is resolved against the current URL, so a bare path
                // keeps the current host.
                url = location.contains("://") ? location : new URL(new URL(url), location).toString();
            }
        } catch (Exception e) {
            // On a failure, the URL reached so far is returned and still opened.
            LogUtil.e(TAG, placementId + " click redirect failed: " + e.getMessage());
        }
        return url;
    }

    private boolean open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no app opens " + url);
            return false;
        }
    }

    /**
     * Cancels the click in progress.
     */
    public void pause() {
        clickSerial++;
    }

    public void release() {
        clickSerial++;
        listener = null;
        context = null;
    }
}
