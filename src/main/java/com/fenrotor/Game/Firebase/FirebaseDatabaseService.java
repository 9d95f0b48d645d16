/*
 * Records player activity (purchases, level attempts, score counters, per-level high scores,
 * contest entries and a device token) in a Firebase Realtime Database, and reads leaderboards, the
 * player's own contest record, stored high scores, the score record and global settings back to
 * native code as JSON strings. Each static entry point takes the singleton, calls a private
 * builder that points one DatabaseReference field at a child path and returns the instance, then
 * calls an instance method that uses that field. Writes clear the field right after issuing; reads
 * clear it in their callbacks and post results to the GL thread before calling a native method.
 * callServerTime stores a daily contest id in preferences, which contest writes and
 * current-contest leaderboard reads then use.
 */
package com.fenrotor.Game.Firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.fenrotor.Game.Firebase.Model.Contest;
import com.fenrotor.Game.Firebase.Model.Level;
import com.fenrotor.Game.Firebase.Model.LevelScore;
import com.fenrotor.Game.Firebase.Model.Purchase;
import com.fenrotor.Game.Firebase.Model.Scores;
import com.fenrotor.Game.Firebase.Model.Settings;
import com.fenrotor.Game.Firebase.Model.UserData;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;

/**
 * Each operation kind has its own reference field, so a second call of the same kind replaces the
 * field set by the first, even if the first is still waiting for its callback.
 */
public class FirebaseDatabaseService {

    private static final String TAG = "FirebaseDatabase";

    /**
     * Passed to keepSynced on every path this class touches, so none of them is kept synced in the
     * local cache.
     */
    private final boolean SYNC_ENABLE = false;

    /**
     * Created on the first getInstance call and reused by every static entry point.
     */
    private static FirebaseDatabaseService instance;

    /**
     * Points at the "level" node from getLevelTable until writeLevels finishes.
     */
    private DatabaseReference mLevelTable;

    /**
     * Points at the "score" node from getScoreTable until writeScores finishes.
     */
    private DatabaseReference mScoreTable;

    /**
     * Points at levelhighscore/<fbId> for the friend score read; cleared in its callback.
     */
    private DatabaseReference mLevelHighScoreForUId;

    /**
     * Points at the "levelhighscore" node for writes; cleared by writeLevelHighScores.
     */
    private DatabaseReference mLevelHighScoreTable;


    /**
     * Points at the "userdata" node; cleared by writeUserData.
     */
    private DatabaseReference mUserInfoTable;

    /**
     * Points at the "contests" node; cleared by writeContest.
     */
    private DatabaseReference mContestTable;

    /**
     * Points at the "purchase" node; cleared by writePurchases.
     */
    private DatabaseReference mPurchaseTable;

    /**
     * Points at contests/<contestId> for the leaderboard queries; cleared in their callbacks.
     */
    private DatabaseReference mContestTableName;

    /**
     * Points at contests/globalContestID/<provider uid>; cleared in the getMyTopScore callback.
     */
    private DatabaseReference mUserInfoForContest;

    /**
     * Points at score/<provider uid>; cleared in the getUserScoreTable callback.
     */
    private DatabaseReference mMyScoreTable;

    /**
     * Root reference set once in getInstance; every builder derives its path from it, so after
     * cleanUp each builder throws NullPointerException.
     */
    DatabaseReference mDatabase;

    /**
     * Points at the "CRGlobalSetting" node; cleared in the getAllSettingValues callback.
     */
    private DatabaseReference mGlobalSettingTable;

    /**
     * Points at the "timer" node; cleared by the callServerTime listener once it gets a value.
     */
    private DatabaseReference mTimer;


    /**
     * Receives a JSON array string of LevelScore objects, one per level stored under the requested
     * id.
     */
    public static native void getFacebookIdScores(String scores);

    /**
     * Receives a JSON array string of Contest objects, lowest points first.
     */
    public static native void getTopListScores(String scores);

    /**
     * Receives the week-window Contest list as a JSON array string, ordered by timestamp.
     */
    public static native void getTopListScoresWeek(String scores);

    /**
     * Receives the day-window Contest list as a JSON array string, ordered by timestamp.
     */
    public static native void getTopListScoresDay(String scores);

    /**
     * Receives one Contest object as a JSON string.
     */
    public static native void getMyTopListScore(String string);

    /**
     * Receives one Scores object as a JSON string.
     */
    public static native void getScoreTableData(String string);

    /**
     * Opened in getInstance; holds the "contestId" entry written by callServerTime.
     */
    public SharedPreferences sharedPref;


    /**
     * Sets neither sharedPref nor mDatabase; only getInstance fills them, so an instance made here
     * fails in any method that uses them.
     */
    public FirebaseDatabaseService() {

    }

    public static FirebaseDatabaseService getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabaseService();

            // AppActivity.mContext must already be set when the first getInstance call runs, or
            // this line throws NullPointerException.
            instance.sharedPref = AppActivity.mContext
                    .getSharedPreferences("Cocos2dxPrefsFile",
                            Context.MODE_PRIVATE);
            instance.mDatabase = FirebaseDatabase.getInstance().getReference();
        }
        return instance;
    }

    /**
     * True only while FirebaseAuth reports a signed-in current user.
     */
    static boolean isUserLoggedInFirebase() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            return true;
        }
        return false;
    }

    /**
     * Points mTimer at "timer" and starts the server time round trip that sets contestId.
     */
    static void callTimeCheck() {
        getInstance().getTimerTable("timer").callServerTime();
    }

    /**
     * Returns the singleton rather than this; both are the same object because every caller
     * reaches this through getInstance.
     */
    private FirebaseDatabaseService getTimerTable(String timer) {
        mTimer = mDatabase.child(timer);

        mTimer.keepSynced(SYNC_ENABLE);
        return instance;
    }

    /**
     * The listener is attached before the write so it sees the timestamp the write produces; it
     * stays attached through null values and removes itself on the first non-null value.
     */
    void callServerTime() {
        Log.d(TAG, "call server time ");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // With no signed-in user nothing is written and any stored contestId stays as it was.
        if (user != null) {
            mTimer.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A null value leaves the listener attached, waiting for the timestamp write
                    // to show up.
                    if (dataSnapshot.getValue() == null) {
                        Log.d("NUll", "NUll");
                    } else {
                        // The node holds milliseconds since the epoch, which the SDK returns as a
                        // Long.
                        Long ts = (Long) dataSnapshot.getValue();

                        Calendar cal = Calendar.getInstance();
                        // Calendar uses the device's default time zone, so the contest day follows
                        // the local date of that instant.
                        cal.setTimeInMillis(ts);

                        System.out.println(ts);
                        System.out.println(cal.getTime());


                        int mYear = cal.get(Calendar.YEAR);
                        int mMonth = cal.get(Calendar.MONTH);
                        int mDay = cal.get(Calendar.DAY_OF_MONTH);

                        Log.d(TAG, "call server time ");

                        SharedPreferences.Editor editor = sharedPref.edit();
                        // MONTH is zero-based, hence the +1; day and month are padded to two
                        // digits and the year is not, so day 5, MONTH 2 and YEAR yyyy give
                        // "Contest0503yyyy".
                        editor.putString("contestId", "Contest" + String.format(Locale.US, "%02d%02d%d", mDay, mMonth + 1, mYear));
                        // commit writes synchronously, so contestId is stored before this callback
                        // returns.
                        editor.commit();

                        // "timer" is one node at the root, so without removal each later write to
                        // it would fire this listener again and rewrite contestId.
                        if (mTimer != null) {
                            mTimer.removeEventListener(this);
                        }
                        mTimer = null;
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Detaches and drops the reference when the server refuses or cancels the
                    // listener.
                    mTimer.removeEventListener(this);
                    mTimer = null;
                }
            });
            // ServerValue.TIMESTAMP is replaced by the server's own time in milliseconds, so the
            // contest id follows server time rather than the device clock.
            mTimer.setValue(ServerValue.TIMESTAMP);
        }
    }

    /**
     * On API levels below ICE_CREAM_SANDWICH the call does nothing; the other entry points with
     * this check behave the same way.
     */
    static void callInsertPurchaseTable(String productID, boolean status, String time) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getInstance().getPurchaseTable("purchase").writePurchases(productID, status, time);
        }
    }

    private FirebaseDatabaseService getPurchaseTable(String purchase) {
        mPurchaseTable = mDatabase.child(purchase);

        mPurchaseTable.keepSynced(SYNC_ENABLE);
        return instance;
    }

    /**
     * The Purchase record carries the uid of the second provider entry; a user with fewer than two
     * entries makes get(1) throw IndexOutOfBoundsException, and every other get(1) call here
     * behaves the same way.
     */
    void writePurchases(String productID, boolean status, String time) {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            final Purchase purchaseObject = new Purchase(user.getProviderData().get(1).getUid(), productID, status, time);

            Map<String, Object> valuePost = purchaseObject.toMap();

            Log.d(TAG, "write purchase");
            // Stored under the auth uid, not the provider uid; updateChildren merges fields, so
            // each purchase overwrites the same keys instead of adding a new entry.
            mPurchaseTable.child(user.getUid()).updateChildren(valuePost);

            // Sets the node's priority to the time string passed in.
            mPurchaseTable.child(user.getUid()).setPriority(time);

        }
        // Cleared even when no user is signed in, so the field never outlives one call.
        mPurchaseTable = null;
    }

    /**
     * Arguments are passed unchanged to writeLevels; balanceItems stays a string.
     */
    static void callInsertLevelTable(int levelId, String start_time, String stop_time, boolean win, int balanceMoves, String balanceItems, int score) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getInstance().getLevelTable("level").writeLevels(levelId, start_time, stop_time, win, balanceMoves, balanceItems, score);
        }
    }

    private FirebaseDatabaseService getLevelTable(String level) {
        mLevelTable = mDatabase.child(level);

        mLevelTable.keepSynced(SYNC_ENABLE);
        return instance;
    }

    /**
     * Appends one record per call under level/<provider uid>, so every attempt is kept.
     */
    void writeLevels(int levelId, String start_time, String stop_time, boolean win, int balanceMoves, String balanceItems, int score) {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        Log.d(TAG, "writeLevels");

        if (user != null) {

            final Level levelData = new Level(user.getProviderData().get(1).getUid(),
                    levelId, start_time, stop_time, win, balanceMoves, balanceItems, score);

            Map<String, Object> valuePost = levelData.toMap();


            // push creates a new time-ordered unique key, so records from repeated calls sit side
            // by side instead of overwriting each other.
            mLevelTable.child(user.getProviderData().get(1).getUid()).push().setValue(valuePost);

            mLevelTable.child(user.getProviderData().get(1).getUid()).orderByChild(stop_time);
        }
        mLevelTable = null;
    }

    /**
     * powerup1 to powerup5 reach writeScores in the same order as hLineCrush, vLineCrush,
     * candySwap, candyCrush and candyBomb.
     */
    static void callInsertScoreTable(int level, int coins, int powerup1, int powerup2, int powerup3, int powerup4, int powerup5) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getInstance().getScoreTable("score").writeScores(level, coins, powerup1, powerup2, powerup3, powerup4, powerup5);
        }
    }

    private FirebaseDatabaseService getScoreTable(String score) {
        mScoreTable = mDatabase.child(score);

        mScoreTable.keepSynced(SYNC_ENABLE);
        return instance;
    }

    /**
     * Holds one record per player at score/<provider uid>; each call merges its fields over the
     * previous values.
     */
    void writeScores(int level, int coins, int hLineCrush, int vLineCrush, int candySwap, int candyCrush, int candyBomb) {

        Log.d(TAG, "writeScores");

        Log.d("writeScores", "" + level);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {

            final Scores scoreData = new Scores(level, coins, hLineCrush, vLineCrush, candySwap, candyCrush, candyBomb);

            Log.d("writeScores", "" + scoreData.toString());

            Map<String, Object> valuePost = scoreData.toMap();

            mScoreTable.child(user.getProviderData().get(1).getUid()).updateChildren(valuePost);
        }
        mScoreTable = null;
    }

    /**
     * Writes to levelhighscore/<provider uid>/<level>; getFriendLevelScores reads that same layout
     * back.
     */
    static void callInsertLevelHighScoreTable(int level, int score, int stars) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getInstance().getHighScoreTable("levelhighscore").writeLevelHighScores(level, score, stars);
        }
    }

    private FirebaseDatabaseService getHighScoreTable(String levelhighscore) {
        mLevelHighScoreTable = mDatabase.child(levelhighscore);

        mLevelHighScoreTable.keepSynced(SYNC_ENABLE);
        return instance;
    }

    /**
     * Each call overwrites the stored fields for that level with no comparison against the old
     * score.
     */
    void writeLevelHighScores(int level, int score, int stars) {

        Log.d(TAG, "writeLevelHighScores");

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {

            final LevelScore scoreData = new LevelScore(user.getProviderData().get(1).getUid(),
                    level, score, stars);

            Map<String, Object> valuePost = scoreData.toMap();


            // The level number becomes a string key, so level 12 is stored under child "12".
            mLevelHighScoreTable.
                    child(user.getProviderData().get(1).getUid()).
                    child("" + level).
                    updateChildren(valuePost);
        }
        mLevelHighScoreTable = null;
    }

    /**
     * contestID is used as the child node name under "contests".
     */
    static void callInsertContest (String contestID, int score, int time, int attempts) {
        if (android.os.Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getInstance().getContestTable("contests").writeContest(contestID, score, time, attempts);
        }
    }

    private FirebaseDatabaseService getContestTable (String contests) {
        mContestTable = mDatabase.child(contests);

        mContestTable.keepSynced(SYNC_ENABLE);
        return instance;
    }

    /**
     * The record's contest id field takes the stored contestId and falls back to tableName only
     * when none is stored, while the path always uses tableName.
     */
    void writeContest(String tableName, int score, int time, int attempts) {

        Log.d(TAG, "writeContest");

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {

                final Contest contest = new Contest( user.getProviderData().get(1).getUid(),
                        user.getDisplayName(), sharedPref.getString("contestId",tableName), score, time, attempts);

                Map<String, Object> valuePost = contest.toMap();


                // Merges the entry into contests/<tableName>/<provider uid>, so each player holds
                // one entry per contest.
                mContestTable.
                        child(tableName).
                        child(user.getProviderData().get(1).getUid()).
                        updateChildren(valuePost);

                // Sets the entry's priority to the score.
                mContestTable.child(tableName).
                        child(user.getProviderData().get(1).getUid()).
                        setPriority(score);
            }
            mContestTable = null;
        }

    /**
     * Unlike the other entry points it has no API level check; writes the id with the provider uid
     * and display name.
     */
    public static void callInsertFirebaseToken(String id) {

            Log.d(TAG, "callInsertFirebaseToken");

            getInstance().getUserDataTable("userdata").writeUserData(id);

    }

    /**
     * Points mUserInfoTable at the "userdata" node and returns the singleton.
     */
    private FirebaseDatabaseService getUserDataTable (String userdata) {
        mUserInfoTable = mDatabase.child(userdata);

        mUserInfoTable.keepSynced(SYNC_ENABLE);
        return instance;
    }

    /**
     * Stored under the auth uid; repeated calls merge over the same fields.
     */
    void writeUserData(String id) {

        Log.d(TAG, "writeUserData");

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            Log.d("******", "writeUserData: " + id + user.getProviderData().get(1).getUid() + user.getDisplayName());
            final UserData userData = new UserData( id, user.getProviderData().get(1).getUid(),
                    user.getDisplayName());

            Map<String, Object> valuePost = userData.toMap();

            mUserInfoTable.child(user.getUid()).updateChildren(valuePost);


        }
        mUserInfoTable = null;
    }

    /**
     * isCurrentWeek chooses the stored daily contestId, or "globalContestID" when none is stored;
     * contestType chooses the ranking window separately.
     */
    static void topScoresFromLeaderboard(int limit ,boolean isCurrentWeek,int contestType) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            String contestID = "globalContestID";

            if(isCurrentWeek) {
                contestID = getInstance().sharedPref.getString("contestId", contestID);
            }

            getInstance().getContestForTable("contests",contestID).getTopScores(limit,contestType);
        }
    }

    private FirebaseDatabaseService getContestForTable (String tableName,String childName) {
        // A slash in the child path builds the nested node contests/<childName> in one call.
        mContestTableName = mDatabase.child(tableName+"/"+childName);

        mContestTableName.keepSynced(SYNC_ENABLE);
        return instance;
    }

    /**
     * contestType 0, 1 and 2 each add one single-shot listener; any other value adds none and
     * leaves mContestTableName set.
     */
    void getTopScores(int limit,int contestType) {
        Log.d(TAG, "getTopScores listener");

        /*
        * contest type
        * 0 : all time, 1 : last day, 2 : last week */

        if (contestType == 0) {
            // Sorting by "points" and keeping the last limit entries gives the highest scores in
            // ascending order: limit 10 over 25 entries returns the 10 highest points, lowest
            // first.
            mContestTableName.orderByChild("points").limitToLast(limit).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d(TAG, "getTopScores");

                    // An empty node sends nothing to native code and leaves the field set.
                    if (dataSnapshot.getValue() == null) {
                        Log.d("NUll", "NUll");
                    } else {
                        Log.d("*****", dataSnapshot.getValue().toString());
                        if (mContestTableName != null) {
                            mContestTableName.removeEventListener(this);
                        }
                        mContestTableName = null;
                        JSONArray contests = new JSONArray();
                        // getChildren follows the query order, so the array keeps the ascending
                        // points order.
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            Contest contest = child.getValue(Contest.class);
                            contests.put(contest.getJson());
                        }
                        ((AppActivity) AppActivity.mContext).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the GL thread, so native code receives the result there
                                // rather than on the Firebase callback thread.
                                getTopListScores(contests.toString());
                            }
                        });

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                    if (mContestTableName != null) {
                        mContestTableName.removeEventListener(this);
                    }
                    mContestTableName = null;

                }
            });
        }
        else if(contestType ==1 ) {

            // The window spans from exactly 24 hours before now up to now, measured on the device
            // clock.
            Calendar calendarStartDate = Calendar.getInstance();
            calendarStartDate.add(Calendar.DAY_OF_YEAR, -1);

            Calendar calendarEndDate = Calendar.getInstance();

            // Ordering by "timestamp" means limitToLast keeps the most recent entries in the
            // window, not the highest scoring ones.
            mContestTableName.orderByChild("timestamp").startAt(calendarStartDate.getTimeInMillis()).endAt(calendarEndDate.getTimeInMillis()).limitToLast(limit).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d(TAG, "getTopScores");

                    if (dataSnapshot.getValue() == null) {
                        Log.d("NUll", "NUll");
                    } else {
                        Log.d("*****", dataSnapshot.getValue().toString());
                        if (mContestTableName != null) {
                            mContestTableName.removeEventListener(this);
                        }
                        mContestTableName = null;
                        JSONArray contests = new JSONArray();
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            Contest contest = child.getValue(Contest.class);
                            contests.put(contest.getJson());
                        }
                        ((AppActivity) AppActivity.mContext).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same JSON layout as the all-time list, but ordered by timestamp.
                                getTopListScoresDay(contests.toString());
                            }
                        });

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                    if (mContestTableName != null) {
                        mContestTableName.removeEventListener(this);
                    }
                    mContestTableName = null;

                }
            });
        }
        else if(contestType==2 ) {

            // WEEK_OF_YEAR minus one moves the start back seven days from now.
            Calendar calendarStartDate = Calendar.getInstance();
            calendarStartDate.add(Calendar.WEEK_OF_YEAR, -1);

            Calendar calendarEndDate = Calendar.getInstance();

            // Same query shape as the day window, covering seven days instead of one.
            mContestTableName.orderByChild("timestamp").startAt(calendarStartDate.getTimeInMillis()).endAt(calendarEndDate.getTimeInMillis()).limitToLast(limit).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d(TAG, "getTopScores");

                    if (dataSnapshot.getValue() == null) {
                        Log.d("NUll", "NUll");
                    } else {
                        Log.d("*****", dataSnapshot.getValue().toString());
                        if (mContestTableName != null) {
                            mContestTableName.removeEventListener(this);
                        }
                        mContestTableName = null;
                        JSONArray contests = new JSONArray();
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            Contest contest = child.getValue(Contest.class);
                            contests.put(contest.getJson());
                        }
                        ((AppActivity) AppActivity.mContext).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                getTopListScoresWeek(contests.toString());
                            }
                        });

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                    if (mContestTableName != null) {
                        mContestTableName.removeEventListener(this);
                    }
                    mContestTableName = null;

                }
            });
        }

    }

    /**
     * Always reads from "globalContestID"; the stored daily contestId is not used here.
     */
    static void myTopScoreFromLeaderboard() {
        Log.d(TAG, "myTopScoreFromLeaderboard");

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            String contestID = "globalContestID";
            Log.d(TAG, "myTopScoreFromLeaderboard");
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                // Builds contests/globalContestID/<provider uid>, the node that writeContest fills
                // when called with that table name.
                getInstance().getUserInfoForContest("contests/" + contestID + "/" + user.getProviderData().get(1).getUid()).getMyTopScore();
            }
        }
    }

    private FirebaseDatabaseService getUserInfoForContest (String path) {
        mUserInfoForContest = mDatabase.child(path);

        mUserInfoForContest.keepSynced(SYNC_ENABLE);
        return instance;
    }

    /**
     * Reads one record once; an empty node sends nothing to native code.
     */
    void getMyTopScore() {

        Log.d(TAG, "getMyTopScore listener");

        mUserInfoForContest.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Log.d(TAG, "getMyTopScore");

                if( dataSnapshot.getValue() == null ) {
                    Log.d("NUll", "NUll");
                } else {
                    Log.d("*****", dataSnapshot.getValue().toString());

                    // Maps the whole node to one Contest object, since the path already points at
                    // the player's own entry.
                    final Contest contest = dataSnapshot.getValue(Contest.class);


                    if (mUserInfoForContest != null) {
                        mUserInfoForContest.removeEventListener(this);
                    }
                    mUserInfoForContest = null;
                    ((AppActivity) AppActivity.mContext).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            getMyTopListScore(contest.getJson().toString());
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (mUserInfoForContest != null) {
                    mUserInfoForContest.removeEventListener(this);
                }
                mUserInfoForContest = null;
            }
        });
    }

    /**
     * Reads every level's record stored under the given fbId.
     */
    static void topScoresFromLevelFriends(String fbId,int levelID) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.d("*******", "topScoresFromLevelFriends push");
            getInstance().getLevelHighScoreForFbId("levelhighscore/" + fbId).
                    getFriendLevelScores();
        }
    }

    /**
     * Points mLevelHighScoreForUId at the given path and returns the singleton.
     */
    private FirebaseDatabaseService getLevelHighScoreForFbId (String path) {
        mLevelHighScoreForUId = mDatabase.child(path);

        mLevelHighScoreForUId.keepSynced(SYNC_ENABLE);
        return instance;
    }

    /**
     * Each child is one level's LevelScore, keyed by level number as writeLevelHighScores stores
     * it.
     */
    void getFriendLevelScores() {
        Log.i(TAG, "getFriendLevelScores add listener");
        mLevelHighScoreForUId.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.i(TAG, "getFriendLevelScores");
                if( dataSnapshot.getValue() == null ) {
                    Log.d("topScoresFriends", "topScoresFromLevelFriends NUll");
                } else {
                    Log.d("*****", dataSnapshot.getValue().toString());
                    if (mLevelHighScoreForUId != null) {
                        mLevelHighScoreForUId.removeEventListener(this);
                    }
                    mLevelHighScoreForUId = null;
                    JSONArray levelScores = new JSONArray();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        // Child keys are strings, so the array follows their string order: "10"
                        // comes before "2".
                        LevelScore levelScore = child.getValue(LevelScore.class);
                        levelScores.put(levelScore.getJson());
                    }

                    ((AppActivity) AppActivity.mContext).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            getFacebookIdScores(levelScores.toString());
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (mLevelHighScoreForUId != null) {
                    mLevelHighScoreForUId.removeEventListener(this);
                }
                mLevelHighScoreForUId = null;
            }
        });
    }
    /**
     * Needs a signed-in user; without one no read starts.
     */
    static void getDataFromScoreTable () {
        Log.d(TAG, "topScoresFromLevelFriends push");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                getInstance().getScoreTableForUser("score/" + user.getProviderData().get(1).getUid()).getUserScoreTable();
            }
        }
    }

    /**
     * Points mMyScoreTable at the given path and returns the singleton.
     */
    private FirebaseDatabaseService getScoreTableForUser (String path) {
        mMyScoreTable = mDatabase.child(path);

        mMyScoreTable.keepSynced(SYNC_ENABLE);
        return instance;
    }

    /**
     * Maps the player's score node to a Scores object and hands its JSON to native code.
     */
    void getUserScoreTable() {
        Log.i(TAG, "getUserScoreTable add listener");
        mMyScoreTable.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.i(TAG, "getUserScoreTable");
                if( dataSnapshot.getValue() == null ) {
                    Log.d("getDataFromScoreTable", "getDataFromScoreTable NUll");
                } else {
                    Log.d("*****", dataSnapshot.getValue().toString());
                    if (mMyScoreTable != null) {
                        mMyScoreTable.removeEventListener(this);
                    }
                    mMyScoreTable = null;
                    // Converted before the runnable is posted; the field reference is already
                    // cleared by then.
                    final Scores scores = dataSnapshot.getValue(Scores.class);
                    ((AppActivity) AppActivity.mContext).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            long timeS = System.currentTimeMillis();
                            Log.i(TAG, "addListenerForSingleValueEvent " +timeS);
                            Log.d("getDataFromScoreTable", scores.getJson().toString());
                            getScoreTableData(scores.getJson().toString());
                            Log.i(TAG, "addListenerForSingleValueEvent end" + (System.currentTimeMillis() - timeS));
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (mMyScoreTable != null) {
                    mMyScoreTable.removeEventListener(this);
                }
                mMyScoreTable = null;
            }
        });
    }

    /**
     * Both reads are asynchronous, so their callbacks may arrive in either order.
     */
    static void getGlobalValues() {
        getInstance().getTable("CRGlobalSetting").getAllSettingValues();
        callTimeCheck();
    }

    /**
     * Points mGlobalSettingTable at the given node and returns the singleton.
     */
    private FirebaseDatabaseService getTable(String table) {
        mGlobalSettingTable = mDatabase.child(table);

        mGlobalSettingTable.keepSynced(SYNC_ENABLE);
        return instance;
    }

    /**
     * Reads the settings node once and maps it to a Settings object.
     */
    void getAllSettingValues() {
        mGlobalSettingTable.addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.i(TAG, "getAllSettingValues");
            if( dataSnapshot.getValue() == null ) {
            Log.d("NUll", "NUll");
            } else {
                if (mGlobalSettingTable != null) {
                    mGlobalSettingTable.removeEventListener(this);
                }
                mGlobalSettingTable = null;
                Log.d("*****", dataSnapshot.getValue().toString());
                final Settings setting = dataSnapshot.getValue(Settings.class);
                ((AppActivity) AppActivity.mContext).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        long timeS = System.currentTimeMillis();
                        Log.i(TAG, "global setting" + timeS);
                        // Replacing "\/" with "/" undoes the slash escaping in the JSON text; the
                        // same string is passed for both parameters.
                        sendGlobalValuesToGame(setting.getJson().toString().replace("\\/","/"),setting.getJson().toString().replace("\\/","/"));
                        Log.i(TAG, "global setting end " + (System.currentTimeMillis() - timeS));
                    }
                });
            }
        }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (mGlobalSettingTable != null) {
                    mGlobalSettingTable.removeEventListener(this);
                }
                mGlobalSettingTable = null;

            }
        });
    }

    /**
     * Takes two JSON strings; the only caller here passes the same settings JSON for both.
     */
    public static native void sendGlobalValuesToGame(String settings, String price);

    /**
     * The singleton remains, so later entry points reach builders with a null root and throw
     * NullPointerException.
     */
    public void cleanUp() {
        mDatabase = null;
    }

}
