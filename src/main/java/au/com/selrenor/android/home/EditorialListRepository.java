/*
 * Gets an editorial's details from a file cache, falling back to a blocking network request that
 * writes the file on success. Per-id locks from KeyedLocks serialise the cache read and the
 * network fetch, and a background update is scheduled whenever the file is not recent.
 * refreshEditorialList fetches only when the file is stale and posts the new result on
 * MainThreadBus.
 */
package au.com.selrenor.android.home;

import au.com.selrenor.android.App;
import au.com.selrenor.android.api.MerchantUrls;
import au.com.selrenor.android.model.Feature;
import au.com.selrenor.android.net.model.PlaceHolder;
import au.com.selrenor.android.net.request.JsonObjectRequest;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.FileCache;
import au.com.selrenor.android.util.MainThreadBus;
import au.com.selrenor.android.util.NetworkUtils;
import au.com.selrenor.android.util.ServiceScheduler;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorialListRepository extends KeyedLocks {
    private static String getCacheKey(long editorialId) {
        // Each editorial has its own file; id 42 maps to editorial-list-42.json.
        return "editorial-list-" + editorialId + ".json";
    }

    public static Feature getEditorialList(long editorialId) {
        return loadEditorialList(editorialId, false);
    }

    private static Feature loadEditorialList(long editorialId, boolean localOnly) {
        // Ids of zero or below return null before any lock, cache or network use.
        if (editorialId <= 0) {
            return null;
        }
        Feature feature = null;

        synchronized (getFetchLock(editorialId)) {
            feature = readCachedEditorialList(editorialId);
        }

        if (!localOnly && feature == null) {
            feature = fetchEditorialList(editorialId);
        }

        // The update is scheduled even when a result was just returned, whenever isRecent reports
        // the file as not recent.
        if (!FileCache.isRecent(getCacheKey(editorialId), 0)) {
            ServiceScheduler.scheduleEditorialDetailUpdate(editorialId);
        }
        return feature;
    }

    private static Feature readCachedEditorialList(long editorialId) {
        if (editorialId <= 0) {
            return null;
        }
        Feature result = null;
        // Content that readIfFresh does not return and JSON that fails to parse both yield null.
        String content = FileCache.readIfFresh(getCacheKey(editorialId), 3);
        if (content != null) {
            try {
                result = Feature.fromJson(new JSONObject(content));
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        return result;
    }

    private static Feature fetchEditorialList(long editorialId) {
        Feature result = null;
        if (NetworkUtils.isNetworkConnected()) {
            JSONObject response;
            // The write lock is held across the request and the file write, so two fetches for the
            // same id run one after another.
            synchronized (getWriteLock(editorialId)) {
                RequestFuture<JSONObject> fResponse = RequestFuture.newFuture();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, MerchantUrls.EditorialUrls.editorialUrl(editorialId), null, fResponse, fResponse);
                jsonObjectRequest.setSendDeviceHeaders(true);
                jsonObjectRequest.setSendCookies(true);
                jsonObjectRequest.setPriority(Request.Priority.HIGH);
                App.getInstance().getRequestQueue().add(jsonObjectRequest);
                try {
                    // get blocks the calling thread until Volley delivers a response or an error.
                    response = fResponse.get();
                    result = Feature.fromJson(response);
                    if (result != null) {
                        FileCache.writeFile(getCacheKey(editorialId), response.toString());
                    }
                } catch (Exception ex) {
                    String msg = null;
                    if (ex.getCause() != null) {
                        msg = ex.getCause().getMessage();
                    }
                    // Errors are sorted by the cause's message: host and execution failures are
                    // dropped, an end-of-file failure touches the cache file, and any other error
                    // is logged.
                    if (msg != null && (msg.contains("UnknownHostException") || msg.contains("ExecutionException"))) {
                        // ignored
                    } else if (msg != null && msg.contains("EOFException")) {
                        FileCache.touchFile(getCacheKey(editorialId));
                    } else {
                        ErrorLogger.logException(ex);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Synchronized on the class, so refreshes run one at a time; nothing is posted when offline,
     * when the file is recent or when the fetch fails.
     */
    public static synchronized void refreshEditorialList(long editorialId) {
        if (editorialId <= 0) {
            return;
        }

        if (NetworkUtils.isNetworkConnected()) {
            if (!FileCache.isRecent(getCacheKey(editorialId), 0)) {
                Feature list = fetchEditorialList(editorialId);
                if (list != null) {
                    MainThreadBus.INSTANCE.post(new PlaceHolder(list));
                }
            }
        }
    }
}
