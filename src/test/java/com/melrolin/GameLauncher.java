/*
 * Shares its launch and WeChat-answer helpers with GameActivityTest and adds run, a scripted
 * session. run starts the game, and for each Lua step it calls the matching GameActivity method or
 * feeds in a WeChat answer. After every step, handOn idles the main looper, prints new WeChat
 * traffic and plays out any ad screens the game started. broadcastsSeen carries over between
 * handOn calls, so each broadcast is printed only once.
 */
package com.melrolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.melrolin.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the host's and the WeChat app's part under Robolectric (mvn -B test
 * -Dtest=GameLauncher). Sets ANDROID_ID, installs WeChat, launches GameActivity, then makes the
 * Lua calls of -Dlua="name arg;name arg" on GameActivity's public static methods. "wechat ERRCODE [CODE]" is WeChat's answer, delivered to
 * WXEntryActivity. After each step, ad activities that were started are run and their results
 * handed back, and Intents handed to WeChat are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameActivity game;
    /**
     * Index of the first broadcast that has not been printed yet.
     */
    private int broadcastsSeen;

    @Test
    public void run() throws Exception {
        // App logs go to stdout, interleaved with the printed steps.
        ShadowLog.stream = System.out;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "launcher-device");
        game = startGame();
        handOn();
        // With no property, the split gives one empty step, which is skipped below;
        // "sendUidRequest 5;wechat 0 abc" gives sendUidRequest with arg 5, then wechat with arg "0
        // abc".
        for (String step : System.getProperty("lua", "").split(";")) {
            int space = step.indexOf(' ');
            String name = space < 0 ? step : step.substring(0, space);
            String arg = space < 0 ? "" : step.substring(space + 1);
            if (name.isEmpty()) {
                continue;
            }
            System.out.println("Lua -> " + name + "(" + arg + ")");
            if (name.equals("wechat")) {
                // "0 abc" gives errCode 0 and code abc; "-2" alone gives a null code; an errCode
                // that is not a number throws.
                String[] answer = arg.split(" ");
                wechatAnswers(Integer.parseInt(answer[0]), answer.length > 1 ? answer[1] : null);
            } else {
                // Every public static method with that name runs, overloads included, and an
                // unknown name does nothing. Each gets exactly one argument, chosen by its first
                // parameter type: an int parsed from the trimmed arg, the game for a Context, and
                // otherwise the raw string.
                for (Method method : GameActivity.class.getMethods()) {
                    if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())) {
                        Class<?> type = method.getParameterTypes()[0];
                        method.invoke(null, type == int.class ? Integer.valueOf(arg.trim()) : type == Context.class ? game : arg);
                    }
                }
            }
            handOn();
        }
        System.out.println("Lua received: " + Cocos2dxLuaJavaBridge.calls);
        ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        System.out.println("Clipboard: " + (clip == null ? "empty" : "[" + clip.getItemAt(0).getText() + "]"));
    }

    /** Launches GameActivity and idles the main looper until its splash ad check is answered or fails. */
    static GameActivity startGame() throws Exception {
        // WeChat is installed before launch, so it is already there when the game starts.
        installWeChat();
        // Logs accumulate across launches, so the wait ends only on a new entry: with 3 entries
        // before launch, the loop stops once there are 4, or after 10 seconds without failing.
        long answers = adConfigAnswers();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 10000; adConfigAnswers() == answers
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return game;
    }

    /** Installs the WeChat app, signed with the certificate that the WeChat SDK checks for. */
    private static void installWeChat() throws ReflectiveOperationException {
        // The signature is read from the SDK's private field, so the installed package carries
        // exactly the value the SDK compares against.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = MMessageActV2.MM_ENTRY_PACKAGE_NAME;
        wechat.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** WeChat's answer to a login request, sent as WeChat sends it and run in WXEntryActivity. */
    static WXEntryActivity wechatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // send starts an activity in the target package; Robolectric only records it, so the
        // Intent is taken back and WXEntryActivity is built from it by hand.
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivityForResult().intent
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }

    /** The answers and errors of the splash ad check, as GameActivity logs them. */
    private static long adConfigAnswers() {
        // && binds tighter than ||, so any entry under the result tag counts, while entries under
        // TAG count only at ERROR level.
        return ShadowLog.getLogs().stream().filter(log -> log.tag.equals("【网络请求结果】")
                || log.type == Log.ERROR && log.tag.equals("TAG")).count();
    }

    private void handOn() throws Exception {
        // Idling first lets queued work finish before the lists are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            printIfWeChat(broadcasts.get(broadcastsSeen));
        }
        // Drains every activity started for result, including ones started in response to a result
        // handed back here.
        for (IntentForResult started; (started = shadowOf(game).getNextStartedActivityForResult()) != null; ) {
            Intent intent = started.intent;
            // WeChat requests are only printed. Other explicit Intents are run as activities,
            // whose setup calls onCreate, where the ad screens set their result and finish.
            // Intents with no component that are not WeChat's are dropped.
            if (!printIfWeChat(intent) && intent.getComponent() != null) {
                System.out.println("Started " + intent.getComponent().getClassName() + " for result "
                        + started.requestCode + ", codeid " + intent.getStringExtra("codeid"));
                Activity ad = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // The ad's result code and data go back to the game as if the screen had closed.
                shadowOf(game).receiveResult(intent, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
            }
        }
    }

    private boolean printIfWeChat(Intent intent) {
        // Explicit Intents are matched by class name and implicit ones by action, so a broadcast
        // whose action starts with WeChat's package name also counts as WeChat's.
        String target = intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
        if (!target.startsWith(MMessageActV2.MM_ENTRY_PACKAGE_NAME)) {
            return false;
        }
        System.out.println("WeChat <- " + target + " " + intent.getExtras());
        return true;
    }
}
