/*
 * Set the parameters, usually after init, then call load. load freezes them into a query string on
 * the calling thread, fetches on a new thread each time, parses the JSON answer with Gson, and
 * posts success or failure to whichever listener is set at delivery. One instance may be reused,
 * but each load runs on its own thread, so overlapping loads can answer in any order.
 */
package com.bralavo.common.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bralavo.common.entity.Campaign;
import com.bralavo.common.entity.CampaignResult;
import com.bralavo.core.net.HttpUtil;
import com.cydelor.common.network.NetworkConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

/**
 * One request for a unit's campaigns: GET appwall/campaigns on the app's server, answered with
 * {"code":0,"data":[campaign...]}. The listener is called on the main thread.
 */
public class CampaignRequest {
    private final Context context;
    private final String unitId;
    /**
     * Sent as preload=1 or 0 with every load of this instance.
     */
    private final boolean preload;
    private CampaignListener listener;
    private String adType;
    private int adNum;
    private int timeout;
    private int loadType;
    private int requestCount;
    private String excludeIds;
    private String extra;
    private String requestFlag;

    public CampaignRequest(Context context, String unitId, boolean preload) {
        this.context = context;
        this.unitId = unitId;
        this.preload = preload;
    }

    public void setListener(CampaignListener listener) {
        this.listener = listener;
    }

    /**
     * Clears every parameter.
     */
    public void init() {
        // A fresh instance has timeout 0, which load also treats as 15000, so init matters mainly
        // when a request is reused.
        adType = null;
        adNum = 0;
        timeout = 15000;
        loadType = 0;
        requestCount = 0;
        excludeIds = null;
        extra = null;
        requestFlag = null;
    }

    public void setAdType(String adType) { this.adType = adType; }
    public void setAdNum(int adNum) { this.adNum = adNum; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public void setLoadType(int loadType) { this.loadType = loadType; }
    public void setRequestCount(int requestCount) { this.requestCount = requestCount; }
    public void setExcludeIds(String excludeIds) { this.excludeIds = excludeIds; }
    public void setExtra(String extra) { this.extra = extra; }
    public void setRequestFlag(String requestFlag) { this.requestFlag = requestFlag; }

    /**
     * @param silent a background refill; the answer goes to the listener either way
     */
    public void load(final boolean silent) {
        Uri.Builder uri = Uri.parse(NetworkConfig.getUrl("appwall/campaigns")).buildUpon()
                .appendQueryParameter("unit", unitId)
                .appendQueryParameter("appId", SdkCore.getInstance().getAppId())
                .appendQueryParameter("adType", adType)
                .appendQueryParameter("adNum", String.valueOf(adNum))
                .appendQueryParameter("loadType", String.valueOf(loadType))
                .appendQueryParameter("requestCount", String.valueOf(requestCount))
                .appendQueryParameter("silent", silent ? "1" : "0")
                .appendQueryParameter("preload", preload ? "1" : "0");
        // These three are sent only when set, so after init they are left off the query.
        if (excludeIds != null) uri.appendQueryParameter("excludeIds", excludeIds);
        if (extra != null) uri.appendQueryParameter("extra", extra);
        if (requestFlag != null) uri.appendQueryParameter("flag", requestFlag);
        // Everything except timeout and listener is fixed here; setters called after load affect
        // only later loads.
        final String url = uri.build().toString();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                CampaignResult result = null;
                String error = null;
                try {
                    // timeout is read on the worker thread, and zero or negative falls back to
                    // 15000 ms.
                    JSONObject answer = new JSONObject(HttpUtil.get(url, timeout > 0 ? timeout : 15000));
                    // A missing code counts as -1, so the error text becomes code -1; a code of 5
                    // gives code 5.
                    if (answer.optInt("code", -1) != 0) {
                        error = "code " + answer.optInt("code", -1);
                    } else {
                        // A missing data array parses as an empty list, which still counts as a
                        // success with no campaigns.
                        List<Campaign> campaigns = new Gson().fromJson(answer.optJSONArray("data") == null ? "[]"
                                : answer.optJSONArray("data").toString(), new TypeToken<List<Campaign>>() {}.getType());
                        result = new CampaignResult(campaigns);
                    }
                } catch (Exception e) {
                    // Network, JSON and Gson failures all end here; a null message becomes the
                    // text null.
                    error = String.valueOf(e.getMessage());
                }
                final CampaignResult done = result;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the listener was cleared before the answer arrives, the answer is
                        // dropped silently.
                        if (listener == null) {
                            return;
                        }
                        if (done != null) {
                            listener.onSuccess(done);
                        } else {
                            listener.onFailed(failure);
                        }
                    }
                });
            }
        }).start();
    }
}
