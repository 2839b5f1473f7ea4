/*
 * Wraps a PhotoView and forces it to a size × size square.
 */
package com.cydelor.gallery.holder;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cydelor.gallery.widget.PhotoView;

/**
 * Holds a square gallery thumbnail of the given edge.
 */
public class PhotoHolder extends RecyclerView.ViewHolder {
    public final PhotoView photoView;

    public PhotoHolder(PhotoView view, int size) {
        super(view);
        photoView = view;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Existing layout params keep their type and other fields, and only width and height are
        // overwritten. Missing params are created as RecyclerView.LayoutParams.
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(size, size);
        }
        lp.width = size;
        lp.height = size;
        view.setLayoutParams(lp);
    }
}
