/*
 * Wraps one CollageConfig so a collage can sit in the same ResourceItem lists as filters and
 * stamps; the config is null until setCollage is called.
 */
package com.cydelor.shop.model;

import com.melnetor.collage.CollageConfig;

/**
 * An installed collage as a shop resource item.
 */
public class CollageItem extends ResourceItem {
    private CollageConfig collage;

    public void setCollage(CollageConfig collage) {
        this.collage = collage;
    }

    public CollageConfig getCollage() {
        return collage;
    }
}
