/*
 * Keeps the server's on/off switch per channel id in a static SparseArray shared by the whole
 * process. requestSwitches first fills it from the JSON saved in SharedPreferences, then fetches
 * fresh switches. A non-empty reply replaces the array, writes derived per-SDK flags, runs the
 * callback, and saves the raw reply for the next launch. A failed request leaves the saved cache
 * in use and still runs the callback. isSwitchOpen reads the array, and readSwitch reads the
 * derived flags.
 */
package com.cydelor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.server.ADSwitchModel;
import com.cydelor.ad.server.AdApi;
import com.cydelor.ad.server.ApiClient;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.ResponseCallback;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.ListUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSwitchManager {
    /**
     * Null until a saved or server switch list is loaded; isSwitchOpen treats null as every switch
     * closed.
     */
    private static SparseArray<ADSwitchModel> switchCache = null;

    public interface SwitchCallback {
        void onFinished();
    }

    /**
     * Does nothing once the cache exists. A missing preference yields an empty string, which
     * JSONObject rejects with a JSONException that is caught, so the cache stays null.
     */
    public static void loadSwitchCache(Context context) {
        if (null == switchCache) {
            SharedPreferences sharedPref = context.getSharedPreferences("sp_name_switch_for_ad", 0);
            String switchJson = sharedPref.getString("sp_key_switch_json", "");
            try {
                JSONObject jObj = new JSONObject(switchJson);
                // Accepts the saved reply only when its code is 200 and it has a data field;
                // otherwise SDK logging is switched off.
                if (200 == jObj.getInt("code")
                        && jObj.has("data")) {
                    List<ADSwitchModel> switchModels = JsonUtils.fromJson(
                            jObj.getString("data"), ADSwitchModel.class);
                    // Checked again because the server callback can set the cache while this
                    // method is running.
                    if (null == switchCache) {
                        switchCache = new SparseArray<>();
                        for (int i=0;i<switchModels.size();i++) {
                            ADSwitchModel model = switchModels.get(i);
                            switchCache.put(model.channelId, model);
                            AdLog.log("switch cache : %s", model.toString());
                        }
                    }
                } else {
                    AdLog.log("Load switch error: %s", switchJson);
                    AdLog.setDebug(false); // 关闭SDK 日志开关
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void requestSwitches(final Context context, final SwitchCallback callback) {
        // Loaded before the network call so isSwitchOpen has saved values while the request is in
        // flight.
        loadSwitchCache(context);

        ApiClient client = ApiClient.getInstance();
        client.create(AdApi.class).fetchSwitches().enqueue(new ResponseCallback<BaseModel<List<ADSwitchModel>>>() {
            @Override
            protected void onSuccess(BaseModel<List<ADSwitchModel>> response) {
                List<ADSwitchModel> switchModels = response.data;
                if (ListUtils.isEmpty(switchModels)) {
                    AdLog.log("AdSdk request switch is empty");
                } else {
                    // A new array replaces the old one, so channels missing from this reply read
                    // as open (true) from now on.
                    switchCache = new SparseArray<>();
                    for (int i=0;i<switchModels.size();i++) {
                        ADSwitchModel model = switchModels.get(i);
                        switchCache.put(model.channelId, model);
                        AdLog.log("switch server : %s", model.toString());
                    }

                    // The derived flags are committed before the callback runs, so code that calls
                    // readSwitch from it sees the new values.
                    saveSwitchStates(context);

                    callback.onFinished();

                    // The raw reply is saved last with apply, which writes asynchronously;
                    // loadSwitchCache reads it on the next launch.
                    SharedPreferences sharedPref = context.getSharedPreferences("sp_name_switch_for_ad", 0);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("sp_key_switch_json", JsonUtils.toJson(response));

                    // Commit the edits!
                    editor.apply();
                }
            }

            @Override
            protected void onFailure(String message) {
                AdLog.print("AdSdk request switch fail: " + message);
                // Only has an effect if the load at the start left the cache null.
                loadSwitchCache(context);
                callback.onFinished();
            }
        });

        AdLog.log("request switch start!!!");
    }

    /**
     * @param channelId
     * @return {@code true} is open; {@code false} is close
     */
    public static boolean isSwitchOpen(int channelId) {
        // With a cache, a channel missing from it counts as open, and a listed channel is open
        // only when isOpen is 1; for example isOpen 0 gives false. With no cache, the result is
        // false.
        if (null != switchCache) {
            ADSwitchModel model = switchCache.get(channelId);
            return (null == model) ? true : (1 == model.isOpen);
        }

        return false;
    }

    // 迭代新的 ADSDK, 添加逻辑表达式, 例如 xx 初始化需要（AND 表达式）SDK1 和 SDK2 开启, 才开启 xx
    public static void saveSwitchStates(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("sp_name_switch_for_ad", 0);
        SharedPreferences.Editor editor = sharedPref.edit();

        // The groups for 9, 10, 26, 32, 7 and 29 match the type groups that SdkInitializer.toSdkId
        // maps to those ids.
        if (isSwitchOpen(9)
            && isSwitchOpen(14)
            && isSwitchOpen(19)) {
            editor.putBoolean("switch_for_9", false);
        } else {
            editor.putBoolean("switch_for_9", true);
        }


        if (isSwitchOpen(2)
                && isSwitchOpen(13)
                && isSwitchOpen(18)) {
            editor.putBoolean("switch_for_2", false);
        } else {
            editor.putBoolean("switch_for_2", true);
        }

        if (isSwitchOpen(17)
                && isSwitchOpen(16)
                && isSwitchOpen(20)) {
            editor.putBoolean("switch_for_17", false);
        } else {
            editor.putBoolean("switch_for_17", true);
        }


        if (isSwitchOpen(7)) {
            editor.putBoolean("switch_for_7", false);
        } else {
            editor.putBoolean("switch_for_7", true);
        }

        if (isSwitchOpen(10)
                && isSwitchOpen(15)
                && isSwitchOpen(22)) {
            editor.putBoolean("switch_for_10", false);
        } else {
            editor.putBoolean("switch_for_10", true);
        }

        if (isSwitchOpen(26)
                && isSwitchOpen(27)
                && isSwitchOpen(28)) {
            editor.putBoolean("switch_for_26", false);
        } else {
            editor.putBoolean("switch_for_26", true);
        }

        if (isSwitchOpen(29)) {
            editor.putBoolean("switch_for_29", false);
        } else {
            editor.putBoolean("switch_for_29", true);
        }

        if (isSwitchOpen(32)
                && isSwitchOpen(34)) {
            editor.putBoolean("switch_for_32", false);
        } else {
            editor.putBoolean("switch_for_32", true);
        }


        // commit writes synchronously, unlike the apply used for the raw JSON.
        editor.commit();
    }

    /**
     * Returns defaultOpen when saveSwitchStates has never written this id's key.
     */
    public static boolean readSwitch(Context context, int sdkId, boolean defaultOpen) {
        SharedPreferences sharedPref = context.getSharedPreferences("sp_name_switch_for_ad", 0);
        return sharedPref.getBoolean("switch_for_" + sdkId, defaultOpen);
    }

}
