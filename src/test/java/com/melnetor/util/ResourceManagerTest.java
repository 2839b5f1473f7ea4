/*
 * Checks the one-time start-up migration that moves the old sdcard resource folders into app
 * storage. bindToThisApp first waits for any migration the app's own start began. It then clears
 * the ResourceManager and RegionUtil singletons and the stored migrated flag, and points the
 * folder paths at this test's sdcard. Each test then runs startMigration followed by
 * waitForMigration and inspects both trees. The migrated flag, read through RegionUtil, decides
 * whether a later startMigration does anything.
 */
package com.melnetor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The start-up migration of the old resource folders into the app's private storage. */
@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

    /** The singletons and folder names outlive a test's Application: binds them to this one; returns the sdcard. */
    private static String bindToThisApp(Application app) throws Exception {
        // Waits for a migration the app's own start may have begun, so its thread cannot race the
        // files this test creates.
        ResourceManager started = ResourceManager.getInstance(app);
        if (started.isMigrating()) {
            started.waitForMigration();
        }
        ReflectionHelpers.setStaticField(ResourceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(RegionUtil.class, "instance", null);
        // the app's own start may have finished a migration of nothing already
        app.getSharedPreferences("region_pref", 0).edit().remove("resource_migrated").commit();
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The static paths are rebuilt from this test's sdcard, since they outlive the Application
        // they were made for.
        ResourceManager.externalDir = sdcard + "/Candystycam/";
        ResourceManager.hiddenExternalDir = sdcard + "/.Candystycam/";
        return sdcard;
    }

    @Test
    public void migrationMovesTheOldFoldersAndSkipsStamps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String sdcard = bindToThisApp(app);
        File old = new File(sdcard, "Candystycam");
        // Folders and a stamp only: the resource cipher is not included, and a file it refuses stops
        // the migration (see the next test).
        new File(old, "filter_3").mkdirs();
        new File(old, "stamp_2").mkdirs();
        Files.write(new File(old, "stamp_2/b.png").toPath(), new byte[] {4});
        // A collage folder in app storage is renamed too: collage_list/2_1_h ends up under
        // new_collage_list.
        new File(app.getFilesDir(), "collage_list/2_1_h").mkdirs();

        ResourceManager manager = ResourceManager.getInstance(app);
        manager.startMigration();
        manager.waitForMigration();

        File files = app.getFilesDir();
        assertTrue(new File(files, ".Candystycam/filter_3").isDirectory());
        // The stamp folder's picture is not carried over into app storage.
        assertFalse(new File(files, ".Candystycam/stamp_2/b.png").exists());
        assertTrue(new File(files, "new_collage_list/2_1_h").isDirectory());
        assertFalse(old.exists());
        // Both the visible and the hidden sdcard folders are gone once the migration completes.
        assertFalse(new File(sdcard, ".Candystycam").exists());
        assertTrue(RegionUtil.getInstance(app).isResourceMigrated());
        assertFalse(manager.isMigrating());
        // Done once: a later start leaves the folders alone.
        old.mkdirs();
        manager.startMigration();
        assertTrue(old.exists());
        // The flag is now set, so the recreated folder is left untouched and stays empty.
        assertArrayEquals(new String[0], old.list());
    }

    @Test
    public void aFileThatCannotBeDecryptedStaysAndTheMigrationIsNotDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String sdcard = bindToThisApp(app);
        new File(sdcard, "Candystycam/filter_3").mkdirs();
        // Three bytes that the resource cipher refuses to decrypt.
        Files.write(new File(sdcard, "Candystycam/filter_3/a.png").toPath(), new byte[] {1, 2, 3});

        ResourceManager manager = ResourceManager.getInstance(app);
        manager.startMigration();
        manager.waitForMigration();

        // The refused file ends up in the hidden .Candystycam folder on the sdcard instead of app
        // storage, and the migrated flag stays unset.
        assertTrue(new File(sdcard, ".Candystycam/filter_3/a.png").exists());
        assertFalse(RegionUtil.getInstance(app).isResourceMigrated());
    }
}
