/*
 * init must run first, as AppActivity.onCreate does it. It stores the activity and creates the
 * Google Play helper and the Facebook callback manager that the other methods use. A login or pay
 * request saves its Lua function handle in a static field and starts its work on the UI thread.
 * Its result is then packed into a JSON string and delivered to that handle. Activity results
 * reach both helpers through PlatformCallback.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.almevia.platform.UrlConstants;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform bridge that the Lua scripts call: login, logout and pay, answered to the scripts'
 * functions on the GL thread.
 */
public class MyPlatform {
    public static final String FACEBOOK_CHANNEL_NAME = "facebook";
    private static final String TAG = "MyPlatform";

    public static AppActivity mAppActivity = null;
    private static GooglePlayHelper mGooglePlayHelper = null;
    private static CallbackManager mFacebookCallbackManager = null;
    /**
     * Handles are kept between a request and its answer; a second request before the answer
     * overwrites the first.
     */
    private static int mLoginLuaFunc = 0;
    private static int mPayLuaFunc = 0;

    public static void init(AppActivity app){
        mAppActivity = app;
        mGooglePlayHelper = new GooglePlayHelper(mAppActivity, UrlConstants.googlePlayCallbackUrl);

        mFacebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A Facebook success is reported like any other login, with the Facebook user id
                // as uid, the access token and the facebook channel.
                PlatformOnLogin(1, loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken(), FACEBOOK_CHANNEL_NAME);
            }

            @Override
            public void onCancel() {
                Toast.makeText(mAppActivity, "Login Failed!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(mAppActivity, "Login Failed!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String PlatformGetName(){
        return "googleplay";
    }

    public static void PlatformLogin(int luaFunc){
        mLoginLuaFunc = luaFunc;
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This only opens LoginActivity; the answer comes back through PlatformOnLogin,
                // which relies on the handle stored above.
                mAppActivity.startActivity(new Intent(mAppActivity, LoginActivity.class));
            }
        });
    }

    /**
     * The type is matched exactly; types other than google and facebook do nothing, and a null
     * type throws.
     */
    public static void LoginBtnClick(String type){
        if (type.equals("google")){
            mGooglePlayHelper.googleplaySignIn();
        }else if (type.equals(FACEBOOK_CHANNEL_NAME)){
            // Asks only for the public_profile read permission; the outcome reaches the callback
            // registered in init once PlatformCallback forwards the activity result.
            LoginManager.getInstance().logInWithReadPermissions(mAppActivity, Arrays.asList("public_profile"));
        }
    }

    public static void PlatformOnLogin(int code, String uid, String token, String channel){
        final JSONObject info = new JSONObject();
        try {
            info.put("code", code);
            info.put("uid", uid);
            info.put("token", token);
            info.put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is built on the calling thread and handed to the GL thread, where the Lua
        // bridge is called.
        mAppActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLoginLuaFunc, info.toString());
                // Releasing the handle after one call means each PlatformLogin is answered once;
                // another login needs a new handle.
                Cocos2dxLuaJavaBridge.releaseLuaFunction(mLoginLuaFunc);
            }
        });
    }

    public static void PlatformLogout(){
        mGooglePlayHelper.googleplaySignout();
    }

    public static void PlatformPay(final String orderId, final String sku, final String productName, int luaFunc){
        mPayLuaFunc = luaFunc;
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGooglePlayHelper.doPay(orderId, sku, productName);
            }
        });
    }

    /**
     * May be called once per consumed purchase, so the pay function stays registered.
     */
    public static void PlatformOnPayEnd(int code, String sku, String payload){
        final JSONObject info = new JSONObject();
        try {
            info.put("code", code);
            info.put("sku", sku);
            info.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAppActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mPayLuaFunc, info.toString());
            }
        });
    }

    /**
     * Every activity result goes first to the Google Play helper and then to Facebook's callback
     * manager, whatever its request code.
     */
    public static void PlatformCallback(int requestCode, int resultCode, Intent data){
        mGooglePlayHelper.onActivityResult(requestCode, resultCode, data);
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static String getDeviceAAID(){
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(mAppActivity).getId();
        } catch (Exception e) {
            Log.e(TAG, "advertising id", e);
        }
        // Any exception from the advertising id lookup is logged under the MyPlatform tag, and an
        // empty string is returned instead.
        return "";
    }
}
