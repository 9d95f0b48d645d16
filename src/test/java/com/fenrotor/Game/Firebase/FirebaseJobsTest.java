/*
 * Runs FirebaseAuthService and FirebaseDatabaseService the way the game drives them, on an
 * AppActivity started fresh for each test. A test signs in (or deliberately does not), calls the
 * static jobs, and drains the main looper with idle() so Firebase callbacks run. It then checks
 * either the database tree through read() or the answers the Java side sent back, which TestGame
 * records as native calls. Saves sit under the player's fbId from signIn, except userdata and
 * purchase, which use the Firebase uid.
 */
package com.fenrotor.Game.Firebase;

import static com.fenrotor.Game.TestGame.idle;
import static com.fenrotor.Game.TestGame.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrotor.Game.TestGame;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The Firebase jobs as the game calls them, on a started AppActivity, answered through the natives. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseJobsTest {

    /**
     * Kept so a test can drive the activity's lifecycle further, as
     * destroyingTheGameEndsTheSignInListener does.
     */
    private ActivityController<AppActivity> game;

    @Before
    public void startGame() throws ReflectiveOperationException {
        // Clears the singletons left by the previous test, so the activity built below creates new
        // ones instead of reusing stale Firebase state.
        TestGame.reset();
        // Stored before setup(), since sign-in copies this preference into userdata as tokenId;
        // commit() writes it synchronously, so it is in place before the activity starts.
        prefs().edit().putString("FirebaseToken", "fcm-token").commit();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
    }

    @Test
    public void signInSavesThePlayerAndHandsOnTheirScores() throws JSONException {
        assertFalse(FirebaseDatabaseService.isUserLoggedInFirebase());
        String fbId = signIn("token-a");
        assertTrue(FirebaseDatabaseService.isUserLoggedInFirebase());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Map<?, ?> userData = (Map<?, ?>) read("userdata/" + user.getUid());
        assertEquals(fbId, userData.get("fbId"));
        assertEquals(user.getDisplayName(), userData.get("name"));
        assertEquals("fcm-token", userData.get("tokenId"));
        // A first sign-in with no saved data sends no native call.
        assertTrue(TestGame.calls.isEmpty());

        // The second argument is the coins value: 500 comes back below as CoinsKey, and the
        // contest's 900 comes back as points.
        FirebaseDatabaseService.callInsertScoreTable(12, 500, 1, 2, 3, 4, 5);
        FirebaseDatabaseService.callInsertContest("globalContestID", 900, 60, 3);
        // Signing in again with the same token yields the same fbId, and this time hands the saved
        // score row and contest score to the game.
        assertEquals(fbId, signIn("token-a"));
        assertEquals(500, new JSONObject(last("getScoreTableData")).getInt("CoinsKey"));
        assertEquals(900, new JSONObject(last("getMyTopListScore")).getInt("points"));
    }

    @Test
    public void signedOutNothingIsSavedOrRead() {
        // A blank token leaves the player signed out, which the assertion below confirms before
        // any job runs.
        FirebaseAuthService.getInstance().handleFacebookAccessToken("  ");
        idle();
        assertFalse(FirebaseDatabaseService.isUserLoggedInFirebase());
        FirebaseDatabaseService.callInsertPurchaseTable("noads", true, "1700000000");
        FirebaseDatabaseService.callInsertLevelTable(3, "10:00", "10:05", true, 4, "", 700);
        FirebaseDatabaseService.callInsertScoreTable(3, 500, 1, 2, 3, 4, 5);
        FirebaseDatabaseService.callInsertLevelHighScoreTable(3, 700, 2);
        FirebaseDatabaseService.callInsertContest("globalContestID", 900, 60, 3);
        FirebaseDatabaseService.getDataFromScoreTable();
        FirebaseDatabaseService.myTopScoreFromLeaderboard();
        FirebaseDatabaseService.getGlobalValues();
        FirebaseDatabaseService.topScoresFromLevelFriends("123", 3);
        FirebaseDatabaseService.topScoresFromLeaderboard(10, false, 0);
        idle();
        // Reading the root gives null because no job wrote anything; the contest id was not named
        // and no native call went out either.
        assertNull(read(""));
        assertNull(prefs().getString("contestId", null));
        assertTrue(TestGame.calls.isEmpty());
    }

    @Test
    public void savesGoToThePlayersPlaces() {
        String fbId = signIn("token-a");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Taken before any save, so the contest timestamp can be checked as set at save time.
        long before = System.currentTimeMillis();
        FirebaseDatabaseService.callInsertPurchaseTable("noads", true, "1700000000");
        FirebaseDatabaseService.callInsertLevelTable(3, "10:00", "10:05", true, 4, "2 bombs", 700);
        FirebaseDatabaseService.callInsertLevelTable(4, "10:06", "10:09", false, 0, "", 100);
        FirebaseDatabaseService.callInsertScoreTable(4, 800, 1, 2, 3, 4, 5);
        FirebaseDatabaseService.callInsertLevelHighScoreTable(3, 700, 2);
        FirebaseDatabaseService.callInsertContest("Contest1", 900, 60, 3);

        assertEquals("noads", ((Map<?, ?>) read("purchase/" + uid)).get("productId"));
        List<Object> levels = new ArrayList<>();
        // Collects the levelId of each child of the player's level node, expected as 3 then 4, the
        // order they were saved; whole numbers come back from the database as Long.
        for (Object level : ((Map<?, ?>) read("level/" + fbId)).values()) levels.add(((Map<?, ?>) level).get("levelId"));
        assertEquals(Arrays.asList(3L, 4L), levels);
        assertEquals(800L, read("score/" + fbId + "/CoinsKey"));
        assertEquals(700L, read("levelhighscore/" + fbId + "/3/score"));
        Map<?, ?> contest = (Map<?, ?>) read("contests/Contest1/" + fbId);
        assertEquals(900L, contest.get("points"));
        assertTrue((Long) contest.get("timestamp") >= before);
    }

    @Test
    public void leaderboardsAnswerEachWindow() throws JSONException {
        // Four entries aged 240, 72, 2 and 1 hours, with 50, 40, 10 and 30 points. All-time with
        // limit 3 drops p2, the lowest, and lists the rest by rising points: p1, p72, p240. The
        // day window keeps only p2 and p1, and the week window keeps all but p240; both are listed
        // oldest first.
        long hour = 3600_000L, now = System.currentTimeMillis();
        for (int[] entry : new int[][] {{240, 50}, {72, 40}, {2, 10}, {1, 30}}) {
            write("contests/globalContestID/p" + entry[0],
                    Map.of("fbId", "p" + entry[0], "timestamp", now - entry[0] * hour, "points", entry[1]));
        }
        // The third argument picks the window: 0 answers getTopListScores, 1 the day list and 2
        // the week list.
        FirebaseDatabaseService.topScoresFromLeaderboard(3, false, 0);
        FirebaseDatabaseService.topScoresFromLeaderboard(3, false, 1);
        FirebaseDatabaseService.topScoresFromLeaderboard(10, false, 2);
        idle();
        assertEquals(Arrays.asList("p1", "p72", "p240"), fbIds(last("getTopListScores")));
        assertEquals(Arrays.asList("p2", "p1"), fbIds(last("getTopListScoresDay")));
        assertEquals(Arrays.asList("p72", "p2", "p1"), fbIds(last("getTopListScoresWeek")));

        // With the second argument true, the contest named by this preference is read instead of
        // globalContestID.
        prefs().edit().putString("contestId", "Contest11122026").commit();
        FirebaseDatabaseService.topScoresFromLeaderboard(10, true, 0);
        idle();
        // There is still only the one all-time answer from above, so an empty contest sends the
        // game nothing.
        assertEquals(1, TestGame.calls.stream().filter(call -> call.startsWith("getTopListScores:")).count());
        write("contests/Contest11122026/w", Map.of("fbId", "w", "timestamp", now));
        FirebaseDatabaseService.topScoresFromLeaderboard(10, true, 0);
        idle();
        assertEquals(Arrays.asList("w"), fbIds(last("getTopListScores")));
    }

    @Test
    public void friendLevelScoresInLevelOrder() throws JSONException {
        String fbId = signIn("token-a");
        // Saved out of order, with a score of level × 100, so level 10 holds 1000.
        for (int level : new int[] {10, 3, 2}) {
            FirebaseDatabaseService.callInsertLevelHighScoreTable(level, level * 100, 3);
        }
        FirebaseDatabaseService.topScoresFromLevelFriends(fbId, 3);
        idle();
        JSONArray scores = new JSONArray(last("getFacebookIdScores"));
        assertEquals(3, scores.length());
        // Entries come back by rising level, with 2 first and 10 last, and each carries the
        // player's fbId.
        assertEquals(2, scores.getJSONObject(0).getInt("level"));
        assertEquals(1000, scores.getJSONObject(2).getInt("score"));
        assertEquals(fbId, scores.getJSONObject(2).getString("fbId"));
    }

    @Test
    public void globalValuesGoToTheGameAndNameTheContest() throws JSONException {
        // Written before sign-in, so the settings already exist when getGlobalValues reads them.
        write("CRGlobalSetting", Map.of("bannerId", "ca-app-pub-1/2", "showBanner", true, "retired", 5));
        signIn("token-a");
        FirebaseDatabaseService.getGlobalValues();
        idle();
        JSONObject settings = new JSONObject(last("sendGlobalValuesToGame"));
        assertEquals("ca-app-pub-1/2", settings.getString("bannerId"));
        assertTrue(settings.getBoolean("showBanner"));
        // Besides answering the game, getGlobalValues stores today's contest id in the game's
        // preferences: "Contest" plus the date as ddMMyyyy.
        assertEquals("Contest" + new SimpleDateFormat("ddMMyyyy", Locale.US).format(new Date()),
                prefs().getString("contestId", null));
    }

    @Test
    public void destroyingTheGameEndsTheSignInListener() {
        game.destroy();
        // Signing in straight through FirebaseAuth after destroy leaves no userdata, so the
        // activity's sign-in listener no longer saves the player.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("token-a"));
        idle();
        assertNull(read("userdata"));
    }

    /**
     * Signs in through FirebaseAuthService, waits for the callbacks, and returns the uid of the
     * current user's second provider entry, which the tests treat as the player's fbId.
     */
    private static String signIn(String token) {
        FirebaseAuthService.getInstance().handleFacebookAccessToken(token);
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getProviderData().get(1).getUid();
    }

    private static SharedPreferences prefs() {
        // The preference file that the game's Java side reads and writes, holding FirebaseToken
        // and contestId.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    private static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    /**
     * Reads a path once and returns its value, or null when nothing is stored there or the read is
     * cancelled. idle() lets the listener run before the value is returned, and the one-element
     * array carries the value out of the anonymous class.
     */
    private static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /**
     * Lists the fbId of each entry in an answer's JSON array, keeping its order, so tests can
     * compare rankings.
     */
    private static List<String> fbIds(String contests) throws JSONException {
        List<String> ids = new ArrayList<>();
        JSONArray array = new JSONArray(contests);
        for (int i = 0; i < array.length(); i++) ids.add(array.getJSONObject(i).getString("fbId"));
        return ids;
    }
}
