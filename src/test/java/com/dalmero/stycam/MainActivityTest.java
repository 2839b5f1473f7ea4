/*
 * Exercises the home screen, MainActivity, with a StubServer running for the whole class. It
 * covers the loaded background and push registration, the camera, settings and background-link
 * controls, the pull-down gesture, and the rate dialog and its gates: launch count, country set
 * and app version. It also covers result routing and the denied-permission dialog. The rate
 * dialog's launch count lives in the likeapp20151130 preferences, which likeApp writes before each
 * start.
 */
package com.dalmero.stycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.melnetor.util.RegionUtil;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.StubServer;

/** The home screen (MainActivity): camera, pull-down, settings, background link, rate dialog, results. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app's singletons outlive a test's Application: bind them to this one. */
    public static Application bindSingletons() {
        // Clearing instance makes AppSettings.instance() build a fresh object, which then gets
        // this Application as its context.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(RegionUtil.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.instance().context = app;
        return app;
    }

    @Before
    public void setUp() {
        app = bindSingletons();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Polls up to 300 times at 20 ms (about 6 s), idling the main looper each round. The final
     * assertion makes a timeout fail the test rather than let it go on.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Each event has equal down and event times, x fixed at 10 and meta state 0. Only the action
     * and y vary.
     */
    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
    }

    /**
     * DOWN then UP at the same point. It is used for views that are driven by raw touch events
     * rather than by performClick.
     */
    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5);
        touch(v, MotionEvent.ACTION_UP, 5);
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void homeControlsOpenCameraSettingsAndTheBackgroundLink() throws Exception {
        MainActivity home = start();
        ShadowActivity shadow = shadowOf(home);
        ImageView bg = home.findViewById(R.id.iv_mainact_mainbg);
        // The background loads in the background. It counts as ready once a BitmapDrawable is set.
        await(() -> bg.getDrawable() instanceof BitmapDrawable);
        // The install is registered with the push server.
        String user = "userId=" + RegionUtil.getInstance(app).getUserId();
        // Registration is confirmed by a body posted to push/register that contains this install's
        // userId.
        await(() -> server.posted("push/register").stream().anyMatch(b -> new String(b).contains(user)));

        tap(home.findViewById(R.id.main_btn_camera));
        Intent camera = shadow.getNextStartedActivity();
        assertEquals("com.dalmero.stycam.camera.CameraActivity", camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("from_home_to_camera", false));

        home.findViewById(R.id.iv_mainact_setting).performClick();
        assertEquals("com.dalmero.stycam.setting.SettingActivity", shadow.getNextStartedActivity().getComponent().getClassName());

        tap(bg);
        Intent web = shadow.getNextStartedActivity();
        assertEquals("com.melnetor.event.WebActivity", web.getComponent().getClassName());
        assertEquals("https://example.org/summer", web.getStringExtra("load_uri"));

        // A short pull springs back; a pull past a third of the limit opens the camera.
        View touchView = home.findViewById(R.id.touch_view_rl);
        // Pull distances are relative to scrollLimit. For a limit of 600, the first pull moves
        // 150, less than the 200 of a third, and springs back. The second moves 300 and opens the
        // camera.
        int limit = home.appState.scrollLimit;
        assertTrue(limit > 0);
        touch(touchView, MotionEvent.ACTION_DOWN, 100);
        touch(touchView, MotionEvent.ACTION_MOVE, 100 + limit / 4);
        touch(touchView, MotionEvent.ACTION_UP, 100 + limit / 4);
        // Gives the spring-back 500 ms of looper time before checking that nothing was started.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(shadow.getNextStartedActivity());
        touch(touchView, MotionEvent.ACTION_DOWN, 100);
        touch(touchView, MotionEvent.ACTION_MOVE, 100 + limit / 2);
        touch(touchView, MotionEvent.ACTION_UP, 100 + limit / 2);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent pulled = shadow.getNextStartedActivity();
        assertEquals("com.dalmero.stycam.camera.CameraActivity", pulled.getComponent().getClassName());
        assertTrue(pulled.getBooleanExtra("from_home_to_camera", false));
        // Opening the camera by pulling leaves the home screen open.
        assertFalse(home.isFinishing());
    }

    private void likeApp(int launches) {
        AppSettings.instance().updateLikeAppVersion("likeapp20151130");
        app.getSharedPreferences("likeapp20151130", 0).edit().putInt("launchCountIn7days", launches).commit();
    }

    @Test
    public void rateDialogAfterTwelveLaunchesAndItsFeedbackChecklist() {
        // With 5 launches stored, back press just finishes the activity.
        likeApp(5);
        MainActivity early = start();
        early.onBackPressed();
        assertTrue(early.isFinishing());

        // With 11 stored the dialog would normally show. Listing the device's own country in the
        // country set blocks it here.
        likeApp(11);
        RegionUtil.getInstance(app).setCountrySet(Collections.singleton(RegionUtil.getInstance(app).getCountryCode()));
        MainActivity barred = start();
        barred.onBackPressed();
        assertTrue(barred.isFinishing());

        // With an empty country set the dialog shows. Back press then opens the dialog and the
        // activity stays open.
        RegionUtil.getInstance(app).setCountrySet(Collections.<String>emptySet());
        MainActivity home = start();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.star2).performClick();
        dialog.findViewById(R.id.tv_rate).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_123_page).getVisibility());
        dialog.findViewById(R.id.rl_line1).performClick();
        dialog.findViewById(R.id.rl_line3).performClick();
        dialog.findViewById(R.id.tv_page2_submit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.startsWith("evaluate_dialog_submit_click")
                && l.msg.contains("feedback_name1=1") && l.msg.contains("feedback_name2=0") && l.msg.contains("feedback_name3=1")));
        assertTrue(app.getSharedPreferences("likeapp20151130", 0).getBoolean("likeappOk", false));
        assertEquals(2, app.getSharedPreferences("likeapp20151130", 0).getInt("ratecount", 0));
        // Shown once per activity: the next back press leaves.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void anUpdateRestartsTheLaunchCountForTheRateDialog() {
        likeApp(11);
        // After a change to the installed version, 11 stored launches no longer bring the dialog,
        // so an update starts the count again.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 2;
        installed.versionName = "1.1";
        MainActivity home = start();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        likeApp(11);
        MainActivity home = start();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing rate with no star chosen keeps the dialog open. Five stars then open the store
        // page and close it.
        dialog.findViewById(R.id.tv_rate).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.star5).performClick();
        dialog.findViewById(R.id.tv_rate).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void activityResultsRouteToTheNextScreen() {
        MainActivity home = start();
        ShadowActivity shadow = shadowOf(home);
        // For result code -1, shareActivityReturnType 4 starts the collage screen for result 4210,
        // passing the type on. Type 5 starts the shop for result 4211 with shopNewFilterEn set.
        home.onActivityResult(0, -1, new Intent().putExtra("shareActivityReturnType", 4));
        ShadowActivity.IntentForResult collage = shadow.getNextStartedActivityForResult();
        assertEquals(4210, collage.requestCode);
        assertEquals(4, collage.intent.getIntExtra("shareActivityReturnType", 0));

        home.onActivityResult(0, -1, new Intent().putExtra("shareActivityReturnType", 5));
        ShadowActivity.IntentForResult shop = shadow.getNextStartedActivityForResult();
        assertEquals(4211, shop.requestCode);
        assertTrue(shop.intent.getBooleanExtra("shopNewFilterEn", false));

        ComponentName editor = new ComponentName(app, "com.dalmero.stycam.editor.advance.EditorActivity");
        // For request 71 the returned intent itself, with the editor component, is started for
        // result 4098.
        home.onActivityResult(71, -1, new Intent().setComponent(editor).putExtra("packageCategoryId", 7));
        ShadowActivity.IntentForResult sticker = shadow.getNextStartedActivityForResult();
        assertEquals(4098, sticker.requestCode);
        assertEquals(editor, sticker.intent.getComponent());

        // With from_type 13 saved, request 233 with toback naming MainActivity reopens the gallery
        // for result 41, even though the result code is 0.
        home.appState.saveInt("from_type", 13);
        home.onActivityResult(233, 0, new Intent().putExtra("toback", MainActivity.class.getCanonicalName()));
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(41, gallery.requestCode);
        assertEquals("com.melnetor.gallery.GalleryActivity", gallery.intent.getComponent().getClassName());

        // Request 1655 with a null intent finishes the home screen.
        home.onActivityResult(1655, -1, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void deniedStoragePermissionOffersTheAppSettings() {
        MainActivity home = start();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denied storage request, code 10, shows a dialog whose confirm opens this package's
        // details settings. Cancelling a second denial finishes the activity.
        home.onRequestPermissionsResult(10, storage, new int[] {PackageManager.PERMISSION_DENIED});
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.back_dialog_confirm);
        assertEquals(home.getString(R.string.setting), confirm.getText().toString());
        confirm.performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        home.onRequestPermissionsResult(10, storage, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.back_dialog_cancel).performClick();
        assertTrue(home.isFinishing());
    }
}
