package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity. It sets up the platform bridge and the updater when created.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MyPlatform keeps this activity and uses it later to post work to the UI and GL threads.
        MyPlatform.init(this);
        AppUpdate.init();
    }

    /**
     * Sign-in and purchase flows are started from this activity, so their results come back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyPlatform.PlatformCallback(requestCode, resultCode, data);
    }
}
