/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi). The returned API reads WeChat's answer
 * from the intent it is handed: extras "wx_errcode" (int), "wx_errstr", "wx_transaction" make a
 * response (a transaction id is made up when none is given), an intent with only
 * "wx_transaction" a request; anything else is not WeChat's.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // appId and checkSignature are ignored here; the WeChat SDK checks WeChat's app signature
        // when checkSignature is true.
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null) return false;
                String transaction = intent.getStringExtra("wx_transaction");
                if (intent.hasExtra("wx_errcode")) {
                    BaseResp resp = new BaseResp();
                    resp.errCode = intent.getIntExtra("wx_errcode", BaseResp.ErrCode.ERR_OK);
                    resp.errStr = intent.getStringExtra("wx_errstr");
                    resp.transaction = transaction == null ? String.valueOf(System.currentTimeMillis()) : transaction;
                    handler.onResp(resp);
                    return true;
                }
                if (transaction != null) {
                    BaseReq req = new BaseReq();
                    req.transaction = transaction;
                    handler.onReq(req);
                    return true;
                }
                return false;
            }
        };
    }
}
