/*
 * Wraps a horizontal RecyclerView that fills this frame, and exposes its adapter, a refresh,
 * scroll controls and the visible positions read from the LinearLayoutManager it creates.
 */
package com.melnetor.filter.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The horizontal filter strip: a RecyclerView with a horizontal LinearLayoutManager.
 */
public class FilterListView extends FrameLayout {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;

    public FilterListView(Context context) {
        this(context, null);
    }

    public FilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHorizontalScrollBarEnabled(false);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void refresh() {
        // Does nothing until an adapter is set; otherwise every item is rebound.
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /** Brings the item into view, one item in from the left edge when possible. */
    public void scrollToItem(int position) {
        // Puts the item before the target at the left edge: position 5 scrolls item 4 to offset 0,
        // so item 5 is second; for position 0 the max keeps the index at 0.
        layoutManager.scrollToPositionWithOffset(Math.max(0, position - 1), 0);
    }

    public void scrollToFilter(int position) {
        scrollToItem(position);
    }

    public int getFirstVisibleItemPosition() {
        // Returns RecyclerView.NO_POSITION (-1) when nothing is laid out.
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastVisibleItemPosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    public void scrollByOffset(boolean toRight, int offset) {
        // A positive distance brings later items into view, so toRight scrolls toward the end;
        // offset is in pixels.
        mRecyclerView.smoothScrollBy(toRight ? offset : -offset, 0);
    }
}
