/*
 * Keeps the Lua function ids for the auth, ad-finish and UID callbacks in one lazily created
 * shared instance, so the code that starts an action and the code that gets its result later read
 * the same id.
 */
package com.melrolin;

public class DataManager {
    private static DataManager _instance = null ;

    private int LuaAuthCallback;
    private int LuaAdFinishCallback;
    private int LuaUIDAuthCallback;

    public static DataManager getInstance() {
        if (_instance == null) {
            _instance = new DataManager() ;
        }
        return _instance;
    }

    public DataManager() {
        // -999 means no auth callback has been set yet, and the WeChat response handler skips
        // calling Lua while it holds; the other two ids start at 0.
        setLuaAuthCallback(-999);
    }

    public int getLuaAuthCallback() {
        return LuaAuthCallback;
    }

    public void setLuaAuthCallback(int luaAuthCallback) {
        LuaAuthCallback = luaAuthCallback;
    }

    public int getLuaAdFinishCallback() {
        return LuaAdFinishCallback;
    }

    public void setLuaAdFinishCallback(int luaAdFinishCallback) {
        LuaAdFinishCallback = luaAdFinishCallback;
    }

    public int getLuaUIDAuthCallback() {
        return LuaUIDAuthCallback;
    }

    public void setLuaUIDAuthCallback(int luaUIDAuthCallback) {
        LuaUIDAuthCallback = luaUIDAuthCallback;
    }
}
