/*
 * Serves a Transaction by id from three tiers in turn: a static in-memory LongSparseArray, a JSON
 * file in FileCache, then a blocking GET through the app's Volley request queue. getHistory tries
 * memory first. On a miss it reads disk under a per-id lock from KeyedLocks, then goes to the
 * network unless the caller asks for cache only. Whatever disk or network yields is put back into
 * memory. fetchFromNetwork stores the raw response on disk so a later loadFromDisk can parse it.
 * The static lock guards memoryCache, and clearAll empties both tiers.
 */
package au.com.selrenor.android.home;

import android.util.LongSparseArray;

import au.com.selrenor.android.App;
import au.com.selrenor.android.api.TransactionUrls;
import au.com.selrenor.android.model.Transaction;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.FileCache;
import au.com.selrenor.android.util.NetworkUtils;
import au.com.selrenor.android.net.request.ApiRequest;
import au.com.selrenor.android.net.request.JsonObjectRequest;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class CreditHistoryCache extends KeyedLocks {

    /**
     * Keyed by transaction id; every read, write and clear of it happens while holding lock.
     */
    private static LongSparseArray<Transaction> memoryCache = new LongSparseArray<>();

    private static final Object lock = new Object();

    /**
     * clearAll deletes by the "credit_history-" prefix, so the two must change together; id 42
     * maps to credit_history-42.json.
     */
    private static String fileName(long transactionId) {
       return "credit_history-"+transactionId+".json";
    }

    /**
     * Gives null for ids of zero or below, and when no tier has the transaction; with isCacheOnly
     * true a miss in memory and on disk gives null without any request.
     */
    public static Transaction getHistory(long transactionId, boolean isCacheOnly) {
        if (transactionId <= 0) return null;
        Transaction transaction;
        synchronized (lock) {
            transaction = memoryCache.get(transactionId, null);
        }
        if (transaction == null) {
            // The disk read runs under this id's fetch lock, so two threads missing memory for the
            // same id do not parse the file at once, while other ids are not held up.
            synchronized (KeyedLocks.getFetchLock(transactionId)) {
                transaction = loadFromDisk(transactionId);
                if (transaction != null) {
                    synchronized (lock) {
                        memoryCache.put(transactionId, transaction);
                    }
                }
            }
            // The network step sits outside the fetch lock and takes the write lock instead, so a
            // slow request does not block disk reads for the same id.
            if (!isCacheOnly && transaction == null) {
                transaction = fetchFromNetwork(transactionId);
                if (transaction != null) {
                    synchronized (lock) {
                        memoryCache.put(transactionId, transaction);
                    }
                }
            }
        }
        return transaction;
    }

    public static void clearAll() {
        // Both the files and the entries held in memory are dropped, so the previous user's
        // transactions are not served after logout.
        synchronized (lock) {
            FileCache.deleteWithPrefix("credit_history-");
            memoryCache.clear();
        }
    }

    private static Transaction loadFromDisk(long transactionId) {
        if (transactionId <= 0) return null;
        Transaction transaction = null;
        String fileName = fileName(transactionId);
        // Only a file that FileCache judges fresh by the argument 1 is read; a stale, absent or
        // blank file gives null, which sends getHistory on to the network.
        String fileContent = FileCache.readIfFresh(fileName, 1);
        if (StringUtils.isNotBlank(fileContent)) {
            try {
                transaction = Transaction.fromJson(new JSONObject(fileContent));
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        return transaction;
    }

    private static Transaction fetchFromNetwork(long transactionId) {
        // Offline, nothing is queued and null comes back at once.
        if (!NetworkUtils.isNetworkConnected()) {
            return null;
        }

        Transaction transaction = null;

        synchronized (KeyedLocks.getWriteLock(transactionId)) {
            // The future is both the success and the error listener, so future.get() below blocks
            // this thread until Volley answers; this belongs on a background thread.
            com.android.volley.toolbox.RequestFuture<JSONObject> future = com.android.volley.toolbox.RequestFuture.newFuture();
            ApiRequest<JSONObject> request = new JsonObjectRequest(com.android.volley.Request.Method.GET, TransactionUrls.transactionUrl(transactionId), null, future, future);
            request.setSendDeviceHeaders(true);
            request.setSendCookies(true);
            request.setPriority(com.android.volley.Request.Priority.HIGH);
            App.getInstance().getRequestQueue().add(request);
            try {
                JSONObject response = future.get();
                if (response != null) {
                    transaction = Transaction.fromJson(response);
                    // The response is stored as received, so loadFromDisk later feeds the same
                    // JSON to Transaction.fromJson.
                    String responseString = JSONObjectInstrumentation.toString(response);
                    FileCache.writeFile(fileName(transactionId), responseString);
                }

            } catch (Exception e) {
                // Failures are sorted by the cause's message: host-lookup and execution failures
                // are dropped quietly, an EOF leads to FileCache.touchFile on this id's file, and
                // anything else is logged.
                String message = null;
                if (e.getCause() != null) {
                    message = e.getCause().getMessage();
                }
                if (message != null && (message.contains("UnknownHostException") || message.contains("ExecutionException"))) {
                    // Ignore errors caused by network not available
                } else if (message != null && message.contains("EOFException")) {
                    FileCache.touchFile(fileName(transactionId));
                } else {
                    ErrorLogger.logException(e);
                }
            }
        }
        return transaction;
    }

}
