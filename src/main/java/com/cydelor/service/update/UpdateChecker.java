/*
 * check builds a Retrofit client whose results are posted to the main looper, asks for the latest
 * version, and calls back only when that version is newer than the installed version name and
 * differs from the stored dismissed one. onDismissed stores a version so later checks stay silent
 * for it, while a still newer version is offered again. Failures and cases with no update only log
 * or return; the callback is not called for them.
 */
package com.cydelor.service.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.NetworkConfig;
import com.cydelor.common.network.ResponseCallback;
import com.melnetor.util.VersionUtil;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Asks the update server (GET update/check) for the latest version of the app, offers it when it
 * is newer than the installed one, and remembers which offered version the user has dismissed,
 * so it is not offered again.
 */
public class UpdateChecker {
    private static final String PREFS = "update_checker";
    /**
     * The application context, so the checker does not hold an activity while a request is
     * pending.
     */
    private final Context context;

    public interface Callback {
        /** Called on the main thread. */
        void onUpdateAvailable(UpdateInfo info);
    }

    /**
     * Filled by Gson from the response's data object.
     */
    static class LatestVersion {
        String version;
        String description;
    }

    interface UpdateService {
        @GET("update/check")
        Call<BaseModel<LatestVersion>> check();
    }

    public UpdateChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public void check(final Callback callback) {
        new Retrofit.Builder()
                .baseUrl(NetworkConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    // Retrofit delivers results through this executor; posting each one to the
                    // main looper is why Callback runs on the main thread.
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build()
                .create(UpdateService.class)
                .check()
                .enqueue(new ResponseCallback<BaseModel<LatestVersion>>() {
                    @Override
                    protected void onSuccess(BaseModel<LatestVersion> response) {
                        LatestVersion latest = response.data;
                        String local = VersionUtil.getVersionName(context);
                        // A missing version, or one that is not newer, ends the check silently.
                        if (latest == null || latest.version == null || !isNewer(latest.version, local)) return;
                        // Exact string match; a dismissed 2.1 does not hide a later 2.2.
                        if (latest.version.equals(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                                .getString("dismissed_version", null))) return;
                        callback.onUpdateAvailable(new UpdateInfo(latest.description, latest.version, local));
                    }

                    @Override
                    protected void onFailure(String message) {
                        Log.d("UpdateChecker", "update check: " + message);
                    }
                });
    }

    /** Compares dotted version names number by number, e.g. 2.10 is newer than 2.9. */
    static boolean isNewer(String latest, String local) {
        String[] a = latest.split("\\.");
        // A null local version counts as 0 in every part, so any version with a non-zero part is
        // newer.
        String[] b = local == null ? new String[0] : local.split("\\.");
        // Missing parts count as zero: 2.1 against 2.1.0 compares 2,1,0 with 2,1,0 and is not
        // newer, while 2.10 against 2.9 stops at 10 > 9.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            // The first differing part decides; equal versions give false.
            if (x != y) return x > y;
        }
        return false;
    }

    private static int parse(String s) {
        try {
            // Non-digits are stripped first, so 3-beta reads as 3; a part with no digits, or one
            // too long for an int, gives 0.
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Only one dismissed version is remembered; storing another replaces it.
     */
    public void onDismissed(UpdateInfo info) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("dismissed_version", info.getLatestVersion()).apply();
    }
}
