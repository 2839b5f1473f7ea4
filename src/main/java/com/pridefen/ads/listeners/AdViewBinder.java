/*
 * Implementers take a client view to bind in one call, and return a view for a given view in the
 * other.
 */
package com.pridefen.ads.listeners;

import android.view.View;

/**
 * Binds a mediated network's ad to the views the client lays out.
 */
public interface AdViewBinder {
    void bindClickView(View view);

    View wrapAdView(View view);
}
