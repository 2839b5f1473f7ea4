/*
 * Backs a grid or list view with the share targets from ShareItem.getShareItems, one inflated cell
 * per target showing its icon and name. The list starts with the chooser entry included and is
 * rebuilt wholesale by setShowMore. getItemId returns the share code rather than the position, so
 * an item-click listener can pass its id argument straight to the dispatcher.
 */
package com.cydelor.share.ui.invite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.share.R;
import com.cydelor.share.module.ShareItem;

import java.util.List;

/**
 * Grid of share targets; getItem gives the ShareItem whose id goes to ShareDispatcher.shareTo.
 */
public class ShareAdapter extends BaseAdapter {
    private Context context;
    private List<ShareItem> items;

    public ShareAdapter(Context context) {
        this.context = context;
        items = ShareItem.getShareItems(true);
    }

    /**
     * Adds or drops the last target, the system chooser.
     */
    public void setShowMore(boolean showMore) {
        // A fresh list replaces the old one, and notifyDataSetChanged makes the view call getCount
        // and getView again. For example, false drops the count from 11 to 10.
        items = ShareItem.getShareItems(showMore);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as given, and the icon and name are rebound every time so a
        // reused cell never shows its previous target.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_share_item, parent, false);
        }
        ShareItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.share_item_icon)).setImageResource(item.getIconRes());
        ((TextView) convertView.findViewById(R.id.share_item_name)).setText(item.getNameRes());
        return convertView;
    }
}
