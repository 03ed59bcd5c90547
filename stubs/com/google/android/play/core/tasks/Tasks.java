// Stand-in for Play Core's Tasks (com.google.android.play:core, not served by any registry): makes
// tasks that are already complete with a result.
package com.google.android.play.core.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        return new Task<>(result, null);
    }
}
