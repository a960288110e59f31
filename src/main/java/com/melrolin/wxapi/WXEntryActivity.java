/*
 * Receives WeChat's responses in their own activity and sends login results back to Lua.
 * handleIntent passes each incoming intent to onReq or onResp, and both close the activity when
 * they are done. For an auth response, the code goes to the Lua callback id that
 * GameActivity.sendAuthRequest saved in DataManager, or failed goes there if the code is null.
 * Nothing is sent while that id is still -999.
 */
package com.melrolin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melrolin.DataManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String TAG = "MicroMsg.WXEntryActivity";

    private IWXAPI api;
    private static final String APP_ID = "YOUR_WX_ENTRY_APP_ID";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(
                this, APP_ID, false);
        try {
            final Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent, which handleIntent then reads.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String resultType = "";

        // The errCode label only goes to the log; it is never sent to Lua.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                resultType = "ERR_OK";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                resultType = "ERR_USER_CANCEL";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                resultType = "ERR_AUTH_DENIED";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                resultType = "ERR_UNSUPPORT";
                break;
            default:
                resultType = "UNKNOWN";
                break;
        }

        if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
            SendAuth.Resp authResp = (SendAuth.Resp)resp;
            String code = authResp.code;
            Log.i(TAG, "Wechat Result Type >>> " + resultType + "         []         onResp: Auth Code from wechat is >>>" + code);
            DataManager dataManager = DataManager.getInstance();
            // -999 is DataManager's starting value, meaning sendAuthRequest never set a callback.
            if(dataManager.getLuaAuthCallback() != -999){
                Log.i(TAG, "Wechat onResp: LuaCallback Existed");
                String arg = code ;
                // When WeChat gives no code, Lua gets failed instead, so the callback always
                // receives a non-null string.
                if(arg == null) arg = "failed" ;
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(dataManager.getLuaAuthCallback(),arg);
            }
            else{
                Log.i(TAG, "Wechat onResp: LuaCallback id >> " + dataManager.getLuaAuthCallback());
            }
        }
        // Finishes for every response type, not only auth.
        finish();
    }
}
