/*
 * Receives a sign-in result: a code, open id and ID token.
 */
package com.almevia.platform;

public interface IJediCallback {

    public void callback(int code, String openId, String idToken);
}
