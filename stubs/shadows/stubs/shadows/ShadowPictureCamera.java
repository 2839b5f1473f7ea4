/*
 * Stand-in for the camera device: Robolectric's camera opens but hands the picture callbacks no bytes.
 * This shadow hands the JPEG callback the bytes of the file named by the system property
 * camera.picture (-Dcamera.picture=FILE), else a plain JPEG of the camera's picture size, on the main
 * looper as a device does. The device has two cameras, a back one (id 0) and a front one (id 1); a
 * started preview hands the preview callback one plain NV21 frame of the preview size, and auto focus
 * succeeds. Registered in robolectric.properties.
 */
package stubs.shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Every callback is posted to the main looper, so it runs only when a test lets that looper run;
 * preview and auto focus are checked again then, so a stopped preview or cancelled focus delivers
 * nothing.
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

    @RealObject
    private Camera realCamera;

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Fixed orientations, 90 for the back camera and 270 for the front, where a device reports
        // its own sensor mounting.
        info.orientation = cameraId == 1 ? 270 : 90;
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isPreviewing()) {
                    Camera.Size size = getParameters().getPreviewSize();
                    // NV21 takes width*height luma bytes plus half as many chroma bytes, so
                    // 640x480 gives 460800; one such frame is sent per started preview, not a
                    // stream.
                    byte[] frame = new byte[size.width * size.height * 3 / 2];
                    java.util.Arrays.fill(frame, (byte) 128);
                    invokePreviewCallback(frame);
                }
            }
        });
    }

    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (hasRequestedAutoFocus()) {
                    invokeAutoFocusCallback(true, realCamera);
                }
            }
        });
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        final byte[] bytes = picture();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, realCamera);
                }
                if (postview != null) {
                    postview.onPictureTaken(null, realCamera);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(bytes, realCamera);
                }
            }
        });
    }

    private byte[] picture() {
        String file = System.getProperty("camera.picture", "");
        if (!file.isEmpty()) {
            try {
                return Files.readAllBytes(Paths.get(file));
            } catch (IOException e) {
                throw new IllegalStateException("camera.picture: " + file, e);
            }
        }
        Camera.Size size = getParameters().getPictureSize();
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 140));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
