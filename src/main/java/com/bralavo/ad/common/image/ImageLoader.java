/*
 * Serves bitmaps by url. A non-empty url is first looked up in ImageCacheManager. On a miss, one
 * of three pool threads downloads and decodes the image, stores it under the url as given and
 * posts the result to the main looper. Empty urls and cache hits answer at once on the calling
 * thread instead.
 */
package com.bralavo.ad.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralavo.ad.common.cache.ImageCacheManager;
import com.cydelor.common.network.NetworkConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images through the memory cache; callbacks come on the main thread.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final ImageCacheManager cache;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        cache = ImageCacheManager.getInstance(context);
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void loadImage(final String url, final ImageLoadCallBack callBack) {
        // A null or empty url fails before the cache or the network is touched.
        if (TextUtils.isEmpty(url)) {
            callBack.onFailed(url, "empty url");
            return;
        }
        Bitmap cached = cache.get(url);
        // A recycled bitmap cannot be drawn, so it is treated as a miss and downloaded again, and
        // the new bitmap replaces it in the cache.
        if (cached != null && !cached.isRecycled()) {
            callBack.onLoaded(cached, url);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    // The fetched address passes through NetworkConfig.resolve, but the cache key
                    // stays the url as given.
                    HttpURLConnection connection = (HttpURLConnection) new URL(NetworkConfig.resolve(url)).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    InputStream in = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    connection.disconnect();
                    // decodeStream returns null for data it cannot decode, and such results are
                    // not cached.
                    if (bitmap == null) {
                        error = "not an image";
                    } else {
                        cache.put(url, bitmap);
                    }
                } catch (Exception e) {
                    // Any failure, including the 15-second connect and read timeouts, ends here; a
                    // null message becomes the text null.
                    error = String.valueOf(e.getMessage());
                }
                final Bitmap result = bitmap;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callBack.onLoaded(result, url);
                        } else {
                            callBack.onFailed(url, failure);
                        }
                    }
                });
            }
        });
    }
}
