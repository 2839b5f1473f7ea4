/*
 * Supplies share icons for a grid, with the cell count and icon order set by the type given at
 * construction. Type 1 shows all five icons, while any other type skips the second icon and shows
 * the remaining ones in order.
 */
package com.melnetor.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalmero.stycam.R;

public class ShareGridAdapter extends BaseAdapter {
    private Context context;
    private int[] shareIcons = {R.drawable.share_web_fb_selector, R.drawable.share_web_ins_selector, R.drawable.share_web_whatsapp_selector, R.drawable.share_web_messenger_selector, R.drawable.share_web_more_selector};
    private int shareType = 0;

    public ShareGridAdapter(Context c, int type) {
        this.context = c;
        shareType = type;
    }

    @Override
    public int getCount() {
        // Type 0 gives 4 cells and type 1 gives 5; the icon array holds five entries.
        return shareType + 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.share_web_item_view, null);
        ImageView shareImageView = (ImageView)view.findViewById(R.id.share_item_image);
        // Unless type is 1, the second icon is skipped.
        int pos = position;
        // With type 0, position 1 maps to index 2 and position 3 to index 4, while position 0
        // stays at index 0.
        if (shareType != 1 && position != 0) {
            pos = position + 1;
        }
        shareImageView.setImageResource(shareIcons[pos]);
        return view;
    }
}
