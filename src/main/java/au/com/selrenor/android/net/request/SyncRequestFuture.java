package au.com.selrenor.android.net.request;

import au.com.selrenor.android.data.AccountManager;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

/**
 * Logs out on a 403 before completing the future, as ApiErrorListener does.
 */
public class SyncRequestFuture<T> extends RequestFuture<T> {
    public static <E> SyncRequestFuture<E> newFuture() {
        return new SyncRequestFuture<>();
    }

    @Override
    public synchronized void onErrorResponse(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.statusCode == 403) {
            AccountManager.getInstance().logout();
        }
        // Completing the future wakes a waiting get(), which then throws with this error.
        super.onErrorResponse(error);
    }

    @Override
    public synchronized void onResponse(T response) {
        super.onResponse(response);
    }
}
