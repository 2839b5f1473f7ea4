/*
 * Runs one settings request on a new thread and posts its outcome to the main thread. The answer
 * is applied only when code is 0 and data is an object. The cache expiry goes to the app config
 * for this app id, and each unit's limit, timeout and extra go to the unit settings under the
 * app-wall type. Any exception (network, non-2xx answer or bad JSON) is logged and ends the
 * parsing, but the listener and then the callback still run, in that order.
 */
package com.bralavo.common.store;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bralavo.common.config.AppConfigManager;
import com.bralavo.common.config.UnitSettingManager;
import com.bralavo.common.core.SdkCore;
import com.bralavo.common.util.LogUtil;
import com.bralavo.core.net.HttpUtil;
import com.cydelor.common.network.NetworkConfig;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Fetches the SDK settings from GET appwall/settings on the app's server:
 * {"code":0,"data":{"cacheExpireTime":ms,"units":{"UNIT":{"adLimit":n,"timeout":ms,"extra":"..."}}}}.
 * They are stored; then, on the main thread, the listener is told and the callback runs, also
 * when the fetch failed (the stored settings stay in force).
 */
public class SettingsStore {
    /** ad type of the app wall's units */
    private static final int TYPE_APPWALL = 3;

    private final Context context;

    public interface SettingsListener {
        void onSettingsLoaded();
    }

    public SettingsStore(Context context) {
        this.context = context;
    }

    public void load(final SettingsListener listener, final Runnable callback) {
        // Created on the calling thread but bound to the main looper, so load can be called from
        // any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = SdkCore.getInstance().getAppId();
                    JSONObject answer = new JSONObject(HttpUtil.get(NetworkConfig.getUrl("appwall/settings") + "?appId=" + appId, 15000));
                    // A missing code reads as -1, so the data is used only when the server states
                    // 0.
                    JSONObject data = answer.optInt("code", -1) == 0 ? answer.optJSONObject("data") : null;
                    if (data != null) {
                        if (data.has("cacheExpireTime")) {
                            AppConfigManager.getInstance(context).saveConfig(appId, data.getLong("cacheExpireTime"));
                        }
                        JSONObject units = data.optJSONObject("units");
                        if (units != null) {
                            // Each unit is saved as soon as it is read, so units saved before a
                            // malformed one stay saved when it throws.
                            for (Iterator<String> it = units.keys(); it.hasNext(); ) {
                                String unitId = it.next();
                                JSONObject unit = units.getJSONObject(unitId);
                                // Defaults fill missing fields, for example {"timeout":5000} saves
                                // limit 20, timeout 5000 and a null extra.
                                UnitSettingManager.getInstance(context).saveSetting(unitId, TYPE_APPWALL,
                                        unit.optInt("adLimit", 20), unit.optInt("timeout", 15000),
                                        unit.has("extra") ? unit.getString("extra") : null);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.debug("SettingsStore", "settings not loaded: " + e.getMessage());
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSettingsLoaded();
                        }
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        }).start();
    }
}
