/*
 * Draws the image normally and, after setSelect(true), adds a frame around the whole view and a
 * check drawable near its top-right corner; each setter invalidates, so a change shows on the next
 * draw.
 */
package com.cydelor.gallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A gallery thumbnail; when selected it is framed and shows the check mark in its corner.
 */
public class PhotoView extends ImageView {
    private final Paint boundPaint = new Paint();
    private Drawable checkedDrawable;
    private boolean selected;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        boundPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 4dp in pixels; a stroke is centred on the rectangle's edges, so half of it
        // falls outside the view and is clipped.
        boundPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setBoundColor(int color) {
        boundPaint.setColor(color);
        invalidate();
    }

    public void setCheckedDrawable(Drawable drawable) {
        checkedDrawable = drawable;
        invalidate();
    }

    public void setSelect(boolean select) {
        selected = select;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!selected) return;
        canvas.drawRect(0, 0, getWidth(), getHeight(), boundPaint);
        if (checkedDrawable != null) {
            // The check is a quarter of the width and square, inset by a quarter of its own size
            // from the top and right; width 240 gives size 60 and bounds 165,15 to 225,75.
            int size = getWidth() / 4;
            checkedDrawable.setBounds(getWidth() - size - size / 4, size / 4, getWidth() - size / 4, size + size / 4);
            checkedDrawable.draw(canvas);
        }
    }
}
