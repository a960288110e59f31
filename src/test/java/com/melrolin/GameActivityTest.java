/*
 * Drives GameActivity under Robolectric and checks what it hands to Lua, WeChat, the ad screens
 * and the clipboard. Every test starts from the game that start() launches through
 * GameLauncher.startGame. Lua's answers are read from Cocos2dxLuaJavaBridge.calls. WeChat requests
 * are read back as the Intents the game started, and WeChat's answers go in through
 * GameLauncher.wechatAnswers.
 */
package com.melrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.haxibiao.ad.AdBoss;
import com.haxibiao.ad.ttadsdk.RewardActivity;
import com.haxibiao.ad.ttadsdk.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import config.ConfigServer;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameActivity game;

    @Before
    public void start() throws Exception {
        // Both are static and outlive a test, so without this, earlier calls and a cached id would
        // leak into the next test; ANDROID_ID is set before launch because the device id is
        // derived from it.
        Cocos2dxLuaJavaBridge.calls.clear();
        GameActivity.uuid = null;
        setAndroidId("android-id");
        game = GameLauncher.startGame();
    }

    private void setAndroidId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /**
     * Counts the WeChat registration broadcasts the app has sent; the shadow's list keeps every
     * broadcast, so a second registration shows as 2.
     */
    private long registrations() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(i.getAction())
                        && "weixin://registerapp?appid=YOUR_WX_APP_ID".equals(i.getStringExtra("_mmessage_content"))).count();
    }

    /**
     * Takes the next Intent the game started and checks that it is a send request to the WeChat
     * package; callers then read its extras.
     */
    private Intent wechatRequest() {
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("weixin://sendreq?appid=YOUR_WX_APP_ID", sent.getStringExtra("_mmessage_content"));
        return sent;
    }

    /**
     * isFinishing shows that WXEntryActivity closed itself during setup.
     */
    private void wechatAnswers(int errCode, String code) {
        assertTrue(GameLauncher.wechatAnswers(errCode, code).isFinishing());
    }

    @Test
    public void startInitialisesAdsAndRegistersWithWeChatAgainOnRefresh() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        assertEquals(game.getString(R.string.TTAppID), AdBoss.appId);
        assertEquals(1, registrations());
        // The refresh goes out as a broadcast; idling the looper delivers it, and the new
        // registration raises the count to 2.
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, registrations());
    }

    /**
     * Launches another game whose ad-config HTTP request reaches a local ConfigServer answering
     * value, and returns the activity it started for result, or null if there is none.
     */
    private IntentForResult startWithAdConfig(String value) throws Exception {
        HttpServer server = ConfigServer.start(0, value);
        // The proxy properties route plain HTTP through the local server, so the app's own URL is
        // left as it is.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            game = GameLauncher.startGame();
            return shadowOf(game).getNextStartedActivityForResult();
        } finally {
            System.clearProperty("http.proxyHost");
            server.stop(0);
        }
    }

    @Test
    public void splashAdStartsOnlyWhenTheConfigSaysOne() throws Exception {
        IntentForResult splash = startWithAdConfig("1");
        assertEquals(SplashActivity.class.getName(), splash.intent.getComponent().getClassName());
        assertEquals(game.getString(R.string.CodeIdSplashVideo), splash.intent.getStringExtra("codeid"));
        assertEquals(10000, splash.requestCode);
        // With "0", no activity is started for result, so null comes back.
        assertNull(startWithAdConfig("0"));
    }

    @Test
    public void deviceIdComesFromAndroidIdAndStaysAfterARestart() {
        GameActivity.sendUidRequest(5);
        // A name-based UUID of the ANDROID_ID bytes; sendUidRequest hands it to Lua function 5.
        String id = UUID.nameUUIDFromBytes("android-id".getBytes()).toString();
        assertEquals(Arrays.asList("5 " + id), Cocos2dxLuaJavaBridge.calls);
        // Clearing the cached field and changing ANDROID_ID simulates a restart, and the same id
        // must still come back, so it is kept somewhere that outlives the field.
        GameActivity.uuid = null;
        setAndroidId("another-id");
        assertEquals(id, GameActivity.getUUID(game));
    }

    @Test
    public void deviceIdFallsBackToTheDeviceIdThenRandomForTheSharedAndroidId() {
        // With this ANDROID_ID, getUUID is expected to pass it over and use the telephony device
        // id instead.
        setAndroidId("9774d56d682e549c");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("imei");
        assertEquals(UUID.nameUUIDFromBytes("imei".getBytes()).toString(), GameActivity.getUUID(game));
        GameActivity.uuid = null;
        // Clearing the preferences as well as the field forces a fresh derivation; with no device
        // id either, a random version-4 UUID is expected.
        app.getSharedPreferences(GameActivity.PREFS_FILE, Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(telephony).setDeviceId(null);
        assertEquals(4, UUID.fromString(GameActivity.getUUID(game)).version());
    }

    @Test
    public void wechatLoginGivesLuaTheCodeOrFailed() {
        GameActivity.sendAuthRequest(7);
        Intent request = wechatRequest();
        // Command type 1 marks an auth request, where sharing uses 2.
        assertEquals(1, request.getIntExtra("_wxapi_command_type", 0));
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("game_wechat_auth", request.getStringExtra("_wxapi_sendauth_req_state"));
        // A success answer gives Lua the code and errCode -2 gives "failed"; once the callback is
        // set to -999, a late answer adds nothing to the calls.
        wechatAnswers(0, "the-code");
        wechatAnswers(-2, null);
        DataManager.getInstance().setLuaAuthCallback(-999);
        wechatAnswers(0, "late-code");
        assertEquals(Arrays.asList("7 the-code", "7 failed"), Cocos2dxLuaJavaBridge.calls);
    }

    @Test
    public void shareTextReachesWeChatAsAChatMessage() {
        GameActivity.WXTextObject("hello");
        Intent request = wechatRequest();
        assertEquals(2, request.getIntExtra("_wxapi_command_type", 0));
        assertEquals("hello", request.getStringExtra("_wxtextobject_text"));
        assertEquals("hello", request.getStringExtra("_wxobject_description"));
        // The transaction is "text" followed by digits, for example text42.
        assertTrue(request.getStringExtra("_wxapi_basereq_transaction").matches("text\\d+"));
        // Scene 0 is the SDK's chat session scene.
        assertEquals(0, request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void rewardAdEndTellsLuaSuccessOrFailed() {
        GameActivity.loadTTReward(9);
        IntentForResult reward = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(RewardActivity.class.getName(), reward.intent.getComponent().getClassName());
        assertEquals(game.getString(R.string.CodeIdRewardVideo), reward.intent.getStringExtra("codeid"));
        assertEquals(10000, reward.requestCode);
        // Results are handed back directly, without running RewardActivity: OK must give "9
        // success" and CANCELED must give "9 failed", both to the same callback.
        shadowOf(game).receiveResult(reward.intent, Activity.RESULT_OK, null);
        shadowOf(game).receiveResult(reward.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("9 success", "9 failed"), Cocos2dxLuaJavaBridge.calls);
    }

    @Test
    public void copyTextPutsTheTrimmedTextOnTheClipboard() {
        GameActivity.setClipText("  hi there \n");
        // Idling lets a copy posted to the main looper land before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void testCallFromLuaIsLogged() {
        GameActivity.Test("hello");
        // Only the newest entry is compared, because the launch can already log under this tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TAG");
        assertEquals("Test: 被Lua调用成功", logs.get(logs.size() - 1).msg);
    }
}
