/*
 * Checks when MainActivity shows its launch ad: only when started with ACTION_MAIN, and only if
 * LaunchAdController has not recorded a showing today. The AppSettings and RegionUtil singletons
 * are cleared before each test, and AppSettings is bound to the current Application, so each test
 * starts with the daily record unset. One StubServer serves the whole class.
 */
package com.melnetor.ads.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.MainActivity;
import com.dalmero.stycam.R;
import com.melnetor.util.RegionUtil;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.StubServer;

/** The launch ad covers the home screen once a day, on a launcher start. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAdControllerTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(RegionUtil.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.instance().context = app;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds a home screen from the intent, runs pending main-thread work and returns the launch
     * view's visibility.
     */
    private static int launchView(Intent intent) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return home.findViewById(R.id.load_ads_launch_view).getVisibility();
    }

    @Test
    public void shownOnceADayOnALauncherStart() {
        // Nothing is recorded yet, so this is the day's first launch.
        assertFalse(LaunchAdController.isShownToday());
        // An intent without ACTION_MAIN keeps the view hidden and leaves the day's showing unused.
        assertEquals(View.GONE, launchView(new Intent()));
        assertEquals(View.VISIBLE, launchView(new Intent(Intent.ACTION_MAIN)));
        assertTrue(LaunchAdController.isShownToday());
        // The first showing marked the day, so a second launcher start keeps the view hidden.
        assertEquals(View.GONE, launchView(new Intent(Intent.ACTION_MAIN)));
    }
}
