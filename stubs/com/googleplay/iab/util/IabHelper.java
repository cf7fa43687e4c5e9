// Stand-in for the Play billing helper (com.googleplay.iab.util): just the members the project calls.
// It answers unpaid: the purchase screen is started for result, and its result is a cancel
// (response 1) unless the result handed back carries RESPONSE_CODE 0 and INAPP_PURCHASE_DATA, as
// the store would return a paid purchase. A paid purchase stays owned, across helpers, until it is
// consumed: a purchase flow for an owned sku answers 7, and the inventory lists it.
package com.googleplay.iab.util;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /**
     * Ownership is kept only in this map, which is shared by every helper in the process and is
     * not read from the store, so it is lost when the process ends.
     */
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();

    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener = null;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public IabHelper(Activity activity) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    /**
     * Reports success at once on the caller's thread and binds no billing service, while the
     * library helper reports setup only once the service connects.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (sOwned.containsKey(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Unable to buy item"), null);
            return;
        }
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        Intent buyIntent = new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("developerPayload", extraData);
        // Starts the purchase activity directly, without checking that setup finished or that no
        // other operation is pending.
        act.startActivityForResult(buyIntent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        int response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        // The purchase data is not checked against any signature, unlike the library helper.
        if (resultCode == Activity.RESULT_OK && data != null) {
            response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
        }
        String purchaseData = response == BILLING_RESPONSE_RESULT_OK ? data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA) : null;
        if (purchaseData == null) {
            int failure = response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_UNKNOWN_ERROR : response;
            listener.onIabPurchaseFinished(new IabResult(failure, "Purchase not completed"), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(purchaseData);
            sOwned.put(purchase.getSku(), purchase);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // The result arrives before this call returns, while the library helper works on a
        // background thread; consumeAsync below behaves the same way.
        Inventory inventory = new Inventory(new ArrayList<Purchase>(sOwned.values()));
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases) {
            boolean owned = sOwned.remove(purchase.getSku()) != null;
            results.add(owned ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                    : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku()));
        }
        listener.onConsumeMultiFinished(purchases, results);
    }
}
