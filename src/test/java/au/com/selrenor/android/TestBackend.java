package au.com.selrenor.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.selrenor.android.api.ZoneManager;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.data.CreditCardManager;
import au.com.selrenor.android.data.PaymentBillStore;
import au.com.selrenor.android.data.StashManager;
import au.com.selrenor.android.home.CuisineCache;
import au.com.selrenor.android.home.FundraiserCache;
import au.com.selrenor.android.home.PromoCreditRepository;
import au.com.selrenor.android.home.TransactionCache;
import au.com.selrenor.android.home.ZoneListLoader;
import au.com.selrenor.android.model.WalletBalanceStore;
import au.com.selrenor.android.net.request.JsonObjectRequest;
import au.com.selrenor.android.util.MainThreadBus;

import backend.BackendServer;

import androidx.core.app.JobIntentService;

import com.android.volley.Request;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: the backend stand-in in process, the app pointed at it, and waiting on the main looper. */
public final class TestBackend {
    public final BackendServer server = BackendServer.start(0);

    public TestBackend() {
        // Each test runs on a new Application: drop the singletons that hold the last test's preferences and caches.
        MainThreadBus.INSTANCE.unregister(AccountManager.getInstance());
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
        synchronized (ShadowJobSchedulerWithWork.WORK) {
            ShadowJobSchedulerWithWork.WORK.clear();
        }
        System.setProperty("selrenor.backend", "http://127.0.0.1:" + server.port());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    public void stop() {
        System.clearProperty("selrenor.backend");
        server.stop();
    }

    /** Idles the main looper, laying out the given window root if any, until done holds (or about 15 s pass). */
    public static boolean await(View root, BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (root != null) {
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return done.getAsBoolean();
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    public static boolean awaitText(View root, String text) {
        return await(root, () -> shows(root, text));
    }

    /**
     * Runs the work the app has enqueued for the given JobIntentService, waiting up to about 15 s for it (the
     * scheduler delays most of it), on a worker thread as the system does; returns how many ran.
     */
    public static int runJobs(Class<? extends JobIntentService> service) {
        List<Intent> work = new ArrayList<>();
        await(null, () -> {
            synchronized (ShadowJobSchedulerWithWork.WORK) {
                ShadowJobSchedulerWithWork.WORK.removeIf(intent -> intent.getComponent().getClassName().equals(service.getName()) && work.add(intent));
            }
            return !work.isEmpty();
        });
        for (Intent intent : work) {
            JobIntentService instance = Robolectric.buildService(service).create().get();
            Thread worker = new Thread(() -> {
                try {
                    Method onHandleWork = service.getDeclaredMethod("onHandleWork", Intent.class);
                    onHandleWork.setAccessible(true);
                    onHandleWork.invoke(instance, intent);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            });
            worker.start();
            await(null, () -> !worker.isAlive());
        }
        return work.size();
    }

    /** Registers and signs in an account through the app's own request class, as the sign-in screen does. */
    public JSONObject signIn(String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("token", "recaptcha");
        params.put("firstName", "Ann");
        params.put("lastName", "Lee");
        send("https://api.app.example/v3/account/local/register", params);
        params.remove("firstName");
        params.remove("lastName");
        Object account = send("https://api.app.example/v3/account/local/login", params);
        if (!(account instanceof JSONObject) || !AccountManager.getInstance().login((JSONObject) account)) {
            throw new AssertionError("sign-in failed: " + account);
        }
        return (JSONObject) account;
    }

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
