/*
 * Holds one level attempt by a player for Firebase Realtime Database. toMap gives a map for
 * database writes and getJson gives the same record as JSON, both under the same eight keys, which
 * match the public field names. The @Exclude marks keep these helpers from being treated as stored
 * properties, and @IgnoreExtraProperties lets stored records carrying extra keys still load.
 */
package com.fenrotor.Game.Firebase.Model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@IgnoreExtraProperties
public class Level {

    public String fbId;
    public String startTime;
    public String endTime;
    public int levelId;
    public boolean isWin;
    public int balanceMoves;
    public String balanceItems;
    public int levelPoints;

    /**
     * Firebase needs a no-argument constructor to build the object when reading data back.
     */
    public Level() {
    }

    /**
     * levelId comes second in the arguments, not in field order, so callers must follow this
     * order.
     */
    public Level(String fbId, int levelId, String startTime, String endTime, boolean isWin, int balanceMoves, String balanceItems, int levelPoints) {
        this.fbId = fbId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.levelId = levelId;
        this.isWin = isWin;
        this.balanceMoves = balanceMoves;
        this.balanceItems = balanceItems;
        this.levelPoints = levelPoints;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("fbId", fbId);
        result.put("startTime", startTime);
        result.put("endTime", endTime);
        result.put("levelId", levelId);
        result.put("isWin", isWin);
        result.put("balanceMoves", balanceMoves);
        result.put("balanceItems", balanceItems);
        result.put("levelPoints", levelPoints);

        return result;
    }

    /**
     * A null String field stores null in toMap but is left out of the JSON, because JSONObject.put
     * removes the key for a null value.
     */
    @Exclude
    public JSONObject getJson() {
        JSONObject level = new JSONObject();
        try {
            level.put("fbId", fbId);
            level.put("startTime", startTime);
            level.put("endTime", endTime);
            level.put("levelId", levelId);
            level.put("isWin", isWin);
            level.put("balanceMoves", balanceMoves);
            level.put("balanceItems", balanceItems);
            level.put("levelPoints", levelPoints);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return level;
    }
}
