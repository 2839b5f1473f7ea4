/*
 * Sends preview setup calls to one of two views, chosen once in the constructor: the FilterView
 * when the real-time effect setting is on, otherwise the SurfaceLayout. Size, rotation and
 * preview-rect calls apply only to the SurfaceLayout and are ignored while filtering is on. The
 * effect listener and visibility calls go to whichever view is active. A change to the setting
 * only takes effect in a new controller.
 */
package com.dalmero.stycam.camera;

import android.os.Handler;

import com.melnetor.filter.FilterSurface;
import com.melnetor.filter.FilterView;
import com.dalmero.stycam.AppSettings;

public class PreviewController {

    public static final AppSettings settings = AppSettings.instance();

    public FilterView filterView = null;

    public SurfaceLayout surfaceLayout = null;

    private Handler handler = null;

    private boolean filterEnabled = false;

    public PreviewController(SurfaceLayout surfaceLayout, FilterView filterView, Handler handler) {
        this.surfaceLayout = surfaceLayout;
        this.filterView = filterView;
        readFilterEnabled();
        this.handler = handler;
    }

    private void readFilterEnabled() {
        filterEnabled = AppSettings.instance().isRealtimeEffectEnabled();
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public void setPreviewSize(int width, int height) {
        if (!filterEnabled) {
            surfaceLayout.setPreViewSize(width, height);
        }
    }

    /**
     * On the SurfaceLayout path, the filter view's effect is switched off before the listener is
     * attached to the layout.
     */
    public void setPreviewRectListener(FilterView.PreviewRectListener listener) {
        if (!filterEnabled) {
            filterView.setOpenEffect(false);
            surfaceLayout
                    .setPreviewDisplayRectDoneListener(listener);
        }
    }

    public void setRotation(int rotation) {
        if (!filterEnabled) {
            surfaceLayout.setRotation(rotation);
        }
    }

    public void setEffectListener(FilterSurface.EffectListener listener) {
        if (filterEnabled) {
            filterView.setEffectListener(listener);
        } else {
            surfaceLayout
                    .setLayoutCallback(listener);
        }
    }

    /**
     * Each path redraws in its own way: the filter view calls postInvalidate, which may be called
     * from any thread, and the layout requests a new layout pass.
     */
    public void setEffectVisible(boolean visible) {
        if (filterEnabled) {
            filterView.setEffectVisible(visible);
            filterView.postInvalidate();
        } else {
            surfaceLayout.updateLayout(visible);
            surfaceLayout.requestLayout();
        }
    }
}
