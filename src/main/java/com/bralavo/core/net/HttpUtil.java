/*
 * Performs a blocking GET with one value for both the connect and read timeouts, and returns the
 * body decoded as UTF-8. Any non-2xx status throws an IOException; the callers shown run it on
 * their own threads.
 */
package com.bralavo.core.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests of the SDK.
 */
public class HttpUtil {
    /**
     * @return the body of a 2xx answer
     * @throws java.io.IOException on any other answer or a transport error
     */
    public static String get(String url, int timeoutMillis) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        try {
            int code = connection.getResponseCode();
            // For example 204 passes, while 304 and 404 throw with the code in the message.
            if (code / 100 != 2) {
                throw new java.io.IOException("http " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Disconnects on every path, including the thrown status error.
            connection.disconnect();
        }
    }
}
