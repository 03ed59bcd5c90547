/*
 * Exercises how the app turns launch intents and message links into screens. Each path ends on a
 * MerchantListActivity, either started by SplashActivity or opened directly. The test then reads
 * the activity that screen starts next and checks its class and extras. openLink adds a first
 * step: the link must resolve through the manifest to SplashActivity, as the system would route
 * it. Branch parameters and web links are handed to DeepLinkHandler directly, and the last test
 * drives the Braze view wrapper for a full-screen message.
 */
package au.com.selrenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.merchant.detail.MerchantProfileActivity;
import au.com.selrenor.android.promo.PromoCodeActivity;
import au.com.selrenor.android.service.UpdateZoneList;
import au.com.selrenor.android.util.DeepLinkHandler;

import com.appboy.enums.inappmessage.MessageType;
import com.appboy.ui.AppboyNavigator;
import com.appboy.ui.actions.UriAction;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.appboy.ui.inappmessage.IInAppMessageViewWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Links the app is opened with, acting on them, in-app message links and full-screen messages. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        // The tour has been seen, so the launcher goes on to the main screen.
        AppSettings.getInstance().checkAndMarkSeen("appTour");
    }

    /** Launches the app with the given intent and returns the main screen's next started activity. */
    private Intent launchAndFollow(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // SplashActivity must forward to the main screen and pass the link on in the intent it
        // starts.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MerchantListActivity.class.getName(), next.getComponent().getClassName());
        // The forwarded intent is opened as the main screen, which then starts the linked screen;
        // that started intent is what callers inspect.
        return shadowOf(backend.open(MerchantListActivity.class, next)).getNextStartedActivity();
    }

    /** A link tapped elsewhere: the system picks the activity from the manifest; returns what the main screen then opens. */
    private Intent openLink(String link) {
        // BROWSABLE is the category a link tapped in a browser carries, so only activities whose
        // intent filters accept it can resolve.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolved from the manifest as Robolectric loaded it, so a changed intent filter fails
        // the next assertion.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SplashActivity.class.getName(), handler.activityInfo.name);
        // The component is set to the resolver's choice, so the launch keeps the link's data and
        // category and reaches that activity.
        return launchAndFollow(view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name));
    }

    private static Intent splashIntent() {
        // A plain launch with no data or extras, to which the tests add their own.
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    @Test
    public void anAppLinkOpensTheMerchantAndBranch() {
        Intent profile = openLink("au.com.selrenor://home/merchant/101/branch/1012");
        assertEquals(MerchantProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Both path ids arrive as long extras: merchant/101/branch/1012 gives ID 101 and branch_ID
        // 1012, and a missing extra would read as the 0 default and fail.
        assertEquals(101, profile.getLongExtra("ID", 0));
        assertEquals(1012, profile.getLongExtra("branch_ID", 0));
    }

    @Test
    public void pushExtrasOpenTheMerchant() {
        // Here the ids come as string extras, the way push data carries them, yet they must still
        // reach the profile as longs.
        Intent profile = launchAndFollow(splashIntent().putExtra("merchant", "102").putExtra("branch", "1021"));
        assertEquals(MerchantProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(102, profile.getLongExtra("ID", 0));
        assertEquals(1021, profile.getLongExtra("branch_ID", 0));
    }

    @Test
    public void branchParamsOpenThePromoCodeWithTheirCode() throws Exception {
        backend.signIn("ann@example.com", "secret123");
        Intent launch = splashIntent();
        // What the Branch session callback hands on (Branch can't reach its servers here).
        DeepLinkHandler.Companion.getInstance().handleIntent(new JSONObject()
                .put("selrenor_uri", "au.com.selrenor://wallet/promo_codes/WELCOME5")
                .put("~channel", "email").put("~campaign", "spring"), launch);
        // Channel and campaign are stored in AccountManager straight from the parameters, before
        // any screen opens.
        assertEquals("email", AccountManager.getInstance().getChannel());
        assertEquals("spring", AccountManager.getInstance().getCampaign());

        // The promo link is acted on by the next main screen that opens, even one opened without
        // the launch intent, which starts PromoCodeActivity with the last path part, WELCOME5, as
        // its code.
        MerchantListActivity activity = backend.open(MerchantListActivity.class, null);
        Intent promo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromoCodeActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("WELCOME5", promo.getStringExtra("code"));
    }

    @Test
    public void aUniversalLinkOpensTheMerchant() {
        // A web link to the site's host also resolves to SplashActivity, and
        // merchant/201/branch/2011 gives ID 201 and branch_ID 2011, as the app scheme does.
        Intent profile = openLink("http://rewardsapp.example/merchant/201/branch/2011");
        assertEquals(MerchantProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(201, profile.getLongExtra("ID", 0));
        assertEquals(2011, profile.getLongExtra("branch_ID", 0));
    }

    @Test
    public void aUniversalZoneLinkReachingTheOpenMainScreenOpensTheMerchant() throws Exception {
        MerchantListActivity activity = backend.open(MerchantListActivity.class, null);
        // Zone links are known by the zone names the server sent.
        TestBackend.runJobs(UpdateZoneList.class);
        // The link carries a zone name, a merchant slug and an id; only the id 101 is checked on
        // the profile.
        Intent launch = splashIntent().setData(Uri.parse("https://rewardsapp.example/sydney/harbour-bean/101"));
        DeepLinkHandler.Companion.getInstance().handleIntent(new JSONObject(), launch);

        // Delivered as a new intent to the main screen that is already running, not as a fresh
        // launch, and that is when the stored link must be acted on.
        backend.screens.get(0).newIntent(new Intent(activity, MerchantListActivity.class));
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(MerchantProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(101, profile.getLongExtra("ID", 0));
    }

    @Test
    public void anInAppMessageLinkOpensTheCollection() {
        MerchantListActivity activity = backend.open(MerchantListActivity.class, null);
        // Passes the link through the Braze navigator, as a tap on an in-app message would;
        // featured/301 becomes EditorialListActivity with id 301.
        AppboyNavigator.getAppboyNavigator().gotoUri(activity, new UriAction(Uri.parse("au.com.selrenor://home/featured/301"), null));
        Intent collection = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorialListActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals(301, collection.getLongExtra("id", 0));
    }

    @Test
    public void aFullScreenInAppMessageHidesTheActionBarUntilClosed() {
        ActivityController<CuisineListActivity> screen = Robolectric.buildActivity(CuisineListActivity.class).setup();
        CuisineListActivity activity = screen.get();
        View messageView = new View(activity);
        // The wrapper comes from the factory the app installed in AppboyInAppMessageManager, and
        // the lambda reports the message type as FULL.
        IInAppMessageViewWrapper wrapper = AppboyInAppMessageManager.getInstance().getCustomInAppMessageViewWrapperFactory()
                .createInAppMessageViewWrapper(messageView, () -> MessageType.FULL, null, null, null, null, messageView);
        wrapper.open(activity);
        // Drains the main looper so that work posted by open and close has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(messageView.isShown());

        wrapper.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportActionBar().isShowing());
        // Closing must detach the message view from the window, not only hide it.
        assertFalse(messageView.isAttachedToWindow());
        screen.pause();
    }
}
