package au.com.selrenor.android.net.request;

import au.com.selrenor.android.data.AccountManager;

import android.os.SystemClock;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Logs out on a 403 before completing the future, as ApiErrorListener does.
 * Works like Volley's RequestFuture (whose constructor is private, so it can't be extended): pass it
 * as both the listener and the error listener of a request, then block on get().
 */
public class SyncRequestFuture<T> implements Future<T>, Response.Listener<T>, Response.ErrorListener {
    private Request<?> request;
    private boolean resultReceived = false;
    private T result;
    private VolleyError exception;

    public static <E> SyncRequestFuture<E> newFuture() {
        return new SyncRequestFuture<>();
    }

    private SyncRequestFuture() {
    }

    /**
     * Optional: only needed for cancel().
     */
    public void setRequest(Request<?> request) {
        this.request = request;
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (request == null || isDone()) {
            return false;
        }
        request.cancel();
        return true;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            return doGet(null);
        } catch (TimeoutException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return doGet(TimeUnit.MILLISECONDS.convert(timeout, unit));
    }

    /**
     * A null timeout waits until the request completes (or is cancelled).
     */
    private synchronized T doGet(Long timeoutMs) throws InterruptedException, ExecutionException, TimeoutException {
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        if (resultReceived) {
            return result;
        }
        if (timeoutMs == null) {
            while (!isDone()) {
                wait(0);
            }
        } else if (timeoutMs > 0) {
            long nowMs = SystemClock.uptimeMillis();
            long deadlineMs = nowMs + timeoutMs;
            while (!isDone() && nowMs < deadlineMs) {
                wait(deadlineMs - nowMs);
                nowMs = SystemClock.uptimeMillis();
            }
        }
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        if (!resultReceived) {
            throw new TimeoutException();
        }
        return result;
    }

    @Override
    public boolean isCancelled() {
        return request != null && request.isCanceled();
    }

    @Override
    public synchronized boolean isDone() {
        return resultReceived || exception != null || isCancelled();
    }

    @Override
    public synchronized void onErrorResponse(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.statusCode == 403) {
            AccountManager.getInstance().logout();
        }
        // Completing the future wakes a waiting get(), which then throws with this error.
        exception = error;
        notifyAll();
    }

    @Override
    public synchronized void onResponse(T response) {
        resultReceived = true;
        result = response;
        notifyAll();
    }
}
