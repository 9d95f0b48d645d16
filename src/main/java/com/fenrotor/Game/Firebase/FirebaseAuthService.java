/*
 * Wraps FirebaseAuth in one shared object that signs the player in with a Facebook access token
 * and starts database work once a signed-in user appears. setup must run first, because it sets
 * mAuth and mContext and registers the state listener. handleFacebookAccessToken only reports
 * failures itself; on success, the listener reads a token saved in the Cocos2dx preferences file,
 * passes it to FirebaseDatabaseService and requests score and leaderboard data. cleanup and
 * onDestroy unregister the listener and drop the shared instance, so the next getInstance builds a
 * fresh object.
 */
package com.fenrotor.Game.Firebase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class FirebaseAuthService {
    /**
     * Created lazily by getInstance and set back to null by cleanup and onDestroy.
     */
    private static FirebaseAuthService instance = null;
    public  Activity mContext;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    public static FirebaseAuthService getInstance() {
        if (instance == null) {
            instance = new FirebaseAuthService();
        }
        return instance;
    }

    /**
     * Returns the shared instance so the call can be chained straight after getInstance.
     */
    public FirebaseAuthService setup(Activity context) {
        mContext = context;
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    Log.d("###", "onAuthStateChanged:signed_in:" + user.getUid());

                    // A missing "FirebaseToken" entry yields the literal string "Null", which is
                    // passed on unchanged to callInsertFirebaseToken.
                    SharedPreferences sharedPrefs = mContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                    String refreshedToken = sharedPrefs.getString("FirebaseToken", "Null");

                    FirebaseDatabaseService.getInstance().callInsertFirebaseToken(refreshedToken);
                    FirebaseDatabaseService.getInstance().getDataFromScoreTable();
                    FirebaseDatabaseService.getInstance().myTopScoreFromLeaderboard();

                } else {
                    Log.d("####", "onAuthStateChanged:signed_out");
                }
            }
        };
        mAuth.addAuthStateListener(mAuthListener);
        return instance;
    }

    public void handleFacebookAccessToken(String token) {
        Log.d("####", "handleFacebookAccessToken");
        // A null token throws on trim; an empty or whitespace-only token skips sign-in without any
        // message.
        if(!TextUtils.isEmpty(token.trim())) {
            AuthCredential credential = FacebookAuthProvider.getCredential(token);

            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(mContext, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            Log.d("####", "signInWithCredential:onComplete:" + task.isSuccessful());

                            // If sign in fails, display a message to the user. If sign in succeeds
                            // the auth state listener will be notified and logic to handle the
                            // signed in user can be handled in the listener.
                            if (!task.isSuccessful()) {
                                Log.w("####", "signInWithCredential", task.getException());
                                Toast.makeText(mContext, "Authentication failed.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        }
    }

    public void cleanup() {
        if (mAuthListener != null) {
            // Unlike onDestroy, this leaves mAuth and mContext set and does not clean up the
            // database service.
            mAuth.removeAuthStateListener(mAuthListener);
            instance = null;
        }
    }

    public void onDestroy() {
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
            // Database cleanup runs only if setup ran, because mAuthListener is null until then.
            FirebaseDatabaseService.getInstance().cleanUp();
            mAuth = null;
            mContext = null;
            instance = null;
        }
    }
}
