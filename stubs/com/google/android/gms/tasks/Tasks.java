// Stand-in for Play services' Tasks (play-services-tasks, not served by any registry): makes tasks
// that are already complete, with a result or with an exception.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        if (e == null) {
            throw new NullPointerException("exception");
        }
        return new Task<>(null, e);
    }
}
