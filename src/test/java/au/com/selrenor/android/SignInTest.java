package au.com.selrenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import au.com.selrenor.android.data.AccountManager;

import com.google.android.gms.auth.api.credentials.Credential;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private TestBackend backend;

    @Before
    public void startBackend() {
        backend = new TestBackend();
        System.setProperty("stubs.recaptcha.token", "recaptcha");
    }

    @After
    public void stopBackend() {
        System.clearProperty("stubs.recaptcha.token");
        backend.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Waits for the next screen the activity starts for a result, checks its request code and returns its intent. */
    private static Intent started(Activity activity, Class<?> type, int requestCode) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        await(() -> {
            if (next[0] == null) next[0] = shadowOf(activity).getNextStartedActivityForResult();
            return next[0] != null;
        });
        assertNotNull("nothing started from " + activity, next[0]);
        if (type != null) assertEquals(type.getName(), next[0].intent.getComponent().getClassName());
        assertEquals(requestCode, next[0].requestCode);
        return next[0].intent;
    }

    /** TestBackend.await, moving the main looper's clock on as well, for the screens' delayed steps. */
    private static boolean await(BooleanSupplier done) {
        return TestBackend.await(null, () -> {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return false;
        }) || done.getAsBoolean();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void tourSendsANewGuestToTheSignInChoice() {
        TourActivity tour = open(TourActivity.class, new Intent());
        tour.findViewById(R.id.tour_done).performClick();
        Intent next = shadowOf(tour).getNextStartedActivity();
        assertEquals(StartLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromTour", false));
        assertTrue(tour.isFinishing());
    }

    @Test
    public void registerWithEmailThenVerifyThePhone() {
        StartLoginActivity start = open(StartLoginActivity.class, new Intent().putExtra("fromTour", true));
        start.onSignUp(null);
        Intent loginIntent = started(start, PromoLoginActivity.class, 21101);
        assertFalse(loginIntent.getBooleanExtra("login", true));
        assertTrue(loginIntent.getBooleanExtra("start", false));

        PromoLoginActivity login = open(PromoLoginActivity.class, loginIntent);
        type(login, R.id.register_first_name, "Ann");
        type(login, R.id.register_last_name, "Lee");
        type(login, R.id.login_username, "ann@example.com");
        type(login, R.id.login_password, "secret99");
        login.onPrimaryAction(null);
        Intent phoneIntent = started(login, VerifyPhoneActivity.class, 20904);
        assertEquals("ann@example.com", AccountManager.getInstance().getEmail());
        assertTrue(phoneIntent.getBooleanExtra("forAuthorization", false));

        VerifyPhoneActivity phone = open(VerifyPhoneActivity.class, phoneIntent);
        Intent hint = started(phone, null, 19910);
        shadowOf(phone).receiveResult(hint, Activity.RESULT_OK,
                new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("0412 345 678").build()));
        assertEquals("0412 345 678", ((EditText) phone.findViewById(R.id.verify_phone_phone)).getText().toString());
        phone.onConfirm(null);
        Intent pinIntent = started(phone, VerifyPhonePINActivity.class, 19901);
        assertEquals("0412345678", pinIntent.getStringExtra("phoneNumber"));

        VerifyPhonePINActivity pin = open(VerifyPhonePINActivity.class, pinIntent);
        type(pin, R.id.verify_phone_pin_code, backend.server.pinFor("0412345678"));
        assertTrue(await(pin::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertTrue(AccountManager.getInstance().isPhoneVerified());

        shadowOf(phone).receiveResult(pinIntent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertTrue(phone.isFinishing());

        shadowOf(login).receiveResult(phoneIntent, Activity.RESULT_OK, null);
        assertEquals(MerchantListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        shadowOf(start).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
        assertTrue(start.isFinishing());
    }
}
