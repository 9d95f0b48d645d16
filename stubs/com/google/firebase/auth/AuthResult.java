/*
 * Stand-in for Firebase's AuthResult (see FirebaseAuth): what a sign-in task stands for.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
