/*
 * Callback for taps in a category list, given the tapped view, its position and the item.
 */
package com.melnetor.listener;

import android.view.View;

/**
 * Told when an entry of a category list is tapped; entity is the category, or null for an entry
 * that is not one.
 */
public interface CategoryClickListener {
    void onItemClick(View view, int position, Object entity);
}
