/*
 * Renders one picture or camera frame on demand through a FilterChain. The setters store settings
 * and raise change flags, some of them under the view's lock. onDrawFrame runs on the GL thread
 * and, under the same lock, hands the chain only the input that changed plus every setting. It
 * then renders and draws the output into the display rect. The chain lives in the GL context, so
 * onSurfaceCreated rebuilds it and raises every flag again. saveImage and applyFilter run their
 * own short-lived chain on the GL thread and block the caller until it finishes; rect listeners
 * are reached on the UI thread through post.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.cydelor.watermark.Watermark;

import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows a camera frame (NV21) or a picture through a FilterChain on its GLSurfaceView, with the
 * filter, its strength, blur, vignette, brightness and particles. The picture is fitted inside the
 * view (centre-cropped while the effect is visible, the full-screen mode) and the shown rect is
 * reported to the PreviewRectListener.
 */
public class FilterView extends FrameLayout implements GLSurfaceView.Renderer {
    private static final String TAG = "FilterView";

    /**
     * Called on the UI thread with a copy of the display rect, for the first shown frame and
     * whenever the rect changes.
     */
    public interface PreviewRectListener {
        void onPreviewDisplayRectDone(RectF rect);
    }

    /**
     * Called right after the PreviewRectListener, with its own copy of the same rect.
     */
    public interface OnImageLayoutDoneListener {
        void onImageLayoutDone(RectF rect);
    }

    public GLSurfaceView glSurfaceView = null;
    /**
     * Belongs to the GL thread: made in onSurfaceCreated and set to null by release; onDrawFrame
     * draws nothing while it is null.
     */
    protected FilterChain chain = null;

    private Filter filter = null;
    private int subFilterId = 0;
    /**
     * Tells onDrawFrame to hand the filter to the chain again; it stays true after a frame drawn
     * without effect, so the real filter returns on the next effect frame.
     */
    private boolean filterChanged = false;
    private float strength = 0.7f;
    private float beauty = 0f;
    private float blur = 0f;
    private float vignette = 0f;
    /**
     * 0.5 is the midpoint that applySettings sends when the effect is off.
     */
    private float brightness = 0.5f;
    private float[] particles = null;
    private boolean particlesChanged = false;
    private RectF faceRect = null;
    private int rotation = 0;
    private boolean front = false;
    private boolean mirrored = false;
    private boolean scaleToFit = true;
    /**
     * 0 means unset; a positive value crops camera pictures (not gallery ones) to this
     * width/height ratio.
     */
    private float aspect = 0f;
    private boolean effectVisible = false;
    private boolean openEffect = false;
    private boolean fromGallery = false;
    /** True while the picture has changes not yet saved; a new picture has not been saved. */
    private boolean modified = true;
    private boolean comparing = false;
    private boolean capturing = false;
    /**
     * Volatile because it is written on the GL thread and read through isImageReady on other
     * threads; it is never cleared in this class.
     */
    private volatile boolean imageReady = false;
    private int watermarkIndex = 0;

    /**
     * The view's own copy of the last NV21 frame, reused while the length stays the same.
     */
    private byte[] frame = null;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private boolean frameChanged = false;
    private Bitmap image = null;
    /**
     * Shown in place of image while comparing; it is the first loaded picture unless
     * loadOriginalImage replaced it.
     */
    private Bitmap originalImage = null;
    private boolean imageChanged = false;

    /**
     * 0 until onSurfaceChanged runs, and computeDisplayRect gives null meanwhile.
     */
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * The last rect reported to listeners, read and written only on the GL thread.
     */
    private RectF displayRect = null;
    private PreviewRectListener previewRectListener = null;
    private OnImageLayoutDoneListener imageLayoutListener = null;
    private FilterSurface.EffectListener effectListener = null;

    public FilterView(Context context) {
        super(context);
        init(context);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        glSurfaceView = new GLSurfaceView(context);
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, 16, 0));
        glSurfaceView.setRenderer(this);
        // With WHEN_DIRTY a frame is drawn only after requestRender, so every setter that changes
        // what is shown must call it.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        addView(glSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The surface shows once there is something to draw, so an unused view (the camera
        // without real-time effects) leaves what lies under it visible.
        glSurfaceView.setVisibility(INVISIBLE);
    }

    /**
     * post moves the change onto the UI thread, so callers on the camera or GL thread may use
     * this; several posts can queue before the first runs, and each only sets VISIBLE again.
     */
    private void showSurface() {
        if (glSurfaceView.getVisibility() != VISIBLE) {
            post(new Runnable() {
                @Override
                public void run() {
                    glSurfaceView.setVisibility(VISIBLE);
                }
            });
        }
    }

    private void requestRender() {
        glSurfaceView.requestRender();
    }

    // ---------------------------------------------------------------- GL thread

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new EGL context has none of the old textures or programs, so a fresh chain is made and
        // every flag is raised so that the next frame sends the filter, the input and the params
        // again.
        chain = new FilterChain(getContext());
        filterChanged = true;
        frameChanged = frame != null;
        imageChanged = image != null;
        particlesChanged = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (chain == null) {
            return;
        }
        // The synchronized setters take this same lock, so a frame never sees half an update;
        // render and draw run after the lock is released.
        synchronized (this) {
            // A new picture goes before a camera frame, and while comparing the untouched original
            // is uploaded instead. While capturing, new frames stay pending so the frame on screen
            // holds still.
            if (imageChanged) {
                chain.setInputBitmap(comparing && originalImage != null ? originalImage : image);
                imageChanged = false;
            } else if (frameChanged && !capturing) {
                chain.setFrame(frame, frameWidth, frameHeight);
                frameChanged = false;
            }
            // While comparing, the settings go without effect, so the plain picture shows.
            applySettings(chain, !comparing);
        }
        chain.render();
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        // The whole surface is cleared to black first, so the bars around a fitted rect are black.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        RectF rect = computeDisplayRect();
        if (rect != null) {
            // GL puts the viewport origin at the bottom left, so y is surfaceHeight minus the
            // rect's bottom: for a 1920-high surface and a rect from 240 to 1680, y = 240.
            GLES20.glViewport((int) rect.left, (int) (surfaceHeight - rect.bottom), (int) rect.width(), (int) rect.height());
            chain.drawOutput();
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
            onFrameShown(rect);
        }
    }

    /** Hands the current settings to a chain on the GL thread; without effect only the picture. */
    private void applySettings(FilterChain target, boolean withEffect) {
        // Without effect the filter is cleared on every frame and filterChanged stays true. Each
        // time the filter is sent, the params are marked to be sent after it.
        if (filterChanged || !withEffect) {
            target.setFilter(withEffect ? filter : null, subFilterId);
            filterChanged = !withEffect;
            particlesChanged = true;
        }
        if (particlesChanged && particles != null) {
            target.setFilterParams(particles);
        }
        particlesChanged = false;
        // A still picture counts as already upright and gets 0, while a camera frame gets the
        // view's rotation; applyRotation is always given the view's rotation.
        target.setRotation(image != null ? 0 : rotation, front);
        target.applyRotation(rotation);
        // Without effect, strength, blur and vignette fall to 0 and brightness to the neutral 0.5;
        // the noise level (beauty) applies in both cases.
        target.setBlendLevel(withEffect ? strength : 0f);
        target.setNoiseLevel(beauty);
        target.setContrast(withEffect ? blur : 0f);
        target.setBrightness(withEffect ? vignette : 0f);
        target.setMidpoint(withEffect ? brightness : 0.5f);
        target.setCropRect(faceRect);
        if (aspect > 0f && image != null && !fromGallery) {
            target.setScaleFactor(aspect);
        }
    }

    /** Where the picture shows in the view: fitted inside, or cropped to fill in effect mode. */
    private RectF computeDisplayRect() {
        // The picture's size if there is one, otherwise the frame's size, with width and height
        // swapped for a frame turned by 90 or 270 degrees.
        int w = image != null ? image.getWidth() : frameWidth;
        int h = image != null ? image.getHeight() : frameHeight;
        if (image == null && rotation % 180 != 0) {
            int t = w;
            w = h;
            h = t;
        }
        // A camera picture shows cropped to the saved aspect. A portrait picture keeps its width:
        // 3000x5000 at 0.75 gives h = 4000. A landscape picture keeps its height: 4000x3000 gives
        // w = 3000 / 0.75 = 4000.
        if (image != null && aspect > 0f && !fromGallery) {
            if (w < h) {
                h = (int) (w / aspect);
            } else {
                w = (int) (h / aspect);
            }
        }
        if (w == 0 || h == 0 || surfaceWidth == 0 || surfaceHeight == 0) {
            return null;
        }
        // max covers the view and crops, while min fits inside it: a 3000x4000 picture in
        // 1080x1920 fits at 0.36 (1080x1440) or covers at 0.48 (1440x1920, left = -180).
        float scale = effectVisible ? Math.max(surfaceWidth * 1f / w, surfaceHeight * 1f / h)
                : Math.min(surfaceWidth * 1f / w, surfaceHeight * 1f / h);
        float dw = w * scale;
        float dh = h * scale;
        float left = (surfaceWidth - dw) / 2f;
        // When scaleToFit is off and the effect mode is off, the picture is pinned to the top
        // instead of centred.
        float top = scaleToFit || effectVisible ? (surfaceHeight - dh) / 2f : 0f;
        return new RectF(left, top, left + dw, top + dh);
    }

    private void onFrameShown(final RectF rect) {
        // Because imageReady is never cleared in this class, first is true for one frame per view
        // only.
        boolean first = !imageReady;
        imageReady = true;
        if (effectListener != null) {
            // Called on the GL thread for every drawn frame, not posted.
            effectListener.onLayoutDone();
        }
        // Listeners hear only of a new rect or the first one. rect is now displayRect, so each
        // listener gets a copy and cannot change the stored one.
        if (displayRect == null || !displayRect.equals(rect) || first) {
            displayRect = rect;
            post(new Runnable() {
                @Override
                public void run() {
                    if (previewRectListener != null) {
                        previewRectListener.onPreviewDisplayRectDone(new RectF(rect));
                    }
                    if (imageLayoutListener != null) {
                        imageLayoutListener.onImageLayoutDone(new RectF(rect));
                    }
                }
            });
        }
        if (first && openEffect) {
            post(new Runnable() {
                @Override
                public void run() {
                    setAlpha(0f);
                    animate().alpha(1f).setDuration(300).start();
                }
            });
        }
    }

    /** Runs a job on the GL thread and waits for it (at most 10 s). */
    private boolean runOnGlThread(final Runnable job) {
        // The latch is counted down in finally, so a job that throws still frees the caller. false
        // means a timeout or an interrupt, after which the job may still run later. Called on the
        // GL thread itself, this would block until the timeout, because the queued job cannot run
        // meanwhile.
        final CountDownLatch done = new CountDownLatch(1);
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            return done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- input

    /** A camera frame in NV21; copied, so the camera may reuse its buffer. */
    public synchronized void setImage(byte[] data, int width, int height) {
        // A null frame is ignored and the last frame stays.
        if (data == null) {
            return;
        }
        // The buffer is reallocated only when the length changes, so a steady preview copies into
        // the same array every time.
        if (frame == null || frame.length != data.length) {
            frame = new byte[data.length];
        }
        System.arraycopy(data, 0, frame, 0, data.length);
        frameWidth = width;
        frameHeight = height;
        frameChanged = true;
        showSurface();
        requestRender();
    }

    public synchronized void setImage(Bitmap bmp) {
        image = bmp;
        // null removes the picture without any upload; the surface stays visible if it already
        // was.
        imageChanged = bmp != null;
        if (bmp != null) {
            showSurface();
        }
        requestRender();
    }

    /** Loads a picture (at most 2048 px a side), turned upright by its EXIF data. */
    public boolean loadImage(Uri uri) {
        Bitmap bmp = decode(uri);
        if (bmp == null) {
            return false;
        }
        // The first loaded picture also becomes the compare original unless one is already set.
        if (originalImage == null) {
            originalImage = bmp;
        }
        setImage(bmp);
        return true;
    }

    /** The untouched picture shown while comparing. */
    public void loadOriginalImage(Uri uri) {
        Bitmap bmp = decode(uri);
        if (bmp != null) {
            originalImage = bmp;
        }
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // The first pass read only the bounds; the sample size doubles until both sides are at
            // most 2048, e.g. 6000x4000 needs 4 and decodes to 1500x1000.
            while (options.outWidth / options.inSampleSize > 2048 || options.outHeight / options.inSampleSize > 2048) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bmp == null) {
                return null;
            }
            in = getContext().getContentResolver().openInputStream(uri);
            int degrees = com.melnetor.gles.GlTexture.readExifRotation(in);
            in.close();
            if (degrees != 0) {
                Matrix m = new Matrix();
                m.setRotate(degrees);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
            }
            return bmp;
        } catch (Exception e) {
            Log.e(TAG, "cannot load " + uri, e);
            return null;
        }
    }

    /** A picture from the gallery keeps its own aspect (setAspect is for camera shots). */
    public void markFromGallery() {
        // This is never undone in this class, so it holds for the life of the view.
        fromGallery = true;
    }

    public boolean isImageReady() {
        return imageReady;
    }

    /** Holds the shown frame while a picture is taken. */
    public synchronized void prepareCapture() {
        // Frames are still copied while capturing; onDrawFrame only stops uploading them until
        // restorePreview.
        capturing = true;
    }

    public synchronized void restorePreview() {
        capturing = false;
        requestRender();
    }

    public void pause() {
        glSurfaceView.onPause();
    }

    public void resume() {
        glSurfaceView.onResume();
        requestRender();
    }

    public void release() {
        // The chain is released on the GL thread, where its GL objects live; onDrawFrame then
        // skips drawing until a new surface creates another chain.
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (chain != null) {
                    chain.release();
                    chain = null;
                }
            }
        });
    }

    /** Renders the picture with the current settings (and watermark) to a JPEG; (0,0) on failure. */
    public Point saveImage(final String path, final Watermark watermark) {
        // The job hands its result back through this array; (0,0) stays if nothing is written.
        final Point[] result = {new Point(0, 0)};
        if (image == null) {
            return result[0];
        }
        boolean ran = runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // A separate chain is used, so the on-screen chain's input and state stay as they
                // are.
                FilterChain saver = new FilterChain(getContext());
                saver.setInputBitmap(image);
                synchronized (FilterView.this) {
                    // Forced before so the saver receives the filter, and again after because
                    // applySettings cleared it, so the screen chain also gets the filter again on
                    // its next frame.
                    filterChanged = true;
                    applySettings(saver, true);
                    filterChanged = true;
                }
                saver.startFilter();
                saver.render();
                if (watermark != null) {
                    saver.setWatermark(watermark);
                    saver.render();
                }
                result[0] = saver.saveToFile(path, null);
                // A result whose x is positive marks the picture as saved; any other result leaves
                // it modified.
                modified = result[0].x <= 0;
                saver.release();
            }
        });
        // On a timeout the caller gets (0,0), even though the queued job may still finish later.
        return ran ? result[0] : new Point(0, 0);
    }

    /** Draws input through the current filter into output (same size). */
    public void applyFilter(final Bitmap input, final Bitmap output) {
        // A timeout is not reported; output is written only if the job actually runs.
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                FilterChain renderer = new FilterChain(getContext());
                renderer.setInputBitmap(input);
                synchronized (FilterView.this) {
                    filterChanged = true;
                    applySettings(renderer, true);
                    filterChanged = true;
                }
                renderer.startFilter();
                renderer.render();
                renderer.readPixelsToBitmap(output);
                renderer.release();
            }
        });
    }

    public void startCompare() {
        comparing = true;
        // The picture is uploaded again so onDrawFrame can swap in the original.
        imageChanged = image != null;
        requestRender();
    }

    public void stopCompare() {
        comparing = false;
        imageChanged = image != null;
        // The picture and the filter are both sent again, so the effect returns on the next frame.
        filterChanged = true;
        requestRender();
    }

    // ---------------------------------------------------------------- settings

    public synchronized void setFilter(Filter f, int subFilter) {
        filter = f;
        subFilterId = subFilter;
        filterChanged = true;
        // The filter's own params replace any values given earlier through setParticles.
        particles = f == null ? null : f.getParams();
        particlesChanged = true;
        modified = true;
        requestRender();
    }

    public void setFilter(Filter f) {
        setFilter(f, 0);
    }

    public Filter getFilter() {
        return filter;
    }

    public void setStrength(float value) {
        strength = value;
        modified = true;
        requestRender();
    }

    public float getStrength() {
        return strength;
    }

    public void setBeauty(float value) {
        beauty = value;
        modified = true;
        requestRender();
    }

    public float getBeauty() {
        return beauty;
    }

    public void setBlur(float value) {
        blur = value;
        modified = true;
        requestRender();
    }

    public float getBlur() {
        return blur;
    }

    public void setVignette(float value) {
        vignette = value;
        modified = true;
        requestRender();
    }

    public float getVignette() {
        return vignette;
    }

    public void setBrightness(float value) {
        // Kept within 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
        brightness = Math.max(0f, Math.min(1f, value));
        modified = true;
        requestRender();
    }

    public float getBrightness() {
        return brightness;
    }

    public synchronized void setParticles(float[] values) {
        if (values != null) {
            // Copied so later changes to the caller's array cannot reach a frame; null is ignored
            // and the old values stay.
            particles = values.clone();
            particlesChanged = true;
            requestRender();
        }
    }

    public float[] getParticles() {
        return particles == null ? null : particles.clone();
    }

    public void setFaceRect(RectF rect) {
        // Copied, and no render is requested, so the rect takes effect with the next drawn frame.
        faceRect = rect == null ? null : new RectF(rect);
    }

    public RectF getFaceRect() {
        return faceRect == null ? null : new RectF(faceRect);
    }

    /** degrees: how the frame is turned for display; front: shown mirrored; mirror: saved mirrored. */
    public void setRotation(int degrees, boolean frontFacing, boolean mirror) {
        rotation = degrees;
        front = frontFacing;
        // mirrored is only stored here for isMirrored; this class never hands it to the chain.
        mirrored = mirror;
        requestRender();
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setScaleToFit(boolean fit) {
        scaleToFit = fit;
    }

    /** Width/height of the picture as it is saved (0.75 for 3:4). */
    public void setAspect(float value) {
        // Also crops the shown picture in computeDisplayRect, so the preview matches the saved
        // shape.
        aspect = value;
        requestRender();
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean value) {
        modified = value;
    }

    public void setWatermarkIndex(int index) {
        watermarkIndex = index;
    }

    public int getWatermarkIndex() {
        return watermarkIndex;
    }

    public void setPreviewDisplayRectDoneListener(PreviewRectListener listener) {
        previewRectListener = listener;
    }

    public void setOnImageLayoutDoneListener(OnImageLayoutDoneListener listener) {
        imageLayoutListener = listener;
    }

    /** The first shown frame fades in. */
    public void setOpenEffect(boolean open) {
        openEffect = open;
    }

    public void setEffectListener(FilterSurface.EffectListener listener) {
        effectListener = listener;
    }

    /** The full-screen mode: the picture fills the view, cropped. */
    public void setEffectVisible(boolean visible) {
        effectVisible = visible;
        requestRender();
    }
}
