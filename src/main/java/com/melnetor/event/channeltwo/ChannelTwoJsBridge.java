/*
 * Bridges a WebView page to its host Activity: the page's JavaScript calls these methods to report
 * that its list has loaded, show an error or message toast, open an article in
 * ChannelTwoWebViewActivity, close the host, and read the device language and a country code.
 * Every action goes through the Activity given to the constructor, and the loaded flag can be set
 * from script or from Java.
 */
package com.melnetor.event.channeltwo;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.melnetor.common.R;
import com.melnetor.analytics.Analytics;
import com.melnetor.util.ClickGuard;
import com.melnetor.util.RegionUtil;

import java.util.HashMap;
import java.util.Locale;

public class ChannelTwoJsBridge {

    private boolean loaded = false;
    private Activity activity = null;


    public ChannelTwoJsBridge(Activity activity, boolean loaded) {
        this.activity = activity;
        this.loaded = loaded;
    }

    /**
     * Java-side setter; unlike setLoaded it logs no analytics event.
     */
    public void setLoaded2(boolean loaded) {
        this.loaded = loaded;
    }

    @JavascriptInterface
    public void setLoaded() {
        loaded = true;
        Analytics.onEvent(activity,"channel_list_display");
    }

    @JavascriptInterface
    public void error() {
        // Bridge calls come on the WebView's thread, which has no Looper: the toast is shown on the UI thread.
        activity.runOnUiThread(new Runnable() { public void run() {
        Toast.makeText(activity,activity.getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
        }});

    }

    @JavascriptInterface
    public void toast(final String msg) {

        activity.runOnUiThread(new Runnable() { public void run() {
        // String concatenation turns a null msg into the text "null" instead of passing null to
        // makeText.
        Toast.makeText(activity, ""+msg, Toast.LENGTH_SHORT).show();
        }});
    }

    @JavascriptInterface
    public void goToDetail(String articleID,String url) {
        // When the guard refuses, the tap is dropped entirely: no analytics and no navigation.
        if(ClickGuard.isClickAllowed()) {
            Analytics.onEvent(activity, "channel_list_article_sumclick");

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("ArticleID", articleID);
            Analytics.onEventWithParams(activity, "channel_article_click", data);

            Intent intent = new Intent(activity, ChannelTwoWebViewActivity.class);
            intent.putExtra(ChannelTwoWebViewActivity.URL_EXTRA_KEY, url);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void goBack() {
        activity.finish();
    }

    @JavascriptInterface
    public String lan() {
        return Locale.getDefault().getLanguage();
    }

    @JavascriptInterface
    public String coun() {
        return RegionUtil.getInstance(activity.getApplicationContext()).getCountryCode();
    }
}
