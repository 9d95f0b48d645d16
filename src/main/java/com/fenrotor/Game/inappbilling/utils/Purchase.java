package com.fenrotor.Game.inappbilling.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the billing service's purchase data (JSON) once its signature is verified.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSku;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
