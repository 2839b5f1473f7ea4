package com.cydelor.service.callback;

import com.cydelor.service.home.HomeItem;

import java.util.List;

/**
 * The home screen's side of HomeResourceManager. Called on a background thread.
 */
public interface ResourceCallback {
    /** Fresh home images arrived. */
    void onHomeItemsReceived(List<HomeItem> items);

    /** Fresh home button settings arrived. */
    void onConfigItemsReceived(List<HomeItem> items);

    /** The items to show; bmLoadingComplete when every image of them is cached. */
    void onHomeItemsUpdated(List<HomeItem> items, boolean bmLoadingComplete);

    /** Starts caching the image; returns whether it was cached already. */
    boolean prefetchThumb(String url);

    /** Whether the stored value under key is unset. */
    boolean isUnset(String key);
}
