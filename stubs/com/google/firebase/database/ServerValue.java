/*
 * Stand-in for Firebase's ServerValue (see FirebaseDatabase). The server is this process, so its time is this clock.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /** A placeholder for the server's time: a write stores it as the current time in milliseconds, a Long. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
