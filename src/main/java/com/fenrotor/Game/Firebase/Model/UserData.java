/*
 * Holds a player's name, Facebook id and token for Firebase Realtime Database, as a map or as JSON
 * under keys that match the field names.
 */
package com.fenrotor.Game.Firebase.Model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@IgnoreExtraProperties
public class UserData {

    public String tokenId;
    public String fbId;
    public String name;

    /**
     * Empty constructor used by Firebase when reading stored user records back.
     */
    public UserData() {
    }

    public UserData(String tokenId, String fbId, String name) {
        this.tokenId = tokenId;
        this.fbId = fbId;
        this.name = name;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("fbId", fbId);
        result.put("name", name);
        result.put("tokenId", tokenId);

        return result;
    }

    /**
     * Key order does not matter; a null field is left out of the JSON but stored as null by toMap.
     */
    @Exclude
    public JSONObject getJson() {
        JSONObject userData = new JSONObject();
        try {
            userData.put("fbId", fbId);
            userData.put("name", name);
            userData.put("tokenId", tokenId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userData;
    }
}
