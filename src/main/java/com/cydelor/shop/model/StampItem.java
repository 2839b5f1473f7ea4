/*
 * Holds one Stamp so stamp sets can sit in ResourceItem lists; the stamp is null until setStamp is
 * called.
 */
package com.cydelor.shop.model;

import com.cydelor.stamp.Stamp;

/**
 * An installed stamp set as a shop resource item.
 */
public class StampItem extends ResourceItem {
    private Stamp stamp;

    public void setStamp(Stamp stamp) {
        this.stamp = stamp;
    }

    public Stamp getStamp() {
        return stamp;
    }
}
