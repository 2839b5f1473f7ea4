/*
 * Adds nothing to FilterView; the two-argument constructor is the one Android calls when inflating
 * the view from layout XML.
 */
package com.melnetor.filter;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pre-editor's filter view (activity_pre_editor's pre_edit_filter_view).
 */
public class PreviewEditorFilterView extends FilterView {

    public PreviewEditorFilterView(Context context) {
        super(context);
    }

    public PreviewEditorFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
