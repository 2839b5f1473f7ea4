/*
 * Fills ShopPresenter's item grid from the package's FilterCategory, found at filters/ plus the
 * event name; ShopPresenter calls loadItems only when the package is on the device.
 */
package com.cydelor.shop.ui.home;

import android.app.Activity;
import android.os.Handler;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of a filter package: its filters' thumbnails and names; delete sends message 0.
 */
public class FilterPresenter extends ShopPresenter {

    public FilterPresenter(Activity activity, ShopResourcePackageV2 pkg, Handler handler) {
        super(activity, pkg, handler);
    }

    @Override
    protected List<Item> loadItems() {
        List<Item> items = new ArrayList<Item>();
        FilterCategory category = new FilterCategory(activity.getApplicationContext(), "filters/" + pkg.getEventname());
        // A category with no filter list gives an empty grid instead of a NullPointerException.
        if (category.getFilters() != null) {
            for (Filter filter : category.getFilters()) {
                items.add(new Item(filter.getThumbnail(), filter.getName()));
            }
        }
        return items;
    }

    @Override
    protected int getDeleteMessage() {
        // Because this value is not negative, ShopPresenter also shows the delete button whenever
        // the package is on the device.
        return 0;
    }
}
