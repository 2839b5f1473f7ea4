/*
 * Shows one article in a WebView with like and share controls, talking to page script through a
 * ChannelJsBridge registered as "Android". Liking runs likeAction(); the page answers through
 * updateLikeStatus, whose message 101 makes messageHandler redraw the count. Sharing opens a
 * bottom sheet; Facebook or WhatsApp sets jsBridge.shareTarget and runs getShareValue(), after
 * which the bridge shares. Only hosts in trustedHosts load inside the WebView; other links go to
 * an ACTION_VIEW intent. When offline at start the share views and WebView are never set up, so
 * later callbacks null-check them.
 */
package com.melnetor.event.channeltwo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.event.PageWebViewClient;
import com.melnetor.stat.EventLogger;
import com.melnetor.util.ClickGuard;
import com.melnetor.util.ToastUtil;
import com.dalmero.stycam.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;

public class ChannelTwoWebViewActivity extends Activity{
	
	private RelativeLayout loadWebViewLayout;
	private WebView contentWebView;
	private ImageView backButton;
	private ImageView likeButton;
	private ImageView shareButton;
	private TextView likeCountText;
	private RelativeLayout shareBackground;
	private RelativeLayout shareBottomLayout;
	private ImageView facebookButton;
	private ImageView whatsappButton;
	private Animation showShareAnimation = null;
	private Animation hideShareAnimation = null;
	// loading
	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;

	private LinearLayout networkErrorLayout;
	private ChannelJsBridge jsBridge;
	private String targetUrl;
	
	/**
	 * Intent extra key holding the article URL that onCreate reads into targetUrl.
	 */
	public static String URL_EXTRA_KEY = "KEY_URL";

	// Hosts whose links are opened inside this WebView
    private String[] trustedHosts = { "app.cameraapp.example", "beta.cameraapp.example"};
	/**
	 * Created on the main thread with no looper argument, so messages are handled there; 101
	 * redraws the like view and 102 hides the loading image.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 101:
				updateLikeView();
				break;
			case 102:
				hideLoading();
				break;
			
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.event.channeltwo.ChannelTwoWebViewActivity");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_channel_article);
		targetUrl = this.getIntent().getStringExtra(URL_EXTRA_KEY);
		initViews();
		
	}
	

	@SuppressLint("NewApi")
	private void initViews() {


		loadWebViewLayout = (RelativeLayout)findViewById(com.dalmero.stycam.R.id.load_web_view_rl);

		backButton = (ImageView)findViewById(com.dalmero.stycam.R.id.web_back_image);
		likeButton = (ImageView)findViewById(com.dalmero.stycam.R.id.top_like_img);
		shareButton = (ImageView)findViewById(com.dalmero.stycam.R.id.top_share);
		// Ripple backgrounds are applied only from Lollipop up; older versions keep the layout's
		// backgrounds.
		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
			backButton.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
			likeButton.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
			shareButton.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
		}
		likeCountText = (TextView)findViewById(com.dalmero.stycam.R.id.top_like_count);

		networkErrorLayout = (LinearLayout) findViewById(com.dalmero.stycam.R.id.web_network_error);
		
		loadingImage = (ImageView)findViewById(com.melnetor.makeup.R.id.loading_image);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChannelTwoWebViewActivity.this.finish();
            }
		});

		likeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Runs only when ClickGuard.canClick() allows it and the WebView exists;
				// contentWebView stays null when the network was down in initViews.
				if (ClickGuard.canClick() && contentWebView != null) {
					contentWebView.loadUrl("javascript:likeAction()");
				}
			}
		});

		likeCountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the count behaves exactly like tapping the like button.
				likeButton.callOnClick();
			}
		});
		
		loadingImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingImage.getVisibility() == View.VISIBLE) {
					loadingImage.setVisibility(View.GONE);
				}
			}
		});

		// When offline at start, only the error layout is shown; initShareViews and initWebView
		// are skipped, leaving shareBottomLayout, contentWebView and jsBridge null.
		if (!NetworkUtil.isAvailable(getApplicationContext())) {
			networkErrorLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.GONE);
	    } else {
			// The loading image's drawable must be an AnimationDrawable for this cast;
			// onPageStarted starts it.
			loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
			initShareViews();
			initWebView();
	    }

	}

	private void initShareViews() {

		shareBackground = (RelativeLayout)findViewById(com.dalmero.stycam.R.id.share_background);
		shareBackground.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the dimmed background closes an open sheet through the hide animation,
				// whose listener then hides both background and sheet.
				if (shareBottomLayout.getVisibility() == View.VISIBLE) {
					shareBottomLayout.startAnimation(hideShareAnimation);
				}
			}
		});
		
		shareBottomLayout = (RelativeLayout)findViewById(com.dalmero.stycam.R.id.share_bottom_rl);
		
		facebookButton = (ImageView)findViewById(com.dalmero.stycam.R.id.share_facebook);
		whatsappButton = (ImageView)findViewById(com.dalmero.stycam.R.id.share_whatsapp);
		
		showShareAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.share_grid_in);
		showShareAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				shareBottomLayout.clearAnimation();
			}
		});
		hideShareAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.share_grid_out);
		hideShareAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The background disappears as soon as the hide animation starts, while the sheet
				// stays visible until the animation ends.
				shareBackground.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				shareBottomLayout.setVisibility(View.GONE);
				shareBottomLayout.clearAnimation();
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// The sheet opens only when it is closed, the loading image is GONE and no error
		    	// layout is shown.
		    	if ( (shareBottomLayout.getVisibility() == View.GONE) && 
		    			(loadingImage.getVisibility() == View.GONE) && 
		    			networkErrorLayout.getVisibility() == View.GONE) {
		    		shareBackground.setVisibility(View.VISIBLE);
		    		shareBottomLayout.setVisibility(View.VISIBLE);
		    		shareBottomLayout.startAnimation(showShareAnimation);
				}
			}
		}); 

		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickGuard.canClick()) {
					// shareTarget is set before the page is asked for its share values, because
					// setShareValue reads it when it shares.
					jsBridge.shareTarget = ChannelJsBridge.facebookPackage;
					contentWebView.loadUrl("javascript:getShareValue()");
					EventLogger.logEvent(getApplicationContext(), "channel_article_sumshare_FB");
			    }
			}
		});
		whatsappButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickGuard.canClick()) {
					// Same flow as the Facebook button, with the WhatsApp package as target.
					jsBridge.shareTarget = ChannelJsBridge.whatsappPackage;
					contentWebView.loadUrl("javascript:getShareValue()");
					EventLogger.logEvent(getApplicationContext(), "channel_article_sumshare_Whatsapp");
			    }
			}
		});
		
	}
	
	private void initWebView(){

        contentWebView = (WebView) findViewById(com.dalmero.stycam.R.id.webview_content);
        WebSettings ws = contentWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setTextSize(WebSettings.TextSize.NORMAL);
		ws.setLoadWithOverviewMode(true);
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
		// This directory is also deleted by clearWebCache in onDestroy.
		String append = "/webcache";
		String cachePath = getFilesDir().getAbsolutePath()+append;
		Log.v("cachePath",cachePath);
		contentWebView.getSettings().setDatabasePath(cachePath);
		contentWebView.getSettings().setAppCachePath(cachePath);
		contentWebView.getSettings().setAppCacheEnabled(true);
		Log.v("databasepath",contentWebView.getSettings().getDatabasePath());
		
		contentWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		contentWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public boolean onJsAlert(WebView view, String url,
				String message, JsResult result) {
				Log.e("ChannelTwoWebViewAct","onJsAlert "+ message);
                // Script alerts become toasts; result.confirm() releases the page's alert call,
                // and returning true suppresses the default dialog.
                ToastUtil.show(getApplicationContext(),""+ message);
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				Log.e("ChannelTwoWebViewAct","onJsConfirm "+ message );
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				Log.e("ChannelTwoWebViewAct","onJsPrompt "+ url );
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
		
		contentWebView.setWebViewClient (new PageWebViewClient(getApplicationContext()){

			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.v("ChannelTwoWebViewAct","onPageStarted:"+url);
				
				// Every navigation start, including in-place loads of listed hosts, shows and
				// animates the loading image again.
				loadingImage.setVisibility(View.VISIBLE);
				loadingAnimation.start();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.v("ChannelTwoWebViewAct","onPageFinished:"+url);

				loadingImage.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				// After each finished load the page is told to run updateLikeAction().
				contentWebView.loadUrl("javascript:updateLikeAction()");
				super.onPageFinished(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// host stays null when the URL cannot be parsed, and null never equals a listed
				// host, so such URLs fall through to the intent.
				String host = null;
                try {
                    host = new URL(url).getHost();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < trustedHosts.length; i++) {
                    if (trustedHosts[i].equals(host)) {
                        view.loadUrl(url);
                        return true;
                    }
                }
                // Every branch returns true, so the WebView never navigates on its own; unmatched
                // links go to whichever app handles ACTION_VIEW, and if none exists the exception
                // is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;

			}
			
			
		});

		// The bridge gets messageHandler so its message 101 reaches this activity, and it is added
		// before the first loadUrl.
		jsBridge = new ChannelJsBridge(ChannelTwoWebViewActivity.this, contentWebView, messageHandler);
		contentWebView.addJavascriptInterface(jsBridge, "Android");
        // A missing or unlisted start URL is never loaded; the error layout is shown instead.
        if(targetUrl!=null && isTrustedHost(targetUrl)) {
			contentWebView.loadUrl(targetUrl);
		} else {
			networkErrorLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Uses the same exact host comparison as shouldOverrideUrlLoading, and a malformed URL returns
	 * false.
	 */
	private boolean isTrustedHost(String url) {
		String host;
		try {
			host = new URL(url).getHost();
		} catch (MalformedURLException e) {
			return false;
		}
		for (int i = 0; i < trustedHosts.length; i++) {
			if (trustedHosts[i].equals(host)) {
				return true;
			}
		}
		return false;
	}

	// Shows the like count, shortened with a "k" or "w" suffix for large values
	private void updateLikeView() {
		
		// Half a unit is added before integer division, so the count is rounded to whole units:
		// 12345 + 500 = 12845, 12845 / 1000 = 12, shown as "12.0k"; 25000 + 5000 = 30000, 30000 /
		// 10000 = 3, shown as "3.0w"; 999 stays "999".
		int likeCount = jsBridge.likeCount;
		if (likeCount > 9999) {
			likeCount = likeCount+5000;
			BigDecimal scaledCount = new BigDecimal(likeCount/10000);  
			likeCountText.setText(scaledCount.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()+"w");
		} else if (likeCount > 999) {
			likeCount = likeCount+500;
			BigDecimal scaledCount = new BigDecimal(likeCount/1000);  
			likeCountText.setText(scaledCount.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()+"k");
		} else{
			likeCountText.setText(""+jsBridge.likeCount);
		}
		
		// Any non-zero liked value uses the pressed icon and highlight color; zero restores the
		// normal icon and gray text.
		if (jsBridge.liked != 0) {
			likeButton.setImageResource(com.dalmero.stycam.R.drawable.pdny_dianzhan_pre);
			likeCountText.setTextColor(Color.parseColor("#f97d9d"));
		} else{
			likeButton.setImageResource(com.dalmero.stycam.R.drawable.pdny_dianzhan_nor);
			likeCountText.setTextColor(Color.parseColor("#666666"));
		}
		
	}
	
	private void hideLoading(){
		loadingImage.setVisibility(View.GONE);
		loadingImage.clearAnimation();
	}
	
	@Override
	public void onBackPressed() {
		
		// These null checks cover the offline start, where initShareViews and initWebView never
		// ran.
		if (shareBottomLayout != null && loadingImage != null && contentWebView != null) {
			// Back first closes an open sheet, then hides the loading image, and only a further
			// press leaves. INVISIBLE rather than GONE keeps shareButton's check failing until
			// onPageFinished or hideLoading sets GONE.
			if (shareBottomLayout.getVisibility() == View.VISIBLE) {
				shareBottomLayout.startAnimation(hideShareAnimation);
				return;
			} else if(loadingImage.getVisibility() == View.VISIBLE) {
				loadingImage.setVisibility(View.INVISIBLE);
				return;
			}
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		
		// The script call runs one second later through messageHandler, after
		// contentWebView.onPause() below has been called, and rechecks contentWebView at that
		// time.
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try
				{
					if (contentWebView != null){
						contentWebView.loadUrl("javascript:setVideoOnPause()");
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			    
			}
		}, 1000);
		super.onPause();
		
        if (contentWebView != null) {
            contentWebView.onPause();
        }
		
	}
	
	@Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.event.channeltwo.ChannelTwoWebViewActivity");
        // When offline on return, the like display is reset to "0" with the normal icon and the
        // error layout is shown; this method never hides the error layout again when online.
        if (!NetworkUtil.isAvailable(getApplicationContext())) {
        	likeCountText.setText("0");
			likeButton.setImageResource(com.dalmero.stycam.R.drawable.pdny_dianzhan_nor);
			networkErrorLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.GONE);
	    } 
		super.onResume();
		
        if (contentWebView != null) {
            contentWebView.onResume();
        }
	}
	
	@Override
	protected void onDestroy() {

		clearWebCache();
		
		if (loadWebViewLayout != null && contentWebView != null) {
			// Removed from loadWebViewLayout before destroy; skipped when the WebView was never
			// found.
			loadWebViewLayout.removeView(contentWebView);
			contentWebView.destroy();
		}
        super.onDestroy();
       
	}
	
	private void clearWebCache(){
        try
        {
            // Context.deleteDatabase returns false when the named database does not exist.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
      
        String append = "/webcache";
        // The same files-dir path that initWebView sets as database and app cache path.
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + append);
        Log.v("ChannelTwoWebViewAct", "appCacheDir path=" + appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        Log.v("ChannelTwoWebViewAct", "appCacheDir path=" + webviewCacheDir.getAbsolutePath());

        if (webviewCacheDir.exists()){
            deleteRecursively(webviewCacheDir);
        }
        if (appCacheDir.exists()){
            deleteRecursively(appCacheDir);
        }
    }

    private void deleteRecursively(File f){
        // Depth first: a directory's children are deleted before the directory itself, because
        // File.delete fails on a non-empty directory.
        Log.v("ChannelTwoWebViewAct","delete file path="+f.getAbsolutePath());
        if (f.exists()) {
            if (f.isFile()){
                f.delete();
            }
            else if (f.isDirectory()){
                File[] files = f.listFiles();
                for (int i = 0 ; i < files.length ; i++){
                    deleteRecursively(files[i]);
                }
            }
            f.delete();
        } else {
            Log.v("ChannelTwoWebViewAct","delete file no exists "+ f.getAbsolutePath());
        }
    }

	@Override
	protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.event.channeltwo.ChannelTwoWebViewActivity");
		super.onStart();
    }
}
