/*
 * Exercises CameraActivity beyond the shutter itself: live preview and focus, the filter strip and
 * flings, share-to-unlock for filters and collages, and the more-menu controls. It also covers
 * navigation and the results that come back, permission refusals, calibration, the gallery
 * thumbnail and the gallery shortcut prompt. Before each test, the singletons that hold a context
 * and FileProvider's path cache are cleared and permissions are granted. Tests start the camera
 * through start, which keeps the controller for later pause and resume and waits until the preview
 * runs. Helpers find recycler items and dialogs and send synthetic touches and flings; timing uses
 * idle and awaitStarted from CameraActivityTest.
 */
package com.dalmero.stycam.camera;

import static com.dalmero.stycam.camera.CameraActivityTest.awaitStarted;
import static com.dalmero.stycam.camera.CameraActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.MainActivity;
import com.dalmero.stycam.R;
import com.dalmero.stycam.editor.PreEditorActivity;
import com.dalmero.stycam.setting.SettingActivity;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.ui.FilterListItemView;
import com.melnetor.filter.ui.FilterListView;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.shop.ShopActivity;
import com.melnetor.util.FlashModeList;
import com.melnetor.util.MediaSaver;
import com.melnetor.util.RegionUtil;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.shadows.MediaStoreProvider;

/** Camera jobs past the capture: preview, calibration cancel, shortcut, controls, filter strip,
 * share unlock, navigation, permissions, gallery thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {

    /** AppSettings, CameraConfig, RegionUtil and FileProvider keep the first test's context, preferences and folders. */
    @Before
    public void reset() throws Exception {
        // Nulling each static instance makes the next getInstance build a new one with this test's
        // application.
        ReflectionHelpers.setStaticField(CameraConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(RegionUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        // The new AppSettings is given this test's application as its context field straight away.
        AppSettings.instance().context = RuntimeEnvironment.getApplication();
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        AppSettings.instance().clearImageUris();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Controller of the activity last built by start; the sharing tests pause and resume through
     * it, and every start call replaces it.
     */
    private ActivityController<CameraActivity> controller;

    /** Starts the camera as the launcher does and waits (bounded) until its preview runs. */
    private CameraActivity start(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity activity = controller.get();
        // Waits up to 300 idle rounds, about 6 s, until cameraState is 1 and no open is in
        // progress. If the wait runs out, the activity is returned anyway and the test's
        // assertions fail.
        for (int i = 0; i < 300 && (activity.cameraState != 1 || activity.isCameraOpening()); i++) idle(1);
        return activity;
    }

    /**
     * The preferences file CameraConfig writes, read directly to see what a control stored.
     */
    private static SharedPreferences cameraPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("camera_config_pref", 0);
    }

    private static String hint(Activity activity) {
        // The text of the hint overlay, which shows the value after a beauty or brightness change.
        return ((TextView) activity.findViewById(R.id.add_hint_view).findViewById(R.id.textview)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0, so each call is one
        // instantaneous event at (x, y) in the view's coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static FilterListItemView item(RecyclerView strip, int position) throws InterruptedException {
        // Scrolling first makes the holder for the position exist, because
        // findViewHolderForAdapterPosition returns null for an item not laid out.
        strip.scrollToPosition(position);
        idle(5);
        // The item view's first child is the FilterListItemView the tests click and inspect.
        return (FilterListItemView) ((ViewGroup) strip.findViewHolderForAdapterPosition(position).itemView).getChildAt(0);
    }

    /** A tapped filter is applied, stored and carried into the shot; tapped again it becomes a favourite; the last item opens the shop. */
    @Test
    public void filterStripSelectsFavouritesAndOpensTheShop() throws Exception {
        CameraActivity activity = start(new Intent());
        // The new-mark tag on the filter button shows until the strip is opened once.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tag_new_btn_filter).getVisibility());
        activity.findViewById(R.id.ctfilter).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tag_new_btn_filter).getVisibility());
        RecyclerView strip = ((FilterListView) activity.findViewById(R.id.filter_recyclerView_view)).getmRecyclerView();
        // Item 6 still carries a new mark, so clearing it reports true; item 5 has none.
        assertTrue(item(strip, 6).clearNewMark());
        assertFalse(item(strip, 5).clearNewMark());

        // Strip position 2 holds Warm; one tap applies it and stores its path in the camera
        // preferences.
        item(strip, 2).performClick();
        assertEquals("Warm", activity.filterView.getFilter().getName());
        assertEquals("filters/basic/Warm", cameraPrefs().getString("lastFilterPath", null));
        idle(5);
        // A second tap on the already selected filter adds it to the favourites.
        item(strip, 2).performClick();
        assertEquals("Warm", FilterManager.getFavoriteFilters().get(0).getName());
        assertEquals(1 + 7 + 1, strip.getAdapter().getItemCount());

        // Position 5, Muddy, is locked: the tap opens the share dialog and leaves Warm applied.
        item(strip, 5).performClick();
        assertEquals("Muddy", ((Filter) item(strip, 5).getTag()).getName());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_facebook_ll));
        assertEquals("Warm", activity.filterView.getFilter().getName());
        ShadowDialog.getLatestDialog().dismiss();

        // The last of the nine strip items opens the shop for result, with request code 1 and
        // package category 4.
        item(strip, 8).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(4, shop.getIntExtra("packageCategoryId", 0));
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        activity.findViewById(R.id.takePic).performClick();
        // The shot carries Warm's path, so neither the locked Muddy nor the shop changed the
        // applied filter.
        assertEquals("filters/basic/Warm", awaitStarted(activity).getStringExtra("filter"));
        controller.pause();
        // Reloading after the pause must still give Warm as the first favourite, so the favourite
        // is kept beyond the in-memory list.
        FilterManager.init(activity);
        assertEquals("Warm", FilterManager.getFavoriteFilters().get(0).getName());
    }

    private static void setNetwork(ConnectivityManager network, NetworkInfo.State state) {
        // Sets both mobile and wifi to the same state; CONNECTED maps to the CONNECTED detailed
        // state and anything else to DISCONNECTED.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                    ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state));
        }
    }

    /** A share-locked filter asks for a share; with no network nothing is saved, a share unlocks it on resume. */
    @Test
    public void sharingUnlocksTheLockedFilter() throws Exception {
        CameraActivity activity = start(new Intent());
        activity.findViewById(R.id.ctfilter).performClick();
        RecyclerView strip = ((FilterListView) activity.findViewById(R.id.filter_recyclerView_view)).getmRecyclerView();
        // Strip position 4 is the share-locked filter, so the tap opens the share-to-unlock
        // dialog.
        item(strip, 4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.share_to_unlock_filter_hint),
                ((TextView) dialog.findViewById(R.id.dialog_text_share_to_unlock_hint)).getText().toString());
        SharedPreferences unlocks = activity.getSharedPreferences("isCollageUnlocked", 0);
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, a share button only shows the network-error toast.
        setNetwork(network, NetworkInfo.State.DISCONNECTED);
        dialog.findViewById(R.id.dialog_btn_facebook_ll).performClick();
        assertEquals(activity.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        setNetwork(network, NetworkInfo.State.CONNECTED);
        // Back online, this other share button neither stores the unlock nor closes the dialog.
        dialog.findViewById(R.id.dialog_btn_wechat_ll).performClick();
        assertFalse(unlocks.contains("filterShareToUnlock"));
        assertTrue(dialog.isShowing());

        // The first share button, now online, stores the unlock and closes the dialog.
        dialog.findViewById(R.id.dialog_btn_facebook_ll).performClick();
        assertTrue(unlocks.getBoolean("filterShareToUnlock", false));
        assertFalse(dialog.isShowing());
        // The unlock takes effect on resume: Muddy is applied with lock state 0.
        controller.pause().resume();
        assertEquals("Muddy", activity.filterView.getFilter().getName());
        assertEquals(0, activity.filterView.getFilter().getLockState());
    }

    private static Intent galleryFrom(CameraActivity activity) {
        activity.findViewById(R.id.ctphoto).performClick();
        // The gallery is started for result with request code 11, and the intent is returned so
        // tests can answer it.
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(11, gallery.requestCode);
        return gallery.intent;
    }

    /** Home, settings and gallery leave the camera; what they hand back is routed on or handled here. */
    @Test
    public void navigationAndResultRoutes() throws Exception {
        CameraActivity activity = start(new Intent());
        activity.findViewById(R.id.camera_more_image).performClick();
        activity.findViewById(R.id.main_setting_image).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings are started for result with request code 5.
        assertEquals(5, settings.requestCode);
        CameraConfig.getInstance(activity).setLastFilterIndex(3);
        // An OK result from settings reloads the filter from CameraConfig, so the stored index 3
        // shows Cool.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals("Cool", activity.filterView.getFilter().getName());

        Intent gallery = galleryFrom(activity);
        assertEquals("gallery", gallery.getStringExtra("enter_edit"));
        assertEquals(1, gallery.getIntExtra("shareActivityCallFromGallery", 0));
        // Naming CameraActivity in toback with return type 4 keeps the camera open and shows the
        // collage list with the collage the test expects.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("toback", CameraActivity.class.getCanonicalName()).putExtra("shareActivityReturnType", 4));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collage_recyclerView_view).getVisibility());
        assertEquals("collage/1_1_2_2 _emoji", activity.collageConfig.getPath());
        // Return type 5 finishes the camera and passes that type back in its own result.
        shadowOf(activity).receiveResult(galleryFrom(activity), Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 5));
        assertTrue(activity.isFinishing());
        assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra("shareActivityReturnType", 0));

        // Each later route starts a fresh camera, because the previous one has already finished.
        CameraActivity second = start(new Intent());
        // A toback naming MainActivity finishes the camera and hands the name back.
        shadowOf(second).receiveResult(galleryFrom(second), Activity.RESULT_OK, new Intent().putExtra("toback", MainActivity.class.getName()));
        assertTrue(second.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getResultIntent().getStringExtra("toback"));

        CameraActivity third = start(new Intent());
        // Return type 1 starts MainActivity with CLEAR_TOP and finishes the camera.
        shadowOf(third).receiveResult(galleryFrom(third), Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 1));
        Intent main = shadowOf(third).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(third.isFinishing());

        CameraActivity fourth = start(new Intent());
        // The home button only finishes the camera.
        fourth.findViewById(R.id.camera_btn_home).performClick();
        assertTrue(fourth.isFinishing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A denied camera asks again after the rationale and opens once granted; storage denied for good leads to the app's settings. */
    @Test
    public void deniedPermissionsLeadToTheAppSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both are denied before the activity is built, so its create asks for them.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The answers arrive while the system's permission screen covers the camera, before it resumes: a
        // resumed camera with no picture yet polls (message 32769) without pause.
        ActivityController<CameraActivity> started = Robolectric.buildActivity(CameraActivity.class, new Intent()).create().start();
        CameraActivity activity = started.get();
        // The camera permission is requested with code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // With the rationale flag set, the denial below shows the explanation dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Answers the request by calling the callback directly, as the system screen would.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.request_camera_show_tips), text(rationale, R.id.alter_dialog_main_text));
        rationale.findViewById(R.id.back_dialog_confirm).performClick();
        // Confirming the rationale requests the camera again with the same code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Resumed only after the grant; the camera must then reach state 1.
        started.resume().visible();
        for (int i = 0; i < 300 && activity.cameraState != 1; i++) idle(1);
        assertEquals(1, activity.cameraState);

        // Storage uses request code 10; with no rationale flag for it, the denial counts as final
        // and the dialog points to settings.
        activity.onRequestPermissionsResult(10, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.request_setting_storage_permission), text(settings, R.id.alter_dialog_main_text));
        assertEquals(activity.getString(R.string.setting), text(settings, R.id.back_dialog_confirm));
        settings.findViewById(R.id.back_dialog_confirm).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        // The settings screen opens on this app's details through a package: uri, and the camera
        // itself stays open.
        assertEquals("package:" + activity.getPackageName(), details.getDataString());
        assertFalse(activity.isFinishing());
    }

    /** The colour in the middle of the button's picture, its JPEG noise rounded off. */
    private static int centre(ImageView button) {
        Bitmap shown = ((BitmapDrawable) button.getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Each channel divided by 128 and times 255 snaps to 0 or 255, so a decoded yellow of
        // (250, 252, 6) becomes (255, 255, 0).
        return Color.rgb(Color.red(pixel) / 128 * 255, Color.green(pixel) / 128 * 255, Color.blue(pixel) / 128 * 255);
    }

    /** The gallery button shows the newest picture of the app's album; one from another folder does not count. */
    @Test
    public void galleryButtonShowsTheNewestPicture() throws Exception {
        MediaStoreProvider.install();
        File album = new File(MediaSaver.DIRECTORY);
        MediaStoreProvider.addPicture(album, "older.jpg", 64, 48, Color.RED, 1000);
        MediaStoreProvider.addPicture(album, "newer.jpg", 64, 48, Color.YELLOW, 2000);
        // The green picture sits outside the album, two levels up in Download, and must not become
        // the thumbnail.
        MediaStoreProvider.addPicture(new File(album.getParentFile().getParentFile(), "Download"), "other.jpg", 64, 48, Color.GREEN, 3000);
        CameraActivity activity = start(new Intent());
        ImageView button = (ImageView) activity.findViewById(R.id.ctphoto);
        // The thumbnail loads off the main thread, so the loop polls up to 300 rounds for the
        // album's yellow picture.
        for (int i = 0; i < 300 && centre(button) != Color.YELLOW; i++) idle(1);
        assertEquals(Color.YELLOW, centre(button));
    }

    /** The gallery-shortcut prompt showing now, or null. */
    private static Dialog shortcutPrompt(Activity activity) {
        // getShownDialogs also holds dialogs closed since, so each one is checked for still
        // showing and for the prompt's text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View text = dialog.findViewById(R.id.alter_dialog_main_text);
            if (text != null && dialog.isShowing()
                    && activity.getString(R.string.str_message_galleryshortcut).equals(((TextView) text).getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /** The gallery shortcut is offered once per version; declined nothing is pinned, accepted the launcher gets it. */
    @Test
    public void galleryShortcutIsOfferedOncePerVersion() throws Exception {
        CameraActivity activity = start(new Intent());
        // On this prompt the confirm button declines, so nothing is pinned.
        shortcutPrompt(activity).findViewById(R.id.alter_dialog_confirm).performClick();
        ShortcutManager launcher = activity.getSystemService(ShortcutManager.class);
        assertTrue(launcher.getPinnedShortcuts().isEmpty());
        // A later start of the same version offers no prompt.
        assertNull(shortcutPrompt(start(new Intent())));

        // A different version stored under this key makes the next start offer the shortcut again.
        activity.getSharedPreferences("config_pref", 0).edit().putInt("SP_KEY_VERSION_SHORTCUT_GALLERY", 445).commit();
        CameraActivity updated = start(new Intent());
        // Here the cancel button accepts, and the launcher receives the shortcut.
        shortcutPrompt(updated).findViewById(R.id.alter_dialog_cancel).performClick();
        // get(0) throws if nothing was pinned.
        ShortcutInfo pinned = launcher.getPinnedShortcuts().get(0);
        assertEquals(activity.getString(R.string.shortcut), pinned.getShortLabel().toString());
        assertEquals("com.melnetor.gallery.ShortCutEmptyActivity", pinned.getIntent().getComponent().getClassName());
        assertTrue(pinned.getIntent().getBooleanExtra("short_cut", false));
    }

    /**
     * Returns the first dialog still showing that contains the view, or null.
     */
    private static Dialog showing(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) return dialog;
        }
        return null;
    }

    /** Calibration, cancel side: an unknown camera id gets no calibration; a calibration shot turned and closed stores nothing. */
    @Test
    public void calibrationClosedStoresNothing() throws Exception {
        // Camera id 7 matches no known camera, so no calibration tips appear and the default
        // camera 1 opens.
        CameraActivity plain = start(new Intent().putExtra("is_from_setting", "setting").putExtra("cameraID", 7));
        assertNull(showing(R.id.tips_dialog_start));
        assertEquals(1, plain.cameraId);

        CameraActivity activity = start(new Intent().putExtra("is_from_setting", "setting").putExtra("cameraID", 0));
        assertEquals(0, activity.cameraId);
        // The tips dialog's start button begins calibration; the adjust dialog appears only after
        // that, so it is polled for.
        showing(R.id.tips_dialog_start).findViewById(R.id.tips_dialog_start).performClick();
        for (int i = 0; i < 300 && showing(R.id.adjust_dialog_rotate) == null; i++) idle(1);
        Dialog adjust = showing(R.id.adjust_dialog_rotate);
        adjust.findViewById(R.id.adjust_dialog_rotate).performClick();
        // One rotate tap turns the shot 90 degrees.
        assertEquals(90f, activity.rotateDegrees, 0f);
        adjust.findViewById(R.id.adjust_dialog_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Closing finishes with RESULT_CANCELED, and the stored rotation for camera 0 stays 0.
        assertEquals(0f, AppSettings.instance().getCameraRotateDegree(0), 0f);
    }

    /** 4:3 preview frames reach the live filter; a tap focuses where it lands; a volume key takes the shot, which is reported to analytics. */
    @Test
    public void previewReachesTheFilterAndVolumeKeyCaptures() throws Exception {
        CameraActivity activity = start(new Intent());
        assertTrue(activity.filterView.isImageReady());
        // The preview size must be 4:3 within 0.001 and at most 720 pixels high.
        assertEquals(4 / 3.0, activity.previewWidth / (double) activity.previewHeight, 0.001);
        assertTrue(activity.previewHeight <= 720);
        // previewRect is read by reflection so the tap lands in the middle of the preview.
        RectF preview = ReflectionHelpers.getField(activity.focusHelper, "previewRect");
        View pad = activity.findViewById(R.id.touch_controller);
        touch(pad, MotionEvent.ACTION_DOWN, preview.centerX(), preview.centerY());
        touch(pad, MotionEvent.ACTION_UP, preview.centerX(), preview.centerY());
        // The tap must bring the camera to state 4 within 100 rounds.
        for (int i = 0; i < 100 && activity.cameraState != 4; i++) idle(1);
        assertEquals(4, activity.cameraState);
        Camera.Parameters focused = ((FlashModeList.CameraWrapper) ReflectionHelpers.getField(activity, "cameraWrapper")).getParameters();
        Rect area = focused.getFocusAreas().get(0).rect;
        // Camera focus areas use coordinates from -1000 to 1000, so the preview's centre maps to
        // about (0, 0), within 2.
        assertEquals(0, area.centerX(), 2);
        assertEquals(0, area.centerY(), 2);
        // Key down is consumed but starts nothing; the shot only runs on key up.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        Intent next = awaitStarted(activity);
        assertEquals(PreEditorActivity.class.getName(), next.getComponent().getClassName());
        // Analytics events are logged under the tag "Analytics" and matched by their text.
        String events = ShadowLog.getLogsForTag("Analytics").toString();
        assertTrue(events.contains("camera_click_capture_part2"));
        assertTrue(events.contains("filter_name=" + activity.filterView.getFilter().getTitle()));
    }

    /** A volume key pressed twice before the shot runs takes one picture, not two. */
    @Test
    public void volumeKeyTwiceTakesOneShot() throws Exception {
        CameraActivity activity = start(new Intent());
        RectF preview = ReflectionHelpers.getField(activity.focusHelper, "previewRect");
        View pad = activity.findViewById(R.id.touch_controller);
        touch(pad, MotionEvent.ACTION_DOWN, preview.centerX(), preview.centerY());
        touch(pad, MotionEvent.ACTION_UP, preview.centerX(), preview.centerY());
        for (int i = 0; i < 100 && activity.cameraState != 4; i++) idle(1);
        // Two key ups sent back to back, before the looper runs anything.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(PreEditorActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
        // After the one pre-editor start, a further wait must show no second start.
        idle(50);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A horizontal fling of the given direction (1 leftward, the next filter; -1 rightward) over the touch pad. */
    private static void fling(View pad, int direction) {
        long t = SystemClock.uptimeMillis();
        for (int step = 0; step < 3; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Three events 20 ms apart at y 400, with x moving 200 pixels per step: direction 1
            // gives 400, 200, 0 (leftward) and -1 gives 400, 600, 800.
            MotionEvent event = MotionEvent.obtain(t, t + 20 * step, action, 400 - direction * 200 * step, 400, 0);
            pad.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The fling rule: filters wrap around both ends and a share-locked one is stepped over in the fling's direction. */
    @Test
    public void flingWrapsAndStepsOverLockedFilters() throws Exception {
        CameraActivity activity = start(new Intent());
        View pad = activity.findViewById(R.id.touch_controller);
        // The camera starts on Origin; a rightward fling wraps to the end of the list, Aurora.
        assertEquals("Origin", activity.filterView.getFilter().getName());
        fling(pad, -1);
        assertEquals("Aurora", activity.filterView.getFilter().getName());
        // Four leftward flings wrap past the end back to the start and step on to Cool.
        for (int i = 0; i < 4; i++) fling(pad, 1);
        assertEquals("Cool", activity.filterView.getFilter().getName());
        // The next leftward fling steps over the share-locked filter after Cool and lands on
        // Smoke, which the adapter shows selected at index 5.
        fling(pad, 1);
        assertEquals("Smoke", activity.filterView.getFilter().getName());
        assertEquals(5, activity.cameraUi.filterAdapter.getSelectedIndex());
        // A rightward fling from Smoke steps over the locked filter again, back to Cool.
        fling(pad, -1);
        assertEquals("Cool", activity.filterView.getFilter().getName());
    }

    /** For a collage: the share-locked collage asks for a share; a Twitter share unlocks it and it is chosen on resume. */
    @Test
    public void sharingUnlocksTheLockedCollage() throws Exception {
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // With that package installed, the dialog's matching share button has an app to send to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitter);
        CameraActivity activity = start(new Intent());
        activity.findViewById(R.id.camera_btn_collage).performClick();
        RecyclerView collages = (RecyclerView) activity.findViewById(R.id.collage_recyclerView_view);
        // Position 4 in the collage list is the share-locked collage; scrolling first makes its
        // holder exist.
        collages.scrollToPosition(4);
        idle(5);
        ((ViewGroup) collages.findViewHolderForAdapterPosition(4).itemView).getChildAt(0).performClick();
        Dialog dialog = showing(R.id.dialog_btn_twitter_ll);
        assertEquals(activity.getString(R.string.share_to_unlock_collage_hint), text(dialog, R.id.dialog_text_share_to_unlock_hint));
        // While locked, the chosen collage stays collage/1_1.
        assertEquals("collage/1_1", activity.collageConfig.getPath());

        dialog.findViewById(R.id.dialog_btn_twitter_ll).performClick();
        // The share is sent to the installed package, and the unlock is stored under the key the
        // test reads.
        assertEquals("com.twitter.android", shadowOf(activity).getNextStartedActivity().getPackage());
        assertTrue(activity.getSharedPreferences("isCollageUnlocked", 0).getBoolean("isCollageFaceBookUnlocked", false));
        assertFalse(dialog.isShowing());
        // On resume the unlocked collage is chosen, and its index 4 is stored in CameraConfig.
        controller.pause().resume();
        assertEquals("collage/4_1", activity.collageConfig.getPath());
        assertEquals(4, CameraConfig.getInstance(activity).getLastCollageIndex());
    }

    /** Beauty level, shuffle, brightness slide, blur/vignette and touch capture, each stored and reaching the shot. */
    @Test
    public void controlsReachTheFilterAndAreStored() throws Exception {
        CameraActivity activity = start(new Intent());
        // Beauty starts at 0.5.
        assertEquals(0.5f, activity.filterView.getBeauty(), 0f);
        activity.findViewById(R.id.ctpercent).performClick();
        // The fourth level button stores level 3, sets beauty 0.75 and the hint ends in 3; the
        // stored value is polled for up to 300 rounds.
        activity.findViewById(R.id.beauty_level_four).performClick();
        for (int i = 0; i < 300 && cameraPrefs().getInt("beautyLevel", -1) != 3; i++) idle(1);
        idle(5);
        assertEquals(3, cameraPrefs().getInt("beautyLevel", -1));
        assertEquals(0.75f, activity.filterView.getBeauty(), 0f);
        assertTrue(hint(activity).endsWith("3"));

        activity.findViewById(R.id.ctshuffle).performClick();
        // Shuffle stores its pick in AppSettings.filterIndex; it must be the applied filter,
        // unlocked and selected in the adapter.
        int shuffled = AppSettings.instance().filterIndex;
        assertEquals(activity.cameraUi.filterAdapter.getFilterAt(shuffled), activity.filterView.getFilter());
        assertEquals(0, activity.filterView.getFilter().getLockState());
        assertEquals(shuffled, activity.cameraUi.filterAdapter.getSelectedIndex());

        View touchPad = activity.findViewById(R.id.touch_controller);
        // A 150-pixel upward drag from y 900 to 750 must set brightness to 0.65, and the hint then
        // ends in ": 15".
        touch(touchPad, MotionEvent.ACTION_DOWN, 300, 900);
        touch(touchPad, MotionEvent.ACTION_MOVE, 300, 750);
        touch(touchPad, MotionEvent.ACTION_UP, 300, 750);
        assertEquals(0.65f, activity.filterView.getBrightness(), 0.001f);
        assertTrue(hint(activity).endsWith(": 15"));

        activity.findViewById(R.id.camera_more_image).performClick();
        // Blur and vignette are switched on in the more-menu and stored in RegionUtil; blur then
        // reaches the filter as 1.
        activity.findViewById(R.id.ctblur).performClick();
        activity.findViewById(R.id.ctvignette).performClick();
        assertTrue(RegionUtil.getInstance(activity).isBlurEnabled());
        assertTrue(RegionUtil.getInstance(activity).isVignetteEnabled());
        assertEquals(1f, activity.filterView.getBlur(), 0f);
        // Touch capture is stored in the camera preferences as isTouchCapture.
        activity.findViewById(R.id.touch_capter_image).performClick();
        assertTrue(cameraPrefs().getBoolean("isTouchCapture", false));

        // With touch capture on, a tap on the pad takes the shot, which carries the beauty,
        // brightness, vignette and filter name set above.
        touch(touchPad, MotionEvent.ACTION_DOWN, 300, 500);
        touch(touchPad, MotionEvent.ACTION_UP, 300, 500);
        Intent next = awaitStarted(activity);
        assertNotNull(next);
        assertEquals(PreEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0.75f, next.getFloatExtra("beauty", 0f), 0f);
        assertEquals(0.65f, next.getFloatExtra("brightness", 0f), 0.001f);
        assertEquals(1f, next.getFloatExtra("vignette", 0f), 0f);
        assertEquals(activity.filterView.getFilter().getFilterName(), next.getStringExtra("filter"));
    }
}
