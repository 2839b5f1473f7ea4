package com.melnetor.gallery.galleryrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dalmero.stycam.R;

/**
 * Implementation of a {@link TwoWayLayoutManager} which arranges its items on rows and columns.
 */
public class GridLayoutManager extends BaseLayoutManager
{
    /**
     * Amount of columns to present
     */
    private int columns = 0;
    /**
     * Amount of rows to present
     */
    private int rows = 0;

    public GridLayoutManager( Context context, AttributeSet attrs )
    {
        this(context, attrs, 0);
    }

    public GridLayoutManager( Context context, AttributeSet attrs, int defStyle )
    {
        // With no attribute set, the grid defaults to 2 columns and 2 rows.
        this(context, attrs, defStyle, 2, 2);
    }

    /**
     * Proxy constructor to hand off default values for rows and columns
     *
     * @param context The application context to be used by this layout
     * @param attrs The presentation attributes configured inside of our view
     * @param defStyle The style of the view inside of the current layout
     * @param defaultColumns The default columns to use if no property is set inside of the {@code attrs}
     * @param defaultRows The default rows to use if no property is set inside of the {@code attrs}
     */
    protected GridLayoutManager( Context context, AttributeSet attrs, int defStyle, int defaultColumns, int defaultRows )
    {
        super(context, attrs, defStyle);

        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.twowayview_GridLayoutManager, defStyle, 0);

        // Clamped to at least 1, so getSpanCount is never 0 and the modulo in assignSpan cannot
        // divide by zero.
        columns = Math.max(1, array.getInt(0, defaultColumns));
        rows = Math.max(1, array.getInt(1, defaultRows));

        array.recycle();
    }

    /**
     * Create a new {@code GridLayoutManager} instance
     *
     * @param orientation The orientation of the layout
     * @param columns The amount of columns to layout
     * @param rows The amount of rows to layout
     */
    public GridLayoutManager( TwoWayLayoutManager.Orientation orientation, int columns, int rows )
    {
        // Unlike the attribute constructor, which clamps, this one rejects fewer than 1 column or
        // row.
        super(orientation);

        this.columns = columns;
        this.rows = rows;

        if ( this.columns < 1 )
        {
            throw new IllegalArgumentException("GridLayoutManager must have at least 1 column");
        }

        if ( this.rows < 1 )
        {
            throw new IllegalArgumentException("GridLayoutManager must have at least 1 row");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    int getSpanCount()
    {
        // Spans run across the scroll direction: columns when vertical, rows when horizontal.
        if ( isVertical() )
        {
            return columns;
        }
        return rows;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void assignSpan( SpanState.SpanInfo spanInfo, int itemPosition, TwoWayLayoutManager.Direction direction )
    {
        // Each item takes exactly one span, chosen by position. Example: 3 spans, position 7 gives
        // span 1.
        final int primarySpan = itemPosition % getSpanCount();

        spanInfo.set(primarySpan, primarySpan);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void layoutChunk( int firstPosition, int dir, RecyclerView.Recycler recycler, RecyclerView.State state )
    {
        final SpanState spanState = getSpanState();
        spanState.reset(dir);

        // Only the first item's span matters here, to know which spans precede it.
        assignSpan(tempSpanInfo, firstPosition, TwoWayLayoutManager.Direction.END);
        int start = tempSpanInfo.startSpan;

        // Items in the first span need no offset for the spans before them
        if ( start != 0 )
        {
            // The first item is measured to get its size along the scroll axis, and each span
            // before it is offset by that size. Example: 3 columns, first position 7, start 1, so
            // only span 0 is offset.
            final View view = recycler.getViewForPosition(firstPosition);
            measureChild(view, TwoWayLayoutManager.Direction.END);

            int dimension;

            if ( isVertical() )
            {
                dimension = getDecoratedMeasuredHeight(view);
            }
            else
            {
                dimension = getDecoratedMeasuredWidth(view);
            }

            for ( --start; start >= 0; start-- )
            {
                spanState.offset(start, dimension);
            }
        }
    }
}
