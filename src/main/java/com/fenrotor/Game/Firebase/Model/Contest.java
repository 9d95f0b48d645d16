/*
 * Holds one player's contest result as a Firebase Realtime Database record. Firebase maps its
 * public fields by name, and two excluded helpers copy the same seven values into a map for
 * database writes or into a JSON object.
 */
package com.fenrotor.Game.Firebase.Model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When Firebase reads a record into this class, stored keys that match no field are skipped
 * instead of causing a failure.
 */
@IgnoreExtraProperties
public class Contest {

    public String photoUrl;
    public String fbId;
    public String name;
    public String contestId;
    public int points;
    public int totalDurationPlayed;
    public int numberOfAttempts;
    public long timestamp;

    /**
     * Firebase needs this public no-argument constructor to create an instance before it fills the
     * fields from a snapshot.
     */
    public Contest() {
    }

    public Contest(String fbId, String name, String contestId, int points, int totalDuration, int numOfAttempts) {
        this.fbId = fbId;
        this.name = name;
        this.contestId = contestId;
        this.points = points;
        this.totalDurationPlayed = totalDuration;
        this.numberOfAttempts = numOfAttempts;
        // Set to the current epoch time in milliseconds, so every record made here carries its
        // creation time rather than a value from the caller.
        this.timestamp = System.currentTimeMillis();
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("fbId", fbId);
        result.put("name", name);
        result.put("contestId", contestId);
        result.put("points", points);
        result.put("totalDurationPlayed", totalDurationPlayed);
        result.put("numberOfAttempts", numberOfAttempts);
        result.put("timestamp", timestamp);

        return result;
    }

    /**
     * Without the exclusion, Firebase would treat this getter as an extra property named json.
     */
    @Exclude
    public JSONObject getJson() {
        JSONObject contest = new JSONObject();
        try {
            contest.put("fbId", fbId);
            contest.put("name", name);
            contest.put("contestId", contestId);
            contest.put("points", points);
            contest.put("totalDurationPlayed", totalDurationPlayed);
            contest.put("numberOfAttempts", numberOfAttempts);
            contest.put("timestamp", timestamp);
        } catch (JSONException e) {
            // On a JSONException the trace is printed and the object built so far is returned, so
            // callers always get a JSONObject.
            e.printStackTrace();
        }
        return contest;
    }
}
