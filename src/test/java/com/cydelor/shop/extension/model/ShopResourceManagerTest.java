/*
 * Checks ShopResourceManager against a StubServer that serves zips under shop/files. Downloads put
 * collage (category 9) and makeup (category 13) packages where TemplateLoader and
 * MakeupDataManager find them, and deleteResource removes them. getDownloadState follows what is
 * on disk, and isInAssets recognises bundled packages. Failed downloads report an error and
 * install nothing. The server runs once for the class, while the manager singleton is reset before
 * each test.
 */
package com.cydelor.shop.extension.model;

import static com.melnetor.shop.ShopActivityTest.resetSingleton;
import static com.melnetor.shop.ShopActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.templates.CollageItem;
import com.cydelor.templates.TemplateLoader;
import com.dalmero.stycam.makeup.model.MakeUpItem;
import com.dalmero.stycam.makeup.model.MakeupDataManager;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** Downloads install each category where its screen reads it; states, bundled packages, errors. */
@RunWith(RobolectricTestRunner.class)
public class ShopResourceManagerTest {
    /**
     * Shared by all tests, so its request log builds up over the class.
     */
    private static StubServer server;
    private Application app;
    private ShopResourceManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // The reset comes before getInstance so each test's manager is built with this test's
        // Application.
        resetSingleton(ShopResourceManager.class);
        app = RuntimeEnvironment.getApplication();
        manager = ShopResourceManager.getInstance(app);
    }

    /**
     * The package is built by Gson from a JSON string, so fields are set without constructors or
     * setters. packageUrl is always "shop/files/" plus the zip name, which is resolved against the
     * server.
     */
    public static ShopResourcePackageV2 pkg(int id, int category, String eventname, String title, String zip) {
        return new Gson().fromJson("{\"id\":" + id + ",\"category\":" + category + ",\"eventname\":\"" + eventname
                + "\",\"title\":\"" + title + "\",\"packageUrl\":\"shop/files/" + zip + "\"}", ShopResourcePackageV2.class);
    }

    /** Runs a download and returns the error, or null on success. */
    private String download(final ShopResourcePackageV2 p) throws Exception {
        // Only the first callback is kept. waitFor blocks until it arrives, then "ok" becomes null
        // and any other text is returned as the error. Progress reports are ignored.
        final List<String> outcome = new ArrayList<String>();
        manager.download(p, new ShopResourceManager.DownloadListener2() {
            public void onSuccess() { outcome.add("ok"); }
            public void onError(String msg) { outcome.add(msg); }
            public void onProgress(int percent) { }
        });
        waitFor(() -> !outcome.isEmpty());
        return "ok".equals(outcome.get(0)) ? null : outcome.get(0);
    }

    @Test
    public void collageAndMakeupAreOfferedByTheirScreens() throws Exception {
        ShopResourcePackageV2 collage = pkg(901, 9, "duo", "f2_duo", "f2_duo.zip");
        ShopResourcePackageV2 makeup = pkg(1301, 13, "berry", "Berry", "berry.zip");
        // State 0 before download, 2 once installed.
        assertEquals(0, manager.getDownloadState(app, collage));
        assertEquals(null, download(collage));
        assertEquals(null, download(makeup));
        assertEquals(2, manager.getDownloadState(app, collage));
        assertEquals(2, manager.getDownloadState(app, makeup));

        List<String> templates = new ArrayList<String>();
        // Installation is checked through the screens' own loaders, not through file paths, so a
        // package unpacked to the wrong directory fails here.
        for (CollageItem item : TemplateLoader.loadTemplates(app, 2)) templates.add(item.getName());
        assertTrue(templates.toString(), templates.contains("f2_duo"));
        List<String> makeups = new ArrayList<String>();
        for (MakeUpItem item : new MakeupDataManager(app).loadLocalItems(app)) makeups.add(item.getName());
        assertTrue(makeups.toString(), makeups.contains("Berry"));

        // After deletion the state is back to 0 and the makeup files under files/makeup_v2/berry
        // are gone.
        manager.deleteResource(collage);
        manager.deleteResource(makeup);
        assertEquals(0, manager.getDownloadState(app, collage));
        assertFalse(new File(app.getFilesDir(), "makeup_v2/berry").exists());
    }

    @Test
    public void statesAndBundledPackagesFollowTheFiles() throws Exception {
        // No download happens here; none.zip is never fetched.
        ShopResourcePackageV2 sticker = pkg(799, 7, "caps", "Caps", "none.zip");
        File dir = new File(ShopResourceManager.getResourceDir(sticker));
        dir.mkdirs();
        // An empty sticker directory still counts as 0. Adding CONFIG.JSON is enough to make it 2.
        assertEquals(0, manager.getDownloadState(app, sticker));
        new File(dir, "CONFIG.JSON").createNewFile();
        assertEquals(2, manager.getDownloadState(app, sticker));
        ShopResourcePackageV2 makeup = pkg(1399, 13, "plum", "Plum", "none.zip");
        // A bare makeup directory stays at 0, so a directory alone does not mark a package as
        // installed.
        new File(ShopResourceManager.getResourceDir(makeup)).mkdirs();
        assertEquals(0, manager.getDownloadState(app, makeup));

        // Category 4 "pastel" and category 7 "Emoji" are bundled, and the plum makeup is not.
        assertTrue(ShopResourceManager.isInAssets(app, pkg(1, 4, "pastel", "Pastel", "x")));
        assertFalse(ShopResourceManager.isInAssets(app, makeup));
        assertTrue(ShopResourceManager.isInAssets(app, pkg(2, 7, "Emoji", "Emoji", "x")));
    }

    @Test
    public void failedDownloadsLeaveNothingInstalled() throws Exception {
        // A zip the server does not have gives an error starting with "download error", and the
        // state stays 0.
        ShopResourcePackageV2 missing = pkg(798, 7, "gone", "Gone", "none.zip");
        assertTrue(download(missing).startsWith("download error"));
        assertEquals(0, manager.getDownloadState(app, missing));

        // A category-4 package whose zip holds makeup content fails with "data error": the
        // download works, but the contents do not fit the category.
        ShopResourcePackageV2 notFilters = pkg(498, 4, "empty", "Empty", "berry.zip");
        assertEquals("data error", download(notFilters));

        // Offline, the result is "net error" and the server never sees the zip request, so
        // connectivity is checked before any request is made.
        com.melnetor.shop.ShopActivityTest.goOffline(app);
        ShopResourcePackageV2 stars = pkg(702, 7, "stars", "Stars", "stars.zip");
        assertEquals("net error", download(stars));
        assertEquals(0, manager.getDownloadState(app, stars));
        assertFalse(server.requests().contains("GET shop/files/stars.zip"));
    }
}
