package com.melnetor.gallery.galleryrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalmero.stycam.R;

/**
 * A {@link android.support.v7.widget.RecyclerView.ItemDecoration} which can be used to draw a divider between rows and
 * columns.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    /**
     * Divider to place in between rows
     */
    private final Drawable bottomDivider;
    /**
     * Divider to place in between columns
     */
    private final Drawable rightDivider;
    /**
     * Instance to fetch different offsets for positions
     */
    private final ItemOffsets offsets;

    /**
     * Create a new {@code DividerItemDecoration} instance
     *
     * @param context The application context to be used
     * @param attrs The attributes which contain the drawable definitions
     */
    public DividerItemDecoration( Context context, AttributeSet attrs )
    {
        this(context, attrs, 0);
    }

    public DividerItemDecoration( Context context, AttributeSet attrs, int defStyle )
    {
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.twowayview_DividerItemDecoration, defStyle, 0);
        // Index 0 is a single divider used for both rows and columns; only when it is absent are
        // indices 1 (right) and 2 (bottom) read separately.
        final Drawable horizontalDivider = array.getDrawable(0);

        if ( horizontalDivider != null )
        {
            bottomDivider = horizontalDivider;
            rightDivider = horizontalDivider;
        }
        else
        {
            rightDivider = array.getDrawable(1);
            bottomDivider = array.getDrawable(2);
        }

        // Recycled only after every drawable has been read.
        array.recycle();

        // Offsets reserve the divider's intrinsic size; a missing divider reserves 0 on that side.
        offsets = createOffsets(rightDivider, bottomDivider);
    }

    /**
     * Helper to create our offsets for the given drawables
     *
     * @param rightDivider The right divider to be placed on the right side
     * @param bottomDivider The bottom divider to be placed under the items
     * @return An initialized instance of {@code ItemOffsets}
     */
    private static ItemOffsets createOffsets( Drawable rightDivider, Drawable bottomDivider )
    {
        final int offsetY;
        final int offsetX;

        if ( bottomDivider != null ) // divider needs to be on the bottom
        {
            offsetY = bottomDivider.getIntrinsicHeight();
        }
        else          // no need to apply a bottom offset
        {
            offsetY = 0;
        }

        if ( rightDivider != null ) // divider needs to be present on the right
        {
            offsetX = rightDivider.getIntrinsicWidth();
        }
        else              // no need to apply a right offset
        {
            offsetX = 0;
        }

        final ItemOffsets offsets = new ItemOffsets(offsetY, offsetX);
        offsets.setAddSpacingAtEnd(true);

        return offsets;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDrawOver( Canvas c, RecyclerView parent )
    {
        // The RecyclerView must use a BaseLayoutManager, or this cast throws.
        final BaseLayoutManager layoutManager = (BaseLayoutManager) parent.getLayoutManager();

        final int right = parent.getWidth() - parent.getPaddingRight();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int count = parent.getChildCount();

        for ( int pos = 0; pos < count; pos++ )
        {
            final View child = parent.getChildAt(pos);

            final int left = layoutManager.getDecoratedLeft(child);
            final int top = layoutManager.getDecoratedTop(child);
            // bottomPos holds the decorated right edge and rightPos the decorated bottom edge.
            final int bottomPos = layoutManager.getDecoratedRight(child);
            final int rightPos = layoutManager.getDecoratedBottom(child);

            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int adjustedOffset;

            // The gap between the child's bottom margin and its decorated bottom is the space left
            // for the divider. It is drawn only if that gap exists and the row ends above the
            // bottom padding. Example: child bottom 100, margin 4, decorated bottom 110 gives a
            // gap of 6 and a divider top of 104.
            adjustedOffset = rightPos - child.getBottom() - params.bottomMargin;
            if ( adjustedOffset > 0 && rightPos < bottom )
            {
                final int offset = rightPos - adjustedOffset;
                bottomDivider.setBounds(left, offset, bottomPos, offset + bottomDivider.getIntrinsicHeight());
                bottomDivider.draw(c);
            }

            // Same rule for the column divider, measured against the right edge and right padding.
            adjustedOffset = bottomPos - child.getRight() - params.rightMargin;
            if ( adjustedOffset > 0 && bottomPos < right )
            {
                final int offset = bottomPos - adjustedOffset;
                rightDivider.setBounds(offset, top, offset + rightDivider.getIntrinsicWidth(), rightPos);
                rightDivider.draw(c);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getItemOffsets( Rect outRect, int itemPosition, RecyclerView parent )
    {
        offsets.getItemOffsets(outRect, itemPosition, parent);
    }
}
