/*
 * Sets a default layout manager for a RecyclerView and lets callers change its orientation.
 */
package com.melnetor.gallery.galleryrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView laid out by a TwoWayLayoutManager; by default a single vertical span.
 */
public class TwoWayView extends RecyclerView {

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base constructor may already have set a layout manager from attrs, and this check
        // keeps that one.
        if (getLayoutManager() == null) {
            setLayoutManager(new GridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 1, 1));
        }
    }

    public void setOrientation(TwoWayLayoutManager.Orientation orientation) {
        // With any other layout manager, or with none, the call does nothing.
        if (getLayoutManager() instanceof TwoWayLayoutManager) {
            ((TwoWayLayoutManager) getLayoutManager()).setOrientation(orientation);
        }
    }
}
