/*
 * Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): a place in the in-memory database to read and write.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null, null, 0);
    }

    /** The place at {@code pathString} under this one; the path may hold '/'. */
    public DatabaseReference child(String pathString) {
        // Keys go unchecked here; Firebase's child throws on '.', '#', '$', '[' or ']'.
        return new DatabaseReference(database, FirebaseDatabase.join(path, pathString));
    }

    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /** A Map, a plain value or ServerValue.TIMESTAMP; null deletes the place. */
    public void setValue(Object value) {
        database.write(path, Collections.singletonMap("", value));
    }

    /** Writes each value at its path under this place, leaving the other children as they are. */
    public void updateChildren(Map<String, Object> update) {
        database.write(path, update);
    }

    /**
     * Priorities order a place's children only where a query names no order. The game's reads all order by a child
     * or read by key, so none is kept.
     */
    public void setPriority(Object priority) {
    }

    /** Nothing to sync: the whole database is in this process. */
    public void keepSynced(boolean keepSynced) {
    }
}
