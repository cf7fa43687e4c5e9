// Stand-in for Facebook login (com.facebook): just the members the project calls.
// The login screen is started for result; its result Intent carries "user_id" and
// "access_token", a cancelled screen is a cancel, and any other result is an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static LoginManager sInstance = null;
    private FacebookCallback<LoginResult> mCallback = null;

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * The callbackManager argument is ignored here, unlike the real LoginManager, which registers
     * the callback with it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || mCallback == null) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra("user_id");
        if (userId != null) {
            mCallback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"), userId)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mCallback.onCancel();
        } else {
            mCallback.onError(new FacebookException("Login failed"));
        }
        return true;
    }
}
