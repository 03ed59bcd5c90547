/*
 * Base class for the app's Volley requests. Subclasses supply parseNetworkResponse, while this
 * class holds the form params and the success listener, adds device, location and cookie headers,
 * and picks a priority. getHeaders and getPriority read the fields at the moment Volley calls
 * them, so the setters belong before the request is queued. saveCookies is package-visible so a
 * subclass in this package can act on it while parsing.
 */
package au.com.selrenor.android.net.request;

import android.location.Location;
import android.os.Build;

import au.com.selrenor.android.App;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.util.DeviceInfo;
import au.com.selrenor.android.util.NetworkUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class ApiRequest<T> extends Request<T> {
    /**
     * When true, JsonObjectRequest copies a sessionid Set-Cookie value from a 2xx response into
     * the parsed JSON. It is off by default.
     */
    boolean saveCookies = false;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;
    /**
     * An explicit cookie for this request. While it is null, getHeaders falls back to the
     * AccountManager cookie, and it only matters when sendCookies is true.
     */
    private String cookie;
    private boolean sendCookies = false;
    /**
     * Device headers are on by default; setSendDeviceHeaders(false) sends the request without
     * them.
     */
    private boolean sendDeviceHeaders = true;
    /**
     * A null value means no explicit priority was set, so getPriority derives one from the HTTP
     * method.
     */
    private Priority priority = null;


    public ApiRequest(int method, String url, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The retry policy set next uses a negative retry count, so after the 15-second timeout
        // Volley fails the request instead of retrying. Its backoff multiplier of 1 therefore
        // never comes into play.
        super(method, url, errorListener);

        // 15 second timeout
        setRetryPolicy(new DefaultRetryPolicy(15000, -1, 1f));

        // The params map is returned unchanged from getParams, where Volley encodes it as the form
        // body. A null or empty map gives no body.
        this.params = params;
        this.listener = listener;
    }

    /**
     * Overrides the account cookie for this request only, and only takes effect when sendCookies
     * is true.
     */
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setSaveCookies(boolean saveCookies) {
        this.saveCookies = saveCookies;
    }

    public void setSendCookies(boolean sendCookies) {
        this.sendCookies = sendCookies;
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this with the value from a successful parseNetworkResponse, so the listener
        // passed to the constructor must not be null.
        listener.onResponse(response);
    }

    public void setSendDeviceHeaders(boolean sendDeviceHeaders) {
        this.sendDeviceHeaders = sendDeviceHeaders;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map is built on every call, so values such as Wi-Fi state and location reflect
        // the moment Volley asks, not when the request was created.
        HashMap<String, String> headers = new HashMap<>();

        if (sendDeviceHeaders) {
            headers.put("Sec-Origin", "ExampleApp");
            headers.put("C-Device-ID", DeviceInfo.getInstallationId());
            headers.put("C-Device-Model", DeviceInfo.getDeviceName());
            headers.put("C-Device-System", "Android");
            headers.put("C-System-Version", Build.VERSION.RELEASE);
            headers.put("C-Version", App.getInstance().getVersionName());
            headers.put("C-WIFI", NetworkUtils.isWifiConnected() ? "Y" : "N");
            headers.put("C-Namespace", App.getInstance().getPackageName());
            headers.put("C-Advertising-ID", AppSettings.getInstance().getAdvertisingId());
            // The carrier header is left out entirely when no carrier name is available, rather
            // than sent empty.
            if (DeviceInfo.getCarrierName() != null) {
                headers.put("C-Carrier", DeviceInfo.getCarrierName());
            }
            headers.put("C-Signal-Strength", String.valueOf(AppSettings.getInstance().getSignalStrength()));
            // With no known location, all three location headers are skipped.
            Location lastLocation = App.getInstance().getLastLocation();
            if (lastLocation != null) {
                // Locale.US keeps '.' as the decimal separator whatever the device locale is; for
                // example, an accuracy of 12.34 becomes "12.3".
                headers.put("C-Accuracy", String.format(Locale.US, "%.1f", lastLocation.getAccuracy()));
                // Longitude comes before latitude, each to five decimals; for example, longitude
                // 144.5 and latitude -37.25 give "144.50000,-37.25000".
                headers.put("C-Coordinate", String.format(Locale.US, "%.5f,%.5f", lastLocation.getLongitude(), lastLocation.getLatitude()));
                headers.put("C-Speed", String.format(Locale.US, "%.1f", lastLocation.getSpeed()));
            }
        }
        if (sendCookies) {
            // An explicit cookie from setCookie wins; otherwise the current account cookie is
            // sent.
            headers.put("Cookie", (cookie == null ? AccountManager.getInstance().getCookie() : cookie));
        }

        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns the constructor's map as it was passed, which may be null.
        return params;
    }

    @Override
    public Priority getPriority() {
        // For example, a GET with no setPriority call runs at NORMAL, a POST or DELETE runs at
        // HIGH, and any explicit setPriority overrides both.
        if (priority == null) {
            if (getMethod() == Method.GET) {
                return Priority.NORMAL;
            } else {
                return Priority.HIGH;
            }
        }
        return priority;
    }
}
