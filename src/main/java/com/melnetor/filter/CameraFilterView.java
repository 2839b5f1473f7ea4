/*
 * Adds nothing to FilterView; its two constructors let it be created in code or inflated from a
 * layout with attributes.
 */
package com.melnetor.filter;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The camera's live filter preview (activity_camera's filter_view).
 */
public class CameraFilterView extends FilterView {

    public CameraFilterView(Context context) {
        super(context);
    }

    public CameraFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
