/*
 * Saves a captured frame as a filtered photo on a worker thread. save checks storage, picks a
 * time-based path, and calls render. render queues the filter work on the camera screen's GL
 * thread and blocks until the file is written. save then adds the image to the media store and
 * asks the media scanner to index it. Subclasses supply onSaved, which runs on the UI thread, and
 * onSaveFailed, which runs on the worker thread. The activity passed in must be a CameraActivity,
 * because render casts it.
 */
package com.dalmero.stycam.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.melnetor.filter.FilterChain;
import com.melnetor.filter.FilterView;
import com.melnetor.util.CameraHelper;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.MediaSaver;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.CameraActivity;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkManager;

import java.io.File;

public abstract class PhotoSaver {
    private final String tag = "FaststycamMode";
    private Activity activity;
    private Handler handler;
    private FilterView filterView;

    public PhotoSaver(Activity activity, Handler handler, FilterView filterView) {
        this.activity = activity;
        this.handler = handler;
        this.filterView = filterView;
    }

    /**
     * Returns at once and does all its work on a new thread, so several calls can run side by
     * side, each deriving its path from its own timestamp.
     */
    public void save(final byte[] data, final float scale) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                final long time = System.currentTimeMillis();
                // onSaveFailed is called on the worker thread, unlike onSaved, so subclasses must
                // post any UI work themselves.
                if (!MediaSaver.isStorageAvailable()) {
                    onSaveFailed();
                    return;
                }

                final String path = CameraHelper.buildFilePath(time);
                Point size = render(data, path, scale);
                // The rotation is read back from the file just written and stored with the media
                // store entry.
                int orientation = ExifUtil.readRotation(path);
                // A null or non-positive size means no picture was produced.
                if (size == null || size.x <= 0 || size.y <= 0) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = R.string.save_failed_tips;
                    msg.arg2 = 0;
                    // The handler gets what 4100 with the failure tip's string id in arg1, and
                    // onSaveFailed runs after that.
                    msg.what = 4100;
                    handler.sendMessage(msg);
                    onSaveFailed();
                    return;
                }

                // The fourth argument is the pixel count: a 4000 by 3000 result passes 12,000,000.
                MediaSaver.insertImage(path, time, orientation, size.x * size.y, null, activity.getContentResolver());
                // ask the media scanner to index the new file
                Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                broadcastIntent.setData(Uri.fromFile(new File(path)));
                activity.sendBroadcast(broadcastIntent);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSaved();
                    }
                });
            }
        }).start();
    }

    public Watermark getWatermark() {
        int id = AppSettings.instance().getWatermarkIndex();
        // An index of 0 or below means no watermark. Any other index returns WatermarkManager's
        // entry for it, cast to Watermark.
        return id > 0 ? (Watermark) WatermarkManager.getInstance().get(id) : null;
    }

    protected abstract void onSaved();

    protected abstract void onSaveFailed();

    /**
     * Must not be called on the GL thread itself, because it waits for an event queued to that
     * thread, and that event could then never run.
     */
    private Point render(final byte[] data, final String path, final float scale) {
        // done guards the wait, so a notify that fires before this thread reaches wait is not
        // lost, and spurious wakeups loop back to waiting.
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        final Point size = new Point();
        ((CameraActivity) activity).filterView.glSurfaceView.queueEvent(new Runnable() {

            @Override
            public void run() {
                // The chain reads the filter view's settings when this event runs on the GL
                // thread, not when save was called.
                FilterChain chain = new FilterChain(activity.getApplicationContext());
                chain.setNoiseLevel(filterView.getBeauty());
                chain.setInputBytes(data);
                chain.setRotation(0, filterView.isMirrored());
                chain.setFilter(filterView.getFilter(), ((CameraActivity) activity).getCaptureRotation());
                chain.applyRotation(0);
                chain.setFilterParams(filterView.getParticles());

                chain.setBlendLevel(filterView.getStrength());
                chain.setBrightness(filterView.getVignette());
                chain.setContrast(filterView.getBlur());
                chain.setMidpoint(filterView.getBrightness());
                chain.setCropRect(filterView.getFaceRect());

                // setScaleFactor is called only when scale differs from 0.75.
                if (scale != 0.75) {
                    chain.setScaleFactor(scale);
                }
                chain.setWatermark(AppSettings.instance().isWatermarkSet() ? getWatermark() : null);
                chain.render();
                Point point = chain.saveToFile(path, null);
                // The size is copied out before release, so the waiting thread can read it after
                // the chain is gone.
                size.x = point.x;
                size.y = point.y;
                chain.release();

                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
        });

        // block until the GL thread has rendered and written the picture
        try {
            synchronized (lock) {
                while (!done[0]) lock.wait();
            }
        } catch (InterruptedException e) {
            // On interruption the wait ends early and size may still be 0 by 0, which save treats
            // as a failure.
            e.printStackTrace();
        }
        return size;
    }
}
