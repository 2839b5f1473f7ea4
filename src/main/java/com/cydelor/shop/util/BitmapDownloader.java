/*
 * Fetches a picture over HTTP and decodes it in one blocking call. It returns null for an empty
 * address or any I/O failure.
 */
package com.cydelor.shop.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cydelor.common.network.NetworkConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download of a picture; call it off the main thread. Null when it fails.
 */
public class BitmapDownloader {

    public static Bitmap download(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // The given address is passed through NetworkConfig.resolve first. The connection is
            // disconnected in finally, also after a failure.
            conn = (HttpURLConnection) new URL(NetworkConfig.resolve(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            // decodeStream yields null for data it can't decode, and that null is returned as is.
            // So null covers both network and format failures.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            Log.e("BitmapDownloader", "download failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
