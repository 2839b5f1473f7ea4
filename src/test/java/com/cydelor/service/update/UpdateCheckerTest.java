/*
 * Drives the home screen against a StubServer to check the update prompt. A newer version shows a
 * dialog with its description and version. Confirming opens the store and records that version as
 * dismissed. Later checks for the same version show nothing, a higher version shows a new dialog,
 * and a response with a non-zero code shows nothing even when it names a higher version. A second
 * test calls the version comparison directly. Dialog counts are cumulative over the whole test, so
 * each assertion counts every update dialog shown so far.
 */
package com.cydelor.service.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.MainActivity;
import com.dalmero.stycam.R;
import com.melnetor.util.RegionUtil;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /**
     * ShadowDialog keeps every dialog shown in the test, closed ones included. The result
     * therefore only grows across startHome calls, and each new prompt adds one to the count.
     * Update dialogs are told apart from other dialogs by the presence of the description view.
     */
    private static List<Dialog> updateDialogs() {
        List<Dialog> found = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.tv_update_desc) != null) found.add(dialog);
        }
        return found;
    }

    /** Starts the home screen and waits until its n-th update check has been answered. */
    private static void startHome(StubServer server, int n) throws Exception {
        // Each call builds a new home screen, and each new screen issues its own update check, so
        // the n-th call waits for the n-th request.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Polls up to 200 times at 25 ms (about 5 s), idling the main looper each time so the
        // app's callbacks can run. The loop stops once the server has logged n "GET update/check"
        // requests.
        for (int i = 0; i < 200 && server.requests().stream().filter(r -> r.equals("GET update/check")).count() < n; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // The request is logged before its answer is parsed and the dialog is shown. These extra
        // rounds (about 250 ms) let that happen before the caller counts dialogs.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void homeOffersANewerVersionUntilDismissedAndInstallOpensTheStore() throws Exception {
        // Clears both singletons so they are rebuilt for this test's Application rather than
        // keeping a context from an earlier test.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(RegionUtil.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.instance().context = app;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StubServer server = StubServer.start();
        try {
            startHome(server, 1);
            // The server's default update/check route answers this first check, and its version
            // (2.60.450, per the assertion below) is newer than the installed one.
            assertEquals(1, updateDialogs().size());
            Dialog dialog = updateDialogs().get(0);
            assertEquals("Faster camera start and new filters.",
                    ((TextView) dialog.findViewById(R.id.tv_update_desc)).getText().toString());
            assertTrue(((TextView) dialog.findViewById(R.id.tv_version_compare)).getText().toString().contains("2.60.450"));

            // Confirming closes the dialog, starts a market intent for this package, and stores
            // the offered version under dismissed_version in the update_checker preferences.
            dialog.findViewById(R.id.alter_dialog_confirm).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
            Intent store = null;
            // Drains every started activity, because the home screen may start others. Keeps the
            // last one with the market scheme.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if ("market".equals(i.getScheme())) store = i;
            }
            assertNotNull(store);
            assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
            assertEquals("2.60.450", app.getSharedPreferences("update_checker", Context.MODE_PRIVATE)
                    .getString("dismissed_version", null));

            // The second launch is offered the same 2.60.450. The count stays at 1, so a dismissed
            // version is not offered again.
            startHome(server, 2);
            assertEquals(1, updateDialogs().size());

            // 2.61 is newer than the dismissed 2.60.450, so a second dialog appears. Cancelling it
            // records 2.61 as dismissed, just as confirming did.
            server.route("update/check", (method, query, body) -> "{\"code\":0,\"data\":{\"version\":\"2.61\",\"description\":\"x\"}}");
            startHome(server, 3);
            assertEquals(2, updateDialogs().size());
            updateDialogs().get(1).findViewById(R.id.alter_dialog_cancel).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("2.61", app.getSharedPreferences("update_checker", Context.MODE_PRIVATE)
                    .getString("dismissed_version", null));

            // A non-zero code counts as a failed check even though its data carries the higher
            // version 9.0, so no third dialog appears.
            server.route("update/check", (method, query, body) -> "{\"code\":1,\"message\":\"busy\",\"data\":{\"version\":\"9.0\"}}");
            startHome(server, 4);
            assertEquals(2, updateDialogs().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // isNewer(candidate, current) compares dot-separated parts as numbers, so 10 beats 9
        // although "10" sorts before "9" as text. An extra non-zero part makes a version newer:
        // 1.0.1 beats 1.0. 1.0 is not newer than 1.0.0. A null current version means any candidate
        // is newer.
        assertTrue(UpdateChecker.isNewer("2.10", "2.9"));
        assertTrue(UpdateChecker.isNewer("1.0.1", "1.0"));
        assertFalse(UpdateChecker.isNewer("1.0", "1.0.0"));
        assertFalse(UpdateChecker.isNewer("2.52.446", "2.60.450"));
        assertTrue(UpdateChecker.isNewer("1.1", null));
    }
}
