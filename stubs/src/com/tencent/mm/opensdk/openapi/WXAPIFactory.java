package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat OpenSDK, which only talks to a genuine WeChat app. Registration and
 * requests are handed to WeChat (package com.tencent.mm) as Intents, the request's fields as
 * extras; WeChat's answer comes back as an Intent with the extras type, errCode and code.
 */
public class WXAPIFactory {
    public static final String WECHAT = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                context.sendBroadcast(new Intent("registerApp").setPackage(WECHAT).putExtra("appId", id));
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Bundle extras = new Bundle();
                req.toBundle(extras);
                context.startActivity(new Intent("sendReq").setPackage(WECHAT)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(extras));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra("type", 0) != 1) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                resp.code = intent.getStringExtra("code");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
