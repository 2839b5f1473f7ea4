/*
 * Turns two integer styled attributes into spacing between items. Both values are read once when
 * the object is built and stored in a single ItemOffsets. Every offset request from the
 * RecyclerView is then passed to that ItemOffsets.
 */
package com.melnetor.gallery.galleryrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dalmero.stycam.R;

/**
 * Simple {@link android.support.v7.widget.RecyclerView.ItemDecoration} which can be used to add spacing between items.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
    /**
     * Instance to retrieve the spacing from
     */
    private final ItemOffsets spacing;

    public SpacingItemDecoration( Context context, AttributeSet attrs )
    {
        this(context, attrs, 0);
    }

    public SpacingItemDecoration( Context context, AttributeSet attrs, int defStyle )
    {
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.twowayview_SpacingItemDecoration, defStyle, 0);

        // Index 1 is horizontal and index 0 is vertical; a missing value gives 0, and a negative
        // one is raised to 0, so -4 becomes 0.
        final int horizontalSpace = Math.max(0, array.getInt(1, 0));
        final int verticalSpace = Math.max(0, array.getInt(0, 0));
        // Both values are already held in locals, so the array can be recycled before ItemOffsets
        // is built.
        array.recycle();

        spacing = new ItemOffsets(horizontalSpace, verticalSpace);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getItemOffsets( Rect outRect, int itemPosition, RecyclerView parent )
    {
        spacing.getItemOffsets(outRect, itemPosition, parent);
    }
}
