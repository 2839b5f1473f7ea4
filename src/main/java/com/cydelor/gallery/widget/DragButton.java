/*
 * Shows a title followed by one arrow character or another depending on the expanded flag; both
 * setters store their value and rebuild the whole displayed text, so they may be called in any
 * order.
 */
package com.cydelor.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The bucket title of the collage gallery; an arrow tells whether the bucket list is open.
 */
public class DragButton extends TextView {
    private String title = "";
    private boolean expanded;

    public DragButton(Context context) {
        super(context);
    }

    public DragButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only calls whose argument is typed as String reach this overload; the title is kept so
     * update can append the arrow to it.
     */
    public void setText(String text) {
        title = text == null ? "" : text;
        update();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        update();
    }

    private void update() {
        super.setText(title + (expanded ? " \u25B2" : " \u25BC"));
    }
}
