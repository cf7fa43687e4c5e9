// Stand-in for the engine's Lua bridge (org.cocos2dx.lib): there is no Lua here, so each call is
// logged under the tag "Cocos2dxLuaJavaBridge", and a run reads what the scripts would get.
// Lua runs on the GL thread alone, so a call from anywhere else is logged as "off the GL thread".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, where() + "call " + luaFunctionId + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, where() + "release " + luaFunctionId);
        return 0;
    }

    private static String where() {
        return Cocos2dxGLSurfaceView.isOnGLThread() ? "" : "off the GL thread: ";
    }
}
