/*
 * Provides the promotional credits from three layers: an in-memory LongSparseArray under key 0, a
 * file in FileCache, and a blocking network request. getCredits tries them in that order and
 * stores each hit in memory; saveCredits and refreshCredits update the cache and post the new
 * credits on MainThreadBus. Every lock this class takes from KeyedLocks uses id 0, which
 * EditorialListRepository never reaches because it returns early for ids of zero or below.
 */
package au.com.selrenor.android.home;

import androidx.collection.LongSparseArray;

import au.com.selrenor.android.App;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.model.PromoCredits;
import au.com.selrenor.android.net.request.JsonObjectRequest;
import au.com.selrenor.android.net.model.ContentHolder;
import au.com.selrenor.android.util.FileCache;
import au.com.selrenor.android.util.MainThreadBus;
import au.com.selrenor.android.util.NetworkUtils;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.ServiceScheduler;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoCreditRepository extends KeyedLocks {
    /**
     * Freshness argument passed to readIfFresh, 60 * 24 = 1440.
     */
    private final static int interval = 60 * 24;
    private final static String cacheKey = "promotionalCredit.json";
    private static PromoCreditRepository instance;
    /**
     * Static, so every instance shares the memory cache; only key 0 is used.
     */
    private static LongSparseArray<PromoCredits> cache = new LongSparseArray<>();
    private final Object lock = new Object();

    public static PromoCreditRepository getInstance() {
        if (instance == null) {
            instance = new PromoCreditRepository();
        }
        return instance;
    }

    private static String getCacheKey() {
        return cacheKey;
    }

    private static boolean isCacheEnabled() {
        return true;
    }

    private static PromoCredits loadCreditsFromCache() {
        PromoCredits result = null;
        String content = FileCache.readIfFresh(getCacheKey(), interval);
        if (content != null) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                result = PromoCredits.fromJson(jsonObject);
            } catch (JSONException e) {
                // A parse failure is printed and the method returns null, so getCredits may fall
                // through to the network.
                e.printStackTrace();
            }
        }
        return result;
    }

    private PromoCredits fetchCreditsFromNetwork() {
        PromoCredits result = null;
        if (NetworkUtils.isNetworkConnected()) {
            JSONObject response;
            // The write lock for id 0 is held across the request and the file write, so credit
            // fetches run one after another.
            synchronized (getWriteLock(0)) {
                RequestFuture<JSONObject> fResponse = RequestFuture.newFuture();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://api.service.example/v3/account/local/credits", null, fResponse, fResponse);
                jsonObjectRequest.setSendDeviceHeaders(true);
                jsonObjectRequest.setSendCookies(true);
                jsonObjectRequest.setPriority(Request.Priority.HIGH);
                App.getInstance().getRequestQueue().add(jsonObjectRequest);
                try {
                    response = fResponse.get();
                    if (response != null) {
                        result = PromoCredits.fromJson(response);
                    }
                    if (result != null) {
                        FileCache.writeFile(getCacheKey(), response.toString());
                    }
                } catch (Exception ex) {
                    String msg = null;
                    if (ex.getCause() != null) {
                        msg = ex.getCause().getMessage();
                    }
                    // Errors are sorted by the cause's message: host and execution failures are
                    // dropped, an end-of-file failure touches the cache file and the rest are
                    // logged.
                    if (msg != null && (msg.contains("UnknownHostException") || msg.contains("ExecutionException"))) {
                        // ignored
                    } else if (msg != null && msg.contains("EOFException")) {
                        FileCache.touchFile(getCacheKey());
                    } else {
                        ErrorLogger.logException(ex);
                    }
                }
            }
        }
        return result;
    }

    public PromoCredits getCredits(boolean localOnly) {
        long id = 0;
        // The memory copy is used first; the file is read under the fetch lock only when memory is
        // empty.
        PromoCredits result = cache.get(0);
        if (result == null) {
            synchronized (getFetchLock(id)) {
                result = loadCreditsFromCache();
                if (result != null) {
                    cache.put(id, result);
                }
            }
        }

        if (!localOnly && result == null) {
            result = fetchCreditsFromNetwork();
            if (result != null) {
                cache.put(id, result);
            }
        }

        // A background update is scheduled whenever isRecent reports the file as not recent, even
        // after a hit.
        if (!FileCache.isRecent(getCacheKey(), 1)) {
            ServiceScheduler.schedulePromoCreditsUpdate();
        }

        return result;
    }

    public void clearCache() {
        // isCacheEnabled returns true, so this always deletes the file under the instance lock and
        // then empties the memory cache.
        if (isCacheEnabled()) {
            synchronized (lock) {
                FileCache.deleteFile(getCacheKey());
            }

            cache.clear();
        }
    }

    public boolean saveCredits(JSONObject jsonObject) {
        if (jsonObject != null) {
            FileCache.writeFile(getCacheKey(), jsonObject.toString());

            // The JSON is parsed twice, so the memory cache and the bus event hold separate
            // objects.
            cache.put(0, PromoCredits.fromJson(jsonObject));

            // Notify subscribers that the credits changed
            MainThreadBus.INSTANCE.post(new ContentHolder(PromoCredits.fromJson(jsonObject)));
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the instance, so refreshes run one at a time; offline, guest or failed
     * fetches leave the cache unchanged.
     */
    public synchronized void refreshCredits() {
        PromoCredits cachedCredits = cache.get(0);
        if (NetworkUtils.isNetworkConnected()) {
            if (!isCacheEnabled() || !AccountManager.getInstance().isGuest()) {
                PromoCredits credits = null;
                // With isCacheEnabled returning true, this test always passes, so every non-guest
                // refresh fetches.
                if (isCacheEnabled() || cachedCredits == null || !FileCache.isRecent(getCacheKey(), 1)) {
                    credits = fetchCreditsFromNetwork();
                    if (credits != null) {
                        cache.put(0, credits);
                        MainThreadBus.INSTANCE.post(new ContentHolder(credits));
                    } 
                }
            }
        }
    }
}
