/*
 * Covers the home feed, the merchant lists, saved merchants, the suggestion flows, and several
 * adapters, views and models behind them, all under Robolectric. Screen tests open activities
 * through TestBackend and wait for text to appear. They find views by that text with
 * clickableWithText or rowWithText, click them and check the started intent through nextStarted.
 * Saved merchants are read back from the server through stashOnServer, so a change made on screen
 * is checked where it lands. tearDown pauses and stops every opened screen and empties the content
 * cards cached in Braze, because both live in singletons shared by every test in the process.
 */
package au.com.selrenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.data.DeepLinkStore;
import au.com.selrenor.android.home.CuisineCache;
import au.com.selrenor.android.home.DonateFundraiserAdapter;
import au.com.selrenor.android.home.EditorialListCache;
import au.com.selrenor.android.home.MerchantCache;
import au.com.selrenor.android.home.TransactionHistoryAdapter;
import au.com.selrenor.android.home.VoucherBranchAdapter;
import au.com.selrenor.android.home.VoucherRestaurantAdapter;
import au.com.selrenor.android.home.sort.MerchantDateComparator;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.merchant.list.MerchantCardBinder;
import au.com.selrenor.android.model.Branch;
import au.com.selrenor.android.model.CouponHistoryItem;
import au.com.selrenor.android.model.MerchantBranch;
import au.com.selrenor.android.model.Offer;
import au.com.selrenor.android.net.request.StringRequest;
import au.com.selrenor.android.service.UpdateStashedMerchants;
import au.com.selrenor.android.service.UpdateZoneList;
import au.com.selrenor.android.ppi.suggest.SuggestPpiAmountActivity;
import au.com.selrenor.android.ppi.suggest.SuggestRestaurantActivity;
import au.com.selrenor.android.ppi.suggest.SuggestThanksActivity;
import au.com.selrenor.android.profile.FavoriteActivity;
import au.com.selrenor.android.widget.ExpandableTextView;

import com.android.volley.Request;
import com.appboy.Appboy;
import com.appboy.models.cards.Card;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomeAndListsTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    @After
    public void tearDown() {
        // Screens are paused and stopped before the list is cleared, so none stays resumed into
        // the next test.
        for (ActivityController<?> screen : backend.screens) screen.pause().stop();
        backend.screens.clear();
        // Otherwise the cards set in one test would show on the next test's home feed.
        Appboy.getInstance(RuntimeEnvironment.getApplication()).setCachedContentCards(Collections.<Card>emptyList());
    }

    /** The fix the main screen keeps in App before it opens a list (BaseActivity.getDeviceLocation). */
    private static void lastLocationAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The time is set to now; a new Location's time is 0 until set.
        location.setTime(System.currentTimeMillis());
        // Written straight into App, bypassing the location manager, so list screens that read
        // App's last location see this fix.
        App.getInstance().setLastLocation(location);
    }

    private static View root(Activity activity) {
        // The decor view, so searches cover every view in the window, including the action bar.
        return activity.getWindow().getDecorView();
    }

    /** The shown view whose text holds the given text, or the nearest clickable view around it. */
    private static View clickableWithText(View root, String text) {
        // Climbs from the text's view through its parents until one has a click listener, stopping
        // at the root; the result may not be clickable at all, and it is null when no shown text
        // matched.
        View view = TestBackend.withText(root, text);
        while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        return view;
    }

    /** The list row (of a ListView or RecyclerView) that shows the given text. */
    private static View rowWithText(View root, String text) {
        // Climbs until the parent is an AdapterView or a RecyclerView, so the result is a direct
        // child of the list, which is the row.
        View view = TestBackend.withText(root, text);
        while (view != null && !(view.getParent() instanceof AdapterView || view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Falls back to activities started through the application context; the result is null
        // when neither the activity nor the application started one.
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent;
    }

    /** The merchant ids the server holds as saved for the signed-in user, through the app's own request class. */
    private static List<Long> stashOnServer() {
        List<Long> ids = new ArrayList<>();
        // The body is a JSON array of merchant ids, and optLong gives 0 for an entry that is not a
        // number.
        JSONArray array = TestBackend.requestArray("https://api.service.example/v3/stash/merchant");
        for (int i = 0; i < array.length(); i++) ids.add(array.optLong(i));
        return ids;
    }

    @Test
    public void theHomeFeedShowsTheCollectionsAndTheContentCardsAndItsTilesOpenTheirLists() {
        Map<String, String> extras = new HashMap<>();
        extras.put("card_id", "braze_1");
        extras.put("feed_type", "1");
        extras.put("card_type", "merchant");
        extras.put("merchant", "102");
        extras.put("section_title", "Picked for you");
        // The cached card's extras describe a merchant card with a section title, so the feed must
        // show both that title and merchant 102.
        Appboy.getInstance(RuntimeEnvironment.getApplication()).setCachedContentCards(
                Collections.singletonList(new Card(1700000000L, extras)));

        MerchantListActivity activity = backend.open(MerchantListActivity.class, null);
        assertTrue(TestBackend.awaitText(root(activity), "Picked for you"));
        assertTrue(TestBackend.shows(root(activity), "Golden Lotus"));

        RecyclerView tiles = activity.findViewById(R.id.home_merchant_collection_list);
        // Scrolling to position 7 brings the later tiles into layout, so the collection tile's
        // views exist and can be found.
        tiles.scrollToPosition(7);
        assertTrue(TestBackend.awaitText(root(activity), "Sydney mornings"));
        // Several views share the all-button id, so the right one is told apart by being shown and
        // by carrying the home_collection string id as its tag.
        View all = TestBackend.find(root(activity), v -> v.getId() == R.id.home_collection_all && v.isShown()
                && Integer.valueOf(R.string.home_collection).equals(v.getTag()));
        assertNotNull(all);
        all.performClick();
        assertEquals(MerchantListFeaturedActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void backInTheAppTheHomeFeedShowsTheMerchantsOfTheCityTheDeviceIsIn() {
        MerchantListActivity activity = backend.open(MerchantListActivity.class, null);
        assertTrue(TestBackend.awaitText(root(activity), "Harbour Bean"));
        // Loads the zone list before the location changes, so it is there when the screen comes
        // back with the new fix.
        TestBackend.runJobs(UpdateZoneList.class);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location melbourne = new Location(LocationManager.GPS_PROVIDER);
        melbourne.setLatitude(-37.81);
        melbourne.setLongitude(144.96);
        melbourne.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is placed in Melbourne, away from the zone shown first; the restart below makes
        // the screen read it.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, melbourne);
        // A full stop and restart of the same screen, as when the user comes back to the app, is
        // what triggers the location check.
        backend.screens.get(0).pause().stop().restart().start().resume();

        assertTrue(TestBackend.awaitText(root(activity), "Laneway Bar"));
        // The result of await is not asserted, so the assertFalse that follows is the real check;
        // await only gives the old merchant time to disappear.
        TestBackend.await(root(activity), () -> !TestBackend.shows(root(activity), "Harbour Bean"));
        assertFalse(TestBackend.shows(root(activity), "Harbour Bean"));
    }

    @Test
    public void aSignedInUserSavesAMerchantFromAHomeCard() {
        backend.signIn("ann@example.com", "secret123");
        MerchantListActivity activity = backend.open(MerchantListActivity.class, null);
        assertTrue(TestBackend.awaitText(root(activity), "Harbour Bean"));
        // The like button is searched for inside the merchant's row, because every row has a view
        // with that id.
        rowWithText(root(activity), "Harbour Bean").findViewById(R.id.home_merchant_item_like).performClick();
        // The save reaches the server asynchronously; after the wait, the next line checks the
        // exact list.
        TestBackend.await(null, () -> stashOnServer().contains(101L));
        assertEquals(Collections.singletonList(101L), stashOnServer());
    }

    @Test
    public void aGuestIsToldToSignInToSaveAMerchant() {
        MerchantListActivity activity = backend.open(MerchantListActivity.class, null);
        assertTrue(TestBackend.awaitText(root(activity), "Harbour Bean"));
        rowWithText(root(activity), "Harbour Bean").findViewById(R.id.home_merchant_item_like).performClick();
        // A guest gets a toast and no request is sent to the server.
        assertEquals(activity.getString(R.string.merchant_add_stash_require_login), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSearchKeyOfALinkListsOnlyTheMerchantsWhoseNameMatchesAndGoesToTheSuggestScreen() {
        lastLocationAt(-33.86, 151.21);
        // A search key left behind by a link; the list screen must consume it, as the empty
        // consumeSearchKey afterwards shows.
        DeepLinkStore.Companion.getInstance().setSearchKey("lotus");
        MerchantListAllActivity activity = backend.open(MerchantListAllActivity.class, null);
        assertTrue(TestBackend.await(root(activity), () -> TestBackend.shows(root(activity), "Golden Lotus")
                && !TestBackend.shows(root(activity), "Harbour Bean")));
        assertEquals("", DeepLinkStore.Companion.getInstance().consumeSearchKey());

        // The suggest entry passes the same key on to the suggest screen as searchKeyword.
        clickableWithText(root(activity), activity.getString(R.string.home_suggest_merchant_9)).performClick();
        Intent started = nextStarted(activity);
        assertEquals(SuggestRestaurantActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("lotus", started.getStringExtra("searchKeyword"));
    }

    @Test
    public void aListOrderedByDistanceAsksForALocationWhileThereIsNone() {
        // This test sets no fix with lastLocationAt, so the distance-ordered list (home_nearby_4)
        // asks for a location instead of listing merchants.
        MerchantListAllActivity activity = backend.open(MerchantListAllActivity.class, new Intent()
                .putExtra("category_name", RuntimeEnvironment.getApplication().getString(R.string.home_nearby_4)));
        assertTrue(TestBackend.awaitText(root(activity), activity.getString(R.string.merchant_list_location_required)));
        assertFalse(TestBackend.shows(root(activity), "Harbour Bean"));
    }

    @Test
    public void aCuisineListsOnlyItsMerchants() {
        lastLocationAt(-33.86, 151.21);
        // The cuisine id 114 filters the list; the cuisine name and category label come along as
        // extras.
        MerchantListAllActivity activity = backend.open(MerchantListAllActivity.class, new Intent()
                .putExtra("category_name", RuntimeEnvironment.getApplication().getString(R.string.home_cuisine_2))
                .putExtra("cuisine", "Asian").putExtra("cuisine_id", 114));
        assertTrue(TestBackend.await(root(activity), () -> TestBackend.shows(root(activity), "Golden Lotus")
                && !TestBackend.shows(root(activity), "Harbour Bean")));
    }

    @Test
    public void theFeaturedCollectionsOpenOneCollection() {
        MerchantListFeaturedActivity activity = backend.open(MerchantListFeaturedActivity.class, null);
        assertTrue(TestBackend.awaitText(root(activity), "Sydney mornings"));
        // Clicking a collection passes its id, 301, as a long extra.
        clickableWithText(root(activity), "Sydney mornings").performClick();
        Intent started = nextStarted(activity);
        assertEquals(EditorialListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(301L, started.getLongExtra("id", 0));
    }

    @Test
    public void aCollectionShowsItsMerchants() {
        // The screen loads the collection's merchants and its description from the id.
        EditorialListActivity activity = backend.open(EditorialListActivity.class, new Intent()
                .putExtra("id", 301L).putExtra("title", "Sydney mornings").putExtra("source", "collection_source_explore"));
        assertTrue(TestBackend.awaitText(root(activity), "Golden Lotus"));
        assertTrue(TestBackend.shows(root(activity), "Coffee and yum cha before noon."));
        assertTrue(TestBackend.shows(root(activity), "Harbour Bean"));
    }

    @Test
    public void aCuisineTileOpensTheMerchantsOfThatCuisine() {
        CuisineListActivity activity = backend.open(CuisineListActivity.class, null);
        assertTrue(TestBackend.awaitText(root(activity), "Asian"));
        // The id must be put as an int, since getIntExtra returns the 0 default for a long value
        // and the check would fail.
        clickableWithText(root(activity), "Asian").performClick();
        Intent started = nextStarted(activity);
        assertEquals(MerchantListAllActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(114, started.getIntExtra("cuisine_id", 0));
        assertEquals(activity.getString(R.string.home_cuisine_2), started.getStringExtra("category_name"));
    }

    @Test
    public void theSavedMerchantsAreTheOnesTheServerHoldsForTheUser() {
        backend.signIn("ann@example.com", "secret123");
        // Sent through the app's own StringRequest with cookies, so the server records the save
        // for the signed-in session.
        StringRequest save = new StringRequest(Request.Method.PUT, "https://api.example/v3/stash/merchant/202", null, response -> { }, error -> { });
        save.setSendCookies(true);
        App.getInstance().getRequestQueue().add(save);
        TestBackend.await(null, () -> stashOnServer().contains(202L));
        // the sign-in schedules the refresh of the saved list 16 s later, longer than one wait
        assertTrue(TestBackend.runJobs(UpdateStashedMerchants.class) + TestBackend.runJobs(UpdateStashedMerchants.class) > 0);

        FavoriteActivity activity = backend.open(FavoriteActivity.class, null);
        assertTrue(TestBackend.awaitText(root(activity), "Trattoria Nonna"));
        // Only the merchant the server holds as saved is listed; merchants from the home feed must
        // not appear.
        assertFalse(TestBackend.shows(root(activity), "Harbour Bean"));

        // Tapping like on a saved row removes it both from the list and from the server.
        rowWithText(root(activity), "Trattoria Nonna").findViewById(R.id.home_merchant_item_like).performClick();
        TestBackend.await(root(activity), () -> !TestBackend.shows(root(activity), "Trattoria Nonna"));
        assertFalse(TestBackend.shows(root(activity), "Trattoria Nonna"));
        TestBackend.await(null, () -> stashOnServer().isEmpty());
        assertEquals(Collections.emptyList(), stashOnServer());
    }

    @Test
    public void aGuestAskingForTheSavedMerchantsSignsInFirst() {
        // selectedTab opens the main screen on its profile tab, where the favourites entry is.
        MerchantListActivity activity = backend.open(MerchantListActivity.class, new Intent().putExtra("selectedTab", R.id.merchant_list_profile));
        View favourites = clickableWithText(root(activity), activity.getString(R.string.profile_favourites));
        favourites.performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StartLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login is started for a result; after the test signs in, that result makes the screen
        // go on to FavoriteActivity.
        assertEquals(21654, login.requestCode);

        backend.signIn("ann@example.com", "secret123");
        // RESULT_OK is delivered as the login screen would deliver it after a successful sign-in.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(FavoriteActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aSuggestedRestaurantEndsWithThanksAndOkBackUpTheChain() {
        SuggestRestaurantActivity activity = backend.open(SuggestRestaurantActivity.class, new Intent().putExtra("searchKeyword", "chin chin"));
        assertTrue(TestBackend.awaitText(root(activity), "125 Flinders Ln"));
        clickableWithText(root(activity), "Chin Chin").performClick();
        // The first prediction must be the chosen place, whose id travels with the submission.
        assertEquals("ChIJ-place-0001", activity.getPredictions().get(0).getPlaceId());
        activity.onSubmit(null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SuggestThanksActivity.class.getName(), started.getComponent().getClassName());

        SuggestThanksActivity thanks = backend.open(SuggestThanksActivity.class, null);
        thanks.toSubmit(null);
        // toSubmit sets RESULT_OK on the thanks screen, and delivering that result makes the
        // suggest screen finish with RESULT_OK too, unwinding the chain.
        assertEquals(Activity.RESULT_OK, shadowOf(thanks).getResultCode());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAmountForASingleSuggestedRestaurantEndsWithThanks() {
        SuggestRestaurantActivity suggest = backend.open(SuggestRestaurantActivity.class, new Intent().putExtra("singleChoice", true));
        ((EditText) suggest.findViewById(ResourceIds.inputSearch)).setText("tipo");
        assertTrue(TestBackend.awaitText(root(suggest), "Tipo 00"));
        clickableWithText(root(suggest), "Tipo 00").performClick();
        suggest.onSubmit(null);
        Intent amountIntent = shadowOf(suggest).getNextStartedActivityForResult().intent;
        assertEquals(SuggestPpiAmountActivity.class.getName(), amountIntent.getComponent().getClassName());
        // The chosen place id reaches the amount screen as restaurant_id.
        assertEquals("ChIJ-place-0003", amountIntent.getStringExtra("restaurant_id"));

        SuggestPpiAmountActivity amount = backend.open(SuggestPpiAmountActivity.class, amountIntent);
        assertTrue(TestBackend.shows(root(amount), "Tipo 00"));
        // Submit stays disabled until an amount is chosen.
        assertFalse(amount.findViewById(ResourceIds.submit).isEnabled());
        ((RadioButton) amount.findViewById(R.id.suggest_amount_15)).performClick();
        amount.findViewById(ResourceIds.submit).performClick();
        Intent thanks = shadowOf(amount).getNextStartedActivityForResult().intent;
        assertEquals(SuggestThanksActivity.class.getName(), thanks.getComponent().getClassName());
        shadowOf(amount).receiveResult(thanks, Activity.RESULT_OK, null);
        // As in the chain above, the thanks result makes the amount screen finish with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(amount).getResultCode());
        assertTrue(amount.isFinishing());
    }

    @Test
    public void aDaysHeaderSitsOnItsFirstRowWhicheverRowIsLaidOutFirst() throws Exception {
        List<CouponHistoryItem> items = new ArrayList<>();
        // Three items share one date and the fourth has an earlier date, so two day groups form.
        for (String date : new String[]{"2024-05-02", "2024-05-02", "2024-05-02", "2024-05-01"}) {
            items.add(CouponHistoryItem.parse(new JSONObject().put("date", date)));
        }
        TransactionHistoryAdapter adapter = new TransactionHistoryAdapter(RuntimeEnvironment.getApplication(), true);
        adapter.setItems(items);
        // Asked out of order: position 1 gives 0 (a plain row), while positions 0 and 3, the first
        // rows of their days, give 1 (a row with a header), so the answer does not depend on which
        // row is asked first.
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(3));
    }

    @Test
    public void aMerchantCardReboundToAMerchantWithoutBranchesKeepsNoAddressOfTheLastOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        View card = LayoutInflater.from(context).inflate(R.layout.home_merchant_item_merchant, new FrameLayout(context), false);
        // The same card view is bound twice, as a recycled view would be; the first merchant has
        // one branch and the second has none.
        new MerchantCardBinder(context, 0, card, new Merchant(new JSONObject(
                "{\"id\":101,\"name\":\"Harbour Bean\",\"branches\":[{\"id\":5,\"name\":\"Circular Quay\"}]}")), null, 100);
        assertEquals("Circular Quay", ((TextView) card.findViewById(R.id.home_merchant_item_address)).getText().toString());
        new MerchantCardBinder(context, 1, card, new Merchant(new JSONObject("{\"id\":102,\"name\":\"Golden Lotus\"}")), null, 100);
        // With no branches, the address and branch texts are emptied, not left over from the
        // previous bind.
        assertEquals("", ((TextView) card.findViewById(R.id.home_merchant_item_address)).getText().toString());
        assertEquals("", ((TextView) card.findViewById(R.id.home_merchant_item_branches)).getText().toString());
    }

    @Test
    public void branchAndRestaurantListsGivenAgainAsTheSameListKeepTheirRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONArray json = new JSONArray("[{\"id\":1,\"name\":\"North\"},{\"id\":2,\"name\":\"South\"},{\"id\":3,\"name\":\"East\"}]");
        ArrayList<Branch> branches = Branch.Companion.parseList(json);
        VoucherBranchAdapter branchAdapter = new VoucherBranchAdapter(context);
        branchAdapter.setBranches(branches);
        // Passing the same list object again must neither double nor clear it: 3 items stay 3.
        branchAdapter.setBranches(branches);
        assertEquals(3, branchAdapter.getItemCount());

        ArrayList<Offer> offers = Offer.Companion.parseList(json);
        VoucherRestaurantAdapter restaurantAdapter = new VoucherRestaurantAdapter(context);
        restaurantAdapter.setRestaurants(offers);
        restaurantAdapter.setRestaurants(offers);
        assertEquals(3, restaurantAdapter.getItemCount());
    }

    @Test
    public void choosingABranchTurnsOffTheActiveOneWhoseRowWasNeverShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Branch> branches = Branch.Companion.parseList(new JSONArray(
                "[{\"id\":1,\"name\":\"North\"},{\"id\":2,\"name\":\"South\"},{\"id\":3,\"name\":\"East\"}]"));
        // The third branch is active, yet only row 0 is ever created and bound.
        branches.get(2).setActive(true);
        VoucherBranchAdapter adapter = new VoucherBranchAdapter(context);
        adapter.setBranches(branches);
        VoucherBranchAdapter.BranchViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, 0);
        // Clicking row 0 activates branch 0 and must deactivate branch 2 in the data, though no
        // view for branch 2 was ever bound.
        row.itemView.performClick();
        assertTrue(branches.get(0).isActive());
        assertFalse(branches.get(2).isActive());
    }

    @Test
    public void aDescriptionWithoutALineLimitShowsAllItsText() {
        Context context = RuntimeEnvironment.getApplication();
        // A collapsedMaxLines of 0 means no limit, so the max lines stay positive and the toggle
        // stays hidden, both before and after a click on it.
        ExpandableTextView view = new ExpandableTextView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.collapsedMaxLines, "0").build());
        view.setText("Coffee and yum cha before noon.");
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        TextView description = view.findViewById(ResourceIds.tvDescription);
        // Pre-draw is dispatched by hand, so that any work the view defers to it runs before the
        // checks.
        description.getViewTreeObserver().dispatchOnPreDraw();
        assertTrue(description.getMaxLines() > 0);
        assertEquals(View.GONE, view.findViewById(ResourceIds.tvToggle).getVisibility());
        view.findViewById(ResourceIds.tvToggle).performClick();
        assertTrue(description.getMaxLines() > 0);
    }

    @Test
    public void aLockedDonationWithNoFundraiserLeftShowsOnlyTheTitle() {
        DonateActivity donate = backend.open(DonateActivity.class, null);
        // A locked adapter with no fundraisers keeps just its title row, so the count is 1, not 0.
        DonateFundraiserAdapter adapter = new DonateFundraiserAdapter(donate, 5, 999, true, "Harbour Bean");
        adapter.setFundraisers(new ArrayList<>());
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void aCacheFetchInterruptedWhileWaitingReturnsAndKeepsTheInterrupt() {
        // Each refresh is entered with the interrupt flag set and must return instead of blocking;
        // Thread.interrupted checks that the flag was kept and clears it for the next call.
        Thread.currentThread().interrupt();
        CuisineCache.getInstance().refresh(1);
        assertTrue(Thread.interrupted());
        Thread.currentThread().interrupt();
        EditorialListCache.refreshZone(1);
        assertTrue(Thread.interrupted());
        Thread.currentThread().interrupt();
        MerchantCache.refresh(0);
        assertTrue(Thread.interrupted());
    }

    @Test
    public void merchantsWithoutAJoinDateSortAfterTheDatedOnes() throws Exception {
        Merchant dated = Merchant.Companion.fromJson(new JSONObject().put("id", 1).put("joinDate", "2024-05-01"));
        // Without an id the rest of the JSON is not read, so the join date stays unset.
        Merchant undated = Merchant.Companion.fromJson(new JSONObject().put("joinDate", "2024-06-01"));
        MerchantDateComparator comparator = new MerchantDateComparator();
        // The undated merchant sorts last: compare is positive in this order and negative when
        // reversed.
        assertTrue(comparator.compare(undated, dated) > 0);
        assertTrue(comparator.compare(dated, undated) < 0);
    }

    @Test
    public void aBranchWithoutCoordinatesIsNeitherNearbyNorInRangeButStillFoundForItsMerchant() throws Exception {
        // The branch JSON has no coordinates.
        Merchant merchant = Merchant.Companion.fromJson(new JSONObject().put("id", 1)
                .put("branches", new JSONArray().put(new JSONObject().put("id", 7).put("name", "Main"))));
        MerchantBranch branch = merchant.getBranches().get(0);
        lastLocationAt(-33.86, 151.21);
        assertFalse(branch.isNearby(App.getInstance().getLastLocation()));
        assertFalse(branch.isWithinRange(App.getInstance().getLastLocation()));
        // A null location also gives false instead of an exception.
        assertFalse(branch.isWithinRange(null));
        // The unknown branch id 99 falls back to the merchant's only branch, even though it has no
        // coordinates.
        assertEquals(branch, merchant.findBranchOrNearest(99));
    }

    @Test
    public void aPeriodPastMidnightIsStillOpenAtOneInTheMorning() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone in which it is now 01:00.
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Milliseconds since midnight UTC, built from the fields of the current time.
            int millisOfDay = ((utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE)) * 60 + utc.get(Calendar.SECOND)) * 1000
                    + utc.get(Calendar.MILLISECOND);
            // The raw offset is one hour minus the time of day, so local time is 01:00: at 13:30
            // UTC the offset is -12.5 h, and at 00:30 UTC it is +0.5 h.
            TimeZone.setDefault(new SimpleTimeZone(60 * 60 * 1000 - millisOfDay, "one-am"));
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            // Maps Calendar.DAY_OF_WEEK, which runs from Sunday 1 to Saturday 7, to a numbering
            // from Monday 1 to Sunday 7: Monday (2+5)%7+1 = 1, Sunday (1+5)%7+1 = 7, Saturday
            // (7+5)%7+1 = 6.
            int day = (yesterday.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            MerchantBranch.OpeningHours lateNight = MerchantBranch.OpeningHours.fromJson(
                    new JSONObject().put("day", day).put("openTime", "18:00").put("closeTime", "02:00"));
            MerchantBranch.OpeningHours evening = MerchantBranch.OpeningHours.fromJson(
                    new JSONObject().put("day", day).put("openTime", "18:00").put("closeTime", "23:00"));
            // Yesterday's 18:00 to 02:00 crosses midnight, so it is still open at 01:00 today,
            // while yesterday's 18:00 to 23:00 has closed.
            assertTrue(lateNight.isOpenNow());
            assertFalse(evening.isOpenNow());
        } finally {
            // The default zone is shared by the whole process, so it is restored even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
