/*
 * Stores the URL after passing it through NetworkConfig.resolve once, and fires a GET for it on a
 * new thread. The only result is a success flag, posted to the main thread when a callback is
 * given; failures are logged with the URL.
 */
package com.bralavo.core.net;

import android.os.Handler;
import android.os.Looper;

import com.bralavo.core.utils.LogUtil;
import com.cydelor.common.network.NetworkConfig;

/**
 * Sends one GET request to a URL in the background, e.g. a display report.
 */
public class UrlRequest {
    private final String url;

    public interface Callback {
        void onDone(boolean success);
    }

    public UrlRequest(String url) {
        this.url = NetworkConfig.resolve(url);
    }

    /**
     * @param callback told on the main thread whether the request succeeded; may be null
     */
    public void execute(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    // The body is discarded; success means only that the answer was 2xx.
                    HttpUtil.get(url, 15000);
                    success = true;
                } catch (Exception e) {
                    LogUtil.e("UrlRequest", "request failed " + url + ": " + e.getMessage());
                    success = false;
                }
                if (callback != null) {
                    // Copied into a final local so the posted runnable can capture it.
                    final boolean done = success;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDone(done);
                        }
                    });
                }
            }
        }).start();
    }
}
