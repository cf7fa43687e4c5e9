/*
 * Starts AppActivity and prints its title, first content view, platform name and sign-in log. It
 * then checks that the view is a Cocos2dxGLSurfaceView, that MyPlatform holds this activity, and
 * that the stub client's immediate onConnected(null) was logged.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.StrictMode;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;

/** The README's start command: AppActivity comes up in Robolectric and says what it shows. */
public class StartTest extends AppTestBase {

    @Test
    public void appActivityComesUpWithPlatformReady() {
        ViewGroup content = app.findViewById(android.R.id.content);
        System.out.println("AppActivity (" + app.getTitle() + ") is running; it shows "
                + content.getChildAt(0) + "; MyPlatform: " + MyPlatform.PlatformGetName()
                + "; sign-in: " + logs("GooglePlay login"));

        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertSame(app, MyPlatform.mAppActivity);
        assertTrue(logs("GooglePlay login").contains("onConnected:null"));
        // A mask of 0 means no StrictMode thread checks are enabled.
        assertTrue(StrictMode.getThreadPolicy().toString(), StrictMode.getThreadPolicy().toString().contains("mask=0]"));
    }
}
