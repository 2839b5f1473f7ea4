/*
 * Drives two downloads end to end against a local StubServer under Robolectric, one file the
 * server holds and one it lacks. Robolectric only records started services, so the helper replays
 * the recorded start Intent into a DownloadService it builds itself, then pumps the main looper
 * until ApkDownloadTracker leaves state 0.
 */
package com.pridefen.multidownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.cydelor.common.network.NetworkConfig;
import com.pridefen.ads.receivers.MultiDownloadReceiver;
import com.pridefen.ads.utils.ApkDownloadTracker;
import com.pridefen.multidownload.entitis.FileInfo;
import com.pridefen.multidownload.service.DownloadService;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.StubServer;

/** A download started through the manager runs in DownloadService; the receiver tracks apk file 2 and deletes a failed one. */
@RunWith(RobolectricTestRunner.class)
public class MultiDownloadManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the final tracker state for the file, or 0 if nothing arrives within the polling
     * limit.
     */
    private int download(FileInfo info) throws Exception {
        assertTrue(MultiDownloadManager.startDownloadFile(app, info));
        assertFalse("a second start waits for the end", MultiDownloadManager.startDownloadFile(app, info));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("CM_ACTION_START", start.getAction());
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // Up to 1500 rounds with a 10 ms sleep each, about 15 s of waiting; state 0 means no
        // result has been reported yet.
        for (int i = 0; i < 1500 && ApkDownloadTracker.getState(info.getFileName()) == 0; i++) {
            // Runs what has been posted to the main thread, where delivered broadcasts are
            // handled; without it the state would stay 0.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return ApkDownloadTracker.getState(info.getFileName());
    }

    @Test
    public void downloadsAreTrackedAndFailuresDeleted() throws Exception {
        StubServer server = StubServer.start();
        try {
            // CTService.init registers it at start-up, once a process
            java.lang.reflect.Field registered = MultiDownloadReceiver.class.getDeclaredField("registered");
            registered.setAccessible(true);
            // The static flag outlives each test's fresh Application, so it is reset and the
            // receiver registered again only when this Application has none for
            // CM_ACTION_FINISHED.
            if (shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.intentFilter.hasAction("CM_ACTION_FINISHED"))) {
                registered.set(null, false);
                MultiDownloadReceiver.register(app);
            }
            String dir = app.getCacheDir() + "/apk/";
            // An image served under an apk name; the check below compares only byte counts.
            FileInfo ok = new FileInfo(2, NetworkConfig.getUrl("ad/cover.png"), "cover.apk", dir);
            assertEquals(ApkDownloadTracker.STATE_FINISHED, download(ok));
            assertEquals(new File(StubServer.DATA_DIR, "ad/cover.png").length(), new File(dir, "cover.apk").length());

            FileInfo missing = new FileInfo(2, NetworkConfig.getUrl("ad/missing.apk"), "missing.apk", dir);
            // Leaves a file at the target so that its deletion on failure can be observed.
            assertTrue("a part left from before", new File(dir, "missing.apk").createNewFile());
            assertEquals(ApkDownloadTracker.STATE_FAILED, download(missing));
            assertFalse(new File(dir, "missing.apk").exists());
        } finally {
            server.stop();
        }
    }
}
