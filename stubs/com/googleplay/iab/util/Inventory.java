// Stand-in for the Play billing helper (com.googleplay.iab.util): just the members the project calls.
package com.googleplay.iab.util;

import java.util.List;

import org.json.JSONArray;

public class Inventory {
    private final List<Purchase> mPurchases;

    /**
     * The list is built from the helper's in-memory owned map, not from the store.
     */
    Inventory(List<Purchase> purchases) {
        mPurchases = purchases;
    }

    public int getPurchaseCount() {
        return mPurchases.size();
    }

    public List<Purchase> getAllPurchases() {
        return mPurchases;
    }

    public JSONArray getAllPurchaseJsonArray() {
        JSONArray array = new JSONArray();
        for (Purchase purchase : mPurchases) {
            array.put(purchase.toJsonObject());
        }
        return array;
    }
}
