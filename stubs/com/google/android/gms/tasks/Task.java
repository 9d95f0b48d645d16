/*
 * Stand-in for Google Play services' Task: the outcome of an operation that the Firebase stand-ins finish in this
 * process. Its listeners are called later, on the main thread, as the real ones are.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final Exception exception;

    /** A finished task: successful when {@code exception} is null. */
    public Task(Exception exception) {
        this.exception = exception;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }
}
