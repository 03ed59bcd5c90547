/*
 * Drives the app's background JobIntentServices end to end under Robolectric against TestBackend.
 * Each test first sets up state on the server, often through onTheWeb acting as a second client.
 * It then triggers whatever enqueues the service (signing in, opening a screen, a new push token,
 * a cache read), runs the queued work with runJobs and waits for the outcome. Outcomes are seen
 * either as events posted on MainThreadBus and caught by Posts, or as state in AccountManager,
 * AppSettings, Braze or the test server. Posts is registered on the bus singleton before each test
 * and removed after it, so no subscriber outlives its test.
 */
package au.com.selrenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.home.FundraiserCache;
import au.com.selrenor.android.net.model.ContentHolder;
import au.com.selrenor.android.net.model.DealsHolder;
import au.com.selrenor.android.net.model.MerchantListHolder;
import au.com.selrenor.android.net.model.MerchantsHolder;
import au.com.selrenor.android.net.model.OffersHolder;
import au.com.selrenor.android.net.model.PlaceHolder;
import au.com.selrenor.android.net.model.PlaceListHolder;
import au.com.selrenor.android.net.model.ProductsHolder;
import au.com.selrenor.android.net.model.ResultsHolder;
import au.com.selrenor.android.net.model.TimestampsHolder;
import au.com.selrenor.android.service.GetAdvertisingID;
import au.com.selrenor.android.service.PushNotificationService;
import au.com.selrenor.android.service.RegisterInstanceIDService;
import au.com.selrenor.android.service.UpdateCardList;
import au.com.selrenor.android.service.UpdateCuisineList;
import au.com.selrenor.android.service.UpdateEditorialList;
import au.com.selrenor.android.service.UpdateEditorialListDetail;
import au.com.selrenor.android.service.UpdateFundraiserList;
import au.com.selrenor.android.service.UpdateMerchantsZoneList;
import au.com.selrenor.android.service.UpdateProfile;
import au.com.selrenor.android.service.UpdatePromoCredits;
import au.com.selrenor.android.service.UpdateStashedMerchants;
import au.com.selrenor.android.service.UpdateZoneList;
import au.com.selrenor.android.service.UpdatedTransactions;
import au.com.selrenor.android.util.MainThreadBus;

import com.appboy.Appboy;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** The JobIntentServices ServiceScheduler enqueues, each run from what the app enqueued. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    /**
     * Both the app sign-in and onTheWeb use this account, so changes made on the web land on the
     * same member the app refreshes.
     */
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret123";

    /**
     * As a rule, its setup and teardown wrap every test method.
     */
    @Rule
    public final TestBackend backend = new TestBackend();
    private final Posts posts = new Posts();

    /** What the services post on the app's bus. */
    public static class Posts {
        /**
         * Copy-on-write, so awaitPost can stream over the list while new events are being added
         * without a ConcurrentModificationException.
         */
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Subscribe public void on(ContentHolder e) { events.add(e); }
        @Subscribe public void on(ResultsHolder e) { events.add(e); }
        @Subscribe public void on(PlaceListHolder e) { events.add(e); }
        @Subscribe public void on(TimestampsHolder e) { events.add(e); }
        @Subscribe public void on(MerchantsHolder e) { events.add(e); }
        @Subscribe public void on(DealsHolder e) { events.add(e); }
        @Subscribe public void on(ProductsHolder e) { events.add(e); }
        @Subscribe public void on(PlaceHolder e) { events.add(e); }
        @Subscribe public void on(OffersHolder e) { events.add(e); }
        @Subscribe public void on(MerchantListHolder e) { events.add(e); }

        /** Waits for a posted event of the type that passes the check. */
        <T> boolean awaitPost(Class<T> type, Predicate<T> check) {
            // Polls with no view until some recorded event is an instance of type and passes
            // check; the returned boolean is what the tests assert.
            return TestBackend.await(null, () -> events.stream().anyMatch(e -> type.isInstance(e) && check.test(type.cast(e))));
        }
    }

    @Before
    public void setUp() {
        // Registered before any service is triggered, so no post made during the test is missed.
        MainThreadBus.INSTANCE.register(posts);
    }

    @After
    public void tearDown() {
        MainThreadBus.INSTANCE.unregister(posts);
        // Cleared so that a later test sees no forced advertising id.
        System.clearProperty("stubs.advertisingId");
    }

    /** Runs the enqueued work of a service, waiting past the scheduler's longest delay (16 s). */
    private static void runJobs(Class<? extends androidx.core.app.JobIntentService> service) {
        // The second runJobs runs only if the first ran nothing, because || short-circuits; this
        // gives a delayed enqueue a second wait, and the assertion fails only when both runs found
        // no job.
        assertTrue(service.getSimpleName() + " was not enqueued",
                TestBackend.runJobs(service) > 0 || TestBackend.runJobs(service) > 0);
    }

    /** What the member does on another client (no device id): signs in over HTTP, then sends one form. */
    private void onTheWeb(String method, String path, String form) throws Exception {
        // The form carries no device id, so the server sees this as a session separate from the
        // app's.
        HttpURLConnection login = backend.http("POST", "/v3/account/local/login",
                "email=" + EMAIL + "&password=" + PASSWORD + "&token=recaptcha", null);
        // Keeps only the name=value part of the first Set-Cookie header and drops attributes such
        // as Path; a response without that header throws NullPointerException here.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        // The change must succeed with 200 before the app refreshes, or the refresh checks below
        // would fail for the wrong reason.
        assertEquals(200, backend.http(method, path, form, cookie).getResponseCode());
    }

    @Test
    public void signingInRefreshesCreditsCardsTransactionsAndStash() throws Exception {
        // The app signs in first, and that is what enqueues the four refreshes run below; the web
        // changes made afterwards are what those refreshes must pick up.
        backend.signIn(EMAIL, PASSWORD);
        onTheWeb("POST", "/v3/membership/voucher", "code=WELCOME10");
        onTheWeb("POST", "/v3/payment/card/fp_web1", "bin=424242&last4=4242&paymentMethod=card");
        onTheWeb("PUT", "/v3/stash/merchant/101", null);

        runJobs(UpdatePromoCredits.class);
        // Each service is checked through the event type it posts: promo credits come as
        // ContentHolder, cards as ResultsHolder, transactions as PlaceListHolder and saved
        // merchants as TimestampsHolder.
        assertTrue(posts.awaitPost(ContentHolder.class, e -> "WELCOME10".equals(e.credits.promoCredit.code)));
        runJobs(UpdateCardList.class);
        assertTrue(posts.awaitPost(ResultsHolder.class, e -> e.cards.stream().anyMatch(card -> "fp_web1".equals(card.fingerprint))));
        runJobs(UpdatedTransactions.class);
        assertTrue(posts.awaitPost(PlaceListHolder.class, e -> e.historyItems.size() == 1 && e.historyItems.get(0).amount == 10));
        runJobs(UpdateStashedMerchants.class);
        assertTrue(posts.awaitPost(TimestampsHolder.class, e -> e.merchantIds.contains(101L)));
    }

    @Test
    public void theLauncherRefreshesTheProfileAndTheAdvertisingId() throws Exception {
        backend.signIn(EMAIL, PASSWORD);
        onTheWeb("POST", "/v3/account/local/me", "firstName=Bo&lastName=Lee");
        // Set before the launcher opens, so that GetAdvertisingID reads this stubbed id.
        System.setProperty("stubs.advertisingId", "38400000-8cf0-11bd-b23e-10b96e40000d");
        // With the tour marked as seen, the launcher takes its usual path instead of showing the
        // tour.
        AppSettings.getInstance().checkAndMarkSeen("appTour");
        backend.open(SplashActivity.class, null);

        runJobs(UpdateProfile.class);
        // Polled, because the profile reaches AccountManager asynchronously after the job has run.
        assertTrue(TestBackend.await(null, () -> "Bo".equals(AccountManager.getInstance().getFirstName())));
        runJobs(GetAdvertisingID.class);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", AppSettings.getInstance().getAdvertisingId());
        // The same id must reach both the app's settings and Braze.
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", Appboy.getInstance(RuntimeEnvironment.getApplication()).getGoogleAdvertisingId());
    }

    @Test
    public void aNewPushTokenIsRegisteredWithBrazeAndTheServer() {
        backend.signIn(EMAIL, PASSWORD);
        // Calls onNewToken on a created service, as the messaging library would when the token
        // changes; that call is what enqueues RegisterInstanceIDService.
        Robolectric.buildService(PushNotificationService.class).create().get().onNewToken("new-token");

        runJobs(RegisterInstanceIDService.class);
        // The expected value is whatever FirebaseInstanceId reports, not the string passed to
        // onNewToken, so the service must register the instance id's own token.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertTrue(TestBackend.await(null, () -> token.equals(backend.server.pushTokenOf(EMAIL))));
        assertEquals(token, Appboy.getInstance(RuntimeEnvironment.getApplication()).getPushToken());
    }

    @Test
    public void theHomeTabRefreshesTheZonesAndTheMerchantsCuisinesAndCollectionsOfTheZone() {
        // Zone 1 is selected before the main screen opens, because the zone-scoped refreshes below
        // run for it.
        AppSettings.getInstance().setZoneSelected(1);
        backend.open(MerchantListActivity.class, null);

        // Zones come first; the merchant, cuisine and collection refreshes then run for the
        // selected zone and post MerchantsHolder, DealsHolder and ProductsHolder.
        runJobs(UpdateZoneList.class);
        assertTrue(posts.awaitPost(MerchantListHolder.class, e -> e.zones.stream().anyMatch(zone -> "Melbourne".equals(zone.name))));

        runJobs(UpdateMerchantsZoneList.class);
        assertTrue(posts.awaitPost(MerchantsHolder.class, e -> e.merchants.stream().anyMatch(m -> "Harbour Bean".equals(m.getName()))));
        runJobs(UpdateCuisineList.class);
        assertTrue(posts.awaitPost(DealsHolder.class, e -> e.cuisines.stream().anyMatch(c -> "Cafe".equals(c.name))));
        runJobs(UpdateEditorialList.class);
        assertTrue(posts.awaitPost(ProductsHolder.class, e -> e.editorialLists.stream().anyMatch(l -> "Sydney mornings".equals(l.title))));
    }

    @Test
    public void aCollectionRefreshesItsDetail() {
        // The id extra picks which collection the detail service fetches.
        backend.open(EditorialListActivity.class, new Intent().putExtra("id", 301L));

        runJobs(UpdateEditorialListDetail.class);
        assertTrue(posts.awaitPost(PlaceHolder.class, e -> "Sydney mornings".equals(e.feature.title)));
    }

    @Test
    public void aStaleFundraiserListIsRefreshed() {
        AppSettings.getInstance().setZoneSelected(1);
        // Asking the cache for its items is the trigger here; the run below fails unless this call
        // enqueued the fundraiser refresh.
        FundraiserCache.getInstance().getItems(true);

        runJobs(UpdateFundraiserList.class);
        assertTrue(posts.awaitPost(OffersHolder.class, e -> e.recipients.stream().anyMatch(f -> "Food Rescue Sydney".equals(f.name))));
    }
}
