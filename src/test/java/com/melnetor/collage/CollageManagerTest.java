/*
 * Tests CollageManager's stored template list. The singleton is cleared before each test, and
 * again mid-test, so getInstance rebuilds the list from storage. With nothing saved, the bundled
 * list of six templates is returned in a fixed order. After two entries are removed and the list
 * is saved, a reload returns the saved entries with the 16:9 template put back. A hand-written
 * saved list shows how external paths, hidden templates and a blank line are handled.
 */
package com.melnetor.collage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The collage list store: the saved list, else the bundled config.json. */
@RunWith(RobolectricTestRunner.class)
public class CollageManagerTest {
    private Application app;

    @Before
    public void setUp() {
        // The manager is a static singleton, so it is cleared to force each test to load the list
        // afresh.
        ReflectionHelpers.setStaticField(CollageManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Turns the configs into their paths, so whole lists can be compared with one assertEquals.
     */
    private static List<String> paths(List<CollageConfig> collages) {
        List<String> list = new ArrayList<>();
        for (CollageConfig c : collages) {
            list.add(c.getPath());
        }
        return list;
    }

    @Test
    public void bundledListThenTheSavedOne() {
        CollageManager manager = CollageManager.getInstance(app);
        List<CollageConfig> bundled = manager.getCollages();
        assertEquals(List.of("collage/1_1", "collage/2_1_h", "collage/16_9_1_1", "collage/2_1_v", "collage/4_1",
                "collage/1_1_2_2 _emoji"), paths(bundled));

        // Index 4 is removed before index 2 so that 2 still points at the original third entry:
        // "collage/4_1" goes first, then "collage/16_9_1_1", and "collage/1_1", "collage/2_1_h",
        // "collage/2_1_v" and the emoji template are saved.
        bundled.remove(4);
        bundled.remove(2);
        manager.saveCollages();
        // The singleton is cleared again so the next getInstance reads the saved file rather than
        // returning the list in memory.
        ReflectionHelpers.setStaticField(CollageManager.class, "instance", null);
        // The 16:9 template always comes back third.
        assertEquals(List.of("collage/1_1", "collage/2_1_h", "collage/16_9_1_1", "collage/2_1_v", "collage/1_1_2_2 _emoji"),
                paths(CollageManager.getInstance(app).getCollages()));
    }

    @Test
    public void savedPathsMoveToPrivateStorageAndHiddenOnesDrop() throws Exception {
        // The saved list names 9_1 by an external-storage path, while its config, marked hidden,
        // lives under the app's private files dir at the matching relative path.
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        File hidden = new File(app.getFilesDir(), ".Candystycam/collage/9_1");
        hidden.mkdirs();
        Files.write(new File(hidden, "config.json").toPath(), "{\"hidden\":true}".getBytes());
        // Mode 0 is MODE_PRIVATE; each line of "collage_list" is one template path.
        try (FileOutputStream out = app.openFileOutput("collage_list", 0)) {
            out.write(("collage/1_1\n" + sdcard + "/Candystycam/collage/9_1\ncollage/4_1\n\ncollage/2_1_v\n").getBytes());
        }
        List<CollageConfig> list = CollageManager.getInstance(app).getCollages();
        // 9_1 is absent, the 16:9 template is added second, and "collage/2_1_v", which follows the
        // blank line, is not in the result.
        assertEquals(List.of("collage/1_1", "collage/16_9_1_1", "collage/4_1"), paths(list));
    }
}
