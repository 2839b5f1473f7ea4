/*
 * Shows the given photos as a horizontally scrolling row of square Glide thumbnails, each a fifth
 * of the screen width. setPhotos rebuilds the whole row, and a tap removes that thumbnail at once
 * and then reports the photo to the listener, which holds the actual selection. release empties
 * the row and drops the listener.
 */
package com.cydelor.gallery.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.cydelor.gallery.GalleryPhotoListener;
import com.cydelor.gallery.utils.GalleryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The strip of photos selected for the collage; tapping one removes it from the selection.
 */
public class GalleryDelLayout extends HorizontalScrollView {
    /**
     * The screen width is divided by this; on a 1080-pixel-wide screen each thumbnail is 216
     * pixels square.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final LinearLayout strip;
    private GalleryPhotoListener.Callback listener;
    private int itemSize;

    public GalleryDelLayout(Context context) {
        this(context, null);
    }

    public GalleryDelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#FF263238"));
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Computed here too, so setPhotos gets a size even if setLayoutParams() is never called.
        itemSize = context.getResources().getDisplayMetrics().widthPixels / VISIBLE_ITEMS;
    }

    public void setListener(Object listener) {
        // Anything that is not a GalleryPhotoListener.Callback, null included, leaves no listener;
        // taps then only remove the view.
        this.listener = listener instanceof GalleryPhotoListener.Callback ? (GalleryPhotoListener.Callback) listener : null;
    }

    /** Sizes the strip so that five photos fit across the screen. */
    public void setLayoutParams() {
        itemSize = getResources().getDisplayMetrics().widthPixels / VISIBLE_ITEMS;
        // Recomputes the item size from the current display width and gives the scroll view that
        // height; with no layout params yet, only the item size changes.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = itemSize;
            setLayoutParams(lp);
        }
    }

    public void setPhotos(List<GalleryUtil.PhotoInfo> photos) {
        strip.removeAllViews();
        if (photos == null) return;
        for (final GalleryUtil.PhotoInfo photo : new ArrayList<GalleryUtil.PhotoInfo>(photos)) {
            final ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setPadding(4, 4, 4, 4);
            Glide.with(getContext()).load(new File(photo.path)).centerCrop().into(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is removed before the callback, so the row shrinks even with no
                    // listener, and later thumbnails shift left.
                    strip.removeView(view);
                    if (listener != null) listener.onPhotoDelete(photo);
                }
            });
            strip.addView(view, new LinearLayout.LayoutParams(itemSize, itemSize));
        }
    }

    public void release() {
        strip.removeAllViews();
        listener = null;
    }
}
