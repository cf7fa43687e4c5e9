/*
 * Receives the outcome of HttpRequestHelper.post: the parsed JSON reply or an error message.
 */
package com.almevia.platform;

import org.json.JSONException;

public interface ResponseCallback {

    public void onSuccess(Object data) throws JSONException;

    public void onFailure(String error);
}
