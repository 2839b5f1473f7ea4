/*
 * Feeds a grid with one icon cell per share target. The position is the target's index (Facebook
 * 0, WhatsApp 1, more 2), so click handlers map positions by this array order.
 */
package com.melnetor.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalmero.stycam.R;

/**
 * Three share targets in a grid: Facebook, WhatsApp and "more" (the system share sheet).
 */
public class ShareAdapter extends BaseAdapter {
    private Context context;
    private int[] shareIcons = {R.drawable.share_web_fb_selector, R.drawable.share_web_whatsapp_selector, R.drawable.share_web_more_selector};

    public ShareAdapter(Context c) {
        this.context = c;
    }

    @Override
    public int getCount() {
        return shareIcons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id, boxed as an Integer.
        return shareIcons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused. A new one is inflated without a parent, so the layout's root
        // layout attributes are not applied.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.share_web_item_view, null);
        ImageView shareImageView = (ImageView) view.findViewById(R.id.share_item_image);
        shareImageView.setImageResource(shareIcons[position]);
        return view;
    }
}
