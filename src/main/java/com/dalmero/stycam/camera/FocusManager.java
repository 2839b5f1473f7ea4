/*
 * Turns a tap on the preview into Android Camera focus and metering areas. setPreviewRect,
 * setMirrored and setDisplayRotation each rebuild a matrix that maps preview pixels to the
 * camera's -1000..1000 area coordinates. focusAt does nothing until a preview rectangle is set.
 * setupFocusModes should run for each camera, because it sets focusSupported and
 * meteringSupported; without them, focusAt only moves the optional FocusRenderView. That view is
 * drawn in screen coordinates.
 */
package com.dalmero.stycam.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.melnetor.util.DensityUtil;
import com.melnetor.util.FlashModeList.CameraWrapper;

import java.util.ArrayList;
import java.util.List;

public class FocusManager {
    private Context context = null;
    private boolean mirrored = false;
    private int displayRotation = 0;
    private RectF previewRect = null;
    private Matrix matrix = null;
    private List<Camera.Area> focusAreas = null;
    private List<Camera.Area> meteringAreas = null;
    /**
     * Side of the square focus area in pixels: 110 dp, converted in the constructor.
     */
    private int focusSize = 0;
    private boolean focusSupported = false;
    private boolean meteringSupported = false;
    private FocusRenderView focusView = null;

    public FocusManager(Context context) {
        this.context = context;
        focusSize = DensityUtil.dip2px(context, 110.0f);
        matrix = new Matrix();
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        updateMatrix();
    }

    public void setDisplayRotation(int rotation) {
        displayRotation = rotation;
        updateMatrix();
    }

    public void setPreviewRect(RectF rect) {
        previewRect = new RectF(rect);
        updateMatrix();
    }

    /**
     * Builds the camera-to-preview transform and stores its inverse. Camera areas span
     * -1000..1000, so scaling by width/2000 and shifting by half the width maps that range onto
     * 0..width. For a 1000-pixel-wide preview with no rotation or mirroring, preview x 750 maps
     * back to camera x 500.
     */
    private void updateMatrix() {
        if (previewRect != null) {
            Matrix m = new Matrix();
            m.setScale(mirrored ? -1f : 1f, 1f);
            m.postRotate(displayRotation);
            m.postScale(previewRect.width() / 2000f, previewRect.height() / 2000f);
            m.postTranslate(previewRect.width() / 2f, previewRect.height() / 2f);
            // invert writes into the shared matrix. If the transform cannot be inverted (for
            // example, a zero-size preview), it returns false and the previous matrix stays.
            m.invert(matrix);
        }
    }

    /**
     * Touch coordinates are screen coordinates; they are moved to the preview's top-left corner
     * before the map, which works in preview coordinates.
     */
    public void focusAt(CameraWrapper cameraWrapper, float touchX, float touchY) {
        if (cameraWrapper != null && previewRect != null) {
            float w = focusSize;
            float h = focusSize;
            // The indicator square is centred on the raw touch point in screen coordinates and is
            // not clamped.
            RectF viewRect = new RectF(touchX - w / 2f, touchY - h / 2f, touchX - w / 2f + w,
                    touchY - h / 2f + h);
            if (focusView != null) {
                focusView.showFocus(viewRect);
            }
            // Clamping keeps the whole square inside the preview, so a tap on the very left edge
            // still gives a full-size area starting at 0.
            float left = clamp(touchX - previewRect.left - w / 2f, 0, previewRect.width() - w);
            float top = clamp(touchY - previewRect.top - h / 2f, 0, previewRect.height() - h);
            viewRect.set(left, top, left + w, top + h);
            if (focusSupported) {
                Camera.Parameters parameters = cameraWrapper.getParameters();
                matrix.mapRect(viewRect);
                // Each list holds one area with weight 1. It is created on the first tap, and
                // later taps only rewrite its Rect.
                if (focusAreas == null) {
                    focusAreas = new ArrayList<>();
                    focusAreas.add(new Camera.Area(new Rect(), 1));
                }
                if (meteringAreas == null) {
                    meteringAreas = new ArrayList<>();
                    meteringAreas.add(new Camera.Area(new Rect(), 1));
                }

                focusAreas.get(0).rect.set((int) viewRect.left, (int) viewRect.top, (int) viewRect.right,
                        (int) viewRect.bottom);
                meteringAreas.get(0).rect.set((int) viewRect.left, (int) viewRect.top, (int) viewRect.right,
                        (int) viewRect.bottom);
                // Sets auto focus for the tap, replacing the continuous mode that setupFocusModes
                // may have chosen.
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                parameters.setFocusAreas(focusAreas);
                if (meteringSupported) {
                    parameters.setMeteringAreas(meteringAreas);
                }
                cameraWrapper.setParameters(parameters);
            }
        }
    }

    private float clamp(float x, float min, float max) {
        if (x < min) {
            return min;
        }
        if (x > max) {
            return max;
        }
        return x;
    }

    /**
     * Prefers continuous picture focus, then auto. Returns false without changing the mode when
     * neither is listed, when the parameters or mode list are null, or when no wrapper is given.
     * Tap focus needs auto mode plus at least one focus area; metering needs at least one metering
     * area. Both flags are updated whenever the mode list is non-null, even when the method
     * returns false.
     */
    public boolean setupFocusModes(CameraWrapper cameraWrapper) {
        if (cameraWrapper != null) {
            Camera.Parameters parameters = cameraWrapper.getParameters();
            if (parameters != null) {
                List<String> supportedFocusModes = parameters
                        .getSupportedFocusModes();
                if (supportedFocusModes != null) {
                    boolean autoSupported = false;
                    boolean continuousSupported = false;
                    for (String focusMode : supportedFocusModes) {
                        if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                                .equals(focusMode)) {
                            continuousSupported = true;
                        } else if (Camera.Parameters.FOCUS_MODE_AUTO
                                .equals(focusMode)) {
                            autoSupported = true;
                        }
                    }
                    focusSupported = (autoSupported && (parameters
                            .getMaxNumFocusAreas() > 0));
                    meteringSupported = (parameters.getMaxNumMeteringAreas() > 0);
                    if (continuousSupported) {
                        parameters
                                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        cameraWrapper.setParameters(parameters);
                        return true;
                    } else if (autoSupported) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        cameraWrapper.setParameters(parameters);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setFocusView(FocusRenderView view) {
        focusView = view;
    }

    public boolean isFocusSupported() {
        return focusSupported;
    }
}
