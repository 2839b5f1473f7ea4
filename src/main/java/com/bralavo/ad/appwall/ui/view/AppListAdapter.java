/*
 * Serves ad rows to a ListView. setData swaps in the list together with the placement, listener
 * and config that every row view receives, and getView picks or recycles a banner or item view by
 * the row's type. The adapter keeps the given list itself and does not notify the list view, so
 * callers call notifyDataSetChanged after setData.
 */
package com.bralavo.ad.appwall.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.api.AdListener;
import com.bralavo.core.entity.AdData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one app-wall tab. On the "all" tab (category 0) an ad with an image is a banner card;
 * every other ad is a compact row.
 */
public class AppListAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_BANNER = 1;

    private final Context context;
    private final int category;
    private List<AdData> ads = new ArrayList<>();
    private String placementId;
    private AdListener listener;
    private AppwallConfig config;

    public AppListAdapter(Context context, int category) {
        this.context = context;
        this.category = category;
    }

    public void setData(List<AdData> ads, String placementId, AdListener listener, AppwallConfig config) {
        // Null becomes an empty list, so getCount returns 0 instead of failing.
        this.ads = ads == null ? new ArrayList<AdData>() : ads;
        this.placementId = placementId;
        this.listener = listener;
        this.config = config;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public AdData getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must match the two TYPE values, since ListView keeps one recycle pool per view type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Outside category 0 every row is an item, even one with an image; on category 0 a null or
        // empty image url also gives an item.
        return category == 0 && !TextUtils.isEmpty(ads.get(position).getImageUrl()) ? TYPE_BANNER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdData ad = ads.get(position);
        if (getItemViewType(position) == TYPE_BANNER) {
            // convertView is reused only when it is already a banner; otherwise a new one is made.
            AppBannerView view = convertView instanceof AppBannerView ? (AppBannerView) convertView : new AppBannerView(context);
            view.setAd(ad, placementId, listener, config, position, category);
            return view;
        }
        AppItemView view = convertView instanceof AppItemView ? (AppItemView) convertView : new AppItemView(context);
        view.setAd(ad, placementId, listener, config, position, category);
        return view;
    }
}
