/*
 * Stand-in for the OpenGL renderer: Robolectric starts a GLSurfaceView's GL thread but never gives it a
 * surface, so the renderer is never called and queued events never run. This shadow gives each view one
 * thread of its own that calls the renderer (surface created, surface changed at each new view size, a
 * frame on each requestRender) and runs queued events in order. GL calls stay inert, so GL-rendered pixels are blank.
 * Registered in robolectric.properties.
 */
package stubs.shadows;

import android.opengl.GLSurfaceView;
import android.util.Log;
import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Renderer calls and queued events run strictly in order on the one daemon thread; a
 * RuntimeException there is logged and rethrown on that thread, never reaching the caller.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLRenderThread extends ShadowGLSurfaceView {

    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (type == boolean.class) {
                    return false;
                }
                return type.isPrimitive() && type != void.class ? 0 : null;
            });

    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private int width;
    private int height;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread (shadow)");
        t.setDaemon(true);
        return t;
    });

    @Implementation
    protected void setRenderer(final GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        run(() -> {
            renderer.onSurfaceCreated(GL, null);
            resize();
            renderer.onDrawFrame(GL);
        });
    }

    /** As a device's GL thread, tells the renderer the surface's size whenever the view's size changed. */
    private void resize() {
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        if (w != width || h != height) {
            width = w;
            height = h;
            renderer.onSurfaceChanged(GL, w, h);
        }
    }

    /**
     * Render mode is ignored, so frames are drawn only at setRenderer and on requestRender, where
     * a device in continuous mode draws repeatedly.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
        if (renderer != null) {
            run(() -> {
                resize();
                renderer.onDrawFrame(GL);
            });
        }
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        run(r);
    }

    @Implementation
    protected void onDetachedFromWindow() {
    }

    private void run(final Runnable r) {
        thread.execute(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                Log.e("GLThread", "GL work failed", e);
                throw e;
            }
        });
    }
}
