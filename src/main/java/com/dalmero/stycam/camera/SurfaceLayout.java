/*
 * Hosts a single SurfaceView for the camera preview and places it at displayRect. Callers give the
 * preview size with setPreViewSize and the orientation with setRotation. updateLayout turns these,
 * plus the screen size from AppSettings, into displayRect, sets the surface's layout params and
 * requests layout. onLayout then positions the surface and fires a one-shot layout callback. The
 * preview-rect listener receives the computed rectangle only when the rotated preview is at least
 * as tall as it is wide.
 */
package com.dalmero.stycam.camera;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.melnetor.filter.FilterSurface;
import com.melnetor.filter.FilterView;
import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.AppSettings;

public class SurfaceLayout extends RelativeLayout {
    private AppSettings screenConfig = AppSettings.instance();
    private SurfaceView surfaceView = null;
    private Context context = null;
    private RectF displayRect = null;
    private FilterView.PreviewRectListener previewRectListener = null;
    private int previewWidth = 0;
    private int previewHeight = 0;
    private int rotation = 0;
    private boolean centerCrop = false;
    private FilterSurface.LayoutCallback layoutCallback = null;

    public SurfaceLayout(Context c) {
        super(c);
        context = c;
        initSurface();
    }
    
    public SurfaceLayout(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        initSurface();
    }

    private void initSurface() {
        // Starts as a 1 by 1 pixel surface until a real size is computed.
        displayRect = new RectF(0.f, 0.f, 1.f, 1.f);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, (int)displayRect.width(), (int)displayRect.height());
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    public void addSurfaceCallback(SurfaceHolder.Callback callback) {
        surfaceView.getHolder().addCallback(callback);
    }
    
    public void setPreviewDisplayRectDoneListener(FilterView.PreviewRectListener l) {
        previewRectListener = l;
    }

    public void setPreViewSize(int w, int h) {
        previewWidth = w;
        previewHeight = h;
    }

    /**
     * Overload taking an int, separate from View's float setRotation; it reruns the layout with
     * the last crop mode.
     */
    public void setRotation(int orientation) {
        rotation = orientation;
        updateLayout(centerCrop);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The surface is placed by displayRect alone; the layout's own bounds are not consulted.
        surfaceView.layout((int)displayRect.left, (int)displayRect.top, (int)displayRect.right, (int)displayRect.bottom);
        if (layoutCallback != null) {
            layoutCallback.onLayoutDone();
            // Cleared after one call, so a callback fires only for the next layout pass.
            layoutCallback = null;
        }
    }

    /**
     * While either the preview size or the screen size is zero, this returns false and changes
     * nothing but the crop flag.
     */
    protected boolean updateLayout(boolean cCrop) {
        centerCrop = cCrop;
        
        int pVideoWidth = previewWidth;
        int pVideoHeight = previewHeight;
        // The target width and height are read from displayWidth and displayHeight.
        int sWidth = screenConfig.displayWidth;
        int sHeight = screenConfig.displayHeight;

        boolean isSucess = false;

        if (pVideoWidth != 0 && pVideoHeight != 0 && sWidth != 0 && sHeight != 0) {
            int surfaceWidth = pVideoWidth, surfaceHeight = pVideoHeight;
            // For 90 or 270 degrees the preview's width and height swap, so a 640 by 480 preview
            // becomes 480 by 640.
            if (rotation % 180 != 0) {
                int tmp = surfaceWidth;
                surfaceWidth = surfaceHeight;
                surfaceHeight = tmp;
            }

            displayRect = new RectF(0.f, 0.f, surfaceWidth, surfaceHeight);

            // A surface wider than it is tall keeps displayRect at the origin with the surface's
            // own size, and the listener is not notified.
            if (surfaceWidth <= surfaceHeight) {
                if (cCrop) { // center crop
                    // Center crop fills the screen height with a 3:4 width, centered horizontally.
                    // On a 1080 by 1920 screen the width is 1440, and the rect runs from -180 to
                    // 1260.
                    int width = sHeight * 3 / 4;
                    displayRect.set((sWidth - width) / 2, 0.f, (sWidth + width) / 2, sHeight);
                } else { // center inside
                    // Center inside keeps the full screen width and the preview's aspect ratio,
                    // with its bottom 111 dp above the screen bottom. At density 3 on a 1080 by
                    // 1920 screen with a 480 by 640 surface, bottom is 1587, the height is 1440
                    // and top is 147.
                    int bottom = sHeight - DensityUtil.dip2px(context, 111);
                    int top = bottom - (sWidth * surfaceHeight) / surfaceWidth;
                    // If the top would sit less than 46 dp from the screen top, the rect is pinned
                    // to the top with the same height. In the example, 147 is not below 138, so
                    // the rect keeps its place.
                    if (top < DensityUtil.dip2px(context, 46)) {
                        displayRect.set(0.f, 0.f, sWidth, bottom - top);
                    } else {
                        displayRect.set(0.f, top, sWidth, bottom);
                    }
                    
                    if (surfaceWidth == surfaceHeight) {
                        // Square previews are shifted up by a sixth of the screen width, which is
                        // 180 px on a 1080-wide screen.
                        displayRect.offset(0.f, -sWidth / 6);
                    }
                }
                
                if (previewRectListener != null) {
                    previewRectListener.onPreviewDisplayRectDone(displayRect);
                }
            }

            RelativeLayout.LayoutParams surfaceParam = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            // Only the size goes into the layout params; the position comes from displayRect in
            // onLayout.
            surfaceParam.width = (int) displayRect.width();
            surfaceParam.height = (int) displayRect.height();
            
            requestLayout();
            isSucess = true;
        }
        return isSucess;
    }
    
    public void setLayoutCallback(FilterSurface.LayoutCallback callback) {
        layoutCallback = callback;
    }
}
