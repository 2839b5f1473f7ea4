/*
 * Checks the settings screen and its child pages against AppSettings. Toggles are flipped, then
 * read back from the singleton and from a freshly built screen. Each entry's click is matched with
 * the intent it started, and calibration is run through CameraActivity's dialogs until a rotation
 * is stored. setUp clears the AppSettings static so every test binds it to its own Application.
 */
package com.dalmero.stycam.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.CameraActivity;
import com.dalmero.stycam.setting.feedback.FeedbackActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        // The app's settings singleton outlives a test's Application: bind it to this one.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        AppSettings.instance().context = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the intent the click started, or null if nothing started. Each call takes one entry
     * from the shadow's started-activity queue, so calls must follow click order.
     */
    private static Intent clicked(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void switchesAreStoredWhereTheAppReadsThem() {
        Activity activity = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        AppSettings settings = AppSettings.instance();
        // The start values are read before any click, so the test works with whatever the
        // preferences hold instead of assuming false.
        boolean fast = settings.isFastStycam();
        boolean home = settings.isSettingHomeOpen();
        boolean realtime = settings.isRealtimeEffectEnabled();
        boolean origin = settings.isSaveOriginImage();
        // Each checkbox is clicked once, so every stored flag must end as the negation of its
        // start value.
        for (int id : new int[] {R.id.cb_setting_fast_save, R.id.cb_setting_home, R.id.cb_setting_realtime,
                R.id.cb_setting_save_origin}) {
            activity.findViewById(id).performClick();
        }
        assertEquals(!fast, settings.isFastStycam());
        assertEquals(!home, settings.isSettingHomeOpen());
        assertEquals(!realtime, settings.isRealtimeEffectEnabled());
        assertEquals(!origin, settings.isSaveOriginImage());

        // A second instance fills its checkboxes from storage, which proves the values were saved
        // rather than kept only in the first screen's views.
        Activity again = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        assertEquals(!fast, ((CheckBox) again.findViewById(R.id.cb_setting_fast_save)).isChecked());
        assertEquals(!home, ((CheckBox) again.findViewById(R.id.cb_setting_home)).isChecked());
        // Mirror was not touched above, so its box must match the stored value; clicking it must
        // then write the new state back.
        assertEquals(settings.isMirrorEnabled(), ((CheckBox) again.findViewById(R.id.cb_setting_mirror)).isChecked());
        again.findViewById(R.id.cb_setting_mirror).performClick();
        assertEquals(((CheckBox) again.findViewById(R.id.cb_setting_mirror)).isChecked(), settings.isMirrorEnabled());
    }

    @Test
    public void entriesOpenCalibrationFeedbackAboutAndThePages() {
        Activity activity = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        Intent calibrate = clicked(activity, R.id.rl_setting_calibrate_back);
        assertEquals(CameraActivity.class.getName(), calibrate.getComponent().getClassName());
        assertEquals("setting", calibrate.getStringExtra("is_from_setting"));
        // Back calibration carries camera id 0 and front carries 1; the -1 default makes a missing
        // extra fail the check.
        assertEquals(0, calibrate.getIntExtra("cameraID", -1));
        assertEquals(1, clicked(activity, R.id.rl_setting_calibrate_front).getIntExtra("cameraID", -1));
        assertEquals(FeedbackActivity.class.getName(), clicked(activity, R.id.rl_setting_feedback).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), clicked(activity, R.id.rl_setting_about).getComponent().getClassName());
        // Web entries pass their URL in the http extra; only the path suffix is checked.
        assertTrue(clicked(activity, R.id.rl_setting_privacy).getStringExtra("http").endsWith("/policy.html"));

        Activity about = Robolectric.buildActivity(AboutActivity.class, new Intent()).setup().get();
        Intent thanks = clicked(about, R.id.model_thank_rl);
        assertEquals(SettingWebActivity.class.getName(), thanks.getComponent().getClassName());
        assertTrue(thanks.getStringExtra("http").endsWith("/thanks.html"));
        // The support entry starts a chooser, so the mail intent is taken out of EXTRA_INTENT
        // before its data is compared.
        Intent mail = clicked(about, R.id.model_support_rl).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@vendor.example", mail.getDataString());

        // Replaying the thanks intent must load that same URL in the WebView and set the title
        // from about_thank.
        Activity page = Robolectric.buildActivity(SettingWebActivity.class, thanks).setup().get();
        assertEquals(thanks.getStringExtra("http"), shadowOf((WebView) page.findViewById(R.id.setting_web)).getLastLoadedUrl());
        assertEquals(about.getString(R.string.about_thank), ((TextView) page.findViewById(R.id.web_txt)).getText().toString());
    }

    /** Calibration from settings: the tips dialog's shot, turned twice, is stored for the back camera. */
    @Test
    public void calibrationStoresTheTurnChosenForTheCamera() throws Exception {
        // Camera and storage permissions are granted up front so CameraActivity goes straight to
        // its tips dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity settings = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        // The camera is built from the intent the back calibration entry started, so it receives
        // is_from_setting and cameraID 0.
        Activity camera = Robolectric.buildActivity(CameraActivity.class,
                clicked(settings, R.id.rl_setting_calibrate_back)).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.tips_dialog_start).performClick();
        // Starting the shot replaces the tips dialog asynchronously. The loop waits up to 200 × 10
        // ms, about two seconds, for a different latest dialog.
        Dialog adjust = tips;
        for (int i = 0; i < 200 && adjust == tips; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            adjust = ShadowDialog.getLatestDialog();
        }
        // Two rotate clicks must end at 180 degrees stored for camera id 0. Done then closes the
        // camera with RESULT_OK.
        adjust.findViewById(R.id.adjust_dialog_rotate).performClick();
        adjust.findViewById(R.id.adjust_dialog_rotate).performClick();
        adjust.findViewById(R.id.adjust_dialog_done).performClick();
        assertEquals(180f, AppSettings.instance().getCameraRotateDegree(0), 0f);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }
}
