/*
 * Parses the purchase JSON once, keeping the text verbatim because the signature covers its exact
 * bytes.
 */
package com.valbelix.library.iap.googleplay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON and the signature over that JSON.
 * itemType is "inapp" or "subs".
 */
public class Purchase {
    private final String itemType;
    /**
     * Package-private so IabHelper can check the signature against this exact text.
     */
    final String json;
    final String signature;
    private final String sku;
    private final String token;
    private final String packageName;
    private final long purchaseTime;

    /**
     * Throws JSONException when json is not a JSON object; a missing productId, purchaseToken or
     * packageName becomes an empty string, and a missing purchaseTime becomes 0.
     */
    public Purchase(String itemType, String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.itemType = itemType;
        this.json = json;
        this.signature = signature;
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
        packageName = o.optString("packageName");
        purchaseTime = o.optLong("purchaseTime");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
