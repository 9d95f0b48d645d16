/*
 * Stand-in for Firebase's ServerValue (see FirebaseDatabase). The server is this process, so its time is this clock.
 */
package com.google.firebase.database;

public class ServerValue {

    /** The server's time: its string form is the current time in milliseconds, and a write stores it as that Long. */
    public static final Object TIMESTAMP = new Object() {
        @Override
        public String toString() {
            return String.valueOf(System.currentTimeMillis());
        }
    };
}
