/*
 * A GridLayoutManager that keeps an index error in a layout pass from escaping the list.
 */
package com.cydelor.gallery;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A grid layout manager that survives the data of a nested list changing during a layout pass.
 */
public class GridLayoutManagerPlus extends GridLayoutManager {

    public GridLayoutManagerPlus(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("GridLayoutManagerPlus", "layout with stale data", e);
        }
    }
}
