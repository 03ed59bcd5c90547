/*
 * Keeps editorial lists per zone in a static map, backed by one file per zone and by the network.
 * getZoneList tries memory, then the zone file under the zone's fetch lock, then a blocking
 * network request, and schedules a background update when the file is not recent. fetchFromNetwork
 * holds the zone's write lock, parses the JSON array and writes the raw response to the zone file.
 * refreshZone refetches when the list is missing, empty or stale and posts the result on
 * MainThreadBus.
 */
package au.com.selrenor.android.home;

import androidx.annotation.Nullable;

import au.com.selrenor.android.App;
import au.com.selrenor.android.api.MerchantUrls;
import au.com.selrenor.android.model.EditorialList;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.FileCache;
import au.com.selrenor.android.util.MainThreadBus;
import au.com.selrenor.android.util.NetworkUtils;
import au.com.selrenor.android.util.ServiceScheduler;
import au.com.selrenor.android.net.model.ProductsHolder;
import au.com.selrenor.android.net.request.ApiRequest;
import au.com.selrenor.android.net.request.JsonArrayRequest;

import androidx.collection.LongSparseArray;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"ForLoopReplaceableByForEach", "WeakerAccess", "SameParameterValue"})
public class EditorialListCache extends KeyedLocks {

    // Maps a zone id to its parsed lists; getZoneList and refreshZone fill it, and nothing here
    // removes entries.
    private static LongSparseArray<ArrayList<EditorialList>> cache = new LongSparseArray<>();

    // Zone 5 maps to editorial-list-zone-5.json; this name is used to read, write and check
    // freshness.
    private static String zoneFileName(long zone) {
        return "editorial-list-zone-" + zone + ".json";
    }

    // Negative zones give null, as does a failure of both the file and the network. The network
    // step waits on the request, so it blocks the calling thread.
    static ArrayList<EditorialList> getZoneList(long zone) {
        if (zone < 0) {
            return null;
        }

        ArrayList<EditorialList> zoneList = cache.get(zone);
        if (zoneList == null) {
            synchronized (getFetchLock(zone)) {
                if (zoneList == null) {
                    zoneList = loadFromFile(zone);
                    if (zoneList != null) {
                        cache.put(zone, zoneList);
                    }
                }
            }
            if (zoneList == null) {
                zoneList = fetchFromNetwork(zone);
                if (zoneList != null) {
                    cache.put(zone, zoneList);
                }
            }
        }
        // Checked even when memory already held the list, so stale data is still refreshed in the
        // background.
        if (!FileCache.isRecent(zoneFileName(zone), 0)) {
            ServiceScheduler.scheduleEditorialListUpdate();
        }
        return zoneList;
    }

    @Nullable
    private static ArrayList<EditorialList> parseList(@Nullable JSONArray jsonArray) {
        if (jsonArray == null)
            return null;

        ArrayList<EditorialList> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject editorialJson = jsonArray.getJSONObject(i);
                EditorialList editorialList = EditorialList.fromJson(editorialJson);
                if (editorialList != null) {
                    list.add(editorialList);
                }
            }
        } catch (JSONException ex) {
            ErrorLogger.logException(ex);
        }
        return list;
    }

    @Nullable
    private static ArrayList<EditorialList> loadFromFile(long zone) {
        if (zone < 0) {
            return null;
        }

        // Only text that FileCache.readIfFresh accepts with argument 3 is parsed; otherwise null
        // is returned and getZoneList falls back to the network.
        String jsonText = FileCache.readIfFresh(zoneFileName(zone), 3);
        JSONArray arrayJson;
        ArrayList<EditorialList> list = null;
        if (jsonText != null) {
            try {
                arrayJson = new JSONArray(jsonText);
                list = parseList(arrayJson);
            } catch (JSONException ex) {
                ErrorLogger.logException(ex);
            }
        }
        return list;
    }

    @Nullable
    private static ArrayList<EditorialList> fetchFromNetwork(long zone) {
        if (!NetworkUtils.isNetworkConnected()) {
            return null;
        }

        // Only one thread allowed to write at once
        synchronized (getWriteLock(zone)) {
            RequestFuture<JSONArray> future = RequestFuture.newFuture();
            // Zone 0 uses the general editorial list URL; positive zones use the zone-specific
            // URL.
            String url = zone > 0 ? MerchantUrls.EditorialUrls.editorialZoneUrl(zone) : MerchantUrls.EditorialUrls.editorialListUrl();
            ApiRequest<JSONArray> request = new JsonArrayRequest(Request.Method.GET, url, null, future, future);
            request.setSendDeviceHeaders(true);
            request.setPriority(Request.Priority.HIGH);
            App.getInstance().getRequestQueue().add(request);

            ArrayList<EditorialList> list = null;
            try {
                // Waits for Volley to deliver the response or the error through the future; errors
                // arrive as ExecutionException and leave list null.
                JSONArray responseJson = future.get();
                list = parseList(responseJson);
                // The raw response is written, so the file holds the same JSON that loadFromFile
                // parses later.
                if (list != null)
                    FileCache.writeFile(zoneFileName(zone), responseJson.toString());
            } catch (ExecutionException ignored) {
            } catch (Exception ex) {
                // Restores the interrupt flag so code further up the stack still sees the
                // interruption.
                if (ex instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                // Errors whose cause has the message java.io.EOFException are not logged; all
                // others are.
                if (ex.getCause() == null || !"java.io.EOFException".equals(ex.getCause().getMessage())) {
                    ErrorLogger.logException(ex);
                }
            }
            return list;
        }
    }

    // Synchronized on the class, so refreshes for different zones also run one at a time. Offline,
    // or with a non-empty list and a recent file, nothing is fetched.
    public synchronized static void refreshZone(long zone) {
        if (zone < 0) {
            return;
        }

        ArrayList<EditorialList> editorialList = cache.get(zone, null);
        if (NetworkUtils.isNetworkConnected() && (editorialList == null || editorialList.size() <= 0 || !FileCache.isRecent(zoneFileName(zone), 0))) {
            editorialList = fetchFromNetwork(zone);
            if (editorialList != null) {
                cache.put(zone, editorialList);
                // Listeners get the new list wrapped in ProductsHolder; nothing is posted when the
                // fetch fails.
                MainThreadBus.INSTANCE.post(new ProductsHolder(editorialList));
            }
        }
    }

}
