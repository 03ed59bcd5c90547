/*
 * Keeps a server-provided JSON array both in memory and in a FileCache file, and parses each
 * element with the subclass's parseItem. getItems tries memory first, then a fresh disk copy,
 * then, unless cacheOnly is set, a blocking network fetch. refresh fetches again and posts the
 * wrapped result on MainThreadBus. itemsLock guards disk loads and cache deletion, while cacheLock
 * makes network fetches run one at a time.
 */
package au.com.selrenor.android.home;

import au.com.selrenor.android.App;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.FileCache;
import au.com.selrenor.android.util.MainThreadBus;
import au.com.selrenor.android.util.NetworkUtils;
import au.com.selrenor.android.net.request.JsonArrayRequest;
import au.com.selrenor.android.net.request.ApiRequest;
import au.com.selrenor.android.net.request.SyncRequestFuture;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public abstract class CachedListRepository<T, E> {
	protected final Object itemsLock = new Object();
	private final Object cacheLock = new Object();

	protected ArrayList<T> items;

	/**
	 * Blocks the calling thread until a response or an error arrives. Returns null when offline,
	 * on failure, or when parsing yields no items.
	 */
	private ArrayList<T> fetchFromNetwork() {

		if (!NetworkUtils.isNetworkConnected()) {
			return null;
		}

		synchronized (cacheLock) {
			SyncRequestFuture<JSONArray> future = SyncRequestFuture.newFuture();
			String url = getUrl();
			ApiRequest<JSONArray> request = new JsonArrayRequest(
				com.android.volley.Request.Method.GET, url, null, future, future);

			request.setSendDeviceHeaders(true);
			request.setSendCookies(true);
			request.setPriority(com.android.volley.Request.Priority.HIGH);

			App.getInstance().getRequestQueue().add(request);

			try {
				JSONArray response = future.get();

				// Writes the file, sets items and posts an event before this method returns, so a
				// fetch started from getItems also notifies subscribers.
				saveArray(response);

				ArrayList<T> items = parseArray(response);
				return items != null && items.size() > 0 ? items : null;
			}
			catch (Exception e) {
				// Errors are sorted by the cause's message: host lookup failures are dropped, EOF
				// failures touch the cache file, and anything else is logged.
				String msg = e.getCause() == null ? null : e.getCause().getMessage();

				if (msg != null && msg.contains("java.net.UnknownHostException")) {
					// Host lookup failures are not reported.
				}
				else if (msg != null && msg.contains("java.io.EOFException")){
					FileCache.touchFile(getCacheKey());
				}
				else {
					ErrorLogger.logException(e);
				}
			}
		}

		return null;
	}

	public ArrayList<T> getItems(boolean cacheOnly) {
		// Double-checked: the unlocked test skips locking once items are set, and the inner test
		// stops a second thread from loading again.
		if (items == null) {
			synchronized (itemsLock) {
				if (items == null) {
					items = loadFromDisk();
				}
			}

			if (items == null && !cacheOnly) {
				synchronized (cacheLock) {
					if (items == null) {
						items = fetchFromNetwork();
					}
				}
			}
		}

		// Only non-cacheable repositories ask for a refresh here, and only when the file is older
		// than getMaxAge.
		if (!FileCache.isRecent(getCacheKey(), getMaxAge()) && !isCacheable()) {
			requestRefresh();
		}

		return items;
	}

	protected abstract void requestRefresh();

	/**
	 * Only cacheable repositories drop their file and memory copy; the next getItems then falls
	 * through to the network.
	 */
	public void invalidateCache() {
		if (isCacheable()) {
			synchronized (itemsLock) {
				FileCache.deleteFile(getCacheKey());
			}

			items = null;
		}
	}

	/**
	 * Elements that parse to null are skipped. A JSONException ends the loop but keeps what was
	 * parsed, so a bad third element yields a two-item list.
	 */
	protected ArrayList<T> parseArray(JSONArray array) {
		if (array == null)
			return null;

		ArrayList<T> items = new ArrayList<>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject itemJson = array.getJSONObject(i);
				T item = parseItem(itemJson);
				if (item != null)
					items.add(item);
			}
		}
		catch (JSONException e) {
			ErrorLogger.logException(e);
		}
		return items;
	}

	protected abstract T parseItem(JSONObject itemJson);

	protected abstract int getMaxAge();

	protected abstract int getCacheVersion();

	protected abstract String getCacheKey();

	protected boolean isCacheable() {
		return true;
	}

	/**
	 * Returns null when there is no fresh file for this cache version or its text is not a valid
	 * JSON array.
	 */
	ArrayList<T> loadFromDisk() {
		String str = FileCache.readIfFresh(getCacheKey(), getCacheVersion());
		if (str != null) {
			try {
				JSONArray array = new JSONArray(str);
				return parseArray(array);
			}
			catch (JSONException e) {
				ErrorLogger.logException(e);
			}
		}

		return null;
	}

	/**
	 * Returns false only for a null array; an empty array still writes the file and posts an empty
	 * list.
	 */
	boolean saveArray(JSONArray json) {
		ArrayList<T> items = parseArray(json);
		if (items != null) {
			FileCache.writeFile(getCacheKey(), JSONArrayInstrumentation.toString(json));
			this.items = items;
			MainThreadBus.INSTANCE.post(wrapResult(items));
			return true;
		}

		return false;
	}

	protected abstract E wrapResult(ArrayList<T> items);

	protected abstract String getUrl();

	/**
	 * Skipped when offline, or for a guest on a cacheable repository. A non-cacheable one also
	 * skips when it holds items and its file is recent. The method is synchronized on the
	 * instance, so concurrent refreshes run in turn.
	 */
	public synchronized void refresh() {
		if (!NetworkUtils.isNetworkConnected() ||
			(isCacheable() && AccountManager.getInstance().isGuest()))
			return;

		if (!isCacheable() && items != null && items.size() > 0 && FileCache.isRecent(getCacheKey(), getMaxAge()))
			return;

		ArrayList<T> items = fetchFromNetwork();
		if (items != null) {
			this.items = items;
			MainThreadBus.INSTANCE.post(wrapResult(items));
		}
	}
}
