/*
 * Always returns 0, unlike the engine's native call, which returns the Lua function's result.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cocos2d-x Lua bridge: there is no Lua here, so each call is logged and kept in
 * {@link #calls} as "functionId value", for the start and the tests to read.
 */
public class Cocos2dxLuaJavaBridge {
    public static final List<String> calls = new ArrayList<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Cocos2dxLuaJavaBridge", "Lua function " + luaFunctionId + " <- " + value);
        calls.add(luaFunctionId + " " + value);
        return 0;
    }
}
