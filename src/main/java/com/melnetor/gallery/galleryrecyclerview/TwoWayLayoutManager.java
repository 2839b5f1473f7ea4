/*
 * Holds the scroll orientation, vertical by default, and derives from it the default child size
 * and which axis the RecyclerView may scroll.
 */
package com.melnetor.gallery.galleryrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A layout manager that scrolls either vertically or horizontally.
 */
public abstract class TwoWayLayoutManager extends RecyclerView.LayoutManager {

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    public enum Direction {
        START,
        END
    }

    private Orientation orientation = Orientation.VERTICAL;

    public TwoWayLayoutManager(Context context, AttributeSet attrs, int defStyle) {
    }

    public TwoWayLayoutManager(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setOrientation(Orientation orientation) {
        // A layout is requested only when the orientation actually changes.
        if (this.orientation == orientation) return;
        this.orientation = orientation;
        requestLayout();
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public boolean isVertical() {
        return orientation == Orientation.VERTICAL;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Children fill the cross axis and wrap their content along the scroll axis.
        return isVertical()
                ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean canScrollVertically() {
        // Scrolling is allowed only along the orientation, so exactly one of these two methods
        // returns true.
        return isVertical();
    }

    @Override
    public boolean canScrollHorizontally() {
        return !isVertical();
    }
}
