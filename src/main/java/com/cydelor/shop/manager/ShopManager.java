/*
 * Builds Stamp lists for the editor and runs stamp downloads, doing the blocking work on worker
 * threads and posting every result through a main-looper Handler. fetch turns each ResourcePackage
 * from ShopResourcesManager into a Stamp whose folder is under the app's files directory.
 * loadStamps and loadStampCategories both use fetch, and loadStamps puts the bundled set in front
 * of the result. downloadStamp records the generation when it starts and cancelTasks raises it, so
 * only downloads started since the last cancel deliver a callback.
 */
package com.cydelor.shop.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.shop.local.download.DownloadCallback;
import com.cydelor.shop.model.ResourcePackage;
import com.cydelor.shop.extension.model.ShopDownloader;
import com.cydelor.shop.local.ShopResourcesManager;
import com.cydelor.stamp.Stamp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stamp sets for the editor: the bundled emoji set plus the sets the shop server lists (category
 * 7 of the old shop list, through ShopResourcesManager, fetched again on a day without a
 * successful load), and their downloads into <files>/.Candystycam/stamp_<eventname>. Callbacks
 * arrive on the main thread.
 */
public class ShopManager {
    public interface ListCallback {
        void onStampsLoaded(List<Stamp> stamps);
    }

    public interface StampCategoryListener {
        void onStampCategoryGet(List<Stamp> stamps);
    }

    /**
     * Created with the class, so getInstance always returns this same object.
     */
    private static ShopManager instance = new ShopManager();

    /**
     * Bound to the main looper, so a Runnable posted here runs on the UI thread whichever thread
     * finished the work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Raised by cancelTasks; downloads started before it deliver no callback. */
    private volatile int generation = 0;

    public static ShopManager getInstance() {
        return instance;
    }

    /**
     * True until the list has been loaded from the server today.
     */
    public boolean needsUpdate(Context context) {
        return !ShopResourcesManager.getInstance().isNetStampSuccess(context);
    }

    /**
     * Loads the server's sets; the listener gets them, empty when the request failed.
     */
    public void loadStampCategories(final Context context, final StampCategoryListener listener) {
        // Only the application context is captured by the worker thread, so the thread holds no
        // reference to the calling activity.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fetch goes through ShopResourcesManager's network load, which is why it runs on
                // this worker thread.
                final List<Stamp> stamps = fetch(app);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the fetch still runs; only the delivery is skipped.
                        if (listener != null) {
                            listener.onStampCategoryGet(stamps);
                        }
                    }
                });
            }
        }, "loadStampCategories").start();
    }

    /**
     * The bundled set first, then the server's sets.
     */
    public void loadStamps(final Context context, final ListCallback callback) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Stamp> stamps = new ArrayList<Stamp>();
                // The bundled set always comes first, so the list holds at least one Stamp even
                // when the server gives nothing.
                stamps.add(new Stamp(app, "stamps/emojis"));
                stamps.addAll(fetch(app));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike in loadStampCategories, callback is used here without a null
                        // check, so callers must pass one.
                        callback.onStampsLoaded(stamps);
                    }
                });
            }
        }, "loadStamps").start();
    }

    /**
     * Downloads and unpacks the set; a null callback downloads silently (an update).
     */
    public void downloadStamp(final Context context, final Stamp stamp, final DownloadCallback callback) {
        // Captured before any work starts. Example: generation is 3 here, a cancelTasks call
        // during the download makes it 4, and the check below sees 3 != 4 and posts nothing.
        final int started = generation;
        final Context app = context.getApplicationContext();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                List<String> files = null;
                try {
                    // With no package URL nothing is downloaded and files stays null, which is
                    // reported as onFailure.
                    if (stamp.getPackageUrl() != null) {
                        files = ShopDownloader.downloadZip(stamp.getPackageUrl(), stamp.path, null);
                        // Reached only if downloadZip returned without throwing.
                        stamp.markDownloaded(app);
                    }
                } catch (IOException e) {
                    // A failed download is reported through onFailure and is not thrown to the
                    // thread.
                    files = null;
                }
                // Dropping the callback does not undo the download; files already written stay on
                // disk.
                if (callback == null || started != generation) {
                    return;
                }
                // The anonymous Runnable can only capture a final variable, so files is copied
                // into one.
                final List<String> result = files;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        };
        // Called on the main thread, the work moves to a new thread. Called from any other thread,
        // it runs inline, so the caller blocks until the download ends and the callback has been
        // posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(task, "downloadStamp").start();
        } else {
            task.run();
        }
    }

    /**
     * Running downloads finish, but their callbacks are dropped.
     */
    public void cancelTasks() {
        // Only the counter changes; a running task sees the new value when it compares it after
        // its download.
        generation++;
    }

    private List<Stamp> fetch(Context context) {
        List<Stamp> stamps = new ArrayList<Stamp>();
        // Every set gets its own folder under <files>/.Candystycam/, named stamp_ followed by the
        // event name.
        String root = context.getFilesDir().getAbsolutePath() + File.separator + ".Candystycam" + File.separator;
        // Each package becomes one Stamp, in list order; two packages with the same event name
        // would share one folder.
        for (ResourcePackage rp : ShopResourcesManager.getInstance().loadResourceFromNet(context)) {
            stamps.add(new Stamp(context, root + "stamp_" + rp.getEventname(), rp.getId(), rp.getEventname(),
                    rp.getOriginalThumburl(), rp.getPackageurl(), rp.getVersion()));
        }
        return stamps;
    }
}
