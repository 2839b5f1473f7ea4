/*
 * Receives callbacks from the WeChat SDK. Creating the activity, or delivering a new intent to it,
 * hands that intent to the IWXAPI instance, which calls back onReq or onResp on this object. Both
 * callbacks close the activity. onResp turns the response error code into a small number and logs
 * it with the error string. The create, start and resume hooks also record app-start timing for
 * Firebase Performance before calling the superclass.
 */
package com.dalmero.stycam.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Created in onCreate and reused by onNewIntent, so onCreate must have run before a new intent
	 * arrives.
	 */
	private IWXAPI api;
	@Override
	public void onReq(BaseReq req) {
		this.finish();
		
	}
	
	@Override  
    protected void onNewIntent(Intent intent)  
    {  
        super.onNewIntent(intent);  
        // Replaces the stored intent so that later getIntent calls return this newest one.
        setIntent(intent);  
        api.handleIntent(intent, this); 
    }  
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;  
		String transaction = resp.transaction;
		// Maps the SDK code to a local number: ERR_OK gives 5, user cancel gives -1, auth denied
		// gives -2, and any other code gives -3.
		switch (resp.errCode) {  
        case BaseResp.ErrCode.ERR_OK:  
            result = 5;  
            break;  
        case BaseResp.ErrCode.ERR_USER_CANCEL:  
            result = -1;  
            break;  
        case BaseResp.ErrCode.ERR_AUTH_DENIED:  
            result = -2;  
            break;  
        default:  
            result = -3;  
            break;  
    	}
		Log.d("onResp", "result="+result+" "+resp.errStr+" "+resp.transaction.substring(0, 2));
      
        WXEntryActivity.this.finish();

		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.dalmero.stycam.wxapi.WXEntryActivity");
		super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        // The API object must exist before handleIntent, because handleIntent may dispatch onReq
        // or onResp straight away.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);        
        api.handleIntent(getIntent(), this);
	}
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.dalmero.stycam.wxapi.WXEntryActivity");
		super.onResume();
	}
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.dalmero.stycam.wxapi.WXEntryActivity");
		super.onStart();
	}


}
