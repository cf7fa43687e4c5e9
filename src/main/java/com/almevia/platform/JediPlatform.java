/*
 * Holds the SDK's global state in a lazily created singleton: the host activity, app credentials,
 * the logged-in uid, token and account, and the listeners for login and payment. init must run
 * first, since login, payment, Twitter setup and AccountStorage all use the stored activity.
 * doLogin records the listener and opens the login activity. That flow reports back through the
 * package-private loginCallback overloads, which store the session and notify the listener. doPay
 * posts the order with the common parameters from getPostParams and opens the returned payment
 * address.
 */
package com.almevia.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JediPlatform {

    private static JediPlatform instance = null;

    public static JediPlatform getInstance() {
        if (instance == null) {
            instance = new JediPlatform();
        }
        return instance;
    }

    private PayInfo payInfo;
    private JediCallback payListener;
    private JediCallback loginListener;

    private Activity activity;
    private String appId;
    private String appKey;

    private String uid;
    private String token;
    private String account;
    /**
     * Set to 1 by a successful loginCallback; doLogout does not reset it.
     */
    private int loginState;

    private String twitterConsumerKey = null;
    private String twitterConsumerSecret = null;


    private String googleClientId = null;

    public void init(Activity activity, String appId, String appKey, String payments) {

        this.activity = activity;
        this.appId = appId;
        this.appKey = appKey;
    }

    public void initFacebook() {

    }

    public void initGoogleClientId(String googleClientId) {

        this.googleClientId = googleClientId;
    }

    /**
     * Must run after init, since Fabric is started with the stored activity.
     */
    public void initTwitter(String consumerKey, String consumerSecret) {
        this.twitterConsumerKey = consumerKey;
        this.twitterConsumerSecret = consumerSecret;

        TwitterAuthConfig authConfig = new TwitterAuthConfig(this.twitterConsumerKey, this.twitterConsumerSecret);
        Fabric.with(activity, new Twitter(authConfig));
    }

    public void doLogin(JediCallback cb) {
        loginListener = cb;
        // Starting the activity is posted to the UI thread so doLogin can be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, ActivityLogin.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Clears only uid and token; account and loginState keep their values, and Google sign-out
     * runs only if the Google helper was ever initialised.
     */
    public void doLogout() {

        uid = null;
        token = null;

        if (GoogleLoginHelper.getInstance() != null) {
            GoogleLoginHelper.getInstance().signOut();
        }
    }

    public void doPay(PayInfo payInfo, JediCallback cb) {

        this.payInfo = payInfo;
        this.payListener = cb;

        // getPostParams returns a fresh map, so adding the order fields here touches no other
        // request; putting os again keeps the same value.
        Map<String,String> params = JediPlatform.getInstance().getPostParams();

        params.put("uid", uid);
        params.put("cp_uid", payInfo.cpUid);
        params.put("cp_server_id", payInfo.cpServerId);
        params.put("cp_order_id", payInfo.cpOrderId);
        params.put("cp_pay_fee", payInfo.cpPayFee);
        params.put("cp_product_id", payInfo.cpProductId);
        params.put("cp_product_name", payInfo.cpProductName);
        params.put("package_name", activity.getPackageName());
        params.put("os", "android");
        params.put("channel", "default");

        HttpRequestHelper.post(activity, UrlConstants.payUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object responseObject) throws JSONException {
                JSONObject rsData = (JSONObject) responseObject;
                // A successful reply carries the payment page address in data, which is opened
                // with ACTION_VIEW.
                String payUrl = rsData.getString("data");
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));

            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }


    /**
     * Notifies the login listener only when a success was stored and uid, token and account are
     * all non-null; this is the path taken when the bind prompt is declined or when no prompt is
     * needed.
     */
    void loginCallback() {

        if (loginState == 1 && uid != null && token != null && account != null) {
            loginListener.callback(1, uid, token, account);
        }
    }

    /**
     * Only code 1 is acted on: it stores the session and passes it to the listener; any other code
     * is dropped without notifying anyone.
     */
    void loginCallback(int code, String u, String t, String a) {
        if (code == 1) {
            loginState = 1;
            uid = u;
            token = t;
            account = a;
            loginListener.callback(code, u, t, a);
        }
    }

    /**
     * Stores a successful session like the four-argument form, but when bindFlag is positive it
     * first asks whether to bind the account. Yes opens the bind activity without notifying the
     * listener here. No, or a bindFlag of 0 or less, calls loginCallback() to report the stored
     * session. The dialog cannot be cancelled, so one of the two buttons must be chosen.
     */
    void loginCallback(int code, String u, String t, String a, int bindFlag) {
        if (code == 1) {
            loginState = 1;
            uid = u;
            token = t;
            account = a;

            if (bindFlag > 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String title = ResourceHelper.getString(activity, "jd_text_bind_alert");
                        String content = ResourceHelper.getString(activity, "jd_text_bind_alert_content");
                        String yesBtn = ResourceHelper.getString(activity, "jd_text_bind_alert_yes");
                        String noBtn = ResourceHelper.getString(activity, "jd_text_bind_alert_no");

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        Dialog dialog = alertDialogBuilder.setTitle(title).setMessage(content)
                                .setPositiveButton(yesBtn, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(activity, ActivityBind.class);
                                        activity.startActivity(intent);
                                    }
                                })
                                .setNegativeButton(noBtn, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loginCallback();
                                    }
                                })
                                .create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                });
            } else {
                loginCallback();
            }
        }
    }

    /**
     * Forwards the code and message to the listener set by doPay; the two remaining slots are
     * null.
     */
    public void payCallback(int code, String msg) {
        payListener.callback(code, msg, null, null);
    }

    public Activity getActivity() {
        return activity;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    /**
     * language is the default locale's language code, for example en.
     */
    public Map<String,String> getPostParams() {
        Map<String,String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        params.put("app_key", appKey);
        params.put("language", Locale.getDefault().getLanguage());
        params.put("os", "android");
        return params;
    }

    public String getUid() {
        return uid;
    }


    /**
     * True once initTwitter was given a non-null consumer key.
     */
    public boolean showTwitterLogin() {
        return this.twitterConsumerKey != null;
    }

    public boolean showGoogleplayLogin() {
        return googleClientId != null;
    }
}
