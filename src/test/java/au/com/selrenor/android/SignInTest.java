/*
 * Drives the sign-up and sign-in screens end to end under Robolectric against the in-process
 * server that the TestBackend rule starts afresh for each test. Each flow opens a screen with
 * backend.open and calls its click handler directly. started() then waits for the next screen and
 * checks it, and receiveResult walks results back up the chain of callers. Third-party sign-in and
 * saved credentials come from stubs.* system properties, which a test sets and then clears in
 * finally so they cannot leak into later tests. The local await also moves the main looper's
 * clock, for steps the screens post with a delay.
 */
package au.com.selrenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.data.CreditCardManager;
import au.com.selrenor.android.login.Add3rdPartyPaymentActivity;

import au.com.selrenor.android.promo2.LegalLinksConfig;
import au.com.selrenor.android.service.UpdateCardList;
import au.com.selrenor.android.service.UpdateProfile;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        // Same token value that TestBackend.signIn sends; tearDown clears it so no later test
        // class sees it.
        System.setProperty("stubs.recaptcha.token", "recaptcha");
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.recaptcha.token");
    }

    /** Waits for the next screen the activity starts for a result, checks its request code and returns its intent. */
    private static Intent started(Activity activity, Class<?> type, int requestCode) {
        // A one-slot array lets the lambda keep the first hit, because
        // getNextStartedActivityForResult takes the entry off the list and a second poll would not
        // return it again.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        await(() -> {
            if (next[0] == null) next[0] = shadowOf(activity).getNextStartedActivityForResult();
            return next[0] != null;
        });
        // If await ran out, next[0] is still null and the failure names the activity.
        assertNotNull("nothing started from " + activity, next[0]);
        // A null type checks the request code only.
        if (type != null) assertEquals(type.getName(), next[0].intent.getComponent().getClassName());
        assertEquals(requestCode, next[0].requestCode);
        return next[0].intent;
    }

    /** TestBackend.await, moving the main looper's clock on as well, for the screens' delayed steps. */
    private static boolean await(BooleanSupplier done) {
        // Each round checks done first, then moves the main looper's clock by 100 ms so
        // postDelayed work becomes due; TestBackend.await idles and sleeps 50 ms around that, so
        // its 300 rounds can advance the clock by up to 30 s. The final check catches a condition
        // that became true in the last round.
        return TestBackend.await(null, () -> {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return false;
        }) || done.getAsBoolean();
    }

    /** Registers ann@example.com / secret99 from a device (the C-Device-ID header), as another copy of the app would. */
    private void registerOn(String device) throws Exception {
        // Goes straight to the server over HttpURLConnection, not through the app, so the app's
        // AccountManager stays a guest and only the server knows the account.
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.server.port() + "/v3/account/local/register").openConnection();
        other.setRequestMethod("POST");
        other.setRequestProperty("C-Device-ID", device);
        other.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        other.setDoOutput(true);
        // The form body is encoded by hand, with @ written as %40; any other value added here
        // needs the same encoding.
        other.getOutputStream().write("email=ann%40example.com&password=secret99&firstName=Ann&lastName=Lee".getBytes());
        // Reading the status sends the request; any answer but 200 fails here.
        assertEquals(200, other.getResponseCode());
    }

    /** Fills the sign-up form and sends it; returns the phone verification the screen then starts. */
    private static Intent submitSignUp(PromoLoginActivity login) {
        type(login, R.id.register_first_name, "Ann");
        type(login, R.id.register_last_name, "Lee");
        type(login, R.id.login_username, "ann@example.com");
        type(login, R.id.login_password, "secret99");
        login.onPrimaryAction(null);
        // Sign-up is expected to move straight on to phone verification under request code 20904.
        return started(login, VerifyPhoneActivity.class, 20904);
    }

    /**
     * setText on the field fires its text watchers as typing would.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void tourSendsANewGuestToTheSignInChoice() {
        // backend.open runs the lifecycle through resume, so the click acts on a visible screen.
        TourActivity tour = backend.open(TourActivity.class, new Intent());
        tour.findViewById(R.id.tour_done).performClick();
        // getNextStartedActivity, not the ForResult variant: the tour starts the choice screen
        // without asking for a result, then finishes.
        Intent next = shadowOf(tour).getNextStartedActivity();
        assertEquals(StartLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromTour", false));
        assertTrue(tour.isFinishing());
    }

    @Test
    public void registerWithEmailThenVerifyThePhone() {
        StartLoginActivity start = backend.open(StartLoginActivity.class, new Intent().putExtra("fromTour", true));
        start.onSignUp(null);
        // Sign-up here and sign-in in signInChoiceReportsOkToItsCaller both start the login screen
        // under 21101; only the extras differ: login false with start true here, login true with
        // start false there.
        Intent loginIntent = started(start, PromoLoginActivity.class, 21101);
        assertFalse(loginIntent.getBooleanExtra("login", true));
        assertTrue(loginIntent.getBooleanExtra("start", false));

        // The intent from started() is opened as the real screen, so its extras reach the screen
        // as the system would deliver them.
        PromoLoginActivity login = backend.open(PromoLoginActivity.class, loginIntent);
        Intent phoneIntent = submitSignUp(login);
        // The email is already set when sign-up answers, before the phone step has run.
        assertEquals("ann@example.com", AccountManager.getInstance().getEmail());
        // skippingThePhoneAtSignUpSignsOut shows what hangs on this flag: cancelling the phone
        // step then signs out.
        assertTrue(phoneIntent.getBooleanExtra("forAuthorization", false));

        VerifyPhoneActivity phone = backend.open(VerifyPhoneActivity.class, phoneIntent);
        // The phone screen first asks for a number hint under 19910; the test answers as Play
        // services would, with a Credential whose id is the number.
        Intent hint = started(phone, null, 19910);
        shadowOf(phone).receiveResult(hint, Activity.RESULT_OK,
                new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("0412 345 678").build()));
        assertEquals("0412 345 678", ((EditText) phone.findViewById(R.id.verify_phone_phone)).getText().toString());
        // Confirm opens the PIN screen under 19901 with the number as typed, spaces kept.
        phone.onConfirm(null);
        Intent pinIntent = started(phone, VerifyPhonePINActivity.class, 19901);
        assertEquals("0412 345 678", pinIntent.getStringExtra("phoneNumber"));

        VerifyPhonePINActivity pin = backend.open(VerifyPhonePINActivity.class, pinIntent);
        // The texted PIN arrives through SMS Retriever (Play services sends it, holding its permission); the screen fills it in and sends it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        // The message holds the PIN the server issued for the digits only, 0412345678 for the
        // typed 0412 345 678; the screen must pull the code out of the text.
        pin.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your Selrenor code is " + backend.server.pinFor("0412345678")));
        // Polled with the clock moving, since the PIN goes to the server and back before the
        // screen finishes.
        assertTrue(await(pin::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertTrue(AccountManager.getInstance().isPhoneVerified());

        // Each screen was built on its own, so the test hands every caller its callee's result
        // itself, through receiveResult with the very intent that caller started.
        shadowOf(phone).receiveResult(pinIntent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertTrue(phone.isFinishing());

        shadowOf(login).receiveResult(phoneIntent, Activity.RESULT_OK, null);
        // Once the phone step is OK, the login screen opens the main screen and finishes with OK.
        assertEquals(MerchantListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        shadowOf(start).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
        assertTrue(start.isFinishing());
    }

    /** The Facebook button's callback gets the access token the Facebook login screen hands back, and signs in with it. */
    @Test
    public void signInWithFacebook() throws Exception {
        PromoLoginActivity login = backend.open(PromoLoginActivity.class, new Intent());
        login.onFacebookLogin(null);
        // The request code is taken from the Facebook SDK rather than written out, so it follows
        // whatever the SDK's login uses.
        int requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
        // The login request the SDK bundled into the started intent; the result below must be
        // built from this same request.
        Object request = started(login, FacebookActivity.class, requestCode)
                .getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // A token for user id 1001 granting the email permission, from the Facebook application
        // source.
        AccessToken token = new AccessToken("fb-token-of-gus", FacebookSdk.getApplicationId(), "1001", Collections.singleton("email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult is not accessible from here, so reflection builds the result exactly
        // as the SDK's login screen would place it in its result intent.
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult",
                request.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        // The result goes under the key the SDK's login fragment reads it back from.
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) createTokenResult.invoke(null, request, token));

        // Called directly with the SDK's request code, as the system would deliver the login
        // screen's answer.
        login.onActivityResult(requestCode, Activity.RESULT_OK, data);
        started(login, VerifyPhoneActivity.class, 20904);
        assertFalse(AccountManager.getInstance().isGuest());
        // The server gives a Facebook account an email that starts with facebook-, so only the
        // prefix is checked.
        assertTrue(AccountManager.getInstance().getEmail().startsWith("facebook-"));
    }

    @Test
    public void signInWithGoogle() {
        // The ID token is three dot-joined parts; the middle is URL-safe Base64 of a JSON with
        // email and given_name, and the email asserted below comes from it.
        System.setProperty("stubs.googleSignIn.idToken", "e30." + Base64.getUrlEncoder().encodeToString(
                "{\"email\":\"gus@example.com\",\"given_name\":\"Gus\"}".getBytes()) + ".sig");
        System.setProperty("stubs.googleSignIn.serverAuthCode", "auth-code");
        try {
            // Built with its own controller instead of backend.open because the test needs pause()
            // and resume(); it is not in backend.screens, so stop() does not pause it.
            ActivityController<PromoLoginActivity> controller = Robolectric.buildActivity(PromoLoginActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PromoLoginActivity.class).putExtra("login", true)).setup();
            PromoLoginActivity login = controller.get();
            login.onGoogleLogin(null);
            // The Google sign-in request goes out under 29012; its result is an empty intent, the
            // answer itself coming from the stub properties.
            Intent google = started(login, null, 29012);
            shadowOf(login).receiveResult(google, Activity.RESULT_OK, new Intent());
            // Passes the activity through pause and resume after its result, as returning from
            // another screen would, before the next step is awaited.
            controller.pause().resume();
            started(login, VerifyPhoneActivity.class, 20904);
            assertEquals("gus@example.com", AccountManager.getInstance().getEmail());
        } finally {
            // Cleared in finally so a failed assertion cannot leave the stub token for later
            // tests.
            System.clearProperty("stubs.googleSignIn.idToken");
            System.clearProperty("stubs.googleSignIn.serverAuthCode");
        }
    }

    @Test
    public void signInWithTheSavedCredential() throws Exception {
        registerOn("");
        // The stubbed saved credential matches the account just registered, so opening the screen
        // in login mode signs in with nothing typed.
        System.setProperty("stubs.credentials.id", "ann@example.com");
        System.setProperty("stubs.credentials.password", "secret99");
        try {
            PromoLoginActivity login = backend.open(PromoLoginActivity.class, new Intent().putExtra("login", true));
            // No button is pressed; reaching the phone step shows the saved credential was used.
            started(login, VerifyPhoneActivity.class, 20904);
            assertEquals("ann@example.com", AccountManager.getInstance().getEmail());
        } finally {
            System.clearProperty("stubs.credentials.id");
            System.clearProperty("stubs.credentials.password");
        }
    }

    /** Error 1061 (signed in on another device) asks to switch; switching signs in here. */
    @Test
    public void switchAccountFromAnotherDevice() throws Exception {
        // The account is registered from a different device id, so this app's login meets the
        // other-device error.
        registerOn("other-phone");

        PromoLoginActivity login = backend.open(PromoLoginActivity.class, new Intent().putExtra("login", true));
        type(login, R.id.login_username, "ann@example.com");
        type(login, R.id.login_password, "secret99");
        login.onPrimaryAction(null);
        // The question appears as an AlertDialog, and until it is answered the app stays a guest.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertTrue(AccountManager.getInstance().isGuest());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the switch signs in on this device and goes on to the phone step.
        started(login, VerifyPhoneActivity.class, 20904);
        assertEquals("ann@example.com", AccountManager.getInstance().getEmail());
    }

    /** The other mode's screen comes back OK under 21101: the caller gets OK. */
    @Test
    public void openTheOtherLoginScreen() {
        // With no login extra this screen is the sign-up one, and its secondary action starts
        // another copy of it in login mode.
        PromoLoginActivity register = backend.open(PromoLoginActivity.class, new Intent().putExtra("start", false));
        register.onSecondaryAction(null);
        Intent other = started(register, PromoLoginActivity.class, 21101);
        assertTrue(other.getBooleanExtra("login", false));
        shadowOf(register).receiveResult(other, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    @Test
    public void resetPasswordAndTermsOpenTheirPages() {
        PromoLoginActivity login = backend.open(PromoLoginActivity.class, new Intent().putExtra("login", true));
        login.onResetPassword(null);
        // The reset page is opened by its URL as the started intent's data.
        assertEquals("https://www.company.example/r/reset_password", shadowOf(login).getNextStartedActivity().getDataString());
        TextView terms = login.findViewById(R.id.promo_login_terms);
        // The terms text holds clickable spans in order: the first opens the terms page, the
        // second the privacy policy.
        ClickableSpan[] spans = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        spans[0].onClick(terms);
        assertEquals(LegalLinksConfig.Companion.getTermsUrl(), shadowOf(login).getNextStartedActivity().getDataString());
        spans[1].onClick(terms);
        assertEquals(LegalLinksConfig.Companion.getPrivacyPolicyUrl(), shadowOf(login).getNextStartedActivity().getDataString());
    }

    /** Log out from the profile tab: a local account confirms, the server ends the session, the app is a guest again. */
    @Test
    public void logOutFromTheProfile() throws Exception {
        // Signs in through the app's request class without any screen, so the profile tab opens
        // already signed in.
        backend.signIn("ann@example.com", "secret99");
        String cookie = AccountManager.getInstance().getCookie();
        // Before logout the server accepts the session cookie.
        assertEquals(200, me(cookie));
        MerchantListActivity main = backend.open(MerchantListActivity.class, new Intent().putExtra("selectedTab", R.id.merchant_list_profile));
        main.onLogout(null);
        // Idle so the confirm dialog fragment is committed and can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ConfirmLogout");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AccountManager.getInstance().isGuest());
        // The server-side end comes over the network, so it is polled; any status other than 200
        // from me means the session is gone.
        assertTrue(await(() -> me(cookie) != 200));
    }

    /**
     * Status of the current-account endpoint for the cookie; the IOException becomes an
     * AssertionError so BooleanSupplier lambdas, which cannot throw checked exceptions, can call
     * it.
     */
    private int me(String cookie) {
        try {
            return backend.http("GET", "/v3/account/local/me", null, cookie).getResponseCode();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void addGooglePayAtSignUp() throws Exception {
        // Set before the screen opens, so sign-up offers Google Pay after the phone step.
        AppSettings.getInstance().setGooglePayValid(true);
        PromoLoginActivity login = backend.open(PromoLoginActivity.class, new Intent().putExtra("start", true));
        // The phone step is answered OK at once; the login screen then starts the Google Pay
        // screen under 20903 instead of the main screen.
        shadowOf(login).receiveResult(submitSignUp(login), Activity.RESULT_OK, null);
        Intent googlePay = started(login, GooglePayAvailableActivity.class, 20903);

        // Runs the UpdateCardList work queued so far, waiting until at least one item has arrived.
        TestBackend.runJobs(UpdateCardList.class);
        GooglePayAvailableActivity screen = backend.open(GooglePayAvailableActivity.class, googlePay);
        screen.toDone(new View(screen));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(CreditCardManager.getInstance().hasGooglePay(CreditCardManager.getInstance().getItems(true)));
        assertEquals("google_pay", AppSettings.getInstance().getDefaultCard());

        shadowOf(login).receiveResult(googlePay, Activity.RESULT_OK, null);
        assertEquals(MerchantListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** With the Alipay app installed, sign-up offers Alipay: the backend makes the source, its redirect comes back as a new intent. */
    @Test
    public void addAlipayAtSignUp() throws Exception {
        // A PackageInfo carrying just the package name is enough for the package manager shadow to
        // report the app as installed.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        PromoLoginActivity login = backend.open(PromoLoginActivity.class, new Intent().putExtra("start", true));
        shadowOf(login).receiveResult(submitSignUp(login), Activity.RESULT_OK, null);
        Intent addAlipay = started(login, Add3rdPartyPaymentActivity.class, 20903);

        // Own controller, because the redirect must be delivered with newIntent to this same
        // instance.
        ActivityController<Add3rdPartyPaymentActivity> controller = Robolectric.buildActivity(Add3rdPartyPaymentActivity.class, addAlipay).setup();
        Add3rdPartyPaymentActivity screen = controller.get();
        screen.onAddAlipay(new View(screen));
        // The hand-off starts under 31516 with a URI whose source query parameter names the source
        // the backend made.
        Intent redirect = started(screen, null, 31516);
        // The server confirms that source and returns the redirect link carrying its src_ id.
        String back = backend.server.confirmAlipay(redirect.getData().getQueryParameter("source"));
        assertTrue(back.startsWith("exampleapp://alipay_signup?source=src_"));
        // Delivered as a new intent to the running screen, as a link back into it would be.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
        assertTrue(await(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The server's card list for this session now includes an Alipay method.
        assertTrue(get("/v3/payment/card", AccountManager.getInstance().getCookie()).contains("\"paymentMethod\":\"Alipay\""));

        shadowOf(login).receiveResult(addAlipay, Activity.RESULT_OK, null);
        assertEquals(MerchantListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private String get(String path, String cookie) throws Exception {
        // Reads the whole body as UTF-8; getInputStream throws an IOException on an error status,
        // which fails the test.
        return new String(backend.http("GET", path, null, cookie).getInputStream().readAllBytes(), "UTF-8");
    }

    /** After new terms are published, the main screen asks to agree once the account is refreshed; continuing records it. */
    @Test
    public void acceptUpdatedTerms() throws Exception {
        backend.signIn("ann@example.com", "secret99");
        // The server now has newer terms; the app learns of them only on its next profile refresh.
        backend.server.publishTerms();
        App.getInstance().refreshUserData();
        // refreshUserData queues UpdateProfile work, which runJobs then runs on a worker thread.
        TestBackend.runJobs(UpdateProfile.class);
        assertTrue(await(() -> AccountManager.getInstance().isAgreeTosRequired()));

        MerchantListActivity main = backend.open(MerchantListActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up by tag after idling, once the main screen has shown the dialog.
        DialogFragment terms = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("TermsUpdateDialog");
        View view = terms.getDialog().getWindow().getDecorView();
        Button continueButton = view.findViewById(R.id.continue_btn);
        // Each box is pressed and then clicked, as a real tap leaves it; the continue button is
        // asserted enabled only after both.
        for (int box : new int[]{R.id.check_terms, R.id.check_privacy}) {
            view.findViewById(box).setPressed(true);
            view.findViewById(box).performClick();
        }
        assertTrue(continueButton.isEnabled());
        continueButton.performClick();
        // Continuing sends the agreement: the app's flag clears and the server then reports
        // requireAgreeTOS false.
        assertTrue(await(() -> !AccountManager.getInstance().isAgreeTosRequired()));
        assertTrue(get("/v3/account/local/me", AccountManager.getInstance().getCookie()).contains("\"requireAgreeTOS\":false"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        registerOn("");
        PromoLoginActivity login = backend.open(PromoLoginActivity.class, new Intent().putExtra("login", true));
        type(login, R.id.login_username, "ann@example.com");
        // A wrong password for an account that does exist on the server.
        type(login, R.id.login_password, "wrong-one");
        login.onPrimaryAction(null);
        // The refusal appears as a MessageDialog fragment, which is awaited before its text is
        // read.
        assertTrue(await(() -> login.getSupportFragmentManager().findFragmentByTag("MessageDialog") != null));
        DialogFragment message = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("MessageDialog");
        assertTrue(TestBackend.shows(message.getDialog().getWindow().getDecorView(), login.getString(R.string.error_1009_register)));
        assertTrue(AccountManager.getInstance().isGuest());
    }

    @Test
    public void signUpNeedsTheNames() {
        PromoLoginActivity login = backend.open(PromoLoginActivity.class, new Intent());
        type(login, R.id.login_username, "ann@example.com");
        type(login, R.id.login_password, "secret99");
        // No names typed: the first-name field shows its error and the account stays a guest.
        login.onPrimaryAction(null);
        assertEquals(login.getString(R.string.error_first_name_required), ((EditText) login.findViewById(R.id.register_first_name)).getError().toString());
        assertTrue(AccountManager.getInstance().isGuest());
    }

    /** Backing out of the phone step at sign-up signs out everywhere and cancels. */
    @Test
    public void skippingThePhoneAtSignUpSignsOut() {
        PromoLoginActivity login = backend.open(PromoLoginActivity.class, new Intent());
        Intent phoneIntent = submitSignUp(login);
        // Kept to check afterwards that the server ended this session.
        String cookie = AccountManager.getInstance().getCookie();
        VerifyPhoneActivity phone = backend.open(VerifyPhoneActivity.class, phoneIntent);
        // Back on the phone step cancels it.
        phone.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(phone).getResultCode());

        // The login screen gets the cancel, signs out and cancels its own caller in turn.
        shadowOf(login).receiveResult(phoneIntent, Activity.RESULT_CANCELED, null);
        assertTrue(AccountManager.getInstance().isGuest());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        // The server-side logout arrives over the network, so it is polled.
        assertTrue(await(() -> me(cookie) != 200));
    }

    /** Sent to sign in by a screen (not the tour): a cancelled login leaves the choice open, a signed-in one reports OK. */
    @Test
    public void signInChoiceReportsOkToItsCaller() {
        // No fromTour extra, as when another screen sends the user to sign in.
        StartLoginActivity start = backend.open(StartLoginActivity.class, new Intent());
        start.onSignIn(null);
        Intent login = started(start, PromoLoginActivity.class, 21101);
        assertTrue(login.getBooleanExtra("login", false));
        assertFalse(login.getBooleanExtra("start", true));
        // A cancel leaves the choice open for another try; only an OK finishes the screen.
        shadowOf(start).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertFalse(start.isFinishing());
        shadowOf(start).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(start.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
    }

    /** A session the server no longer knows (403) logs the app out. */
    @Test
    public void endedSessionLogsOut() throws Exception {
        backend.signIn("ann@example.com", "secret99");
        // Logs out at the server with the app's own cookie, so the app still holds a session the
        // server has ended.
        HttpURLConnection logout = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.server.port() + "/v3/account/logout").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("Cookie", AccountManager.getInstance().getCookie());
        assertEquals(200, logout.getResponseCode());

        // Confirming a phone number sends a request with the ended session, and the 403 answer
        // follows.
        VerifyPhoneActivity phone = backend.open(VerifyPhoneActivity.class, new Intent());
        type(phone, R.id.verify_phone_phone, "0412345678");
        phone.onConfirm(null);
        // Polled, since the 403 arrives over the network before the app turns guest.
        assertTrue(await(() -> AccountManager.getInstance().isGuest()));
    }

    /** Google sign-in needs both the ID token and the server auth code; without the code nothing is sent. */
    @Test
    public void googleSignInNeedsTheAuthCode() {
        // Only the ID token is stubbed; there is no server auth code.
        System.setProperty("stubs.googleSignIn.idToken", "google-id-token");
        try {
            ActivityController<PromoLoginActivity> controller = Robolectric.buildActivity(PromoLoginActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PromoLoginActivity.class)).setup();
            PromoLoginActivity login = controller.get();
            login.onGoogleLogin(null);
            // started() waits for the Google sign-in request, whose result is fed straight back.
            shadowOf(login).receiveResult(started(login, null, 29012), Activity.RESULT_OK, new Intent());
            controller.pause().resume();
            assertTrue(await(() -> login.getSupportFragmentManager().findFragmentByTag("MessageDialog") != null));
            DialogFragment message = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("MessageDialog");
            // The error_404 message is shown and the app stays a guest.
            assertTrue(TestBackend.shows(message.getDialog().getWindow().getDecorView(), login.getString(R.string.error_404)));
            assertTrue(AccountManager.getInstance().isGuest());
        } finally {
            System.clearProperty("stubs.googleSignIn.idToken");
        }
    }

    /** An account answer missing a required key is not saved, and a later setter does not write half of it. */
    @Test
    public void anAccountUpdateMissingAKeyLeavesTheSavedAccountForTheNextSetter() throws Exception {
        backend.signIn("ann@example.com", "secret99");
        AccountManager account = AccountManager.getInstance();
        String cookie = account.getCookie();
        // An answer carrying only an email is refused with false, so the saved account must stay
        // whole, cookie included, for setHandle to store the old fields plus the new handle.
        assertFalse(account.updateAccount(new JSONObject().put("email", "bob@example.com")));
        account.setHandle("annlee");
        // Ann comes from the register form that TestBackend.signIn sends.
        assertEquals("ann@example.com", account.getEmail());
        assertEquals("Ann", account.getFirstName());
        assertEquals(cookie, account.getCookie());
        assertEquals("annlee", account.getHandle());
    }
}
