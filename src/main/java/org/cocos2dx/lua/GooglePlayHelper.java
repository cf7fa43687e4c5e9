/*
 * Bridges Google Play in-app billing and Google sign-in to the game through static MyPlatform
 * calls. A purchase goes from doPay through billing setup if needed and the purchase flow, then
 * its JSON is POSTed to the callback URL on a worker thread. The server reply picks which
 * purchases to consume, and each successful consume is reported with PlatformOnPayEnd(1, sku,
 * payload). mPurchaseList is filled by the purchase or inventory step and read by the reply
 * handler to match against. The host activity must forward its results to onActivityResult, which
 * feeds both billing and sign-in.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.googleplay.iab.util.IabHelper;
import com.googleplay.iab.util.IabResult;
import com.googleplay.iab.util.Inventory;
import com.googleplay.iab.util.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayHelper {
    /**
     * Set by the constructor, so getInstance returns null until a helper has been built, and the
     * most recently built one after that.
     */
    private static GooglePlayHelper sInstance = null;
    public  static final String CHANNEL_NAME = "google";

    private IabHelper mHelper = null;
    /**
     * Endpoint that sendPurchaseToServer posts purchase JSON to.
     */
    private String mUrlCallback = null;
    private Activity mAppActivity;
    private String TAG = "google play helper";

    private ProgressDialog m_pDialog = null;
    /**
     * Purchases awaiting server confirmation. Each successful purchase or non-empty inventory
     * query replaces the list, and mPurchaseSendServerBack reads it to map confirmed
     * developerPayloads back to Purchase objects.
     */
    private List<Purchase> mPurchaseList;

    /**
     * mAppActivity is assigned before initSignIn because the sign-in client builder uses it, and
     * sign-in starts connecting as soon as the helper is constructed.
     */
    public GooglePlayHelper(Activity app,String URL_PAY_CALLBACK){
        mAppActivity = app;

        mUrlCallback = URL_PAY_CALLBACK;
        initSignIn();

        sInstance = this;

    }

    /**
     * sendPurchaseToServer calls these on its worker thread, not on the UI thread.
     */
    interface HttpPostCallback{
        void onSuccess(String result);
        void onError(String result);
    }

    /**
     * Posts the form body json=<url-encoded array> and hands the body of a 200 reply to onSuccess.
     * Any other status becomes onError("http status code:N"), and any exception becomes a toast
     * plus onError with its message. The spinner is shown before the thread starts and is hidden
     * in finally, after the callback has returned.
     */
    private void sendPurchaseToServer(JSONArray purchaseAr, HttpPostCallback callback){
        showProgressDialog();
        new  Thread(){
            public  void run(){
                try {
                    StringBuilder buf = new StringBuilder();
                    buf.append( "json=" ).append(URLEncoder.encode(purchaseAr.toString(), "UTF-8"));

                    URL url = new URL(mUrlCallback);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod( "POST" );
                    conn.setDoOutput(true);

                    OutputStream out = conn.getOutputStream();
                    out.write( buf.toString().getBytes("UTF-8"));
                    // getResponseCode sends the request, so the body must be fully written before
                    // this call.
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        String jsonString = changeInputStream(conn.getInputStream(), "UTF-8");

                        callback.onSuccess(jsonString);
                    } else {
                        callback.onError(String.format("http status code:%d", responseCode));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("network connect error!");

                    callback.onError(String.format("%s", e.getMessage()));
                } finally {
                    hideProgressDialog();
                }
            }
        }.start();
    }

    /**
     * Reads in 1024-byte chunks until read returns -1 and decodes the whole buffer at once, so a
     * multibyte character split across two chunks still decodes correctly. The stream is closed
     * only when reading succeeds.
     */
    private static String changeInputStream(InputStream inputStream,
                                            String encode) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(data)) != -1) {
            outputStream.write(data, 0, len);
        }
        String result = new String(outputStream.toByteArray(), encode);
        inputStream.close();

        return result;
    }

    private void showProgressDialog() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created lazily and dropped on hide, so each show after a hide
                // builds a fresh one. Show and hide both run on the UI thread, so these null
                // checks don't race.
                if (m_pDialog == null){
                    m_pDialog = new ProgressDialog(mAppActivity);
                    m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    m_pDialog.setMessage("in buying...");
                    m_pDialog.setIndeterminate(false);
                    m_pDialog.setCancelable(true);
                }
                m_pDialog.show();
            }
        });
    }

    private void hideProgressDialog() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_pDialog != null) {
                    m_pDialog.dismiss();
                    m_pDialog = null;
                }
            }
        });

    }

    public static GooglePlayHelper getInstance(){
        return sInstance;
    }

    /**
     * Creates and sets up the billing helper only on first use. If setup fails, the helper is
     * cleared so the next call retries, and the game is told the payment ended with status 0.
     * Setup is asynchronous, so the purchase starts from the setup callback rather than here.
     */
    public void doPay(String orderId,String sku,String productName){
        if (mHelper == null){
            mHelper = new IabHelper(mAppActivity);
            mHelper.enableDebugLogging(false);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        showToast("Problem setting up in-app billing: " + result);
                        mHelper = null;
                        MyPlatform.PlatformOnPayEnd(0,null,null);
                        return;
                    }else{
                        _doPay(orderId,sku,productName);

                    }


                }
            });
        }
        else {
            _doPay(orderId,sku,productName);

        }
    }

    public void _doPay(String orderId,String sku,String productName){
        // orderId is passed as the developer payload, which the server reply echoes back and
        // mPurchaseSendServerBack uses to find the purchase. 10001 is the request code passed to
        // the purchase flow.
        mHelper.launchPurchaseFlow(mAppActivity, sku, 10001, mPurchaseFinishedListener, orderId);
    }

    private void showToast(final String str){
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mAppActivity, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Billing sees the result first when it is set up, then sign-in checks for RC_SIGN_IN, so one
     * forwarded call serves both flows.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (mHelper != null){
            mHelper.handleActivityResult(requestCode,resultCode,data);
        }
        loginActivityResult(requestCode,resultCode,data);
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info){
            if (result.isFailure()){
                // item already owned: re-query the inventory to deliver it
                if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                    queryInventory();
                    return;
                }
                switch(result.getResponse()){
                    case 1:
                    case 3:
                    case 5:
                        break;
                    default:
                        String str = "purchase error code:" + result.getResponse();
                        break;
                }
                // Every failure other than already-owned ends the payment with status 0 and no sku
                // or payload.
                MyPlatform.PlatformOnPayEnd(0,null,null);
            }else {
                // 传给后台验证
                mPurchaseList = new ArrayList<Purchase>();
                // A fresh single-item list, so the reply to this send is matched only against this
                // purchase.
                mPurchaseList.add(info);
                JSONArray jsonAr = new JSONArray();
                JSONObject o = info.toJsonObject();
                jsonAr.put(o);

                sendPurchaseToServer(jsonAr,mPurchaseSendServerBack);
            }

        }
    };

    /**
     * Runs on the UI thread and does nothing when billing isn't set up.
     */
    public void queryInventory(){
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHelper != null){
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    /**
     * Sends every owned purchase for verification so that unconsumed items get delivered. An empty
     * inventory does nothing, and a failed query only shows a toast.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null){
                return;
            }

            if (result.isFailure()) {
                showToast("Failed to query inventory: " + result);
                return;

            }else {
                Log.d(TAG, "Query inventory was successful.");
                int countPurchase = inventory.getPurchaseCount();
                if (countPurchase > 0){
                    mPurchaseList = inventory.getAllPurchases();
                    // 传给后台验证
                    sendPurchaseToServer(inventory.getAllPurchaseJsonArray(), mPurchaseSendServerBack);
                }
            }

        }
    };

    /**
     * Runs on the sendPurchaseToServer worker thread. A reply with code 0 only shows msg.
     * Otherwise, each data entry with orderState 1 or 1002 selects the purchases in mPurchaseList
     * whose payload equals its developerPayload, and those are consumed together. Example: for a
     * reply of {code:1,data:[{orderId:..,orderState:1,developerPayload:"A"}]}, with mPurchaseList
     * holding payloads A and B, only A is consumed. A missing key throws JSONException, which is
     * only logged.
     */
    HttpPostCallback mPurchaseSendServerBack = new HttpPostCallback(){

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject info = new JSONObject(result);
                int code = info.getInt("code");
                if (code == 0){
                    String msg = info.getString("msg");
                    showToast(msg);
                }else {
                    JSONArray data = info.getJSONArray("data");
                    int len = data.length();
                    List<Purchase> purchases = new ArrayList<Purchase>();
                    for (int i = 0;i<len;i++){
                        JSONObject ob = data.getJSONObject(i);
                        // The value is discarded, so a missing orderId throws before the entry is
                        // used.
                        ob.getString("orderId");
                        int orderState = ob.getInt("orderState");
                        String developerPayload = ob.getString("developerPayload");
                        if (orderState == 1 || orderState ==1002){
                            // 成功
                            for (Purchase purchase : mPurchaseList){
                                if (purchase.getDeveloperPayload().equals(developerPayload)){
                                    purchases.add(purchase);
                                }
                            }
                        }
                    }
                    if (purchases.size() > 0){
                        consumePurchase(purchases);
                    }

                }
            } catch ( JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String result) {
            showToast(result);
        }
    };

    /**
     * Consumption is posted to the UI thread because this runs on the network thread, and it is
     * skipped when mPurchaseList is null.
     */
    private void consumePurchase(final List<Purchase> consumePurchases){
        if (mPurchaseList != null ){
            mAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mHelper.consumeAsync(consumePurchases,mConsumeMultiFinishedListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reports a single successful consume with its sku and payload and toasts failures; it does
     * nothing once mHelper is cleared.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener(){
        public void onConsumeFinished(Purchase purchase, IabResult result){
            if (mHelper == null) return;

            if (result.isSuccess()){
                showToast("pay finished!");
                MyPlatform.PlatformOnPayEnd(1,purchase.getSku(),purchase.getDeveloperPayload());
            }else {
                showToast("Error while consuming: " + result);
            }
        }
    };

    /**
     * Pairs results with purchases by index. Only successful consumes are reported to the game;
     * failures are silent.
     */
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener(){
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            int count = purchases.size();
            for (int i = 0; i<count;i++){
                if (results.get(i).isSuccess()){
                    MyPlatform.PlatformOnPayEnd(1,purchases.get(i).getSku(),purchases.get(i).getDeveloperPayload());
                }
            }
        }
    };


    private static final String LOGIN_TAG = "GooglePlay login";
    /**
     * Used both for the sign-in intent and for connection-failure resolution, so
     * loginActivityResult parses either result as a sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleApiClient mGoogleApiClient = null;
    private GoogleApiClient.ConnectionCallbacks mConnectionCallback = new GoogleApiClient.ConnectionCallbacks() {

        public void onConnected(Bundle connectionHint) {
            Log.d(LOGIN_TAG, "onConnected:" + connectionHint);
        }

        public void onConnectionSuspended(int cause) {
            Log.d(LOGIN_TAG, "onConnectSuspended:" + cause);
        }
    };

    private GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.d(LOGIN_TAG, "onConnectedFailed:" + connectionResult);

            try {
                // Only failures that have a resolution start a resolution activity; others are
                // just logged.
                if (connectionResult.hasResolution()){
                    connectionResult.startResolutionForResult(mAppActivity,RC_SIGN_IN);
                }

            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    };

    public void inviteFriend()
    {

    }

    /**
     * The client is built once and reused, while connect runs on every call. It requests an ID
     * token for the configured web client and the profile scope.
     */
    public void initSignIn(){
            if (mGoogleApiClient == null)
            {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                        .build();
                mGoogleApiClient = new GoogleApiClient.Builder(mAppActivity)
                        .addConnectionCallbacks(mConnectionCallback)
                        .addOnConnectionFailedListener(mConnectionFailedListener)
                        .addApi(Auth.GOOGLE_SIGN_IN_API,gso)
                        .addScope(new Scope("profile"))
                        .build();
            }

            mGoogleApiClient.connect();


    }

    /**
     * The result returns through onActivityResult with RC_SIGN_IN.
     */
    public void googleplaySignIn(){
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            mAppActivity.startActivityForResult(signInIntent,RC_SIGN_IN);

    }

    public void googleplaySignout(){
            // Signing out needs a connected client; otherwise this does nothing.
            if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()){
                return;
            }
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {

                }
            });

    }

    private void loginActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == RC_SIGN_IN){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * On success, passes the account id and ID token to the game under the google channel. A null
     * or failed result only shows a toast, which is created directly because activity results
     * arrive on the UI thread.
     */
    private void handleSignInResult(GoogleSignInResult result){
        if (result != null && result.isSuccess()){
            GoogleSignInAccount acct = result.getSignInAccount();
            String accountId = acct.getId();
            String accountToken = acct.getIdToken();
            MyPlatform.PlatformOnLogin(1, accountId, accountToken,CHANNEL_NAME);
        }else {
            Toast.makeText(mAppActivity,"Login Failed!",Toast.LENGTH_SHORT).show();
        }
    }

}
