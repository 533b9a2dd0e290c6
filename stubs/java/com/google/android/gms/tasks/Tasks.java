/*
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Tasks): not that
 * library's code, written from this app's calls. The other stand-ins make their Tasks here.
 */
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }
}
