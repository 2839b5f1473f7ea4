/*
 * Builds the list URL from the page, category, device language and app package, opens an
 * HttpURLConnection, reads the whole body as UTF-8 and wraps it in a ResourceTarget. Every failure
 * path also returns a ResourceTarget, made from empty text, so callers check isSuccess instead of
 * catching exceptions.
 */
package com.cydelor.shop.net;

import android.content.Context;
import android.util.Log;

import com.cydelor.common.network.NetworkConfig;
import com.cydelor.shop.net.model.ResourceTarget;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Blocking request of the old shop list: one page of one category. Call it off the main thread.
 */
public class ResourceNetLoader {
    private Context context;

    public ResourceNetLoader(Context context) {
        this.context = context;
    }

    /**
     * Never null: a failed request gives a target whose isSuccess() is false.
     */
    public ResourceTarget loadResources(int page, int category) {
        // Example: page 1 of category 7 on an English device sends
        // resource/list?page=1&category=7&lang=en&pkg=<app package> to NetworkConfig.getUrl.
        String url = NetworkConfig.getUrl("resource/list?page=" + page + "&category=" + category
                + "&lang=" + Locale.getDefault().getLanguage() + "&pkg=" + context.getPackageName());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 seconds each for connecting and for reading, so a server that does not respond
            // ends the call instead of blocking it forever.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 counts as a failure, and the body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new ResourceTarget("");
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // Copies the body in 4 KB chunks until end of stream, so the whole answer is held in
            // memory before it is parsed.
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            // The stream is closed here only on the success path; disconnect in finally releases
            // the connection on every path.
            is.close();
            return new ResourceTarget(baos.toString("UTF-8"));
        } catch (IOException e) {
            Log.e("ResourceNetLoader", "loadResources failed: " + e);
            return new ResourceTarget("");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
