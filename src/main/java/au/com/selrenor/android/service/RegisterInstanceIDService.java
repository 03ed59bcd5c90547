/*
 * Fetches the Firebase push token for a signed-in user, registers it with Appboy and posts it to
 * the account endpoint. The token arrives asynchronously, so onHandleWork returns after starting
 * the fetch, and the registration and post run later in the success listener. For a guest, no
 * token is fetched and nothing is sent.
 */
package au.com.selrenor.android.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import au.com.selrenor.android.App;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.net.request.ApiErrorListener;
import au.com.selrenor.android.net.request.JsonObjectRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appboy.Appboy;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Register this device's push token with the server
 */
public class RegisterInstanceIDService extends JobIntentService {

    public RegisterInstanceIDService() {
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // This check comes first so that no token is fetched or sent for a guest account.
        if (AccountManager.getInstance().isGuest())
            return;

        // Only exceptions raised while starting the fetch reach this catch; anything thrown later
        // inside onSuccess runs outside it.
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            // The same token goes to both Appboy and the server, so both hold the
                            // current value.
                            final String token = instanceIdResult.getToken();

                            Map<String, String> params = new HashMap<>();
                            // The token is sent as the single parameter named deviceToken.
                            params.put("deviceToken", token);

                            // register with Appboy push messaging service
                            Appboy.getInstance(RegisterInstanceIDService.this)
                                    .registerAppboyPushMessages(token);

                            JsonObjectRequest req = new JsonObjectRequest(
                                    Request.Method.POST,
                                    "https://api.app.example/v3/account/local/update/pushToken",
                                    params,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            // nothing to do
                                        }
                                    },
                                    new ApiErrorListener(null) {
                                        @Override
                                        protected boolean isLocallyHandled(VolleyError error) {
                                            // do not notify user
                                            return true;
                                        }
                                    }
                            );

                            // Device headers and cookies go with the post, and caching is off so
                            // each registration reaches the server.
                            req.setSendDeviceHeaders(true);
                            req.setSendCookies(true);
                            req.setShouldCache(false);

                            // Add the request to the RequestQueue.
                            App.getInstance().getRequestQueue().add(req);

                        }
                    });
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
