package au.com.selrenor.android.net.request;

import au.com.selrenor.android.BaseActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.util.ErrorLogger;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs out on any 403, then shows the error on the activity unless a subclass handles it first.
 */
public abstract class ApiErrorListener implements Response.ErrorListener {
    private BaseActivity view;

    public ApiErrorListener(BaseActivity view) {
        this.view = view;
    }

    /**
     * Without an activity this returns a fixed text; errorId fills the format arguments of resId.
     */
    private CharSequence getErrorString(int resId, Object... errorId) {
        if (view == null) {
            return "Unknown error";
        }
        return view.getString(resId, errorId);
    }

    /**
     * Returns true if the subclass has handled the error itself.
     */
    protected abstract boolean isLocallyHandled(VolleyError error);

    private void showErrorResource(int resId, int responseCode) {
        if (view != null) view.showErrorDialog(resId, isIgnoredCode(responseCode));
    }

    private void showErrorMessage(CharSequence errorMessage, int responseCode) {
        if (view != null) view.showMessageDialog(errorMessage, isIgnoredCode(responseCode));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        // The logout runs before the view check and before isLocallyHandled, so a 403 always logs out,
        // even with no activity.
        if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            AccountManager.getInstance().logout();
        }
        if (view == null) return;    // Can't show error messages with no view

        if (isLocallyHandled(error)) {
            return;
        }

        // If there is no network response then there is no server response
        if (networkResponse == null) {
            // No response at all is shown as error 12002, with 500 passed to isIgnoredCode.
            showErrorMessage(getErrorString(R.string.error_network_error_code, 12002), HttpURLConnection.HTTP_INTERNAL_ERROR);
        } else {
            try {
                // The body is decoded with the charset named in the Content-Type header.
                String jsonText = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                try {
                    JSONObject jsonError = new JSONObject(jsonText);
                    // A "code" field in the body takes priority over the HTTP status.
                    if (jsonError.has("code")) {
                        int internalCode = jsonError.getInt("code");
                        // Handled codes go only to onErrorCode and no dialog is shown.
                        if (isHandledCode(internalCode)) {
                            onErrorCode(internalCode);
                            return;
                        }
                        // A body with "code" but no "message" throws here and ends up as error
                        // 12005.
                        String errorMessage = jsonError.getString("message");
                        showErrorMessage(errorMessage, internalCode);
                    } else {
                        // Try to resolve the status code to a resource
                        int errorCode = networkResponse.statusCode;
                        // For example, status 404 looks up the string resource error_404; 0 means
                        // no such resource exists.
                        String key = "error_" + errorCode;
                        int resId = view.getResources().getIdentifier(key, "string", view.getPackageName());
                        if (resId == 0) {
                            // No string resource for this status code
                            showErrorMessage(getErrorString(R.string.error_network_error_code, 12003), errorCode);
                        } else {
                            // Found a resource to display
                            showErrorResource(resId, errorCode);
                        }

                    }
                } catch (JSONException je) {
                    FirebaseCrashlytics.getInstance().log(jsonText); //Log JSON that causes exception
                    ErrorLogger.logException(je);
                    // This path uses showError, so isIgnoredCode is not consulted.
                    view.showError(
                            getErrorString(R.string.error_network_error_code, 12005));
                }
            } catch (UnsupportedEncodingException e) {
                ErrorLogger.logException(e);
                view.showError(
                        getErrorString(R.string.error_network_error_code, 12004));
            }
        }
    }

    /**
     * Does nothing by default; override it together with isHandledCode.
     */
    protected void onErrorCode(int internalCode) {
    }

    /**
     * Returns the flag passed to the activity together with the error for this code.
     */
    protected boolean isIgnoredCode(int code) {
        // The default passes false for every code.
        return false;
    }

    /**
     * Returns true if the error code is handled with onErrorCode.
     */
    protected boolean isHandledCode(int code) {
        return false;
    }
}
