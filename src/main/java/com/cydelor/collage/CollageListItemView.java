/*
 * A list cell for one collage template: a cropped picture fills the cell, the name sits in a strip
 * at the bottom and a horizontal download bar runs along the top. bind fills the cell for an item.
 * While a shop template downloads, its owner calls setProgress and then onDownloadFinished or
 * onDownloadFailed on the same view. Clicks reach the owner through OnItemClickListener, which
 * passes this view along with the item and its position.
 */
package com.cydelor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.common.network.NetworkConfig;
import com.cydelor.templates.CollageItem;
import com.cydelor.templates.CollageTemplate;
import com.melnetor.util.ToastUtil;

/**
 * One template of the gallery collage's list: its icon (or the shop thumbnail of a template not
 * yet downloaded, marked by a download bar), its name, and the download progress.
 */
public class CollageListItemView extends FrameLayout {

    public interface OnItemClickListener {
        void onCollageItemClick(CollageItem item, CollageListItemView itemView, int position);
    }

    private final ImageView thumb;
    private final TextView label;
    private final ProgressBar progress;

    public CollageListItemView(Context context) {
        super(context);
        thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        // Half-transparent black behind the name keeps the white text readable over any picture.
        label.setBackgroundColor(0x99000000);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 lets setProgress take a percentage directly.
        progress.setMax(100);
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void bind(CollageItem item, boolean selected) {
        label.setText(item.getName());
        // Together with the 4 px padding set next, the colour shows only as a frame around the
        // picture, marking the selected template.
        setBackgroundColor(selected ? Color.parseColor("#FF1E88E5") : Color.TRANSPARENT);
        setPadding(4, 4, 4, 4);
        // A CollageTemplate is a shop template not yet downloaded: its bar shows from 0 and its
        // picture is the thumbnail from the server.
        if (item instanceof CollageTemplate) {
            progress.setVisibility(VISIBLE);
            // Reset on every bind so that a reused view does not show another item's progress.
            progress.setProgress(0);
            String url = ((CollageTemplate) item).getThumbUrl();
            if (url != null) {
                Glide.with(getContext()).load(NetworkConfig.resolve(url)).centerCrop().into(thumb);
            }
        } else {
            progress.setVisibility(GONE);
            Bitmap icon = item.getIcon();
            if (icon != null) {
                thumb.setImageBitmap(icon);
            } else {
                thumb.setImageDrawable(null);
                thumb.setBackgroundColor(Color.LTGRAY);
            }
        }
    }

    public void setProgress(int percent) {
        // Made visible again because onDownloadFinished hides it.
        progress.setVisibility(VISIBLE);
        progress.setProgress(percent);
    }

    public void onDownloadFailed(String errMsg) {
        progress.setProgress(0);
        ToastUtil.show(getContext(), errMsg);
    }

    public void onDownloadFinished() {
        progress.setProgress(100);
        progress.setVisibility(GONE);
    }
}
