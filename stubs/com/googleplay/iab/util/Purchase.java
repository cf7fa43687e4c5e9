// Stand-in for the Play billing helper (com.googleplay.iab.util): just the members the project calls.
// A purchase is the store's purchase data: orderId, productId, developerPayload, purchaseToken.
package com.googleplay.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final JSONObject mJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getDeveloperPayload() {
        return mJson.optString("developerPayload");
    }

    public JSONObject toJsonObject() {
        return mJson;
    }
}
