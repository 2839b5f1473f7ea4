/*
 * Shows an event page in a WebView, using the URL and event name taken from intent extras. A
 * loading dialog covers the page until progress reaches 100, when a detail statistic is logged
 * once. A 30-second timeout or a load error dismisses the dialog, shows a network-error toast and
 * closes the activity. Link taps go to social apps, stay in the view for the event site, or open
 * elsewhere through a VIEW intent. A JavaScript bridge named "Android" can send message 100 to
 * open GalleryActivity on its sticker screen. Results from that screen and from the camera button
 * are passed back to the caller with setResult.
 */
package com.melnetor.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melnetor.stats.DetailStats;
import com.melnetor.analytics.Analytics;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.util.SocialShare;
import com.dalmero.stycam.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.net.URL;
import java.util.HashMap;

public class EventWebViewActivity extends Activity {

    private WebView webView = null;
    private String url;
    private Dialog loadingDialog;
    /**
     * True from onCreate until onDestroy. showLoadError acts only while it is set, because the
     * timeout thread can fire after the activity is gone.
     */
    private boolean active = false;
    /**
     * Ensures at most one detail statistic per activity instance, even if progress reaches 100
     * more than once.
     */
    private boolean eventLogged = false;
    private ImageView goToCameraButton;
    private String eventName;
    private RelativeLayout photoContainer;
    private WebView photoWebView;
    private ImageView photoCloseButton;
    private WebJsBridge jsBridge;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread
     * constructing the activity. Message 100 carries the sticker type in obj, and its reply
     * arrives under request code 4098.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Intent intent = new Intent(EventWebViewActivity.this, GalleryActivity.class);
                    intent.putExtra("go_to_sticker", true);
                    intent.putExtra("sticker_type", msg.obj.toString());
                    EventWebViewActivity.this.startActivityForResult(intent, 4098);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.event.EventWebViewActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_web);
        url = getIntent().getStringExtra("EXTRA_KEY_WEB_URL");
        eventName = getIntent().getStringExtra("EXTRA_KEY_EVENT_NAME");
        active = true;

        initViews();
    }

    private void initViews() {
        findViewById(com.dalmero.stycam.R.id.setting_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                finish();
            }
        });

        webView = (WebView) findViewById(com.dalmero.stycam.R.id.model_search_web_view);
        jsBridge = new WebJsBridge(this, webView, messageHandler);
        // Exposed to page scripts as the global object "Android"; the bridge gets messageHandler
        // so that its calls reach the activity as messages.
        webView.addJavascriptInterface(jsBridge, "Android");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Together with wide-viewport mode, this makes the page lay out at its own width and be
        // zoomed out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress counts. After the first dismissal the dialog is no longer
                // showing, so the statistic and the dismiss are not repeated.
                if (newProgress == 100) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        if (isFinishing()) {
                            return;
                        }
                        loadingDialog.dismiss();
                        if (!eventLogged && eventName != null) {
                            DetailStats.onEvent(getApplicationContext(), "default_activity_detail_display", "activity_name", eventName);
                            eventLogged = true;
                        }
                    }

                }
            }
        });

        // Any page that has not finished within 30000 ms of starting triggers onTimeout.
        webView.setWebViewClient(new TimeoutWebViewClient(30000, getApplicationContext()) {
            @Override
            public void onTimeout() {
                showLoadError();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showLoadError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so the WebView never follows a link on its own; event-site
                // links are loaded explicitly with loadUrl. Analytics names are eventName plus a
                // suffix: "summer" gives "summer click_instagram", and a null eventName gives
                // "null click_instagram".
                HashMap<String, String> eventInfo;
                try {
                    URL uri = new URL(url);
                    String host = uri.getHost();
                    if (host.equals("www.instagram.com")) {
                        SocialShare.openInstagram(EventWebViewActivity.this, url);
                        eventInfo = new HashMap<>();
                        eventInfo.put("event_name", eventName + " click_instagram");
                        Analytics.onEvent(getApplicationContext(), "webview_click_event", eventInfo);
                    } else if (host.equals("www.facebook.com")) {
                        SocialShare.openFacebook(EventWebViewActivity.this, url);
                        eventInfo = new HashMap<>();
                        eventInfo.put("event_name", eventName + " click_facebook");
                        Analytics.onEvent(getApplicationContext(), "webview_click_event", eventInfo);
                    } else if (host.equals("twitter.com")) {
                        SocialShare.openTwitter(EventWebViewActivity.this, url);
                        eventInfo = new HashMap<>();
                        eventInfo.put("event_name", eventName + " click_twitter");
                        Analytics.onEvent(getApplicationContext(), "webview_click_event", eventInfo);
                    } else if (host.equals("eventsite.example") || host.endsWith(".eventsite.example")) {
                        view.loadUrl(url);
                    } else {
                        Intent browser = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(browser);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.loadUrl(url);
                }
                return true;
            }
        });

        loadingDialog = new Dialog(this, com.melnetor.filter.R.style.Theme_dialog);
        loadingDialog.setContentView(com.melnetor.filter.R.layout.camera_panel_progress);
        // Shown before loadUrl so that it covers the very first load.
        loadingDialog.show();
        webView.loadUrl(url);

        goToCameraButton = (ImageView) findViewById(com.dalmero.stycam.R.id.go_to_camera);
        goToCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Read by EventActivity, which finishes as well when it sees this value.
                intent.putExtra("EventActivity", 1);
                EventWebViewActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

        photoWebView = (WebView) findViewById(com.dalmero.stycam.R.id.event_photo_webview);
        photoContainer = (RelativeLayout) findViewById(com.dalmero.stycam.R.id.event_show_photo);
        photoCloseButton = (ImageView) findViewById(com.dalmero.stycam.R.id.event_photo_close);
        photoCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Can be called from the timeout client's background thread, so the toast is posted through
     * messageHandler to run on that handler's looper.
     */
    private void showLoadError() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (active) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(com.melnetor.common.R.string.common_network_error), Toast.LENGTH_SHORT).show();
                }
            });
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4098 is the request code used for GalleryActivity in messageHandler; "toback" is passed
        // up in the same way as in EventActivity.
        if (requestCode == 4098 && data != null) {
            if (data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                Intent intent = new Intent();
                intent.putExtra("toback", data.getStringExtra("toback"));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
        if (data != null) {
            // Return types 4 and 5 are forwarded for any request code.
            int returnType = data.getIntExtra("shareActivityReturnType", 0);
            if (returnType == 4) {
                Log.v("EventWebViewActivity", "RETURN_TYPE_OPEN_COLLAGE");
                Intent intent = new Intent();
                intent.putExtra("shareActivityReturnType", 4);
                setResult(RESULT_OK, intent);
                this.finish();
            } else if (returnType == 5) {
                Log.v("EventWebViewActivity", "RETURN_TYPE_NEW_FILTER_SHOP");
                Intent intent = new Intent();
                intent.putExtra("shareActivityReturnType", 5);
                setResult(RESULT_OK, intent);
                this.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.event.EventWebViewActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.event.EventWebViewActivity");
        super.onStart();
    }

    /**
     * Every page start spawns a thread that sleeps timeoutMillis and then calls onTimeout if
     * timeoutArmed is still set. onPageFinished clears the flag and nothing sets it again, so once
     * any page has finished, no later start can time out. The field default of 1000 is always
     * replaced by the constructor argument.
     */
    static class TimeoutWebViewClient extends PageWebViewClient {
        int timeoutMillis = 1000;
        boolean timeoutArmed = true;


        public TimeoutWebViewClient(int timeout, Context context) {
            super(context);
            timeoutMillis = timeout;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(timeoutMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (timeoutArmed) {
                        // Runs on the sleeping thread, not on the main thread. An interrupted
                        // sleep still reaches this flag check.
                        onTimeout();
                    }
                }
            }).start();
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            timeoutArmed = false;
        }

        /**
         * Does nothing by default; EventWebViewActivity overrides it to show the load error.
         */
        public void onTimeout() {

        }
    }
}
