/*
 * Draws a header band over the top of a RecyclerView, showing the label the provider gives for the
 * adapter position of the first child view. All sizes, colours and alignment are set through the
 * Builder, which writes directly into the one decoration it returns. Drawing happens in
 * onDrawOver, after the children, so the band covers whatever row is scrolled beneath it.
 */
package com.cydelor.gallery;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the group name of the first visible row in a band at the top of the list, so the date
 * of the photos on screen stays visible while scrolling.
 */
public class StickyItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Returns the label for an adapter position; returning null means no band is drawn for that
     * frame.
     */
    public interface GroupNameProvider {
        String getGroupName(int position);
    }

    private final GroupNameProvider provider;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int groupHeight;
    private float textOffset;
    private int textPadding;
    private float textMargin;
    private boolean alignLeft = true;

    /**
     * Private, so instances only come from Builder.init(...).build().
     */
    private StickyItemDecoration(GroupNameProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) return;
        View first = parent.getChildAt(0);
        // Child index 0 is taken as the top row. A child without an adapter position, such as one
        // being removed, skips drawing for that frame.
        int position = parent.getChildAdapterPosition(first);
        if (position == RecyclerView.NO_POSITION) return;
        String name = provider.getGroupName(position);
        if (name == null) return;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The band spans the width inside the list's horizontal padding and runs from y = 0 to
        // groupHeight. groupHeight starts at 0, so nothing shows until setGroupHeight is called.
        c.drawRect(left, 0, right, groupHeight, backgroundPaint);
        // Left-aligned example: left 0, padding 16, margin 8 gives x = 24. Right-aligned example:
        // right 1080 and text width 100 give x = 1080 - 16 - 8 - 100 = 956.
        float x = alignLeft ? left + textPadding + textMargin
                : right - textPadding - textMargin - textPaint.measureText(name);
        // textOffset is the text baseline's y, measured from the top of the list.
        c.drawText(name, x, textOffset, textPaint);
    }

    /**
     * Every setter writes straight into the single decoration created by init, and build returns
     * that same object. Setters called after build therefore change a decoration that may already
     * be attached.
     */
    public static class Builder {
        private final StickyItemDecoration decoration;

        private Builder(GroupNameProvider provider) {
            decoration = new StickyItemDecoration(provider);
        }

        public static Builder init(GroupNameProvider provider) {
            return new Builder(provider);
        }

        public Builder setGroupBackground(int color) {
            decoration.backgroundPaint.setColor(color);
            return this;
        }

        public Builder setGroupHeight(int height) {
            decoration.groupHeight = height;
            return this;
        }

        public Builder setTextOffset(float offset) {
            decoration.textOffset = offset;
            return this;
        }

        public Builder setTextColor(int color) {
            decoration.textPaint.setColor(color);
            return this;
        }

        public Builder setTextPadding(int padding) {
            decoration.textPadding = padding;
            return this;
        }

        public Builder setTextSize(float size) {
            decoration.textPaint.setTextSize(size);
            return this;
        }

        public Builder setTextMargin(float margin) {
            decoration.textMargin = margin;
            return this;
        }

        public Builder setAlignLeft(boolean alignLeft) {
            decoration.alignLeft = alignLeft;
            return this;
        }

        public StickyItemDecoration build() {
            return decoration;
        }
    }
}
