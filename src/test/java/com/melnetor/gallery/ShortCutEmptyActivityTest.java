/*
 * Follows a launcher shortcut from its empty activity into the home screen and on to the gallery.
 * The shortcut forwards a marked intent and finishes; the home screen given that intent first asks
 * for storage permission, and once it is granted starts the gallery for a result and lets back
 * leave at once.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import com.dalmero.stycam.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The launcher shortcut: through the home screen straight into the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ShortCutEmptyActivityTest {
    /**
     * The application returned by bindSingletons, used for permissions and preferences.
     */
    private Application app;

    @Before
    public void setUp() {
        app = com.dalmero.stycam.MainActivityTest.bindSingletons();
    }

    @Test
    public void shortcutOpensTheGalleryOnceStorageIsGranted() {
        // The "short_cut" extra makes the activity start MainActivity with "is_from_shortcut" set
        // and finish itself.
        ShortCutEmptyActivity shortcut = Robolectric.buildActivity(ShortCutEmptyActivity.class,
                new Intent().putExtra("short_cut", true)).setup().get();
        Intent home = shadowOf(shortcut).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("is_from_shortcut", false));
        assertTrue(shortcut.isFinishing());

        // Without the storage permission it is asked for first.
        MainActivity asking = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Without WRITE_EXTERNAL_STORAGE the home screen launches the system permission request
        // instead of the gallery.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(asking).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A launch count of 30 is stored before the second start, so the back press below runs
        // with a count set rather than none.
        app.getSharedPreferences("likeapp20151130", 0).edit().putInt("launchCountIn7days", 30).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        // The request code the home screen uses to start the gallery, checked as it stands.
        assertEquals(1655, gallery.requestCode);
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // No rate prompt on a shortcut launch: back leaves at once.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
