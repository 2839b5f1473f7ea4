/*
 * loadItems reads the cached list on the calling thread and starts a new worker thread for the
 * network fetch on every call. The fetch overwrites the cache before any callback, so the next
 * load gets fresh items even when no listener is left. Callbacks then run on that worker thread in
 * a fixed order: received, config, one prefetch per image, updated. release only stops the
 * callbacks; a fetch in progress still finishes and writes the cache.
 */
package com.cydelor.service.home;

import android.content.Context;
import android.util.Log;

import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.NetworkConfig;
import com.cydelor.service.callback.ResourceCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The home configuration: the items last received are kept in the private file "home_items.json"
 * and returned at once; fresh ones are fetched from the server (GET home/items) in the
 * background and handed to the listener, first as received, then once their images are cached.
 */
public class HomeResourceManager {
    private static final String TAG = "HomeResourceManager";
    private static final String CACHE_FILE = "home_items.json";

    private ResourceCallback listener;
    /**
     * Volatile because release writes it on the caller's thread while the worker reads it.
     */
    private volatile boolean released = false;

    public void setListener(ResourceCallback listener) {
        this.listener = listener;
    }

    public List<HomeItem> loadItems(final Context context) {
        final File cache = new File(context.getFilesDir(), CACHE_FILE);
        // A missing, unreadable or malformed cache gives an empty list, never null.
        List<HomeItem> items = readItems(cache);
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(cache);
            }
        }, TAG).start();
        return items;
    }

    public void release() {
        released = true;
        listener = null;
    }

    private void fetch(File cache) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(NetworkConfig.getUrl("home/items")).openConnection();
            // Any status other than 200 ends the fetch without touching the cache or the listener.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "home items: HTTP " + conn.getResponseCode());
                return;
            }
            Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            BaseModel<List<HomeItem>> model = new Gson().fromJson(reader,
                    new TypeToken<BaseModel<List<HomeItem>>>() { }.getType());
            reader.close();
            // A failed or empty response leaves the old cache and the listener untouched.
            if (model == null || !model.isSuccess() || model.data == null) return;
            List<HomeItem> items = model.data;
            writeItems(cache, items);
            // Read once into a local, so a concurrent release cannot null it between the check and
            // the calls.
            ResourceCallback l = listener;
            if (released || l == null) return;
            l.onHomeItemsReceived(items);
            l.onConfigItemsReceived(items);
            boolean allCached = true;
            for (HomeItem item : items) {
                // Items without an image URL do not count against allCached.
                if (item.imageUrl != null && item.imageUrl.length() > 0) {
                    // &= rather than && so prefetchThumb still runs for every image after a miss;
                    // results true, false, true give false, and all three images are requested.
                    allCached &= l.prefetchThumb(item.imageUrl);
                }
            }
            l.onHomeItemsUpdated(items, allCached);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "home items: " + e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static List<HomeItem> readItems(File file) {
        if (!file.exists()) return new ArrayList<HomeItem>();
        try {
            Reader reader = new BufferedReader(new FileReader(file));
            List<HomeItem> items = new Gson().fromJson(reader, new TypeToken<List<HomeItem>>() { }.getType());
            reader.close();
            // JSON whose content is null parses to null, which becomes an empty list here.
            return items == null ? new ArrayList<HomeItem>() : items;
        } catch (IOException | RuntimeException e) {
            return new ArrayList<HomeItem>();
        }
    }

    private static void writeItems(File file, List<HomeItem> items) throws IOException {
        // Overwrites the whole file on each successful fetch.
        FileWriter writer = new FileWriter(file);
        try {
            new Gson().toJson(items, writer);
        } finally {
            writer.close();
        }
    }
}
