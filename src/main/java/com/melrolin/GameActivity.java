/*
 * Hosts the Cocos2d-x game and gives Lua static methods to get a stable device UUID, start WeChat
 * login, share text to WeChat, show splash and reward ads, and copy text to the clipboard.
 * onCreate must run first, because it fills the static gameContext, api and dataManager that these
 * methods read. A method that expects an answer stores the Lua function id in DataManager before
 * it starts. The UUID comes back at once, ad results come back in onActivityResult, and the login
 * result comes back in the WeChat entry activity, each through Cocos2dxLuaJavaBridge.
 */
package com.melrolin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.haxibiao.ad.AdBoss;
import com.haxibiao.ad.ttadsdk.RewardActivity;
import com.haxibiao.ad.ttadsdk.SplashActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class GameActivity extends Cocos2dxActivity {
    /**
     * Set to this activity in onCreate; the static methods cast it back to Activity or
     * GameActivity to start activities and to post work to the UI thread.
     */
    private static Context gameContext ;
    private static IWXAPI api ;
    private static DataManager dataManager ;

    /**
     * Cache for getUUID; once it is set, later calls return it without reading preferences.
     */
    protected static String uuid;
    protected static final String PREFS_FILE = "gank_device_id.xml";
    protected static final String PREFS_DEVICE_ID = "gank_device_id";

    private static HttpURLConnection connection ;

    private static final String APP_ID = "YOUR_WX_APP_ID";


    /**
     * Returns one id for the life of the install: a saved preference wins, and otherwise an id is
     * derived and saved. synchronized keeps two first calls from each deriving and writing an id.
     */
    public static synchronized String getUUID(Context context) {
        if (uuid == null) {
            final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            final String id = prefs.getString(PREFS_DEVICE_ID, null);

            if (id != null) {
                uuid = id;
            } else {
                final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                try {
                    // Known buggy ANDROID_ID shared by many devices; fall back to the device id
                    if (!"9774d56d682e549c".equals(androidId)) {
                        // nameUUIDFromBytes builds a name-based (MD5, version 3) UUID, so the same
                        // ANDROID_ID always gives the same string.
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                    } else {
                        ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
                        final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                        // A random UUID is used only when no device id is returned; saving it
                        // below keeps it the same on later launches.
                        uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString() : UUID.randomUUID().toString();
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }

                // commit writes synchronously, so the id is stored before getUUID returns.
                prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
            }
        }

        return uuid;
    }

    /**
     * Answers within this call: the UUID goes straight to the Lua function rather than arriving
     * later through a callback.
     */
    public static void sendUidRequest(final int functionID){
        dataManager.setLuaUIDAuthCallback(functionID);
        Log.i("TAG", "GetUUID sendAuthRequest: function id from lua is >> " + functionID);
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionID,getUUID(gameContext));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set Landscape Model
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Set before initAd and startSplashAd, because a later splash launch casts it to Activity.
        gameContext = this;

        //初始化广告SDK
        initAd();
        startSplashAd();

        //Wechat Init
        registerWx();

        //初始化Data Manager
        dataManager = DataManager.getInstance() ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Splash and reward both use 10000; the ad-finish id is the one loadTTReward stored.
        if(requestCode == 10000){
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(dataManager.getLuaAdFinishCallback(), resultCode == RESULT_OK ? "success" : "failed");
        }
    }

    private void startSplashAd(){
        RequestQueue queue = Volley.newRequestQueue(GameActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://config.example/api/config/getAndroidAdConfig",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("【网络请求结果】", response);
                        // Only a body of exactly 1 shows the splash ad; any other body, or a
                        // network error, is only logged and the game goes on without it.
                        if(response.equals("1")){
                            //开启AD
                            loadTTSplash() ;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        });
        queue.add(stringRequest);

        queue.start();
    }

    private void jsonResponseHandler(String response){
        RequestQueue queue = Volley.newRequestQueue(GameActivity.this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(jsonObjectRequest);
        queue.start();
    }

    //Wechat
    public static void sendAuthRequest(final int functionID){
        //设置授权回调函数
        dataManager.setLuaAuthCallback(functionID);
        Log.i("TAG", "Wechat sendAuthRequest: function id from lua is >> " + functionID);

        // The id is stored before the request goes out because the response is handled in
        // WXEntryActivity, which reads the id back from DataManager.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "game_wechat_auth";
        api.sendReq(req);
    }

    private void registerWx(){
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        //将应用的appId注册到微信
        api.registerApp(APP_ID);

        //注册接收微信启动程序广播
        registerReceiver(new BroadcastReceiver() {
            // Registers the app id again each time WeChat sends its refresh broadcast.
            @Override
            public void onReceive(Context context, Intent intent) {
                //将App注册到微信
                api.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    //SplashAD
    private void initAd() {
        // Reads the ad app id from string resources; onCreate calls this before the splash config
        // request is sent.
        AdBoss.init(this, this.getResources().getString(R.string.TTAppID));
    }

    public static void loadTTSplash(){
        // Started for result with 10000, so when it closes, onActivityResult reports to the stored
        // ad-finish id; any exception from the launch is only printed.
        Intent intent = new Intent(gameContext, SplashActivity.class);
        String codeid = gameContext.getResources().getString(R.string.CodeIdSplashVideo);
        Activity activity = (Activity)gameContext;
        try {
            intent.putExtra("codeid", codeid);
            activity.overridePendingTransition(0,0);
            activity.startActivityForResult(intent,10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String buildTransaction(final String type) {
        // Joins the type and the current millis, for example text and 123 give text123; with a
        // null type only the digits remain.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //Send to Wechat
    public static void WXTextObject(final String text) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        // The same text is used as both the content and the description.
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        // WXSceneSession sends the text to a chat rather than to the timeline or favorites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public static void Test(final String message){
        // Only logs; message is not used.
        Log.i("TAG", "Test: 被Lua调用成功" );
    }

    //奖励广告
    public static void loadTTReward(final int luaFunctionID){
        // Stored before loading because the result reaches Lua only later, through
        // onActivityResult, once RewardActivity closes.
        dataManager.setLuaAdFinishCallback(luaFunctionID);
        // Read once and captured by the listener, so the later launch uses this same code id.
        String codeid = gameContext.getResources().getString(R.string.CodeIdRewardVideo);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeid)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币")  //奖赏的名称
                .setRewardAmount(1)   //奖赏的数量
                .setUserID("1")    //用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(1) //期望视频的播放方向：竖屏
                .build();
        AdBoss.mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {

            }

            //视频缓存成功
            @Override
            public void onRewardVideoCached() {
                Log.d("reward Cached ", "穿山甲激励视频缓存成功");
            }

            //视频素材加载成功
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd videoAd) {
                Log.d("reward AdLoad ", videoAd.toString());
                // The loaded ad is kept in AdBoss.rewardAd before RewardActivity is opened, so it
                // is already in place when that activity starts.
                AdBoss.rewardAd = videoAd ;
                startReward(codeid);
            }
        });
    }

    private static void startReward(String codeid){
        // Launched like loadTTSplash: its result reaches Lua only through onActivityResult, and a
        // launch exception is only printed.
        Intent intent = new Intent(gameContext, RewardActivity.class);

        Activity activity = (Activity)gameContext;
        try {
            intent.putExtra("codeid", codeid);
            activity.overridePendingTransition(0,0);
            activity.startActivityForResult(intent,10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setClipText(final String str){
        Log.d("JAVA", "setClipText: str = " + str);
        ((GameActivity)gameContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs inside runOnUiThread, so the clipboard is set on the main thread whichever
                // thread called setClipText.
                ClipboardManager clipboard = (ClipboardManager)gameContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // trim drops leading and trailing whitespace, so " abc " is copied as "abc".
                ClipData clip = ClipData.newPlainText("Copied Text", str.trim());
                clipboard.setPrimaryClip(clip);
            }
        });
    }
}
