// Stand-in for the WeChat OpenSDK WXAPIFactory. The WeChat app is not here: a sent request is kept in lastReq
// (a test reads it) and goes no further, and no payment is ever made, so every pay answer is "not paid".
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    public static volatile BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    app.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                return isWXAppInstalled();
            }

            // 支付从未完成：回复 ERR_COMM(-1)，即未支付
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // The intent is never read and true is always returned; the SDK reads the answer
                // from the intent.
                PayResp resp = new PayResp();
                resp.errCode = -1;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
