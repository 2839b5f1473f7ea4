/*
 * Binds six check boxes to boolean settings of AppSettings and routes the screen's other rows to
 * their activities. setupViews gives each box its stored value and then registers the activity as
 * its listener. onCheckedChanged writes the new value under the key matching the box's id, and
 * onClick dispatches on the id of the clicked view. The lifecycle overrides only report start
 * timings to AppStartTrace before calling the superclass.
 */
package com.dalmero.stycam.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.CameraActivity;
import com.dalmero.stycam.setting.feedback.FeedbackActivity;

/**
 * Settings screen: switches for the settings kept in "config_pref" (watermark, front mirror, fast
 * save, saving the original, the home screen at start, live filter preview), and entries to
 * camera calibration, feedback, about and the privacy policy.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private AppSettings appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.dalmero.stycam.setting.SettingActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must be set before setupViews, which reads every setting from it.
        appSettings = AppSettings.instance();
        setupViews();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.dalmero.stycam.setting.SettingActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.dalmero.stycam.setting.SettingActivity");
        super.onResume();
    }

    private void setupViews() {
        ImageView backButton = (ImageView) findViewById(R.id.setting_back_btn);
        backButton.setOnClickListener(this);
        // Ripple drawables exist only from Lollipop on; older versions keep the layout's
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }
        setupSwitch(R.id.cb_setting_watermark, appSettings.isWatermarkSet());
        setupSwitch(R.id.cb_setting_mirror, appSettings.isMirrorEnabled());
        setupSwitch(R.id.cb_setting_fast_save, appSettings.isFastStycam());
        setupSwitch(R.id.cb_setting_save_origin, appSettings.isSaveOriginImage());
        setupSwitch(R.id.cb_setting_home, appSettings.isSettingHomeOpen());
        setupSwitch(R.id.cb_setting_realtime, appSettings.isRealtimeEffectEnabled());
        findViewById(R.id.rl_setting_calibrate_front).setOnClickListener(this);
        findViewById(R.id.rl_setting_calibrate_back).setOnClickListener(this);
        findViewById(R.id.rl_setting_feedback).setOnClickListener(this);
        findViewById(R.id.rl_setting_about).setOnClickListener(this);
        findViewById(R.id.rl_setting_privacy).setOnClickListener(this);
    }

    private void setupSwitch(int id, boolean checked) {
        CheckBox checkBox = (CheckBox) findViewById(id);
        // The value is set before the listener is attached, so filling in the stored value doesn't
        // write it back through onCheckedChanged.
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box id maps to its own preference key; a box without a branch here would change on
        // screen without being stored.
        int id = buttonView.getId();
        if (id == R.id.cb_setting_watermark) {
            appSettings.storeBoolean("set_watermark", isChecked);
        } else if (id == R.id.cb_setting_mirror) {
            appSettings.storeBoolean("set_mirror", isChecked);
        } else if (id == R.id.cb_setting_fast_save) {
            appSettings.storeBoolean("set_faststycam", isChecked);
        } else if (id == R.id.cb_setting_save_origin) {
            appSettings.storeBoolean("save_origin_image", isChecked);
        } else if (id == R.id.cb_setting_home) {
            appSettings.storeBoolean("setting_home_open", isChecked);
        } else if (id == R.id.cb_setting_realtime) {
            appSettings.storeBoolean("set_realtimeeffect", isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.setting_back_btn) {
            // Closing needs no saving, because every change was stored when it was made.
            finish();
        } else if (id == R.id.rl_setting_calibrate_front || id == R.id.rl_setting_calibrate_back) {
            // CameraActivity opens the chosen camera for calibration when is_from_setting is set.
            intent = new Intent(this, CameraActivity.class);
            intent.putExtra("is_from_setting", "setting");
            // Camera id 1 for the front row and 0 for the back row.
            intent.putExtra("cameraID", id == R.id.rl_setting_calibrate_front ? 1 : 0);
            startActivity(intent);
        } else if (id == R.id.rl_setting_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.rl_setting_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.rl_setting_privacy) {
            intent = new Intent(this, SettingWebActivity.class);
            // SettingWebActivity gets the page title under "text" and the page address under
            // "http".
            intent.putExtra("text", getResources().getString(R.string.about_privacy));
            intent.putExtra("http", "http://res.vendor.example/aboutus/src/policy.html");
            startActivity(intent);
        }
    }
}
