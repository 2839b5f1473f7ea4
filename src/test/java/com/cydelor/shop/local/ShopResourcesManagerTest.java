/*
 * Tests the old shop's sticker flow. loadResourceFromNet fetches the list from a StubServer, gives
 * each entry a state and a price label, and records whether the load succeeded, which
 * ShopManager.needsUpdate reads. ShopManager.downloadStamp fetches a set, and refreshLocalStates
 * then marks the matching list entry as local. An offline load returns an empty list and records
 * the failure. Both managers are replaced before each test because they keep the list and
 * directories from their first load.
 */
package com.cydelor.shop.local;

import static com.melnetor.shop.ShopActivityTest.goOffline;
import static com.melnetor.shop.ShopActivityTest.resetSingleton;
import static com.melnetor.shop.ShopActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydelor.shop.R;
import com.cydelor.shop.local.download.DownloadCallback;
import com.cydelor.shop.manager.ShopManager;
import com.cydelor.shop.model.ResourcePackage;
import com.cydelor.stamp.Stamp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The old shop's sticker list, its free and paid states, and the sets on the device. */
@RunWith(RobolectricTestRunner.class)
public class ShopResourcesManagerTest {
    /**
     * Not final: the offline test stops it and starts a new one in its place.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The managers keep the list and the directories of the first load; each test has its own files. */
    @Before
    public void freshManagers() throws Exception {
        // ShopResourcesManager's constructor is private, so reflection builds a new instance and
        // writes it into the static instance field. LocalResourceManager is reset through the
        // shared helper instead.
        resetSingleton(LocalResourceManager.class);
        Constructor<ShopResourcesManager> c = ShopResourcesManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field f = ShopResourcesManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, c.newInstance());
    }

    @Test
    public void stickerListIsLoadedWithItsStatesAndADownloadMakesItLocal() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ShopResourcesManager manager = ShopResourcesManager.getInstance();
        List<ResourcePackage> list = manager.loadResourceFromNet(app);
        assertEquals(2, list.size());
        // A successful load means no update is needed. The offline test checks the reverse.
        assertTrue(manager.isNetStampSuccess(app));
        assertFalse(ShopManager.getInstance().needsUpdate(app));
        ResourcePackage hearts = list.get(0);
        ResourcePackage stars = list.get(1);
        // The list keeps the server's order: the first entry is free with state 1, the second is
        // paid with state 10.
        assertEquals(1, hearts.state);
        assertEquals(app.getString(R.string.resource_package_price_free), hearts.price);
        assertEquals(10, stars.state);
        assertEquals(app.getString(R.string.resource_package_price_purchase), stars.price);

        final List<String> files = new ArrayList<String>();
        // The Stamp is built from the list entry's own fields, with the target directory taken
        // from LocalResourceManager.getPackagePath.
        Stamp stamp = new Stamp(app, LocalResourceManager.getPackagePath(hearts), hearts.getId(), hearts.getEventname(),
                hearts.getOriginalThumburl(), hearts.getPackageurl(), hearts.getVersion());
        ShopManager.getInstance().downloadStamp(app, stamp, new DownloadCallback() {
            public void onSuccess(List<String> paths) { files.addAll(paths); }
            public void onFailure() { files.add("failed"); }
        });
        // A failure adds one "failed" entry. Three entries can therefore only mean success with
        // three unpacked paths.
        waitFor(() -> !files.isEmpty());
        assertEquals(3, files.size());
        // States are updated in place on the same objects. Here the free set goes from 1 to 3, and
        // the paid set stays at 10.
        manager.refreshLocalStates();
        assertEquals(3, hearts.state);
        assertEquals(10, stars.state);
    }

    @Test
    public void offlineLoadRecordsTheFailureAndListsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both the offline flag and the stopped server are needed so the load fails whichever one
        // it checks first.
        goOffline(app);
        server.stop();
        try {
            assertTrue(ShopResourcesManager.getInstance().loadResourceFromNet(app).isEmpty());
            assertFalse(ShopResourcesManager.getInstance().isNetStampSuccess(app));
            assertTrue(ShopManager.getInstance().needsUpdate(app));
        } finally {
            // The server is restarted so the class-level stop, and any test that runs later, find
            // a running server.
            server = StubServer.start();
        }
    }
}
