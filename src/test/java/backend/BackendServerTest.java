package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import au.com.selrenor.android.App;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.net.request.JsonObjectRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The backend stand-in, reached through the app's own request queue and request classes. */
@RunWith(RobolectricTestRunner.class)
public class BackendServerTest {
    private static BackendServer server;

    private Object result;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(0);
        System.setProperty("selrenor.backend", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("selrenor.backend");
        server.stop();
    }

    @Before
    public void grantInternet() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    private Object send(int method, String url, Map<String, String> params, boolean saveCookies, boolean sendCookies)
            throws InterruptedException {
        result = null;
        JsonObjectRequest request = new JsonObjectRequest(method, url, params,
                response -> result = response, error -> result = error);
        request.setSaveCookies(saveCookies);
        request.setSendCookies(sendCookies);
        request.setShouldCache(false);
        App.getInstance().getRequestQueue().add(request);
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result;
    }

    private static Map<String, String> credentials(String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("token", "recaptcha");
        return params;
    }

    private void register(String email, String password) throws InterruptedException {
        Map<String, String> params = credentials(email, password);
        params.put("firstName", "Ann");
        params.put("lastName", "Lee");
        send(Request.Method.POST, "https://api.app.example/v3/account/local/register", params, true, false);
    }

    @Test
    public void signInKeepsTheSessionCookieThatTheNextCallSends() throws Exception {
        register("ann@example.com", "secret123");

        JSONObject account = (JSONObject) send(Request.Method.POST, "https://api.app.example/v3/account/local/login",
                credentials("ann@example.com", "secret123"), true, false);
        assertTrue(account.getString("Cookie").startsWith("sessionid="));
        assertTrue(AccountManager.getInstance().login(account));

        JSONObject me = (JSONObject) send(Request.Method.GET, "https://api.app.example/v3/account/local/me", null, false, true);
        assertEquals("ann@example.com", me.getString("email"));
    }

    @Test
    public void aWrongPasswordGivesTheErrorTheSignInScreenShows() throws Exception {
        register("bob@example.com", "right-one");

        VolleyError error = (VolleyError) send(Request.Method.POST, "https://api.app.example/v3/account/local/login",
                credentials("bob@example.com", "wrong-one"), true, false);
        JSONObject body = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
        assertEquals(1009, body.getInt("code"));
    }
}
