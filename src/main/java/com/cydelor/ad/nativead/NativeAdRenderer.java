/*
 * Fills an app-supplied layout, described by the view IDs in a NativeAd3 holder, from any
 * NativeAd2, then lets the ad bind its own click handling.
 */
package com.cydelor.ad.nativead;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.ad.AdCounter;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.util.ImageLoader;

public class NativeAdRenderer {

    private NativeAd3 holder = null;

    public NativeAdRenderer(NativeAd3 holder) {
        this.holder = holder;
    }


    /**
     * Text and child-view changes are posted to the container's queue, while the icon load and
     * bindView run at once. getAdChoicesView is still called before bindView, which the MoPub
     * Google path depends on.
     */
    public void render(NativeAd2 ad) {
        AdLog.debug("NativeAdRenderer render");
        setText(holder.container, holder.headlineId, ad.getTitle2());
        setText(holder.container, holder.bodyId, ad.getDescription2());
        setText(holder.container, holder.callToActionId, ad.getActionText());
        loadImage(holder.container, holder.iconId, ad.getIconUrl());
        if (holder.mainImageId > 0) {
            setChildView(holder.container, holder.mainImageId, ad.getCoverView());
        }
        if (holder.adChoicesId > 0) {
            setChildView(holder.container, holder.adChoicesId, ad.getAdChoicesView());
        }
        ad.bindView(holder);
    }


    private void setText(final View container, final int id, final String textStr) {
        // IDs of 0 or below and empty text are skipped, so a slot keeps any earlier text.
        if (id <= 0 || TextUtils.isEmpty(textStr))
            return;

        container.post(new Runnable() {
            @Override
            public void run() {
                TextView textView = container.findViewById(id);
                textView.setText(textStr);
            }
        });
    }


    private void loadImage(final View container, int id, String path) {
        // prepareIcon runs even when the path is empty, so the icon view is prepared but nothing
        // is loaded into it.
        if (id > 0) {
            ImageView imageView = container.findViewById(id);
            AdCounter.prepareIcon(imageView);
            if (!TextUtils.isEmpty(path)){
                ImageLoader.load(imageView, path);
            }
        }
    }

    private void setChildView(final View container, final int id, final View child) {
        if (id <= 0 || child == null)
            return;

        container.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup view = container.findViewById(id);
                // The slot is cleared and the child is detached from any old parent, so the same
                // view can move between containers without addView failing.
                view.removeAllViews();
                if (child.getParent() != null) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                view.addView(child);
            }
        });

    }
}
