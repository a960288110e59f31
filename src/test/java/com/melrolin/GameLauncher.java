package com.melrolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.melrolin.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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
 * The start: plays the host's part under Robolectric (mvn -B test -Dtest=GameLauncher). Sets
 * ANDROID_ID, launches GameActivity, then makes the Lua calls of -Dlua="name arg;name arg" on
 * GameActivity's public static methods. "wechat ERRCODE [CODE]" is WeChat's answer, delivered to
 * WXEntryActivity. After each step, ad activities that were started are run and their results
 * handed back, and Intents handed to WeChat are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameActivity game;
    private int broadcastsSeen;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "launcher-device");
        game = startGame();
        handOn();
        for (String step : System.getProperty("lua", "").split(";")) {
            int space = step.indexOf(' ');
            String name = space < 0 ? step : step.substring(0, space);
            String arg = space < 0 ? "" : step.substring(space + 1);
            if (name.isEmpty()) {
                continue;
            }
            System.out.println("Lua -> " + name + "(" + arg + ")");
            if (name.equals("wechat")) {
                String[] answer = arg.split(" ");
                Intent intent = new Intent(app, WXEntryActivity.class).putExtra("type", 1)
                        .putExtra("errCode", Integer.parseInt(answer[0]));
                if (answer.length > 1) {
                    intent.putExtra("code", answer[1]);
                }
                Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
            } else {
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
    static GameActivity startGame() throws InterruptedException {
        long answers = adConfigAnswers();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 10000; adConfigAnswers() == answers
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return game;
    }

    /** The answers and errors of the splash ad check, as GameActivity logs them. */
    private static long adConfigAnswers() {
        return ShadowLog.getLogs().stream().filter(log -> log.tag.equals("【网络请求结果】")
                || log.type == Log.ERROR && log.tag.equals("TAG")).count();
    }

    private void handOn() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            printIfWeChat(broadcasts.get(broadcastsSeen));
        }
        for (IntentForResult started; (started = shadowOf(game).getNextStartedActivityForResult()) != null; ) {
            Intent intent = started.intent;
            if (!printIfWeChat(intent) && intent.getComponent() != null) {
                System.out.println("Started " + intent.getComponent().getClassName() + " for result "
                        + started.requestCode + ", codeid " + intent.getStringExtra("codeid"));
                Activity ad = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                shadowOf(game).receiveResult(intent, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
            }
        }
    }

    private boolean printIfWeChat(Intent intent) {
        if (!WXAPIFactory.WECHAT.equals(intent.getPackage())) {
            return false;
        }
        System.out.println("WeChat <- " + intent.getAction() + " " + intent.getExtras());
        return true;
    }
}
