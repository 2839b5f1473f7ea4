/*
 * Groups the preview-surface listener types, where an OnDrawListener only has to implement onDraw
 * because its default onLayoutDone forwards every layout call to it.
 */
package com.melnetor.filter;

/**
 * Callbacks of the preview surfaces (FilterView and the plain camera SurfaceLayout).
 */
public class FilterSurface {

    /** Told when the surface has been laid out (SurfaceLayout: once; FilterView: every frame). */
    public interface LayoutCallback {
        void onLayoutDone();
    }

    /**
     * Adds no methods of its own; it is the listener type that FilterView.setEffectListener
     * accepts.
     */
    public interface EffectListener extends LayoutCallback {
    }

    /** An effect listener told of every drawn frame. */
    public interface OnDrawListener extends EffectListener {
        void onDraw();

        default void onLayoutDone() {
            onDraw();
        }
    }
}
