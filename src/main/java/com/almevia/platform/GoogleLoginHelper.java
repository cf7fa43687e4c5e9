/*
 * Drives Google sign-in through a GoogleApiClient and reports the account id and ID token to a
 * callback. init stores the activity and callback and publishes this object as the static
 * instance. It then builds the client once, with an ID-token request for the given client id, and
 * connects it. startSignIn launches the sign-in screen, and the host activity must forward its
 * onActivityResult here so that the result under request code 9001 reaches handleSignInResult.
 * JediPlatform.doLogout reaches signOut through getInstance.
 */
package com.almevia.platform;

import android.app.Activity;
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

public class GoogleLoginHelper {

    private static GoogleLoginHelper instance = null;
    public final static String providerName = "google";

    /**
     * Returns null until init has run once, which is why callers check it before use.
     */
    public static GoogleLoginHelper getInstance() {

        return instance;
    }

    private IJediCallback callback;
    private static final String logTag = "GooglePlay login";
    private static final int signInRequestCode = 9001;

    /**
     * On success passes code 1 with the account id and ID token to the callback; a null or failed
     * result only shows a toast, so the callback hears nothing about failures.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String openId = acct.getId();
            String idToken = acct.getIdToken();
            callback.callback(1, openId, idToken);
        } else {
            Toast.makeText(activity, "Login Failed!", Toast.LENGTH_SHORT).show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("GoogleplayHelper", "Login Callback" + requestCode + " " + resultCode);

        // Other request codes belong to other flows of the host activity and are ignored.
        if (requestCode == signInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }
    private GoogleApiClient googleApiClient = null;
    private Activity activity;

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            Log.d(logTag, "onConnected:" + bundle);
        }

        @Override
        public void onConnectionSuspended(int i) {

            Log.d(logTag, "onConnectSuspended:" + i);
        }
    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

            try {
                if (connectionResult.hasResolution()) {
                    // The resolution is started with the sign-in request code, so its outcome also
                    // comes back through onActivityResult and is parsed as a sign-in result.
                    connectionResult.startResolutionForResult(activity, signInRequestCode);
                }
            } catch (IntentSender.SendIntentException exp) {
                exp.printStackTrace();
            }
        }
    };

    public void init(Activity activity, IJediCallback callback, String gpClientId) {
        instance = this;

        this.activity = activity;
        this.callback = callback;

        // Building the client only once keeps repeated init calls from creating a second client;
        // later calls just replace the activity and callback.
        if (googleApiClient == null) {

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(gpClientId)
                    .build();

            googleApiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addScope(new Scope("profile"))
                    .build();
        }

        if (!googleApiClient.isConnected()) {
            Log.d("GoogleplayHelper", "doConnect");
            googleApiClient.connect();
        }
    }

    /**
     * Requires init to have run, since it uses the client and activity that init stores.
     */
    public void startSignIn() {

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        activity.startActivityForResult(signInIntent, signInRequestCode);
    }


    public void signOut() {

        // Does nothing unless the client exists and is connected; the sign-out status is received
        // but not acted on.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {

                        }
                    });
        }
    }
}
