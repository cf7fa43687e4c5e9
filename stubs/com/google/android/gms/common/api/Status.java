// Stand-in for Google sign-in (com.google.android.gms): just the members the project calls.
package com.google.android.gms.common.api;

public final class Status {
    /**
     * Ignores statusCode, unlike the real Status, which keeps it.
     */
    public Status(int statusCode) {
    }
}
