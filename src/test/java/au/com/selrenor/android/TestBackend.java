/*
 * Provides a JUnit rule that starts an in-process BackendServer, points the app at it through a
 * system property and resets the app's singletons, so each test begins fresh. Screens opened with
 * open() are tracked so that stop() can pause them. stop() then waits until the app's Volley queue
 * has no request in flight before it shuts the server down. Everything else polls through await(),
 * a bounded loop that idles the main looper and sleeps. runJobs takes work from
 * ShadowJobSchedulerWithWork's shared list, which the constructor clears.
 */
package au.com.selrenor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.selrenor.android.api.ZoneManager;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.data.CreditCardManager;
import au.com.selrenor.android.data.DeepLinkStore;
import au.com.selrenor.android.data.PaymentBillStore;
import au.com.selrenor.android.data.StashManager;
import au.com.selrenor.android.home.CuisineCache;
import au.com.selrenor.android.home.FundraiserCache;
import au.com.selrenor.android.home.PromoCreditRepository;
import au.com.selrenor.android.home.TransactionCache;
import au.com.selrenor.android.home.ZoneListLoader;
import au.com.selrenor.android.model.WalletBalanceStore;
import au.com.selrenor.android.net.request.JsonArrayRequest;
import au.com.selrenor.android.net.request.JsonObjectRequest;
import au.com.selrenor.android.util.MainThreadBus;

import backend.BackendServer;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Test helper: the backend stand-in in process, the app pointed at it, and waiting on the main looper. */
public final class TestBackend extends ExternalResource {
    /**
     * Started with port 0 as the rule is built; every URL reads the real port back from port().
     */
    public final BackendServer server = BackendServer.start(0);
    /** The screens opened with open(), paused by stop(); a test may finish them further and clear the list first. */
    public final List<ActivityController<?>> screens = new ArrayList<>();

    /** The app's requests queued and not finished yet. */
    private final AtomicInteger requestsInFlight = new AtomicInteger();

    /**
     * Runs once per test when the rule is created. The old account singleton is unregistered from
     * the bus before the reset and whatever getInstance() returns afterwards is registered, so the
     * bus never keeps the previous test's instance.
     */
    public TestBackend() {
        // Each test runs on a new Application: drop the singletons that hold the last test's preferences and caches.
        MainThreadBus.INSTANCE.unregister(AccountManager.getInstance());
        // Nulls every static field named instance or zones in these classes; a class with neither
        // field is skipped without error, and a failed set becomes an AssertionError.
        for (Class<?> type : new Class<?>[]{AppSettings.class, AccountManager.class, CreditCardManager.class, PaymentBillStore.class,
                StashManager.class, WalletBalanceStore.class, ZoneManager.class, ZoneListLoader.class, CuisineCache.class,
                FundraiserCache.class, PromoCreditRepository.class, TransactionCache.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && (field.getName().equals("instance") || field.getName().equals("zones"))) {
                    field.setAccessible(true);
                    try {
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        MainThreadBus.INSTANCE.register(AccountManager.getInstance());
        // Kept past the reset: the credits' static memory cache, and the link store's preferences (a Kotlin val).
        PromoCreditRepository.getInstance().clearCache();
        DeepLinkStore.Companion.getInstance().clearAll();
        // Taken under the list's lock, because the shadow adds to it from whichever thread
        // enqueues; clearing drops work left over from an earlier test.
        synchronized (ShadowJobSchedulerWithWork.WORK) {
            ShadowJobSchedulerWithWork.WORK.clear();
        }
        // Counts up on REQUEST_QUEUED and down on REQUEST_FINISHED; a request that never finishes
        // keeps the count above zero, and stop() then waits out its full bound.
        App.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) requestsInFlight.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestsInFlight.decrementAndGet();
        });
        // stop() clears this again, so only this test's server is named.
        System.setProperty("selrenor.backend", "http://127.0.0.1:" + server.port());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /** As a rule (@Rule), the backend stops after each test. */
    @Override
    protected void after() {
        // ExternalResource calls after() even when the test fails, so the server is always
        // stopped.
        stop();
    }

    /**
     * Screens are paused first, the server stops only after the wait, so requests still in flight
     * can get their answers.
     */
    public void stop() {
        // Paused, so no screen of the test stays on the app's event bus for the next one.
        for (ActivityController<?> screen : screens) screen.pause();
        // Volley delivers on the main looper, which Robolectric clears after the test: a request still under way
        // would never finish, and the loader thread waiting on it would hold a pool thread for the tests after.
        await(null, () -> requestsInFlight.get() == 0);
        System.clearProperty("selrenor.backend");
        server.stop();
    }

    /** Idles the main looper, laying out the given window root if any, until done holds (or about 15 s pass). */
    public static boolean await(View root, BooleanSupplier done) {
        // At most 300 rounds of an idle plus a 50 ms sleep, about 15 s; done is checked before
        // each round, so a condition already true returns at once without idling.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (root != null) {
                // Lays the root out at a fixed 1080 × 1920 each round, so views added since the
                // last round get a size and position.
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
            }
            try {
                // The sleep gives background threads, such as the network and runJobs workers,
                // time between idles.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked again after the loop: true if the last round made done hold, false after the
        // bound; callers choose whether to assert.
        return done.getAsBoolean();
    }

    /** Opens the screen with the intent (or none), set to its class, as the system starts it; stop() pauses it. */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass changes the caller's intent object itself and replaces any component it had;
        // setup() takes the screen through create, start, resume and visible.
        ActivityController<T> screen = Robolectric.buildActivity(type,
                (intent == null ? new Intent() : intent).setClass(RuntimeEnvironment.getApplication(), type)).setup();
        // Kept so that stop() pauses it after the test.
        screens.add(screen);
        return screen.get();
    }

    /** The first view (the view itself, then its descendants in order) that passes the test, or null. */
    public static View find(View view, Predicate<View> test) {
        // Pre-order and depth first: the view is tested before its children, and children in index
        // order, so a match inside child 0 wins over child 1 itself.
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first shown text view under the view whose text holds the text, or null. */
    public static View withText(View view, String text) {
        // Only shown views match, and contains is used, so looking for Ann also matches a view
        // showing Annie.
        return find(view, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text));
    }

    public static boolean shows(View view, String text) {
        // True when withText finds a match under the view.
        return withText(view, text) != null;
    }

    public static boolean awaitText(View root, String text) {
        // Lays root out on each round, so text that appears after a delayed step is found; false
        // after about 15 s.
        return await(root, () -> shows(root, text));
    }

    /** Waits for the text under root, then clicks the row of the RecyclerView that shows it. */
    public static void clickRow(View root, String text) {
        // Fails with the text as its message if it never shows.
        assertTrue(text, awaitText(root, text));
        // The text must lie inside a RecyclerView row: the walk climbs parents until one sits
        // directly in the RecyclerView, and that row is what gets clicked.
        View view = withText(root, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
        // One idle so work posted by the click runs before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for an AlertDialog to show and returns it; the loading spinner (a ProgressDialog) is not one the user answers. */
    public static AlertDialog latestDialog() {
        // All three must hold at once; ProgressDialog is a subclass of AlertDialog, so without the
        // second check a loading spinner would pass.
        assertTrue(await(null, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Grants the location permission and gives the GPS provider a fix at the place. */
    public static void placeDeviceAt(double latitude, double longitude) {
        // Granted before the fix is set, so the app's permission check passes when it reads the
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Only the last known location is set and nothing is streamed, so only reads of the last
        // known fix see it.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Runs the work the app has enqueued for the given JobIntentService, waiting up to about 15 s for it (the
     * scheduler delays most of it), on a worker thread as the system does; returns how many ran.
     */
    public static int runJobs(Class<? extends JobIntentService> service) {
        // Filled inside the lambda while the items leave the shared list, so each work item runs
        // once even if runJobs is called again.
        List<Intent> work = new ArrayList<>();
        await(null, () -> {
            synchronized (ShadowJobSchedulerWithWork.WORK) {
                // add returns true, so each intent for this service is both moved into work and
                // removed; intents for other services stay. If nothing arrives in about 15 s, work
                // stays empty and 0 is returned.
                ShadowJobSchedulerWithWork.WORK.removeIf(intent -> intent.getComponent().getClassName().equals(service.getName()) && work.add(intent));
            }
            return !work.isEmpty();
        });
        for (Intent intent : work) {
            // A new service instance per item, created through Robolectric so its onCreate runs.
            JobIntentService instance = Robolectric.buildService(service).create().get();
            // Off the main thread, as JobIntentService runs its work; await keeps idling the main
            // looper meanwhile, so work that posts to it and waits can finish.
            Thread worker = new Thread(() -> {
                try {
                    // getDeclaredMethod looks only at the given class, so the service must declare
                    // onHandleWork itself, not inherit it.
                    Method onHandleWork = service.getDeclaredMethod("onHandleWork", Intent.class);
                    onHandleWork.setAccessible(true);
                    onHandleWork.invoke(instance, intent);
                } catch (ReflectiveOperationException e) {
                    // An exception from onHandleWork arrives as InvocationTargetException, a
                    // ReflectiveOperationException, and becomes an AssertionError on the worker
                    // thread.
                    throw new AssertionError(e);
                }
            });
            worker.start();
            // Up to about 15 s per item; items run one after another, never together.
            await(null, () -> !worker.isAlive());
        }
        return work.size();
    }

    /** Registers and signs in an account through the app's own request class, as the sign-in screen does. */
    public JSONObject signIn(String email, String password) {
        // The register answer is not checked, only the login answer decides success.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        // Same value SignInTest puts in stubs.recaptcha.token.
        params.put("token", "recaptcha");
        params.put("firstName", "Ann");
        params.put("lastName", "Lee");
        send("https://api.app.example/v3/account/local/register", params);
        // Removed so the login form carries only email, password and token.
        params.remove("firstName");
        params.remove("lastName");
        Object account = send("https://api.app.example/v3/account/local/login", params);
        // Fails unless the login answer is a JSON object that AccountManager.login accepts; an
        // error answer shows in the message.
        if (!(account instanceof JSONObject) || !AccountManager.getInstance().login((JSONObject) account)) {
            throw new AssertionError("sign-in failed: " + account);
        }
        return (JSONObject) account;
    }

    /** Sends a request with the signed-in session through the app's own request class, as its screens do; returns the JSON answer. */
    public static JSONObject request(int method, String url, Map<String, String> params) {
        // A one-slot array lets the lambdas store the answer, the response on success or the error
        // object on failure; await stops on either.
        Object[] result = new Object[1];
        JsonObjectRequest request = new JsonObjectRequest(method, url, params, response -> result[0] = response, error -> result[0] = error);
        // Sends the saved session cookie, and setShouldCache(false) keeps every call going to the
        // server.
        request.setSendCookies(true);
        request.setShouldCache(false);
        App.getInstance().getRequestQueue().add(request);
        await(null, () -> result[0] != null);
        // Fails with the error text when the answer is not a JSON object, and with null when
        // nothing came within about 15 s.
        assertTrue(String.valueOf(result[0]), result[0] instanceof JSONObject);
        return (JSONObject) result[0];
    }

    /** Gets a JSON array with the signed-in session through the app's own request class. */
    public static JSONArray requestArray(String url) {
        Object[] result = new Object[1];
        // Same as request(), for endpoints that answer with a JSON array.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, response -> result[0] = response, error -> result[0] = error);
        request.setSendCookies(true);
        request.setShouldCache(false);
        App.getInstance().getRequestQueue().add(request);
        await(null, () -> result[0] != null);
        // Fails with the error text, or null after a timeout, unless a JSON array came back.
        assertTrue(String.valueOf(result[0]), result[0] instanceof JSONArray);
        return (JSONArray) result[0];
    }

    /** Posts the form (keys and values in turn) with the signed-in session; returns the JSON answer. */
    public static JSONObject post(String url, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Values are read in pairs, so "a","1","b","2" gives a=1 and b=2; an odd count throws at
        // the last key, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        return request(Request.Method.POST, url, params);
    }

    /** Sends a form (or none) straight to the backend stand-in over HTTP, as another client would; the answer is read. */
    public HttpURLConnection http(String method, String path, String form, String cookie) throws IOException {
        // Bypasses the app and its cookie store; a cookie is sent only when one is given.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and reads the status, so callers get a finished
        // exchange; an error status does not throw here, though getInputStream would.
        c.getResponseCode();
        return c;
    }

    /**
     * Like request(), but it saves the cookies the answer sets instead of sending saved ones,
     * which is how signIn gets a session; it returns the raw answer, JSON or error, or null after
     * about 15 s.
     */
    private Object send(String url, Map<String, String> params) {
        Object[] result = new Object[1];
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                response -> result[0] = response, error -> result[0] = error);
        request.setSaveCookies(true);
        request.setShouldCache(false);
        App.getInstance().getRequestQueue().add(request);
        await(null, () -> result[0] != null);
        return result[0];
    }
}
