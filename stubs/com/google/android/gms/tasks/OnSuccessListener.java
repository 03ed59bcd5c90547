// Stand-in for Play services' OnSuccessListener (play-services-tasks, not served by any registry).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
