/*
 * Launch trampoline for a gallery shortcut. It records launcher start-up times for the performance
 * trace and logs an event when the intent carries "short_cut" set to true. It then starts
 * MainActivity with "is_from_shortcut" set to true and finishes itself at once.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnetor.stat.EventTracker;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.MainActivity;

public class ShortCutEmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each trace call runs before the matching super call, so the time marks the start of that
        // lifecycle step.
        AppStartTrace.setLauncherActivityOnCreateTime(ShortCutEmptyActivity.class.getName());
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("short_cut", false)) {
            EventTracker.onEvent(getApplicationContext(), "gallery_shortcut_enter");
        }
        Intent decodeResult = new Intent();
        decodeResult.setClass(this, MainActivity.class);
        decodeResult.putExtra("is_from_shortcut", true);
        startActivity(decodeResult);
        finish();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(ShortCutEmptyActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(ShortCutEmptyActivity.class.getName());
        super.onStart();
    }
}
