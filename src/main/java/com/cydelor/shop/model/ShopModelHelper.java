/*
 * Holds one Filter so filters can sit in ResourceItem lists; the filter is null until setFilter is
 * called.
 */
package com.cydelor.shop.model;

import com.melnetor.filter.Filter;

/**
 * An installed filter as a shop resource item.
 */
public class ShopModelHelper extends ResourceItem {
    private Filter filter;

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public Filter getFilter() {
        return filter;
    }
}
