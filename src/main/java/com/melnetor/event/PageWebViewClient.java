/*
 * Logs each page start and finish at verbose level, then defers to WebViewClient's default
 * handling; subclasses inherit the stored context.
 */
package com.melnetor.event;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Base WebViewClient of the event and channel pages; it keeps the application context and logs
 * each page load.
 */
public class PageWebViewClient extends WebViewClient {
    protected Context context;

    public PageWebViewClient(Context context) {
        // Stored as passed in, with no conversion to the application context.
        this.context = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v("PageWebViewClient", "onPageStarted:" + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.v("PageWebViewClient", "onPageFinished:" + url);
        super.onPageFinished(view, url);
    }
}
