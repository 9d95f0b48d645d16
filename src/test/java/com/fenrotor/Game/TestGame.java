package com.fenrotor.Game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrotor.Game.Firebase.FirebaseAuthService;
import com.fenrotor.Game.Firebase.FirebaseDatabaseService;
import com.fenrotor.Game.inappbilling.QuizGameInApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the C++ game's part in the tests: receives the Java side's native calls (as shadows, named in
 * robolectric.properties) and starts each test on a new process's state.
 */
public class TestGame {

    /** Each native call, as "name:argument". */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Robolectric runs these in place of the native methods of the same name, so each call is
     * recorded instead of reaching C++.
     */
    @Implements(FirebaseDatabaseService.class)
    public static class Database {
        @Implementation
        protected static void getFacebookIdScores(String scores) {
            calls.add("getFacebookIdScores:" + scores);
        }

        @Implementation
        protected static void getTopListScores(String scores) {
            calls.add("getTopListScores:" + scores);
        }

        @Implementation
        protected static void getTopListScoresWeek(String scores) {
            calls.add("getTopListScoresWeek:" + scores);
        }

        @Implementation
        protected static void getTopListScoresDay(String scores) {
            calls.add("getTopListScoresDay:" + scores);
        }

        @Implementation
        protected static void getMyTopListScore(String score) {
            calls.add("getMyTopListScore:" + score);
        }

        @Implementation
        protected static void getScoreTableData(String score) {
            calls.add("getScoreTableData:" + score);
        }

        @Implementation
        protected static void sendGlobalValuesToGame(String settings, String price) {
            // The price argument is not recorded.
            calls.add("sendGlobalValuesToGame:" + settings);
        }
    }

    @Implements(QuizGameInApp.class)
    public static class InApp {
        @Implementation
        protected static void onPurchaseSuccess(String productId) {
            calls.add("onPurchaseSuccess:" + productId);
        }
    }

    /** The argument of the last native call of that name, or null when there was none. */
    public static String last(String name) {
        String argument = null;
        for (String call : calls) {
            // Later matches overwrite earlier ones, so the last call wins. The colon keeps
            // "getTopListScores" from matching "getTopListScoresDay".
            if (call.startsWith(name + ":")) argument = call.substring(name.length() + 1);
        }
        return argument;
    }

    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, such as the listener calls FirebaseAuth posts.
        // Call it before checking their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new process: no native call yet, no singleton of the Java side or of the Firebase stand-ins. */
    public static void reset() throws ReflectiveOperationException {
        // calls is static, so without this it would carry over from one test to the next.
        calls.clear();
        for (Class<?> type : new Class<?>[] {FirebaseAuth.class, FirebaseDatabase.class,
                FirebaseAuthService.class, FirebaseDatabaseService.class}) {
            // Each class must keep its singleton in a static field named instance, or this throws
            // NoSuchFieldException. A null target works because the field is static.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
