/*
 * Runs account sign-up and sign-in for subclasses. submitAuth sends types 1 and 2 through a
 * SafetyNet reCAPTCHA check first and every other type straight to sendAuthRequest, which picks an
 * endpoint by type, adds campaign and channel fields and posts the params with Volley. A
 * successful response goes to AccountManager.login and then to onAuthSuccess. Errors go through an
 * ApiErrorListener that turns codes 1061 and 1009 into a switch-account dialog or a message, and
 * accepting that dialog resends the same params with switchAccount true. The same HashMap instance
 * is passed along and mutated, so keys added earlier, such as token or switch, stay in it for a
 * retry.
 */
package au.com.selrenor.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.dialog.ConfirmDialog;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.net.request.ApiErrorListener;
import au.com.selrenor.android.net.request.JsonObjectRequest;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.tasks.OnFailureListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class AuthActivity extends BaseActivity {
    /**
     * Both listeners are registered with this activity, so the Tasks API ties them to its
     * lifecycle. On failure the exception is only logged: no request is sent and neither
     * onAuthError nor the loading state is touched.
     */
    private void verifyRecaptcha(int loginType, HashMap<String, String> params) {
        SafetyNet.getClient(this).verifyWithRecaptcha(getString(R.string.recaptcha_key))
                .addOnSuccessListener(this, new RecaptchaSuccessListener(this, params, loginType))
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        ErrorLogger.logException(e);
                    }
                });
    }

    /**
     * Shown for error 1061. Cancel does nothing, while the switch button repeats sendAuthRequest
     * with the same type and params and switchAccount true, which adds switch=true to the map.
     */
    private void showSwitchAccountDialog(final int loginType, final HashMap<String, String> params) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.error_1061);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setPositiveButton(R.string.login_switch_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendAuthRequest(loginType, params, true);
            }
        });
        // The built AlertDialog is wrapped in a ConfirmDialog fragment and shown under the tag
        // PromoteSwitch.
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setDialog(builder.create());
        dialog.show(getSupportFragmentManager(), "PromoteSwitch");
    }

    /**
     * Runs only after AccountManager accepted the response and RESULT_OK was set.
     */
    protected abstract void onAuthSuccess();

    /**
     * Receives 0 from isLocallyHandled, and 1009 from onErrorCode when a login (type 2) is
     * rejected with that code.
     */
    protected abstract void onAuthError(int errorCode);

    protected void submitAuth(int loginType, HashMap<String, String> params) {
        // Only register (1) and login (2) need a reCAPTCHA token; Facebook (5), Google (6) and any
        // other type are sent at once without switching accounts.
        if (loginType == 1 || loginType == 2) {
            verifyRecaptcha(loginType, params);
        } else {
            sendAuthRequest(loginType, params, false);
        }
    }

    protected void sendAuthRequest(final int loginType, final HashMap<String, String> params, boolean switchAccount) {
        // While isResumed is false the call returns before showLoading, so a late callback sends
        // nothing and reports nothing.
        if(!isResumed) {
            return;
        }

        showLoading();

        // Starts as the register endpoint, and the switch replaces it only for types 1, 2, 5 and
        // 6, so any other type posts to register.
        String url = "https://api.app.example/v3/account/local/register";
        switch (loginType) {
            case 1:
                url = "https://api.app.example/v3/account/local/register";
                break;
            case 2:
                url = "https://api.app.example/v3/account/local/login";
                break;
            case 5:
                url = "https://api.app.example/v3/account/social/login/facebook";
                break;
            case 6:
                url = "https://api.app.example/v3/account/social/login/google2";
                break;
        }

        // Switch is only added on the retry from the 1061 dialog, and because the map is reused it
        // remains in params afterwards.
        if (switchAccount) {
            params.put("switch", "true");
        }
        // Campaign and channel are written on every send, overwriting values left under the same
        // keys by an earlier attempt.
        params.put("sourceCampaign", AccountManager.getInstance().getCampaign());
        params.put("sourceChannel", AccountManager.getInstance().getChannel());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                hideLoading();
                // A null body or a login that AccountManager rejects is shown as network error
                // 10005. Otherwise RESULT_OK is set before onAuthSuccess, so a subclass that
                // finishes there hands that result to its caller.
                if(object == null || !AccountManager.getInstance().login(object)) {
                    showErrorMessage(getString(R.string.error_network_error_code, 10005));
                } else {
                    setResult(RESULT_OK);
                    onAuthSuccess();
                }
            }
        }, new ApiErrorListener(this) {

            @Override
            protected boolean isHandledCode(int errorCode) {
                // 1061 counts for any type, but 1009 only for register and login; a 1009 from
                // Google login (6), for example, is not in this set.
                return (errorCode == 1061)
                        || (errorCode == 1009 && loginType == 1)
                        || (errorCode == 1009 && loginType == 2);
            }

            @Override
            public boolean isLocallyHandled(VolleyError error) {
                // Reports error 0 and hides the loading state. For Google login (6) the Google
                // client is also signed out, then false is returned.
                onAuthError(0);
                hideLoading();
                if (googleSignInClient != null && loginType == 6) {
                    googleSignInClient.signOut();
                }
                return false;
            }

            @Override
            protected void onErrorCode(int errorCode) {
                // Every branch also needs isResumed, so a code arriving after pause shows nothing.
                // For register, 1009 only shows a message; for login, it first reports 1009 to
                // onAuthError and then shows the same register message.
                if (errorCode == 1061 && isResumed) {
                    showSwitchAccountDialog(loginType, params);
                } else if (errorCode == 1009 && loginType == 1 && isResumed) {
                    showMessage(R.string.error_1009_register);
                } else if (errorCode == 1009 && loginType == 2 && isResumed) {
                    onAuthError(1009);
                    showMessage(R.string.error_1009_register);
                }
            }
        });
        // Response cookies are saved and device headers are sent. Volley caching is off, so a
        // stored response is never reused for a retry.
        request.setSaveCookies(true);
        request.setSendDeviceHeaders(true);
        request.setShouldCache(false);
        App.getInstance().getRequestQueue().add(request);
    }
}
