/*
 * Holds one level result (the fbId string, level number, score and stars) in public fields that
 * the Firebase database maps by name. It gives the same four values as a Map for database writes
 * or as a JSONObject.
 */
package com.fenrotor.Game.Firebase.Model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@IgnoreExtraProperties
public class LevelScore {

    public String fbId;
    public int level;
    public int score;
    public int stars;

    /**
     * Firebase's reflective mapping needs a public constructor with no arguments; it then sets the
     * fields from the keys of the same names.
     */
    public LevelScore() {
    }

    public LevelScore(String fbId, int level, int score, int stars) {
        this.fbId = fbId;
        this.level = level;
        this.score = score;
        this.stars = stars;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("fbId", fbId);
        result.put("level", level);
        result.put("score", score);
        result.put("stars", stars);

        return result;
    }

    @Exclude
    public JSONObject getJson() {
        JSONObject levelScore = new JSONObject();
        try {
            // A null fbId leaves the "fbId" key out, because put with a null value removes the
            // key.
            levelScore.put("fbId", fbId);
            levelScore.put("level", level);
            levelScore.put("score", score);
            levelScore.put("stars", stars);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return levelScore;
    }
}
