/*
 * Loads a SpendQuota from a fixed API endpoint on the loader's background thread. It queues a
 * Volley request and blocks on that request's future.
 */
package au.com.selrenor.android.home;

import android.content.Context;

import au.com.selrenor.android.App;
import au.com.selrenor.android.model.SpendQuota;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.net.request.JsonObjectRequest;
import au.com.selrenor.android.net.request.ApiRequest;

import org.json.JSONObject;

public class LvnBuyLoader extends androidx.loader.content.AsyncTaskLoader<SpendQuota> {

	private SpendQuota result;

	public LvnBuyLoader(Context context) {
		super(context);
	}

	@Override
	public SpendQuota loadInBackground() {
		com.android.volley.toolbox.RequestFuture<JSONObject> future = com.android.volley.toolbox.RequestFuture.newFuture();

		String url = "https://api.service.example/v3/payment/lvn/buy";

		ApiRequest<JSONObject> request = new JsonObjectRequest(
			com.android.volley.Request.Method.GET, url, null, future, future);

		// The request carries device headers and cookies and is queued at high priority, ahead of
		// normal-priority requests.
		request.setSendDeviceHeaders(true);
		request.setSendCookies(true);
		request.setPriority(com.android.volley.Request.Priority.HIGH);

		App.getInstance().getRequestQueue().add(request);
		// A null response, or any error after logging, yields a null quota.
		SpendQuota spendQuota = null;
		try {
			JSONObject response = future.get();
			if (response != null) {
				spendQuota = new SpendQuota(response);
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
		return spendQuota;
	}

	@Override
	protected void onReset() {
		super.onReset();

		// Any running load is cancelled before the held result is dropped.
		onStopLoading();

		if (result != null) {
			result = null;
		}
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		if (result != null) {
			deliverResult(result);
		}

		if (takeContentChanged() || result == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
}
