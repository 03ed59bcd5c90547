// Stand-in for Play Core's Task (com.google.android.play:core, not served by any registry): a task
// that is already complete when it is handed out; a listener is called at once on the calling thread.
package com.google.android.play.core.tasks;

public class Task<ResultT> {

    private final ResultT result;
    private final Exception exception;

    Task(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; a failed task throws, with its exception as the cause. */
    public ResultT getResult() {
        if (exception != null) {
            // Play Core throws RuntimeExecutionException for a failed task; this stub throws
            // IllegalStateException.
            throw new IllegalStateException("The task failed", exception);
        }
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }
}
