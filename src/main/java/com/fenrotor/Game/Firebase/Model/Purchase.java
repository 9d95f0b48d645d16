/*
 * Records one product purchase by a player for Firebase Realtime Database, offered as a map for
 * writes and as JSON. Its keys match the field names, so reflection-based reads of stored records
 * fill the same fields.
 */
package com.fenrotor.Game.Firebase.Model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@IgnoreExtraProperties
public class Purchase {

    public String fbId;
    public String productId;
    public boolean status;
    public String timeVal;

    /**
     * Empty constructor used by Firebase when reading stored purchases back.
     */
    public Purchase() {
    }

    /**
     * The productID and time arguments fill productId and timeVal, and those field names are the
     * stored keys.
     */
    public Purchase(String fbId, String productID, boolean status, String time) {
        this.fbId = fbId;
        this.productId = productID;
        this.status = status;
        this.timeVal = time;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("fbId", fbId);
        result.put("productId", productId);
        result.put("status", status);
        result.put("timeVal", timeVal);

        return result;
    }

    /**
     * Any JSONException is only printed, so the object may come back with fewer keys; null fields
     * are left out.
     */
    @Exclude
    public JSONObject getJson() {
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("fbId", fbId);
            purchase.put("productId", productId);
            purchase.put("status", status);
            purchase.put("timeVal", timeVal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return purchase;
    }
}
