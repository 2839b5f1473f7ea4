/*
 * Computes the right and bottom gap for one item of a span layout from the span the layout manager
 * would assign it; the caller's outRect receives the result.
 */
package com.melnetor.gallery.galleryrecyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

/**
 * Spacing after each item of a span layout: to its right unless it is in the last span, and
 * below it unless it is in the last row (or always, with spacing at the end).
 */
public class ItemOffsets {
    private final int verticalSpacing;
    private final int horizontalSpacing;
    private boolean addSpacingAtEnd = false;

    public ItemOffsets(int verticalSpacing, int horizontalSpacing) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setAddSpacingAtEnd(boolean addSpacingAtEnd) {
        this.addSpacingAtEnd = addSpacingAtEnd;
    }

    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int spans = 1;
        int span = 0;
        // With any other layout manager every item counts as one span wide and so is in the last
        // span, and it never gets right spacing.
        if (parent.getLayoutManager() instanceof BaseLayoutManager) {
            BaseLayoutManager lm = (BaseLayoutManager) parent.getLayoutManager();
            SpanState.SpanInfo info = new SpanState.SpanInfo();
            lm.assignSpan(info, itemPosition, TwoWayLayoutManager.Direction.END);
            spans = lm.getSpanCount();
            span = info.endSpan;
        }
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        boolean lastSpan = span == spans - 1;
        // An item counts as in the last row when it is among the final spans positions: 10 items
        // in 4 spans gives positions 6 to 9.
        boolean lastRow = itemPosition >= count - spans;
        outRect.set(0, 0, lastSpan ? 0 : horizontalSpacing, lastRow && !addSpacingAtEnd ? 0 : verticalSpacing);
    }
}
