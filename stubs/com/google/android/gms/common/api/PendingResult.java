// Stand-in for Google sign-in (com.google.android.gms): just the members the project calls.
// The result is known at once, so the callback gets it as soon as it is set.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
