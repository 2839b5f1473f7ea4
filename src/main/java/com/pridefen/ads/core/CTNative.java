/*
 * Holds the one view the client shows for an ad; it is null until setInteractionView is called.
 */
package com.pridefen.ads.core;

import android.view.View;

/**
 * An ad view handed to the client.
 */
public class CTNative {
    private View interactionView;

    public View getInteractionView() {
        return interactionView;
    }

    public void setInteractionView(View view) {
        this.interactionView = view;
    }
}
