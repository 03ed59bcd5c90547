/*
 * Keeps a file-cached JSON array of payment methods in step with the server: additions and
 * removals are applied to the cached array first, deletions are then sent as a DELETE request, and
 * requestRefresh is called when a local change fails or the server reports an error. Subclasses
 * supply name matching and the endpoint for each method name.
 */
package au.com.selrenor.android.home;

import au.com.selrenor.android.App;
import au.com.selrenor.android.model.PaymentCard;
import au.com.selrenor.android.net.request.ApiErrorListener;
import au.com.selrenor.android.net.request.StringRequest;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.FileCache;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PaymentMethodList<T, E> extends CachedListRepository<T, E> {
    /**
     * Returns false when the cache is missing or not fresh, and true without writing when a card
     * with the same fingerprint is already stored.
     */
    private boolean savePaymentMethod(JSONObject paymentMethod, boolean toTop) {
        String cacheContent = FileCache.readIfFresh(getCacheKey(), getCacheVersion());
        if (cacheContent != null) {
            try {
                JSONArray array = new JSONArray(cacheContent);
                int length = array.length();
                if (containsPaymentMethod(array, paymentMethod)) {
                    return true;
                }
                JSONArray newArray = new JSONArray();
                // The new entry goes first or last; with cards [a, b] and toTop set, the result is
                // [new, a, b].
                if (toTop) {
                    newArray.put(paymentMethod);
                }
                for (int a = 0; a < length; a++) {
                    newArray.put(array.getJSONObject(a));
                }
                if (!toTop) {
                    newArray.put(paymentMethod);
                }
                // The array is saved only if exactly one entry was added; after a save the
                // in-memory items are reloaded from disk.
                boolean success = newArray.length() == length + 1 && saveArray(newArray);
                if (success) {
                    items = loadFromDisk();
                }
                return success;
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        return false;
    }

    private boolean removePaymentMethod(long paymentId, String paymentMethod) {
        String cacheContent = FileCache.readIfFresh(getCacheKey(), getCacheVersion());
        if (cacheContent != null) {
            try {
                JSONArray array = new JSONArray(cacheContent);
                int length = array.length();
                JSONArray newArray = new JSONArray();
                for (int a = 0; a < length; a++) {
                    JSONObject jsonObject = array.getJSONObject(a);
                    // Every entry except the matches is copied.
                    if (!matchesPaymentMethod(jsonObject, paymentId, paymentMethod)) {
                        newArray.put(jsonObject);
                    }
                }
                // This succeeds only when exactly one entry matched: with three stored and two
                // matching, the result has one entry, the check fails and nothing is saved.
                return newArray.length() == length - 1 && saveArray(newArray);
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        return false;
    }

    /**
     * Sends the delete with device headers and cookies; the response body is not read.
     */
    private void sendDelete(String url, Map<String, String> params, final boolean removedLocally) {
        StringRequest sRequest = new StringRequest(Request.Method.DELETE, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // On success a refresh is requested only when removedLocally is false. Every error
                // requests a refresh and is reported as handled locally.
                if (!removedLocally) {
                    requestRefresh();
                }
            }
        }, new ApiErrorListener(null) {
            @Override
            public boolean isLocallyHandled(VolleyError error) {
                requestRefresh();
                return true;
            }
        });
        sRequest.setSendDeviceHeaders(true);
        sRequest.setSendCookies(true);
        // The request is kept out of Volley's response cache.
        sRequest.setShouldCache(false);
        App.getInstance().getRequestQueue().add(sRequest);
    }

    /**
     * Compares fingerprints of parsed cards; a JSONException from parsing reaches the caller's
     * catch, and the save returns false.
     */
    private boolean containsPaymentMethod(JSONArray array, JSONObject newCard) throws JSONException {
        PaymentCard newPaymentCard = PaymentCard.fromJson(newCard);
        for (int a = 0; a < array.length(); a++) {
            JSONObject card = array.getJSONObject(a);
            PaymentCard paymentCard = PaymentCard.fromJson(card);
            if (paymentCard.fingerprint.equals(newPaymentCard.fingerprint)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesPaymentMethod(JSONObject card, long paymentId, String paymentMethod) {
        // A positive id selects matching by id; zero or below falls back to the subclass's name
        // match.
        return (paymentId > 0) ? matchesById(card, paymentId) : matchesByName(card, paymentMethod);
    }

    private boolean matchesById(JSONObject card, long paymentId) {
        return false;
    }

    protected boolean saveOrRevert(JSONObject paymentMethod, boolean toTop) {
        // When the local save fails, requestRefresh is called; a duplicate counts as saved and
        // triggers nothing.
        boolean saved = savePaymentMethod(paymentMethod, toTop);
        if (!saved) {
            requestRefresh();
        }
        return saved;
    }

    protected abstract boolean matchesByName(JSONObject card, String name);
    protected abstract String getEndpoint(String name);

    /**
     * Removes the method locally and also sends the DELETE.
     */
    public boolean deletePaymentMethod(String paymentName, String paymentMethod) {
        return deletePaymentMethodAndSync(paymentName, paymentMethod, false);
    }

    /**
     * Removes the named method from the local cache first. With localOnly set, no request is sent
     * and only the local change applies.
     */
    public boolean deletePaymentMethodAndSync(String paymentName, String paymentMethod, boolean localOnly) {
        // Id 0 forces the name match using paymentName; paymentMethod is only sent to the server.
        boolean removed = removePaymentMethod(0, paymentName);
        if (!localOnly) {
            Map<String, String> params = new HashMap<>();
            params.put("paymentMethod", paymentMethod);
            // The local removal result is passed as removedLocally, so a successful response refreshes
            // only when nothing was removed locally.
            sendDelete(getEndpoint(paymentName), params, removed);
        }
        return removed;
    }
}
