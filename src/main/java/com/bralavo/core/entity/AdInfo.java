/*
 * Carries the fields of one ad as the server sends them, exposed through getters; id and package
 * name also serve the Ad interface. Subclasses set the fields directly, since all of them are
 * protected.
 */
package com.bralavo.core.entity;

import com.bralavo.api.Ad;

/**
 * An app-wall ad as the server sends it.
 */
public class AdInfo implements Ad {
    protected String id;
    protected String packageName;
    protected String title;
    protected String body;
    protected String cta;
    protected String iconUrl;
    protected String imageUrl;
    /** "WxH" of the image, e.g. "1200x627" */
    protected String imageSize;
    protected double rating;
    /** the page a click opens */
    protected String clickUrl;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCta() {
        return cta;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageSize() {
        // Never null: a missing size reads as an empty string.
        return imageSize == null ? "" : imageSize;
    }

    public double getRating() {
        return rating;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
