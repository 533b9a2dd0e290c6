/*
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks.OnCompleteListener): not
 * that library's code, written from this app's calls.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
