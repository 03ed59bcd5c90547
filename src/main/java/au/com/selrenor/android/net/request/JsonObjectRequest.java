/*
 * Request that decodes the response body as a JSON object. When saveCookies is set, it also copies
 * the session cookie from a 2xx response into that object under the key "Cookie", so the listener
 * receives the cookie together with the payload.
 */
package au.com.selrenor.android.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends ApiRequest<JSONObject> {
    public JsonObjectRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject json = new JSONObject(jsonString);
            // On success, hand the session cookie to the listener inside the result
            if (saveCookies && (response.statusCode >= 200 && response.statusCode < 300)) {
                // Only a Set-Cookie value that begins with "sessionid" is taken; any other cookie
                // is ignored.
                if (response.headers != null && response.headers.containsKey("Set-Cookie") && response.headers.get("Set-Cookie").startsWith(
                        "sessionid")) {
                    // Splitting with a limit of 2 keeps only the text before the first semicolon,
                    // so "sessionid=abc; Path=/; HttpOnly" becomes "sessionid=abc". put replaces
                    // any "Cookie" key already in the body.
                    json.put("Cookie", response.headers.get("Set-Cookie").split(";", 2)[0]);
                }
            }

            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // Malformed JSON or an unknown charset yields a ParseError instead of a success.
            return Response.error(new ParseError(e));
        }
    }

}
