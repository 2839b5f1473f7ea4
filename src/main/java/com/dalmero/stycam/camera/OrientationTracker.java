/*
 * Listens for device orientation changes. Each reading is rounded by CameraHelper, which is given
 * the previous rounded value, and the result is reported to an optional listener on every event.
 * It also stores the sum of that orientation and the activity's display rotation in rotation.
 */
package com.dalmero.stycam.camera;

import android.app.Activity;
import android.content.Context;
import android.view.OrientationEventListener;

import com.melnetor.util.CameraHelper;

public class OrientationTracker extends OrientationEventListener {
    private int orientation = -1;
    private Activity activity = null;
    private int rotation = 0;
    private OrientationListener listener = null;

    public interface OrientationListener {
        void onOrientationAdjusted(int orientation);
    }

    public OrientationTracker(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN readings, such as when the device lies flat, are ignored and not
        // reported.
        if (orientation == ORIENTATION_UNKNOWN)
            return;
        // The previous rounded value is passed in each time; it starts at -1 before the first
        // reading.
        this.orientation = CameraHelper.roundOrientation(orientation, this.orientation);
        int rotation = this.orientation + CameraHelper.getDisplayRotation(activity);
        if (this.rotation != rotation) {
            this.rotation = rotation;
        }
        if (listener != null) {
            listener.onOrientationAdjusted(this.orientation);
        }
    }
}
