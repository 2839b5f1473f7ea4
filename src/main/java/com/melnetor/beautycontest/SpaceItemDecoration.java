/*
 * Computes item offsets so that the cells of a RecyclerView grid get equal gaps. The column comes
 * from the adapter position modulo the span count, and a layout manager that is not a
 * GridLayoutManager counts as one column. Each cell's left and right insets are shares of space
 * sized so that the two insets meeting between neighbours always add up to space.
 */
package com.melnetor.beautycontest;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps of space px between the cells of a grid and between its rows; with includeEdge the
 * outer left and right edges get the gap too.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private boolean includeEdge;

    public SpaceItemDecoration(int space, boolean includeEdge) {
        this.space = space;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The column is derived from the adapter position, so the gaps come out even only when
        // every item takes exactly one span.
        int position = parent.getChildAdapterPosition(view);
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int column = position % spanCount;
        if (includeEdge) {
            // Example with space 30, spanCount 3 and edges: column 0 gets left 30 and right 10,
            // column 1 gets 20 and 20, column 2 gets 10 and 30. Each inner gap is 10+20 = 30.
            // Integer division can lose a pixel when space is not a multiple of spanCount.
            outRect.left = space - column * space / spanCount;
            outRect.right = (column + 1) * space / spanCount;
        } else {
            // Without edges, with the same numbers: column 0 gets left 0 and right 20, column 1
            // gets 10 and 10, column 2 gets 20 and 0. The inner gaps are still 30, and the outer
            // sides get nothing.
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
        }
        // Only the first spanCount positions, which form the first row, get no top gap.
        outRect.top = position >= spanCount ? space : 0;
    }
}
