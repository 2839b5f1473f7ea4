/*
 * Shows a titled web page inside the app. onCreate reads the title from the "text" extra and the
 * address from the "http" extra. setupViews then wires a loading animation, a network-error panel
 * with a retry button, and a WebView that keeps every navigation in place. The loading image is
 * hidden when a page finishes or fails. On failure the error panel appears, and retry checks
 * connectivity again before reloading the same address.
 */
package com.dalmero.stycam.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.R;
import com.cydelor.shop.util.NetworkUtil;

public class SettingWebActivity extends BaseActivity {

    /**
     * text and url come from the starting intent and never change afterwards, so retry always
     * reloads the same address.
     */
    private String text;
    private String url;
    private TextView titleText;
    private WebView webView;
    private ImageView loadingImage;
    private ImageView backButton;

    private LinearLayout networkErrorLayout;
    private TextView retryButton;
    /**
     * Loaded into the WebView in place of a page that failed to load.
     */
    private String errorHtml = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.dalmero.stycam.setting.SettingWebActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_web);
        Intent intent = getIntent();
        text = intent.getStringExtra("text");
        Log.e("webpage", text + "==mText");
        url = intent.getStringExtra("http");
        setupViews();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.dalmero.stycam.setting.SettingWebActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.dalmero.stycam.setting.SettingWebActivity");
        super.onResume();
    }

    private void setupViews() {
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws. Retry
        // restarts this same instance.
        final AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();

        networkErrorLayout = (LinearLayout) findViewById(R.id.about_network);
        retryButton = (TextView) findViewById(R.id.about_network_error_retry);
        // The listener reads webView, which is assigned later in this method. This works because
        // clicks only arrive after setupViews has returned.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pressed overlay is shown and then hidden 100 ms later through the inherited
                // handler, as tap feedback.
                findViewById(R.id.about_network_error_retry_press).setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.about_network_error_retry_press).setVisibility(View.INVISIBLE);
                    }
                }, 100L);
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.GONE);
                } else {
                    networkErrorLayout.setVisibility(View.GONE);
                    loadingImage.setVisibility(View.VISIBLE);
                    animationDrawable.start();
                    webView.loadUrl(url);
                }
            }
        });
        // The initial state matches retry's two branches: with no network the error panel shows,
        // otherwise the spinner runs. The page load further down is issued in both cases.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
        } else {
            networkErrorLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.VISIBLE);
            animationDrawable.start();
        }

        backButton = (ImageView) findViewById(R.id.setting_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }
        titleText = (TextView) findViewById(R.id.web_txt);
        // A null or empty title leaves the layout's default text in place.
        if (!TextUtils.isEmpty(text)) {
            titleText.setText(text);
        }

        webView = (WebView) findViewById(R.id.setting_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.requestFocus();

        // Pages are always fetched from the network, never served from the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);
        // Together with the wide viewport set below, this zooms pages out so their full width fits
        // the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);// 启用本地缓存
        webView.getSettings().setUseWideViewPort(true);// 适应屏幕

        webView.loadUrl(url);
        // The title callback only defers to the superclass, so the page title never replaces the
        // one passed in the intent.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("webpage", "start");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingImage.setVisibility(View.GONE);
                loadingImage.clearAnimation();
                Log.e("webpage", "onPageFinished");
                super.onPageFinished(view, url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadingImage.setVisibility(View.GONE);
                loadingImage.clearAnimation();
                // The failed page's content is replaced with errorHtml, and the error panel is
                // shown so the user can retry.
                view.loadData(errorHtml, "text/html", "UTF-8");
                networkErrorLayout.setVisibility(View.VISIBLE);
                Log.e("webpage", "error");
            }
        });
    }
}
