/*
 * Stores a player's level, coin count and five per-move counters as a Firebase Realtime Database
 * record. The public fields are mapped by their names, which double as the database keys. The map
 * and JSON helpers carry all seven values under those same keys for writes or for exchange as
 * JSON.
 */
package com.fenrotor.Game.Firebase.Model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored keys with no matching field are ignored when a snapshot is turned into this class.
 */
@IgnoreExtraProperties
public class Scores {

    public int CoinsKey;
    public int KeyOfLevel;
    public int KeyOfHorizontalLineCrush;
    public int KeyOfVerticalLineCrush;
    public int KeyOfCandySwap;
    public int KeyOfCandyCrush;
    public int KeyOfCandyBomb;

    /**
     * Required by Firebase, which builds the object first and then sets each field.
     */
    public Scores() {
    }

    /**
     * The argument order differs from the field order: level comes before coins, so new Scores(5,
     * 100, 0, 0, 0, 0, 0) sets KeyOfLevel to 5 and CoinsKey to 100.
     */
    public Scores(int level, int coins, int hLineCrush, int vLineCrush, int candySwap, int candyCrush, int candyBomb) {

        this.CoinsKey = coins;
        this.KeyOfLevel = level;
        this.KeyOfHorizontalLineCrush = hLineCrush;
        this.KeyOfVerticalLineCrush = vLineCrush;
        this.KeyOfCandySwap = candySwap;
        this.KeyOfCandyCrush = candyCrush;
        this.KeyOfCandyBomb = candyBomb;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("CoinsKey", CoinsKey);
        result.put("KeyOfLevel", KeyOfLevel);
        result.put("KeyOfHorizontalLineCrush", KeyOfHorizontalLineCrush);
        result.put("KeyOfVerticalLineCrush", KeyOfVerticalLineCrush);
        result.put("KeyOfCandySwap", KeyOfCandySwap);
        result.put("KeyOfCandyCrush", KeyOfCandyCrush);
        result.put("KeyOfCandyBomb", KeyOfCandyBomb);

        return result;
    }

    /**
     * Excluded so Firebase does not store this getter as a property named json.
     */
    @Exclude
    public JSONObject getJson() {
        JSONObject scores = new JSONObject();
        try {
            scores.put("CoinsKey", CoinsKey);
            scores.put("KeyOfLevel", KeyOfLevel);
            scores.put("KeyOfHorizontalLineCrush", KeyOfHorizontalLineCrush);
            scores.put("KeyOfVerticalLineCrush", KeyOfVerticalLineCrush);
            scores.put("KeyOfCandySwap", KeyOfCandySwap);
            scores.put("KeyOfCandyCrush", KeyOfCandyCrush);
            scores.put("KeyOfCandyBomb", KeyOfCandyBomb);
        } catch (JSONException e) {
            // If a put fails, the trace is printed and the partly filled object is still returned.
            e.printStackTrace();
        }
        return scores;
    }
}
