package com.fenrotor.Game.Firebase.Model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@IgnoreExtraProperties
public class Scores {

    public int CoinsKey;
    public int KeyOfLevel;
    public int KeyOfHorizontalLineCrush;
    public int KeyOfVerticalLineCrush;
    public int KeyOfCandySwap;
    public int KeyOfCandyCrush;
    public int KeyOfCandyBomb;

    public Scores() {
    }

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

    @Exclude
    public JSONObject getJson() {
        JSONObject mScores = new JSONObject();
        try {
            mScores.put("CoinsKey", CoinsKey);
            mScores.put("KeyOfLevel", KeyOfLevel);
            mScores.put("KeyOfHorizontalLineCrush", KeyOfHorizontalLineCrush);
            mScores.put("KeyOfVerticalLineCrush", KeyOfVerticalLineCrush);
            mScores.put("KeyOfCandySwap", KeyOfCandySwap);
            mScores.put("KeyOfCandyCrush", KeyOfCandyCrush);
            mScores.put("KeyOfCandyBomb", KeyOfCandyBomb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mScores;
    }
}
