/*
 * Stand-in for Firebase's UserInfo (see FirebaseAuth): one account of a user.
 */
package com.google.firebase.auth;

public interface UserInfo {

    String getUid();
}
