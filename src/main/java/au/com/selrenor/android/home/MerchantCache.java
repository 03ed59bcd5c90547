/*
 * Keeps merchant lists per zone in a static memory map and in per-zone JSON files, and fills gaps
 * from a blocking network GET. getMerchants reads memory first, then disk under a per-zone lock,
 * then the network. refresh refetches a zone whose list is missing, empty or stale, and posts the
 * result on MainThreadBus. When the zone id is 0 or unknown to ZoneManager, the full merchant list
 * is fetched, and cacheByZone splits it into one file per zone so later zone lookups can come from
 * disk. memoryCache also serves as the lock for its own reads, writes and clears.
 */
package au.com.selrenor.android.home;

import au.com.selrenor.android.App;
import au.com.selrenor.android.api.MerchantUrls;
import au.com.selrenor.android.api.ZoneManager;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.FileCache;
import au.com.selrenor.android.util.MainThreadBus;
import au.com.selrenor.android.util.NetworkUtils;
import au.com.selrenor.android.util.ServiceScheduler;
import au.com.selrenor.android.net.model.MerchantsHolder;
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
public class MerchantCache extends KeyedLocks {

    /**
     * Final so it can act as its own monitor.
     */
    private static final LongSparseArray<ArrayList<Merchant>> memoryCache = new LongSparseArray<>();

    /**
     * Groups merchants by their "zone" field, using 0 when it is missing, and writes one file per
     * group; merchants in zones 2, 5 and 2 give merchants-2.json with two entries and
     * merchants-5.json with one. Only files are written, not memoryCache, so each zone is read
     * from disk on its next lookup. A JSONException while grouping stops the method before any
     * file is written.
     */
    private static void cacheByZone(JSONArray merchantArray) {
        LongSparseArray<JSONArray> zoneArrays = new LongSparseArray<>();
        try {
            for (int ii = 0; ii < merchantArray.length(); ii++) {
                JSONObject merchantObject = merchantArray.getJSONObject(ii);
                long zoneId = merchantObject.optLong("zone", 0);
                if (zoneArrays.containsKey(zoneId)) {
                    JSONArray zoneMerchants = zoneArrays.get(zoneId);
                    zoneMerchants.put(merchantObject);
                } else {
                    JSONArray zoneMerchants = new JSONArray();
                    zoneMerchants.put(merchantObject);
                    zoneArrays.put(zoneId, zoneMerchants);
                }
            }
            for (int ii = 0; ii < zoneArrays.size(); ii++) {
                JSONArray zoneArray = zoneArrays.valueAt(ii);
                String merchantsStr = JSONArrayInstrumentation.toString(zoneArray);
                FileCache.writeFile(fileName(zoneArrays.keyAt(ii)), merchantsStr);
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void clearAll() {
        // Every zone's file goes, including the ones a full fetch wrote for zones never loaded
        // into memory.
        synchronized (memoryCache) {
            FileCache.deleteWithPrefix("merchants-");
            memoryCache.clear();
        }
    }


    /**
     * clearAll deletes by the "merchants-" prefix, so the two must change together.
     */
    private static String fileName(long zoneId) {
        return "merchants-" + zoneId + ".json";
    }

    /**
     * Gives null for negative zones or when all tiers miss. As with cuisines, a list already in
     * memory is only replaced through refresh.
     */
    public static ArrayList<Merchant> getMerchants(long zoneId) {
        if (zoneId < 0){
            return null;
        }
        //first check memory cache
        ArrayList<Merchant> merchants;
        synchronized (memoryCache) {
            merchants = memoryCache.get(zoneId);
        }
        if (merchants == null) {
            // The per-zone fetch lock keeps two threads from parsing the same zone file at once.
            synchronized (getFetchLock(zoneId)) { // Lock per zone id
                if (merchants == null) {
                    merchants = loadFromDisk(zoneId);
                    if (merchants != null) {
                        synchronized (memoryCache) {
                            memoryCache.put(zoneId, merchants);
                        }
                    }
                }
            }
            if (merchants == null) {
                merchants = fetchFromNetwork(zoneId);
                if (merchants != null) {
                    synchronized (memoryCache) {
                        memoryCache.put(zoneId, merchants);
                    }
                }
            }
        }
        // The scheduled update takes no zone id, so a stale file for any zone triggers the same
        // job.
        if (!FileCache.isRecent(fileName(zoneId), 0)) {
            ServiceScheduler.scheduleMerchantsZoneUpdate();
        }
        return merchants;
    }

    /**
     * A JSONException ends the loop and returns the merchants parsed so far; an empty array gives
     * an empty list.
     */
    private static ArrayList<Merchant> parseMerchants(JSONArray jsonMerchants) {
        if (jsonMerchants == null) {
            return null;
        }
        ArrayList<Merchant> merchants = new ArrayList<>();
        try {
            for (int ii = 0; ii < jsonMerchants.length(); ii++) {
                JSONObject merchantObject = jsonMerchants.getJSONObject(ii);
                Merchant merchant = Merchant.Companion.fromJson(merchantObject);
                merchants.add(merchant);
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return merchants;
    }

    private static ArrayList<Merchant> loadFromDisk(long zoneId) {

        if (zoneId < 0){
            return null;
        }
        ArrayList<Merchant> merchants = null;
        // Uses the same freshness argument, 3, as the cuisine files.
        String json = FileCache.readIfFresh(fileName(zoneId), 3);
        if (json != null) {
            try {
                merchants = parseMerchants(new JSONArray(json));
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        return merchants;
    }

    private static ArrayList<Merchant> fetchFromNetwork(long zoneId) {
        if (!NetworkUtils.isNetworkConnected()) {
            return null;
        }
        ArrayList<Merchant> merchants = null;
        synchronized (KeyedLocks.getWriteLock(zoneId)) { // Lock per zone id
            com.android.volley.toolbox.RequestFuture<JSONArray> future = com.android.volley.toolbox.RequestFuture.newFuture();
            String url;
            // A positive zone that ZoneManager knows gets its own URL. Zone 0, or a positive id it
            // cannot find, fetches the full list. In that second case getMerchants still stores
            // the full list in memory under the requested id, while the files are written per zone
            // and under 0.
            if (zoneId > 0 && ZoneManager.getInstance().findZone(zoneId) != null) {
                url = MerchantUrls.zoneUrl(zoneId);
            } else {
                url = "https://api.shop.example/v3/merchant/";
            }
            ApiRequest<JSONArray> request = new JsonArrayRequest(com.android.volley.Request.Method.GET, url, null, future, future);
            request.setSendDeviceHeaders(true);
            request.setSendCookies(true);
            request.setPriority(com.android.volley.Request.Priority.HIGH);
            App.getInstance().getRequestQueue().add(request);
            try {
                // Blocks until Volley completes the future.
                JSONArray merchantArray = future.get();
                merchants = parseMerchants(merchantArray);
                if (merchants != null) {
                    // The full list is split into per-zone files and then written under zone 0,
                    // replacing the zone-0 file of the merchants without a zone.
                    if (url.equals("https://api.shop.example/v3/merchant/")) {
                        cacheByZone(merchantArray);
                        String merchantsStr = JSONArrayInstrumentation.toString(merchantArray);
                        FileCache.writeFile(fileName(0), merchantsStr);
                    } else {
                        String merchantsStr = JSONArrayInstrumentation.toString(merchantArray);
                        FileCache.writeFile(fileName(zoneId), merchantsStr);
                    }
                }

            } catch (ExecutionException e) {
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
        return merchants;
    }

    /**
     * Static synchronized locks the class, so refreshes run one at a time across all zones;
     * memoryCache is still locked separately for each access to the map.
     */
    public static synchronized void refresh(long zoneId) {
        if (zoneId < 0) return;

        ArrayList<Merchant> merchants;
        synchronized (memoryCache) {
            merchants = memoryCache.get(zoneId, null);
        }

        // Fetches only when online and the memory list is absent or empty, or the zone file is not
        // recent.
        if (NetworkUtils.isNetworkConnected() && (merchants == null || merchants.size() <= 0 || !FileCache.isRecent(fileName(zoneId), 0))) {

            merchants = fetchFromNetwork(zoneId);
            if (merchants != null) {
                synchronized (memoryCache) {
                    memoryCache.put(zoneId, merchants);
                }
                // The new list goes to subscribers in a MerchantsHolder only after a successful
                // fetch.
                MainThreadBus.INSTANCE.post(new MerchantsHolder(merchants));
            }
        }
    }


}
