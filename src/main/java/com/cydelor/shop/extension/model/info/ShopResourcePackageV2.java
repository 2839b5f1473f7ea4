/*
 * Holds one shop package as parsed from the server, with getters that pass each stored URL through
 * NetworkConfig.resolve. Gson fills the private fields directly by name, so renaming a field
 * changes which JSON key it reads, and serialVersionUID pins the cached form. Identity is the pair
 * of id and category, used by equals and hashCode.
 */
package com.cydelor.shop.extension.model.info;

import com.cydelor.common.network.NetworkConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One package of the shop (V2 server): category 4 filter, 7 sticker, 9 collage, 13 makeup.
 * Filled by Gson from the shop server and cached with ObjectCache, hence Serializable.
 */
public class ShopResourcePackageV2 implements Serializable {
    /**
     * Kept fixed so cached objects still deserialise after compatible changes; changing it makes
     * old caches unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int category;
    private String eventname;
    private String title;
    private String description;
    private String indexImgUrl;
    /**
     * Stored as the server sent them; getPreviewImgUrls builds a new resolved list on each call.
     */
    private List<String> previewImgUrls;
    private String packageUrl;
    private int shopTipType;
    private boolean defaultType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getEventname() {
        return eventname;
    }

    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getIndexImgUrl() {
        return NetworkConfig.resolve(indexImgUrl);
    }

    /**
     * Larger pictures for the preview page; the thumbnail when the server lists none.
     */
    public List<String> getPreviewImgUrls() {
        // Example: two preview URLs give two resolved entries. A null or empty preview list with a
        // thumbnail gives just the thumbnail, and with neither the list is empty.
        List<String> urls = new ArrayList<String>();
        if (previewImgUrls != null) {
            for (String url : previewImgUrls) {
                urls.add(NetworkConfig.resolve(url));
            }
        }
        if (urls.isEmpty() && indexImgUrl != null) {
            urls.add(getIndexImgUrl());
        }
        return urls;
    }

    /**
     * Resolved on each read; ShopDownloader uses this value as the zip URL.
     */
    public String getPackageUrl() {
        return NetworkConfig.resolve(packageUrl);
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    // 1 hot, 2 new, anything else no tag
    public int getShopTipType() {
        return shopTipType;
    }

    public boolean isDefaultType() {
        return defaultType;
    }

    @Override
    public boolean equals(Object o) {
        // Packages with the same id in different categories are not equal. Equal objects give
        // equal hashes, e.g. id 5 and category 7 give 5*31+7 = 162.
        return o instanceof ShopResourcePackageV2 && ((ShopResourcePackageV2) o).id == id
                && ((ShopResourcePackageV2) o).category == category;
    }

    @Override
    public int hashCode() {
        return id * 31 + category;
    }
}
