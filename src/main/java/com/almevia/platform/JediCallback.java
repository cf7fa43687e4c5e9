/*
 * Receives a login result: code, uid, token and account name.
 */
package com.almevia.platform;

public interface JediCallback {

    public void callback(int code, String uid, String token, String account);
}
