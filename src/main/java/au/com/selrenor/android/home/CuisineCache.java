/*
 * Provides the Cuisine list for a zone from a static in-memory map, then a JSON file, then a
 * blocking network GET. getCuisines is the read path that CuisineLoader uses. After any lookup it
 * asks ServiceScheduler for a background update when the zone's file is not recent. refresh is the
 * update path: it refetches when the list is missing, empty or stale, stores it, and posts it on
 * MainThreadBus wrapped in a DealsHolder. Zone 0 uses the URL without a zone, and negative zones
 * give null.
 */
package au.com.selrenor.android.home;

import au.com.selrenor.android.App;
import au.com.selrenor.android.api.MerchantUrls;
import au.com.selrenor.android.model.Cuisine;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.FileCache;
import au.com.selrenor.android.util.MainThreadBus;
import au.com.selrenor.android.util.NetworkUtils;
import au.com.selrenor.android.util.ServiceScheduler;
import au.com.selrenor.android.net.model.DealsHolder;
import au.com.selrenor.android.net.request.ApiRequest;
import au.com.selrenor.android.net.request.JsonArrayRequest;

import androidx.collection.LongSparseArray;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class CuisineCache extends KeyedLocks {

    /**
     * Keyed by zone id, with 0 holding the list fetched without a zone.
     */
    private static LongSparseArray<ArrayList<Cuisine>> memoryCache = new LongSparseArray<>();
    /**
     * refresh is an instance method, so callers reach it through this lazily created instance.
     */
    private static CuisineCache instance;

    /**
     * Zone 7 maps to cuisine-7.json.
     */
    private static String fileName(long zoneId) {
        return "cuisine-" + zoneId + ".json";
    }

    /**
     * Package-private. Gives null for negative zones or when every tier misses. Once memory holds
     * an entry, this method never refetches it; the scheduled update at the end, which runs even
     * on a memory hit, is what replaces a stale list.
     */
    static ArrayList<Cuisine> getCuisines(long zoneId) {

        if (zoneId < 0){
            return null;
        }
        //first check memory cache
        ArrayList<Cuisine> cuisines = memoryCache.get(zoneId);
        if (cuisines == null) {
            // The per-zone lock from KeyedLocks keeps two threads from reading and parsing the
            // same zone file at once.
            synchronized (getFetchLock(zoneId)) {
                if (cuisines == null) {
                    cuisines = loadFromDisk(zoneId);
                    if (cuisines != null) {
                        memoryCache.put(zoneId, cuisines);
                    }
                }
            }
            if (cuisines == null) {
                cuisines = fetchFromNetwork(zoneId);
                if (cuisines != null) {
                    memoryCache.put(zoneId, cuisines);
                }
            }
        }
        if (!FileCache.isRecent(fileName(zoneId), 0)) {
            ServiceScheduler.scheduleCuisineListUpdate(zoneId);
        }
        return cuisines;
    }

    public static CuisineCache getInstance() {
        if (instance == null) {
            instance = new CuisineCache();
        }

        return instance;
    }


    /**
     * Entries for which Cuisine.fromJson gives null are skipped. A JSONException ends the loop but
     * keeps what was parsed so far, so a bad element shortens the list rather than making it null.
     * An empty array gives an empty list.
     */
    private static ArrayList<Cuisine> parseCuisines(JSONArray jsonCuisines) {
        if (jsonCuisines == null) {
            return null;
        }
        ArrayList<Cuisine> cuisines = new ArrayList<>();
        try {
            for (int ii = 0; ii < jsonCuisines.length(); ii++) {
                JSONObject cuisineObj = jsonCuisines.getJSONObject(ii);
                Cuisine cuisine = Cuisine.fromJson(cuisineObj);
                if (cuisine != null) {
                    cuisines.add(cuisine);
                }
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return cuisines;
    }

    private static ArrayList<Cuisine> loadFromDisk(long zoneId) {

        if (zoneId < 0){
            return null;
        }
        ArrayList<Cuisine> cuisines = null;
        // The freshness argument here is 3, against 1 in CreditHistoryCache; a file that fails
        // that test is ignored and the network path runs.
        String json = FileCache.readIfFresh(fileName(zoneId), 3);
        if (json != null) {
            try {
                cuisines = parseCuisines(new JSONArray(json));
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        return cuisines;
    }

    private static ArrayList<Cuisine> fetchFromNetwork(long zoneId) {
        if (!NetworkUtils.isNetworkConnected()) {
            return null;
        }
        ArrayList<Cuisine> cuisines = null;
        synchronized (KeyedLocks.getWriteLock(zoneId)) { // Lock per zone id
            com.android.volley.toolbox.RequestFuture<JSONArray> future = com.android.volley.toolbox.RequestFuture.newFuture();
            String url;
            // Only positive ids get a zone URL; zone 0 fetches the general list.
            if(zoneId > 0) url = MerchantUrls.CuisineUrls.cuisineZoneUrl(zoneId);
            else url = MerchantUrls.CuisineUrls.cuisineUrl();

            ApiRequest<JSONArray> request = new JsonArrayRequest(com.android.volley.Request.Method.GET, url, null, future, future);
            request.setSendDeviceHeaders(true);
            request.setSendCookies(true);
            request.setPriority(com.android.volley.Request.Priority.HIGH);
            App.getInstance().getRequestQueue().add(request);
            try {
                // Blocks until Volley completes the future.
                JSONArray cuisineArray = future.get();
                cuisines = parseCuisines(cuisineArray);
                // parseCuisines gives a list for any non-null array, so the raw array is written
                // whole even when only part of it parsed.
                if (cuisines != null) {
                    String cuisinesStr = JSONArrayInstrumentation.toString(cuisineArray);
                    FileCache.writeFile(fileName(zoneId), cuisinesStr);
                }

            } catch (ExecutionException e1) {
                // Request errors are ignored
            } catch (Exception e) {
                // The interrupt flag is set again so code further up can still see the
                // interruption.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                // An error whose cause's message is exactly "java.io.EOFException" is not logged;
                // all others are.
                if (e.getCause() == null || !"java.io.EOFException".equals(e.getCause().getMessage())) {
                    ErrorLogger.logException(e);
                }
            }
        }
        return cuisines;
    }

    /**
     * Synchronized on the instance, so refreshes made through getInstance run one at a time.
     */
    public synchronized void refresh(long zoneId) {
        if (zoneId < 0) return;

        ArrayList<Cuisine> cuisines = memoryCache.get(zoneId, null);

        // Fetches only when online and the memory list is absent or empty, or the zone file is not
        // recent; otherwise nothing is fetched or posted.
        if (NetworkUtils.isNetworkConnected() && (cuisines == null || cuisines.size() <= 0 || !FileCache.isRecent(fileName(zoneId), 0))) {

            cuisines = fetchFromNetwork(zoneId);
            if (cuisines != null) {
                memoryCache.put(zoneId, cuisines);
                // Subscribers hear of the new list only after a successful fetch.
                MainThreadBus.INSTANCE.post(new DealsHolder(cuisines));
            }
        }
    }

}
