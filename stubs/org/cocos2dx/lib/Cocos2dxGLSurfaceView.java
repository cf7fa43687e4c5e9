// Stand-in for the engine's GL view (org.cocos2dx.lib): a plain view that draws nothing.
// There is no renderer thread, so a queued event runs at once on the caller's thread, and
// isOnGLThread tells the Lua bridge stand-in whether a call comes from such an event.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView sInstance = null;
    private static boolean sInEvent = false;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public static boolean isOnGLThread() {
        return sInEvent;
    }

    public void queueEvent(Runnable runnable) {
        boolean outer = sInEvent;
        sInEvent = true;
        try {
            runnable.run();
        } finally {
            sInEvent = outer;
        }
    }
}
