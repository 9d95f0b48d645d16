/*
 * Stand-in for Firebase's DatabaseError (see FirebaseDatabase). The in-memory database refuses no read, so none is
 * ever raised: it is only the type that onCancelled names.
 */
package com.google.firebase.database;

public class DatabaseError {
}
