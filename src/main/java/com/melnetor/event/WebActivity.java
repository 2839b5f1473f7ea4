/*
 * Hosts a web page in a WebView and acts as the native side of that page. onCreate checks
 * connectivity, shows a loading animation, wires a WebViewClient that toggles the loading flags,
 * and loads a URL taken from an extra or built from the launch intent's query parameters. The page
 * reaches native code through a JS bridge that posts messages to the activity's handler;
 * dispatchMessage turns them into share-grid show/hide or into launching the camera or gallery.
 * The picked photo comes back in onActivityResult, gets face detection, and is pushed back to the
 * page as JavaScript calls. A 30 s timer shows the network-error view if no page ever finished
 * loading.
 */
package com.melnetor.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetor.gallery.GalleryActivity;
import com.melnetor.stat.EventLogger;
import com.melnetor.stat.StatHelper;
import com.melnetor.util.BitmapUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.CameraActivity;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.cydelor.shop.net.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WebActivity extends BaseActivity
{	
	/**
	 * Request code for both the camera and gallery launches; the message codes 2 to 5 must stay a
	 * contiguous range because dispatchMessage uses that range to decide what to forward to the
	 * superclass.
	 */
	private static final int CAMERA_DETECT = 1;
	private static final int MSG_JS_CALLBACK_GALLERY = 2;
	private static final int MSG_JS_SHOW_SHARE = 3;
	private static final int MSG_JS_HIDE_SHARE = 4;
	private static final int MSG_JS_CALLBACK_FACE = 5;

	private final String TAG = "WebActivity";
	private WebView webView = null;
	private ImageView backImage, playImage, closeImage;
	private LinearLayout networkErrorLayout;
	private ImageView loadingImage;
	private GridView shareGrid;
	private Animation enterAnimation = null;
	private Animation exitAnimation = null;
	private ShareGridAdapter shareAdapter;
	private EventShareInfo shareData;
	/**
	 * Parallel arrays: the same index selects a share target, its stat event name and its channel
	 * label, so entries must stay in the same order across all three.
	 */
	private String[] shareUrls = new String[]{ShareHelper.facebookPackage, ShareHelper.instagramPackage, ShareHelper.whatsappPackage, ShareHelper.messengerPackage, ShareHelper.moreOption};
	private String[] shareEvents = new String[]{"turkeymatch_sharepage_facebook", "turkeymatch_sharepage_instagram",
			"turkeymatch_sharepage_whatsapp", "turkeymatch_sharepage_fbmessage", "turkeymatch_sharepage_more"}; 
	private String[] shareChannels = new String[]{"FB", "INSTAGRAM", "Whatsapp", "FBMESSAGE", "MORE"};
	WebJsBridge jsBridge = null;
	/**
	 * Cleared when a page finishes or when there is no network; while true, the back button closes
	 * the activity instead of navigating history.
	 */
	private boolean loading = true; // 页面是否在加载中
	/**
	 * Starts true and is only set false by onPageFinished, so the 30 s timeout shows the error
	 * view only if no page has ever finished loading.
	 */
	private boolean finishedLoad = true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Records the lifecycle time before super.onCreate so the start trace includes the base
    	// class's setup.
    	AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.event.WebActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        shareGrid = (GridView)findViewById(R.id.share_grid_view);
        webView = (WebView) findViewById(R.id.webview_content);
        backImage = (ImageView)findViewById(R.id.web_back_image);
        backImage.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// While a page is still loading, back closes the activity; otherwise it first
					// hides the share grid without animation, then walks back through history and
					// finishes once none is left.
					if (loading)
					{
						finish();
					}
					else
					{
						if (shareGrid.getVisibility() == View.VISIBLE)
						{
							shareGrid.setVisibility(View.GONE);
						}
						if (webView.canGoBack())
						{
							webView.goBack();
						}
						else
						{
							finish();
						}
					}
				}
			});

		closeImage = (ImageView)findViewById(R.id.web_close_image);
		closeImage.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
				}
			});
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			backImage.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
			closeImage.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
		}

		networkErrorLayout = (LinearLayout)findViewById(R.id.web_network_error);
		loadingImage = (ImageView)findViewById(com.melnetor.makeup.R.id.loading_image);

		loading = true; // 页面是否在加载中
		// Without a connection only the error view is shown; the WebView is never configured or
		// loaded, and playImage, the animations and the timeout stay unset.
		if (!NetworkUtil.isConnected(getApplicationContext()))
		{
			networkErrorLayout.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.GONE);
			loading = false;
		}
		else
		{
			// The loading image's drawable is expected to be an AnimationDrawable; the same
			// instance is restarted by onPageStarted.
			final AnimationDrawable loadingAnimation = (AnimationDrawable)loadingImage.getDrawable();
			
			networkErrorLayout.setVisibility(View.INVISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			loadingAnimation.start();
			loading = true;
			
			
			playImage = (ImageView)findViewById(R.id.play_image);
		
			WebSettings setting = webView.getSettings();
			setting.setJavaScriptEnabled(true);
			
			// 设置适应Html5 文件的“双击”支持缩放	
			setting.setUseWideViewPort(true);
			
			// 设置此属性，可任意比例缩放
			setting.setLoadWithOverviewMode(true);
			
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			
			// Downloads are handed to whatever app handles ACTION_VIEW for the URL instead of
			// being saved by the WebView.
			webView.setDownloadListener(new DownloadListener()
				{
					@Override
					public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
					{   
						 Uri uri = Uri.parse(url);     
						 Intent intent = new Intent(Intent.ACTION_VIEW, uri);     
						 startActivity(intent);  
					}
		    	});
			
			webView.setWebChromeClient(new WebChromeClient());
			
			webView.setWebViewClient(new PageWebViewClient(getApplicationContext())
				{
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon)
					{
						loadingImage.setVisibility(View.VISIBLE);
						loadingAnimation.start();
						loading = true; // 页面是否在加载中
						
						Log.e("dev", "onPageStarted");
						super.onPageStarted(view, url, favicon);
					}
					
					@Override
					public void onPageFinished(WebView view, String url)
					{
						loadingImage.setVisibility(View.GONE);
						loadingImage.clearAnimation();
						loading = false; // 页面是否在加载中
						// Marks that at least one page has finished, which disables the 30 s error
						// fallback for the rest of the activity's life.
						finishedLoad = false;
						Log.e("dev", "onPageFinished");
						
						super.onPageFinished(view, url);
					}
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						// Every navigation, including links, is loaded into this same WebView
						// rather than handed to an external browser.
						view.loadUrl(url);
						Log.e("dev", "shouldOverrideUrlLoading");
						return true;
					}
					
					@Override
					public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
					{
						Log.e("dev", "onReceivedError");
					}
				});
			
			jsBridge = new WebJsBridge(this, webView, handler);
			// Exposes the bridge to page scripts as the global object "Android"; it shares the
			// activity's handler, so its callbacks reach dispatchMessage.
			webView.addJavascriptInterface(jsBridge, "Android");

			// An explicit "load_uri" extra wins; otherwise the URL is assembled from the launch
			// data. For example host "a?t=", topicType "b" and language "en" give "a?t=b&en".
			String loadUri = getIntent().getStringExtra("load_uri");
			if (loadUri == null)
			{
				Log.v(TAG, "loadUri:" + loadUri);		
				Uri data = getIntent().getData();
				if (data != null)
				{
					String host = data.getQueryParameter("host") + data.getQueryParameter("topicType");
					host += "&" + data.getQueryParameter("language");
					loadUri = host;
					Log.v(TAG, "loadUri:" + loadUri);
		        }
			}
			
			if (loadUri != null)
			{
				webView.loadUrl(loadUri);
			}
			
			// 页面动画
			enterAnimation = AnimationUtils.loadAnimation(WebActivity.this, R.anim.share_grid_in);
			// When the exit animation ends the grid is set to GONE, so a later MSG_JS_SHOW_SHARE
			// sees GONE and can open it again.
			exitAnimation = AnimationUtils.loadAnimation(WebActivity.this, R.anim.share_grid_out);
			exitAnimation.setAnimationListener(new Animation.AnimationListener()
				{	
					@Override
					public void onAnimationStart(Animation animation)
					{}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						shareGrid.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{}	
				});
		
			// 分享消失的回调
			findViewById(R.id.load_web_view_rl).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (shareGrid.getVisibility() == View.VISIBLE)
							{
								shareGrid.startAnimation(exitAnimation);
							}
						}
					});
			
			// 加载网页超过 30s 回调
			if (loading)
			{
				handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							Log.e("dev", "postDelayed 30s:" + loading + ">>>>>>>>>>" + finishedLoad);
							if (loading && finishedLoad)
							{
								loadingImage.setVisibility(View.GONE);
								loadingImage.clearAnimation();
								networkErrorLayout.setVisibility(View.VISIBLE);
								loading = false;
							}
						}
						
					}, 30*1000);
			}
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if (resultCode == RESULT_OK)
    	{
    		switch (requestCode)
    		{
	    		case CAMERA_DETECT:
	    		{
	    			if (data != null)
	    			{
	    				// Decodes the returned image within 360x480; if that fails it falls back
	    				// to a file path in appState.accountId, which dispatchMessage clears
	    				// before each launch.
	    				Bitmap bmp = BitmapUtil.decodeUri(data.getData(), WebActivity.this, 360, 480);
	    				
	    				if (bmp == null)
				    	{    
				    			bmp = BitmapUtil.decodePath(appState.accountId, 360, 480);
			    				Log.e("dev", "web Path:" + appState.accountId);
				    	}

	    				if (bmp != null)
	    				{
		    				Log.e("dev", "bmp.width=" + bmp.getWidth() + ",bmp.height=" + bmp.getHeight());
		    				
		    		        // The Base64 string is built before detection so the image is sent to
		    		        // the page even when detection throws.
		    		        String jsonRet = bitmapToBase64(bmp);
		    				try
		    				{
		    					// Only the first detected face is used; a null or empty result
		    					// throws inside the try, the face calls are skipped, and setImgUrl
		    					// still runs.
		    					FaceInfo[] infos = jsBridge.detectFaces(bmp);
		    					Rect rect = infos[0].faceRect;
		    			        int[] marks = infos[0].marks;
		    			        	
	    		        		// The Rect is passed through its toString form, and setFaceInfo
	    		        		// and setMarks are sent before setImgUrl.
	    		        		webView.loadUrl("javascript:setFaceInfo('" + rect + "')");
	    		        		webView.loadUrl("javascript:setMarks('" + intArrayToString(marks) + "')");
		    				}
		    				catch (Exception e)
		    				{
		    					e.printStackTrace();
		    				}

		    		        webView.loadUrl("javascript:setImgUrl('" + jsonRet + "')");		    				
	    				}
	    			}
	    		}
				break;
    		}
    	}
    	
    }
    
    
    
    
	/**
	 * Returns null for a null bitmap or on an I/O error; otherwise the full-quality JPEG bytes as
	 * Base64.
	 */
	public static String bitmapToBase64(Bitmap bitmap)
	{

		String result = null;
		ByteArrayOutputStream baos = null;
		try
		{
			if (bitmap != null)
			{
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				// NO_WRAP keeps the output on one line, which it needs because it is embedded in a
				// single-quoted JavaScript string passed to loadUrl.
				result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (baos != null)
				{
					baos.flush();
					baos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}


	/**
     * 程序中完成消息的接收
     * 
     * @param msg
     */
    @Override
    protected void dispatchMessage(Message msg)
    {
    	// Handles the four bridge messages (share show/hide, camera, gallery); every other message
    	// code goes to the superclass at the end.
    	switch (msg.what)
    	{
    		case MSG_JS_SHOW_SHARE:
    		{
    			// The adapter and click listener are built once, on the first show request, and
    			// reused afterwards.
    			if (shareAdapter == null)
    			{
    				boolean fromHallowmas = getIntent().getBooleanExtra("from_hallowmas", false);
    				
    				final int columns = jsBridge.getExtraChannelCount();
    				// The grid gets four columns plus the bridge's extra-channel count.
    				shareGrid.setNumColumns(columns + 4);
    				shareAdapter = new ShareGridAdapter(getApplicationContext(), columns);
    				shareGrid.setAdapter(shareAdapter);
    				shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
    				{
    					@Override
    					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    					{
    						// With one extra channel, position maps straight onto the five-entry
    						// arrays; otherwise the second entry is skipped, so with four columns
    						// positions 0,1,2,3 map to indexes 0,2,3,4.
    						ShareHelper.getInstance().share(WebActivity.this, shareData, shareUrls[columns == 1 ? position : (position == 0 ? position : position+1)]);
    						StatHelper.onEvent(WebActivity.this, shareEvents[columns == 1 ? position : (position == 0 ? position : position + 1)]);

    						if (fromHallowmas) EventLogger.logEvent(getApplicationContext(), "Halloween_pagetwo_share", "Share_item", shareChannels[columns == 1 ? position : (position == 0 ? position : position + 1)]);
    					}
    				});
    			}
    			
    			if (shareGrid.getVisibility() == View.GONE)
    			{
    				// The share payload is taken only when the grid is GONE, so a show request
    				// while it is visible or animating keeps the earlier payload.
    				shareData = (EventShareInfo)msg.obj;
    				shareGrid.setVisibility(View.VISIBLE);
    				shareGrid.startAnimation(enterAnimation);
    			}
    		}
    		break;
    		case MSG_JS_HIDE_SHARE:
    		{
    			if (shareGrid.getVisibility() == View.VISIBLE)
    			{
    				shareGrid.startAnimation(exitAnimation);
    			}
    		}
    		break;
    		case MSG_JS_CALLBACK_FACE:
    		{
    			// Clears the stored path before launching so onActivityResult's fallback cannot
    			// reuse one from an earlier pick.
    			appState.accountId = null;
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("from_web", true);
                startActivityForResult(intent, CAMERA_DETECT);
    		}

    		break;
    		case MSG_JS_CALLBACK_GALLERY:
    		{
    			appState.accountId = null;
                Intent intent = new Intent(this, GalleryActivity.class);
                intent.putExtra("from_web", true);
                startActivityForResult(intent, CAMERA_DETECT);
    		}
    		break;
    	}
    	
    	// Codes 2 to 5 are consumed above; anything outside that range, including 1, is passed on.
    	if (msg.what < MSG_JS_CALLBACK_GALLERY || msg.what > MSG_JS_CALLBACK_FACE) super.dispatchMessage(msg);
    }
	    
		@Override
		public void onBackPressed()
	    {
			// While a page is loading, back goes straight to the default behaviour; otherwise it
			// first animates the share grid away, then steps back in history.
			if (!loading)
			{
				if (shareGrid != null && shareGrid.getVisibility() == View.VISIBLE)
		    	{
					shareGrid.startAnimation(exitAnimation);
		    		return;
		    	}
		    	else if (webView != null && webView.canGoBack())
		    	{
		    		webView.goBack();
		    		return;
		    	}
			}
			
			super.onBackPressed();
	    }

		private String intArrayToString(int[] arr)
		{
			// Builds a JavaScript-style array literal, e.g. {3,7,9} becomes "[3,7,9]" and an empty
			// array gives "[]".
			String str = "[";
			for (int i=0; i<arr.length; i++)
			{
				str += arr[i];
				if (i != arr.length-1)
				{
					str += ",";
				}
			}
			return str + "]";
		}

		@Override
		protected void onResume() {
			AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.event.WebActivity");
			super.onResume();

		}

		@Override
		protected void onStart() {
			AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.event.WebActivity");
			super.onStart();
		}
}
