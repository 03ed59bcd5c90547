/*
 * Holds the user's stashed merchant IDs as a CachedListRepository of Long, cached in a JSON file
 * named after the selected zone. toggleStash updates the in-memory list and the file first. It
 * then queues a PUT or DELETE for the server and posts the list as a TimestampsHolder on
 * MainThreadBus. Server failures are marked as handled and never roll the local change back, so
 * the local list is what the app shows. isStashed and toggleStash are package-private, and
 * AccountManager wraps them with its guest check.
 */
package au.com.selrenor.android.data;

import au.com.selrenor.android.App;
import au.com.selrenor.android.api.MerchantUrls;
import au.com.selrenor.android.home.CachedListRepository;
import au.com.selrenor.android.net.model.TimestampsHolder;
import au.com.selrenor.android.net.request.ApiErrorListener;
import au.com.selrenor.android.net.request.StringRequest;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.FileCache;
import au.com.selrenor.android.util.MainThreadBus;
import au.com.selrenor.android.util.ServiceScheduler;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * StashManager contains database used for saving user stashed merchants.
 */
@Instrumented
public class StashManager extends CachedListRepository<Long, TimestampsHolder> {
    private static StashManager instance;

    /**
     * Returns a StashManager instance
     *
     * @return StashManager instance
     */
    public static StashManager getInstance() {
        if (instance == null) {
            instance = new StashManager();
        }
        return instance;
    }

    /**
     * Writes the IDs in list order, newest first, to the current zone's cache file; toggleStash
     * calls it while holding itemsLock.
     */
    private void saveStash() {
        JSONArray jsonArray = new JSONArray();
        for (Long stashId : items) {
            jsonArray.put(stashId);
        }
        FileCache.writeFile(getCacheKey(), JSONArrayInstrumentation.toString(jsonArray));
    }

    @Override
    protected String getCacheKey() {
        // flag current zone id into the cache file name
        return "my-stash-" + AppSettings.getInstance().getZoneSelected() + ".json";
    }

    @Override
    protected ArrayList<Long> parseArray(JSONArray json) {
        // A null input, an empty array, or a failure before any ID is read all give null rather
        // than an empty list. A later failure keeps the IDs read so far, so [5, "x", 7] yields [5]
        // because getLong throws on "x".
        if (json == null) {
            return null;
        }
        ArrayList<Long> ids = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                ids.add(json.getLong(i));
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return ids.size() > 0 ? ids : null;
    }

    @Override
    protected void requestRefresh() {
        ServiceScheduler.scheduleStashedMerchantsUpdate();
    }

    @Override
    protected TimestampsHolder wrapResult(ArrayList<Long> result) {
        return new TimestampsHolder(result);
    }

    boolean isStashed(Long merchantId) {
        // False when no list is cached.
        return getItems(true) != null && getItems(true).contains(merchantId);
    }

    @Override
    protected Long parseItem(JSONObject jsonObject) {
        return 0l;
    }

    /**
     * Returns whether the merchant is stashed after the toggle. Only the decision, the list change
     * and the file write happen under itemsLock; the request and the bus post follow outside it.
     */
    boolean toggleStash(Long merchantId) {
        int method;
        synchronized (itemsLock) {
            if (isStashed(merchantId)) {
                // merchantId is a Long, so this calls remove(Object) and removes by value; passing
                // an unboxed long would select remove(int) and remove by index.
                items.remove(merchantId);
                method = Request.Method.DELETE;
            } else {
                if (items == null) {
                    items = new ArrayList<>();
                }
                // Inserted at index 0 so the newest stash comes first.
                items.add(0, merchantId);
                method = Request.Method.PUT;
            }
            saveStash();
        }
        StringRequest request = new StringRequest(
                method,
                MerchantUrls.stashMerchantUrl(merchantId),
                null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //no error, no need to handle
                    }
                },
                new ApiErrorListener(null) {
                    @Override
                    public boolean isLocallyHandled(VolleyError error) {
                        // local data is already updated, so failures are ignored
                        return true;
                    }
                });

        request.setSendDeviceHeaders(true);
        request.setSendCookies(true);
        request.setShouldCache(false);
        App.getInstance().getRequestQueue().add(request);

        // Subscribers get the updated list right away, before the server answers.
        MainThreadBus.INSTANCE.post(wrapResult(items));

        return isStashed(merchantId);
    }

    @Override
    protected String getUrl() {
        return "https://api.service.example/v3/stash/merchant";
    }

    @Override
    protected int getMaxAge() {
        return 43200;
    }

    @Override
    protected int getCacheVersion() {
        return 10080;
    }
}
