/*
 * Singleton that loads the ad configuration and starts the ad SDKs from it. init first asks
 * AdSwitchManager for the per-channel switches, and the switch callback starts the solo SDK and
 * stops services. It then sends the config request and, on a background thread, falls back to
 * stored configs when no server config has arrived yet. The server callback and the background
 * task both write adConfig and then call SdkInitializer.initFromConfig, so initialization can be
 * requested twice. The getters read adConfig or cachedConfig and return null or false until one is
 * loaded.
 */
package com.cydelor.ad;

import android.content.Context;

import com.cydelor.ad.app.AdAppContext;
import com.cydelor.ad.util.AdLimiter;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.server.AdApi;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.ApiClient;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.ResponseCallback;
import com.cydelor.common.utils.HandlerUtils;
import com.cydelor.common.utils.JsonUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdSdk {
    /**
     * Created lazily by getInstance; the private constructor keeps callers from making a second
     * instance.
     */
    private static AdSdk instance = null;

    /**
     * 请求配置失败重试次数
     */
    private int retryCount = 0;

    /**
     * Set by init; requestConfig and every callback read it, so init must run before any config
     * request.
     */
    private Context context = null;

    /**
     * app key
     */
    private String appKey = null;

    /**
     * Live config: set by a successful server response, or else by the background fallback in
     * init; getAdInfos, getAdItem and hasAdChannel read it.
     */
    private AdConfig adConfig = null;

    /**
     * Loaded only in init's background task and kept apart from adConfig; only the getCached
     * methods read it.
     */
    private AdConfig cachedConfig = null;
    private SdkInitializer sdkInitializer = null;

    /**
     * Static hook used by reportEvent; setting it to null turns event reporting off.
     */
    static EventReporter eventReporter = EventReporter.ANALYTICS;

    private AdSdk() {
        sdkInitializer = new SdkInitializer();
    }

    /**
     * Synchronized so that two threads calling at first use still share one instance.
     */
    public static synchronized AdSdk getInstance() {
        if (instance == null) {
            instance = new AdSdk();
        }

        return instance;
    }

    /**
     * SdkInitializer reads these keys when it starts each SDK, so keys must be put before init to
     * take effect.
     */
    public void putChannelKey(int channelId, String key){
        sdkInitializer.putChannelKey(channelId, key);
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void init(Context context) {
        this.context = context;
        AdAppContext.setContext(context.getApplicationContext());

        // The callback runs on failure and on a non-empty success; an empty switch list from the
        // server only logs, so initSoloSdk and closeUnusedSdks do not run then.
        AdSwitchManager.requestSwitches(this.context, new AdSwitchManager.SwitchCallback() {
            @Override
            public void onFinished() {
                sdkInitializer.initSoloSdk(AdSdk.this.context);
                sdkInitializer.closeUnusedSdks(AdSdk.this.context);
            }
        });

        // Asynchronous, so the server response may land before or after the background fallback
        // below.
        requestConfig();

        HandlerUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Skips the saved config when the server response has already set adConfig.
                if (adConfig == null) {
                    adConfig = AdLimiter.loadConfig(AdSdk.this.context);
                }

                // Always loaded into cachedConfig; it becomes adConfig only when both the server
                // and the saved config left adConfig null.
                cachedConfig = AdLimiter.loadCachedConfig(AdSdk.this.context);
                if (adConfig == null) {
                    adConfig = cachedConfig;
                }

                // Posted back to the main thread so SDK initialization runs there; SdkInitializer
                // tracks started ids, so a second call does not start one twice.
                HandlerUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        sdkInitializer.initFromConfig(AdSdk.this.context, adConfig);
                        if (!AdLimiter.isNetworkConnected(AdSdk.this.context)) {
                            AdLog.log("network is not connected,stop request !");
                        }
                    }
                });
            }
        });
    }

    private void requestConfig() {
        ApiClient client = ApiClient.getInstance();

        client.create(AdApi.class).fetchConfig(
                Locale.getDefault().getLanguage(),
                AdLimiter.getAppVersion(context),
                context.getPackageName(),
                AdLimiter.getInstallTime(context)/1000
        ).enqueue(new ResponseCallback<BaseModel<List<AdItem>>>() {
            @Override
            protected void onSuccess(BaseModel<List<AdItem>> response) {
                // Replaces any fallback config, starts the SDKs it needs, then saves the whole
                // response as JSON for the next launch.
                adConfig = new AdConfig(response.data);
                sdkInitializer.initFromConfig(context, adConfig);

                AdLog.print("server", response.data);
                AdLimiter.saveConfig(context, JsonUtils.toJson(response));
            }

            @Override
            protected void onFailure(String message) {
                AdLog.print("AdSdk request config fail: " + message);
                // retryCount is never reset, so three requests are made at most: failures move it
                // to 1 and 2 (both retry), then 3 (stops).
                retryCount++;
                if (retryCount < 3) {  // 最多 3 次
                    AdLog.log("AdSdk request config retry count: %d", retryCount);
                    requestConfig();
                }
            }
        });

        AdLog.log("request config start!!!");
    }

    public static void setDebug(boolean isOpen) {
        AdLog.debug = isOpen;
    }

    /**
     * 获取某类型的广告计划列表
     * @param channelId 广告类型
     */
    public AdItem.AdInfo[] getAdInfos(int channelId) {
        // Null until some config is loaded.
        return adConfig == null ? null : adConfig.getAdInfos(channelId);
    }

    /**
     * 获取某类型的广告
     */
    public AdItem getAdItem(int channelId) {
        return adConfig == null ? null : adConfig.getAdItem(channelId);
    }

    public AdItem getCachedAdItem(int channelId) {
        // Reads the cached config loaded in init, even when the live config differs.
        return cachedConfig == null ? null : cachedConfig.getAdItem(channelId);
    }

    public AdItem.AdInfo[] getCachedAdInfos(int channelId) {
        return cachedConfig == null ? null : cachedConfig.getAdInfos(channelId);
    }

    public boolean hasAdChannel(int channelId) {
        // False while no config is loaded.
        return adConfig == null ? false : adConfig.hasAdChannel(channelId);
    }

    public void setAdCounts(int type, int count) {
        // The count is kept in AdCounter's static state, not in this instance.
        AdCounter.setType(type);
        AdCounter.setCount(count);
    }

    /**
     * event report
     */
    public static void reportEvent(Context context, String key, Map<String, String> param) {
        // param must not be null; an empty map is dropped without reporting.
        if (null != eventReporter && param.size() > 0) {
            AdLog.log("UfotoAdSdk", "onEvent key:" + key + " param:" + param.toString());
            eventReporter.report(context, key, param);
        }
    }
}
