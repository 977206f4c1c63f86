// Stand-in for Google Play services tasks: OnCompleteListener (called when a task finishes either way).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
