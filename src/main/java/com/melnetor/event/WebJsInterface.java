/*
 * Holds the methods a web page can call on the native app: device id, country and language,
 * network state, analytics events and toasts. Only @JavascriptInterface methods are reachable from
 * script. Those calls do not arrive on the UI thread, so toast calls are posted to the handler
 * given in the constructor. detectFaces is plain Java for native callers and is not exposed to the
 * page.
 */
package com.melnetor.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.melnetor.analytics.Analytics;
import com.melnetor.common.R;
import com.melnetor.util.DeviceUtil;
import com.melnetor.util.RegionUtil;
import com.melnetor.util.ToastUtil;
import com.facebook.FacebookSdk;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditBitmap;
import com.cydelor.share.dispatch.NetworkChecker;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;

public class WebJsInterface
{
	public Activity activity;
	public Handler handler;
    
    public WebJsInterface(Activity a, Handler handler)
    {
    	activity = a;
    	this.handler = handler;
    }
    
	/**
	 * Wraps the bitmap in an EditBitmap, reads its face list and recycles the wrapper before
	 * returning; the result may be null or empty when no face is found.
	 */
	public FaceInfo[] detectFaces(Bitmap bmp)
	{
		FaceInfo[] infos = null;
		final EditBitmap mEditBitmap = new EditBitmap(bmp);
		infos = mEditBitmap.getFaceInfos();
        mEditBitmap.recycle();
        
        return infos;
	}
    
    @JavascriptInterface
    public String getDeviceId()
    {
    	return DeviceUtil.getDeviceId(activity.getApplicationContext());
    }
    
    @JavascriptInterface
    public void showToast(final String message)
    {
    	// A null message is ignored; otherwise the toast is posted to the handler so it is shown
    	// on the handler's thread.
    	if (message != null)
    	{
    		handler.post(new Runnable()
	    		{
	    			public void run()
	    			{
	    				ToastUtil.show(activity.getApplicationContext(), message+"");
	    			}
	    		});
    	}
    }
    
    @JavascriptInterface
    public void showError()
    {
    	handler.post(new Runnable()
		{
			public void run()
			{
				ToastUtil.show(activity.getApplicationContext(), activity.getString(R.string.common_network_error));
			}
		});
    }

    @JavascriptInterface
    public void onEvent(String eventName, String key, String value)
    {
    	// Event names, keys and values arrive URL-encoded from the page and are decoded first; a
    	// null name sends nothing.
    	if (eventName != null) eventName = URLDecoder.decode(eventName);
    	if (eventName != null)
    	{
    		// A single key/value parameter is attached only when both are non-empty; otherwise the
    		// event is sent without parameters.
    		if (key != null && !key.isEmpty() && value != null && !value.isEmpty())
    		{
    			key = URLDecoder.decode(key);
    			value = URLDecoder.decode(value);
    			
    			HashMap<String, String> param = new HashMap<String, String>();
	    		param.put(key, value);
	    		Analytics.onEvent(activity, eventName, param);
    		}
    		else
    		{
	    		Analytics.onEvent(activity, eventName);
    		}
    	}
    }
    
    // region
    @JavascriptInterface
    public String getCountry()
    {
    	return RegionUtil.getInstance(activity.getApplicationContext()).getCountryCode();
    }
    
    // language
    @JavascriptInterface
    public String getLanguage()
    {
    	return Locale.getDefault().getLanguage();
    }
    
    @JavascriptInterface
    public boolean isWifi()
    {
        // Uses the Facebook SDK's application context rather than the activity; no active network
        // yields false.
        ConnectivityManager connectivityManager = (ConnectivityManager) FacebookSdk.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo == null ? false : activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @JavascriptInterface
    public boolean isNetworkAvailable()
    {
        return NetworkChecker.isNetworkAvailable(activity);
    }
}
