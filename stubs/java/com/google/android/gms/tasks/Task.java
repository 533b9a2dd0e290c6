/*
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task): not that library's
 * code, written from this app's calls. A Task here is already complete when it is handed out.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    // The task is complete already, so the listener runs at once, on the calling thread.
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
