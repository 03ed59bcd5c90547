package au.com.selrenor.android.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import au.com.selrenor.android.App;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.net.request.ApiErrorListener;
import au.com.selrenor.android.net.request.JsonObjectRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Refresh the user account from the server
 */
public class UpdateProfile extends JobIntentService {

    public UpdateProfile() {
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // Returning early means no request is ever made for a guest account.
        if (AccountManager.getInstance().isGuest())
            return;

        // This chooses how the response is handled: true calls login, while false or a missing
        // extra calls updateAccount.
        final boolean extraData = intent.getBooleanExtra("ExtraData", false);

        JsonObjectRequest req = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.app.example/v3/account/local/me",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // A null response body is dropped and the account is left unchanged.
                        if (response != null) {
                            if (extraData)
                                AccountManager.getInstance().login(response);
                            else
                                AccountManager.getInstance().updateAccount(response);
                        }
                    }

                },
                new ApiErrorListener(null) {
                    @Override
                    protected boolean isLocallyHandled(VolleyError error) {
                        // do not notify user
                        return true;
                    }
                });

        // Cookies and device headers go with the request, caching is off so each run reads current
        // data, and HIGH priority moves the request ahead of normal ones in the queue.
        req.setSendCookies(true);
        req.setSendDeviceHeaders(true);
        req.setShouldCache(false);
        req.setPriority(Request.Priority.HIGH);

        // Add the request to the RequestQueue.
        App.getInstance().getRequestQueue().add(req);
    }
}
