package com.fenrotor.Game.Firebase.Model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra keys in the stored settings are ignored, so new flags can be added without breaking older
 * readers.
 */
@IgnoreExtraProperties
public class Settings {

    public String bannerId;
    public String fullscreenId1;
    public String fullscreenId2;
    public String fullscreenId3;
    public boolean showBanner;
    public boolean showFullScreen;
    public boolean showRating;
    public boolean showSafeRating;
    public boolean shouldForceUpdate;
    public boolean isVodafoneContest;

    /**
     * Used by Firebase when reading. Unset strings stay null and flags stay false.
     */
    public Settings() {
    }

    public Settings(String bId, String fId1, String fId2, String fId3, boolean sBanner, boolean sFull, boolean sRate, boolean safeRate, boolean forceUpdate, boolean vodafoneContest) {
        this.bannerId = bId;
        this.fullscreenId1 = fId1;
        this.fullscreenId2 = fId2;
        this.fullscreenId3 = fId3;
        this.showBanner = sBanner;
        this.showFullScreen = sFull;
        this.showRating = sRate;
        this.showSafeRating = safeRate;
        this.shouldForceUpdate = forceUpdate;
        this.isVodafoneContest = vodafoneContest;
    }

    /**
     * Null IDs stay in this map as null values, and Firebase deletes a child written as null.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("bannerId", bannerId);
        result.put("fullscreenId1", fullscreenId1);
        result.put("fullscreenId2", fullscreenId2);
        result.put("fullscreenId3", fullscreenId3);
        result.put("showBanner", showBanner);
        result.put("showFullScreen", showFullScreen);
        result.put("showRating", showRating);
        result.put("showSafeRating", showSafeRating);
        result.put("shouldForceUpdate", shouldForceUpdate);
        result.put("isVodafoneContest", isVodafoneContest);

        return result;
    }

    /**
     * JSONObject.put with a null value removes the key, so null IDs are left out of the JSON, not
     * written as null.
     */
    @Exclude
    public JSONObject getJson() {
        JSONObject settings = new JSONObject();
        // Flags are put as booleans, so readers see true or false and never a string.
        try {
            settings.put("bannerId", bannerId);
            settings.put("fullscreenId1", fullscreenId1);
            settings.put("fullscreenId2", fullscreenId2);
            settings.put("fullscreenId3", fullscreenId3);
            settings.put("showBanner", showBanner);
            settings.put("showFullScreen", showFullScreen);
            settings.put("showRating", showRating);
            settings.put("showSafeRating", showSafeRating);
            settings.put("shouldForceUpdate", shouldForceUpdate);
            settings.put("isVodafoneContest", isVodafoneContest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return settings;
    }
}
