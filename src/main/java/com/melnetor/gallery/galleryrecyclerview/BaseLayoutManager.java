/*
 * Places items into equal-width spans across the scroll direction and stacks them along it. Every
 * layout pass lays out all items from position 0, asking the subclass which span each item takes
 * and advancing that span's filled length. Scrolling then only shifts the attached children by a
 * clamped distance kept in scrollOffset, and contentSize, the length of the longest span, bounds
 * how far that offset may go.
 */
package com.melnetor.gallery.galleryrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lays items out in spans across the scroll direction; subclasses say how many spans there are,
 * which span an item takes, and how a layout pass starts.
 */
public abstract class BaseLayoutManager extends TwoWayLayoutManager {
    /**
     * Reused by every assignSpan call during layout, so no object is allocated per item.
     */
    protected final SpanState.SpanInfo tempSpanInfo = new SpanState.SpanInfo();
    private SpanState spanState;
    private int scrollOffset = 0;
    private int contentSize = 0;

    public BaseLayoutManager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseLayoutManager(Orientation orientation) {
        super(orientation);
    }

    abstract int getSpanCount();

    abstract void assignSpan(SpanState.SpanInfo spanInfo, int itemPosition, Direction direction);

    abstract void layoutChunk(int firstPosition, int dir, RecyclerView.Recycler recycler, RecyclerView.State state);

    protected SpanState getSpanState() {
        // Rebuilt when the subclass reports a different span count, so offsets always has one slot
        // per span.
        if (spanState == null || spanState.getSpanCount() != getSpanCount()) {
            spanState = new SpanState(getSpanCount());
        }
        return spanState;
    }

    private int spanSize() {
        int total = isVertical() ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: 1080 px of usable width over 4 spans gives 270 px per span; leftover pixels
        // from the division stay unused.
        return Math.max(0, total / getSpanCount());
    }

    /** Measures the child to fill its span across the scroll direction. */
    protected void measureChild(View child, Direction direction) {
        if (isVertical()) {
            int total = getWidth() - getPaddingLeft() - getPaddingRight();
            // Reporting the rest of the width as used leaves the child exactly one span wide, less
            // its margins.
            measureChildWithMargins(child, total - spanSize(), 0);
        } else {
            int total = getHeight() - getPaddingTop() - getPaddingBottom();
            measureChildWithMargins(child, 0, total - spanSize());
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        if (count == 0) {
            contentSize = 0;
            scrollOffset = 0;
            return;
        }
        SpanState spans = getSpanState();
        // All spans restart at zero, so each pass rebuilds the layout from the first item.
        spans.reset(1);
        layoutChunk(0, 1, recycler, state);
        int size = spanSize();
        int start = isVertical() ? getPaddingTop() : getPaddingLeft();
        for (int position = 0; position < count; position++) {
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChild(child, Direction.END);
            assignSpan(tempSpanInfo, position, Direction.END);
            int lane = tempSpanInfo.startSpan;
            // The item starts where its span is filled to so far, shifted back by the current
            // scroll.
            int along = start + spans.getOffset(lane) - scrollOffset;
            // Only startSpan sets the cross position, so an item sits in the slot of a single
            // span.
            int across = lane * size;
            if (isVertical()) {
                int h = getDecoratedMeasuredHeight(child);
                int left = getPaddingLeft() + across;
                layoutDecorated(child, left, along, left + getDecoratedMeasuredWidth(child), along + h);
                spans.offset(lane, h);
            } else {
                int w = getDecoratedMeasuredWidth(child);
                int top = getPaddingTop() + across;
                layoutDecorated(child, along, top, along + w, top + getDecoratedMeasuredHeight(child));
                spans.offset(lane, w);
            }
        }
        contentSize = 0;
        for (int i = 0; i < spans.getSpanCount(); i++) contentSize = Math.max(contentSize, spans.getOffset(i));
        // If the content shrank, the old offset may lie past the end: with scrollOffset 500 and
        // maxScroll 300, the children move forward by 200 and the offset becomes 300.
        int clamped = Math.max(0, Math.min(scrollOffset, maxScroll()));
        if (isVertical()) offsetChildrenVertical(scrollOffset - clamped);
        else offsetChildrenHorizontal(scrollOffset - clamped);
        scrollOffset = clamped;
    }

    private int maxScroll() {
        int visible = isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, contentSize - visible);
    }

    private int scrollBy(int delta) {
        // Clamping makes the consumed distance smaller than the one asked for at either end, which
        // tells RecyclerView that the edge was reached.
        int target = Math.max(0, Math.min(scrollOffset + delta, maxScroll()));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int consumed = scrollBy(dy);
        // Content moves opposite to the scroll: scrolling down by 30 shifts the children up by 30.
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int consumed = scrollBy(dx);
        offsetChildrenHorizontal(-consumed);
        return consumed;
    }
}
