/*
 * Request that decodes the response body as a JSON array and passes it to the listener, keeping
 * the response's cache headers for Volley's cache.
 */
package au.com.selrenor.android.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends ApiRequest<JSONArray> {
    public JsonArrayRequest(int method, String url, Map<String, String> params, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset reads the charset from Content-Type and falls back to Volley's default,
            // ISO-8859-1, when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONArray jsonArray = new JSONArray(jsonString);
            return Response.success(jsonArray, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // An unsupported charset or invalid array text, such as a body that is a JSON object,
            // becomes a ParseError, which goes to the error listener instead of the success
            // listener.
            return Response.error(new ParseError(e));
        }
    }
}
