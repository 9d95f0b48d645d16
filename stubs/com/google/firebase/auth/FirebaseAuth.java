/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth). The sign-in service is not rebuilt: a non-blank
 * Facebook token signs in at once, in this process, as the user that token always stands for. Listeners are called
 * later, on the main thread, as the real ones are.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    /**
     * Needs no FirebaseApp here, unlike Firebase, whose getInstance throws while no default app is
     * initialized.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Called with the current state, and again on each sign-in, until removed. */
    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyLater(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.trim().isEmpty()) {
            return new Task<>(new IllegalArgumentException("The " + credential.provider + " token is blank."));
        }
        currentUser = new FirebaseUser(credential.token);
        for (AuthStateListener listener : listeners) {
            notifyLater(listener);
        }
        return new Task<>(null);
    }

    private void notifyLater(AuthStateListener listener) {
        mainHandler.post(() -> {
            synchronized (this) {
                if (!listeners.contains(listener)) return;
            }
            listener.onAuthStateChanged(this);
        });
    }
}
