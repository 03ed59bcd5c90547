package au.com.selrenor.android.net.request;

import au.com.selrenor.android.data.AccountManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;

/**
 * Logs out on a 403 before completing the future, as ApiErrorListener does.
 * Completes a Volley RequestFuture (whose constructor is private, so it is held rather than
 * extended): pass it as both the listener and the error listener of a request, then block on get().
 */
public class SyncRequestFuture<T> implements Response.Listener<T>, Response.ErrorListener {
    private final RequestFuture<T> future = RequestFuture.newFuture();

    public static <E> SyncRequestFuture<E> newFuture() {
        return new SyncRequestFuture<>();
    }

    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            AccountManager.getInstance().logout();
        }
        // Completing the future wakes a waiting get(), which then throws with this error.
        future.onErrorResponse(error);
    }

    @Override
    public void onResponse(T response) {
        future.onResponse(response);
    }
}
