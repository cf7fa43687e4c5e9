// Stand-in for Google sign-in (com.google.android.gms): just the members the project calls.
// The sign-in screen is started for result; its result Intent carries the account's "id" and
// "idToken" extras, and a result with no id is a failed sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        return new GoogleSignInResult(id == null ? null : new GoogleSignInAccount(id, data.getStringExtra("idToken")));
    }

    /**
     * Only logs, with the client ignored, unlike the real API, which signs the client's account
     * out.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        Log.i("GoogleSignInApi", "signed out");
        return new PendingResult<Status>(new Status(0));
    }
}
