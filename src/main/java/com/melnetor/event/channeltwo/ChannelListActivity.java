/*
 * Shows a channel web page inside a full-screen WebView, taking the page URL and title from the
 * launching intent. If the URL is empty, onCreate shows a network-error toast and closes;
 * otherwise initViews builds the WebView, exposes a JavaScript bridge, shows a progress dialog and
 * starts the load. A load error takes the same exit path, and every close runs through the
 * overridden finish.
 */
package com.melnetor.event.channeltwo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.analytics.DurationTracker;
import com.melnetor.util.ClickGuard;
import com.dalmero.stycam.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.net.MalformedURLException;
import java.net.URL;

public class ChannelListActivity extends Activity {

	private ImageView backButton;
	private FrameLayout webContainer;
	private WebView webView;
	private ChannelTwoJsBridge jsBridge;
	private String channelUrl;
	private String channelTitle;
	private TextView titleText;
	private Dialog progressDialog;
	private Handler handler;
	private boolean created = false;

	/**
	 * WebViewClient that stores a timeout in milliseconds and clears its loading flag when a page
	 * finishes; this screen subclasses it with 30 000 ms.
	 */
	static class TimeoutWebViewClient extends WebViewClient {

		int timeoutMs = 1000;
		boolean loading = true;

		public TimeoutWebViewClient(int timeoutMs) {
			super();
			this.timeoutMs = timeoutMs;
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.event.channeltwo.ChannelListActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_list);
		channelUrl = getIntent().getStringExtra("channel_list_url");
		channelTitle = getIntent().getStringExtra("channel_list_title");
		// Set before the URL check so that showNetworkErrorAndExit, reached on an empty URL, still
		// posts the toast and finishes.
		created = true;
		handler = new Handler();
		// An empty or missing URL skips initViews, so webView, jsBridge, progressDialog and
		// webContainer stay null for the rest of the lifecycle.
		if(TextUtils.isEmpty(channelUrl)){
			showNetworkErrorAndExit();
			return;
		}
		initViews();
	}

	private void initViews() {
		titleText = (TextView)findViewById(com.dalmero.stycam.R.id.tv_channel_title);
		if (!TextUtils.isEmpty(channelTitle)) {
			titleText.setText(channelTitle);
		}

		backButton = (ImageView)findViewById(com.dalmero.stycam.R.id.channel_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				ChannelListActivity.this.finish();
			}
		});

		webContainer = (FrameLayout)findViewById(com.dalmero.stycam.R.id.channel_web_view_container);
		webView = new WebView(ChannelListActivity.this);
		webContainer.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		// The page reaches this bridge through a global JavaScript object named channel.
		jsBridge = new ChannelTwoJsBridge(ChannelListActivity.this, false);
		webView.addJavascriptInterface(jsBridge, "channel");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// -1 is WebSettings.LOAD_DEFAULT, so cached resources are used while they are unexpired
		// and otherwise fetched from the network.
		webView.getSettings().setCacheMode(-1);
		webView.getSettings().setDatabaseEnabled(true);

		String append = "/webcache_list";
		// Database and app-cache storage both go to a webcache_list folder under the app's private
		// files directory.
		String cachePath = getFilesDir().getAbsolutePath()+append;
		Log.v("cachePath",cachePath);

		webView.getSettings().setDatabasePath(cachePath);
		webView.getSettings().setAppCachePath(cachePath);
		webView.getSettings().setAppCacheEnabled(true);


		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only the final progress value of 100 closes the dialog; lower values leave it
				// showing.
				if(newProgress == 100){
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			}

		});
		webView.setWebViewClient(new TimeoutWebViewClient(30 * 1000){


			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error marks the bridge as not loaded and closes the screen with the
				// network-error toast.
				jsBridge.setLoaded2(false);
				showNetworkErrorAndExit();
			}

			// Every link is loaded in place.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					new URL(url).getHost();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				view.loadUrl(url);
				// Returning true after loading the URL into this same view keeps each navigation
				// inside the WebView rather than passing it to another app.
				return true;
			}

		});

		// Shown before loadUrl so it covers the page until progress reaches 100, the back button
		// is tapped or an error exits.
		progressDialog = new Dialog(ChannelListActivity.this, com.melnetor.filter.R.style.Theme_dialog);
		progressDialog.setContentView(com.melnetor.filter.R.layout.camera_panel_progress);
		progressDialog.show();

		webView.loadUrl(channelUrl);

	}

	/**
	 * Reached both from onCreate before any view exists and from a WebView error, hence the null
	 * checks on the bridge and dialog.
	 */
	private void showNetworkErrorAndExit(){
		if(jsBridge != null) {
			jsBridge.setLoaded2(false);
		}
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		if(created) {
			// The toast uses the application context and is posted to the handler, so it can still
			// appear after finish below has closed the activity.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ChannelListActivity.this.getApplicationContext(), getString(com.melnetor.common.R.string.common_network_error), Toast.LENGTH_SHORT).show();
				}
			});
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.channel_back_in, R.anim.channel_back_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips the early-exit case from onCreate, where webView and webContainer were never
		// created; the view is detached from its container before destroy.
		if (this.webView != null) {
			this.webContainer.removeAllViews();
			this.webView.destroy();
			this.webView = null;
		}
	}

	@Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.event.channeltwo.ChannelListActivity");
		super.onResume();
		ClickGuard.setClicked(false);
		// Started on each resume and ended in onPause with the same key, bracketing each visible
		// stretch of this screen.
		DurationTracker.start("channel_list_time");
	}

	@Override
	protected void onPause() {
		super.onPause();
		DurationTracker.end(getApplicationContext(), "channel_list_time");
	}

	@Override
	protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.event.channeltwo.ChannelListActivity");
		super.onStart();
	}

}
