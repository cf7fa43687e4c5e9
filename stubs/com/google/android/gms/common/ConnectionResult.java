// Stand-in for Google sign-in (com.google.android.gms): just the members the project calls.
// The stand-in client always connects, so no connection failure is ever handed on.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
