/*
 * Drives the voucher screens end to end under Robolectric: buying a voucher, choosing a branch,
 * listing owned vouchers, care-package deep links and the Foodollars help and tab. Each test opens
 * real activities through the TestBackend rule, whose server the app talks to, and the private
 * helpers post to that same server to set up state the screens would otherwise create. The checks
 * read which screen was started next, with what extras and request codes, and read the server's
 * records back to confirm the effect. The helpers act on the signed-in account, so a test signs in
 * before calling them.
 */
package au.com.selrenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import au.com.selrenor.android.api.PaymentUrls;
import au.com.selrenor.android.api.VoucherUrls;
import au.com.selrenor.android.data.DeepLinkStore;
import au.com.selrenor.android.foodollar.FoodollarsHelpActivity;
import au.com.selrenor.android.merchant.detail.LoadMerchantActivity;
import au.com.selrenor.android.merchant.detail.MerchantProfileActivity;
import au.com.selrenor.android.model.Voucher;
import au.com.selrenor.android.payment.AddCardActivity;
import au.com.selrenor.android.voucher.ConfirmBranchActivity;
import au.com.selrenor.android.voucher.VoucherDetailActivity;
import au.com.selrenor.android.voucher.ParticipatingLocationsActivity;
import au.com.selrenor.android.voucher.VoucherListActivity;
import au.com.selrenor.android.voucher.VoucherMineActivity;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import au.com.selrenor.android.foodollar.FoodollarFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest {
    /**
     * JUnit builds a new test instance, and so a new backend, for every test method, so no
     * account, card or voucher carries over between tests.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    /** Saves a card on the signed-in account through the app's own request class, as the add-card screen does. */
    private void saveCard(String fingerprint) {
        // The card's last four digits are 4242, which is the text the purchase screens show once
        // they have loaded the saved card as the default.
        TestBackend.post(PaymentUrls.cardUrl(fingerprint), "fingerprint", fingerprint, "bin", "424242", "paymentMethod", "card", "last4", "4242");
    }

    /** Buys a voucher option for the signed-in account with a card, through the app's own request class. */
    private void buyVoucher(long optionId, String fingerprint) {
        // The card fingerprint doubles as the payment token, so the later purchase history refers
        // to the same card saved by saveCard.
        TestBackend.post(VoucherUrls.purchaseUrl(optionId), "paymentMethod", "card", "fingerprint", fingerprint, "token", fingerprint);
    }

    /** The signed-in account's vouchers as the server holds them. */
    private static JSONArray myVouchers() {
        // Each test buys at most one voucher, so element 0 of this array is the voucher that test
        // bought.
        return TestBackend.requestArray("https://api.app-backend.example/v3/voucher/purchase/history");
    }

    @Test
    public void buyingAVoucherPaysWithTheDefaultCardAndOpensMyVouchers() {
        backend.signIn("ann@example.com", "secret123");
        saveCard("fp_visa");
        VoucherListActivity activity = backend.open(VoucherListActivity.class, new Intent().putExtra("restaurantID", 101L)
                .putExtra("merchantName", "Harbour Bean").putExtra("merchantZone", 1L));
        View root = activity.getWindow().getDecorView();
        // Selecting the $50 option; the purchase button acts on whichever option row was clicked
        // last.
        TestBackend.clickRow(root, "Pay $50");
        // Waiting for the card digits matters: until the default card has loaded, the purchase
        // button takes the add-card path seen in the next test.
        assertTrue(TestBackend.awaitText(root, "4242"));
        activity.findViewById(R.id.voucher_purchase).performClick();
        TestBackend.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click posts work to the main looper; idling runs it so the purchase request
        // is actually sent.
        shadowOf(Looper.getMainLooper()).idle();

        // The purchase answer arrives off the main thread, so this polls until the success screen
        // has been requested.
        TestBackend.await(null, () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult success = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SuccessfullyActivity.class.getName(), success.intent.getComponent().getClassName());
        assertEquals(31517, success.requestCode);
        // Paying $50 for this option leaves a voucher with a balance of 55 on the server, not 50.
        assertEquals(55.0, myVouchers().optJSONObject(0).optDouble("balance"), 0.001);

        // Feeding RESULT_OK back from the success screen is what makes the list open My Vouchers
        // and finish itself.
        shadowOf(activity).receiveResult(success.intent, Activity.RESULT_OK, null);
        assertEquals(VoucherMineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGuestWhoBuysIsAskedToSignInAndAUserWithoutACardToAddOne() {
        // No signIn before this open, so the purchase runs as a guest and must be diverted to
        // login.
        VoucherListActivity guest = backend.open(VoucherListActivity.class, new Intent().putExtra("restaurantID", 101L));
        TestBackend.clickRow(guest.getWindow().getDecorView(), "Pay $50");
        guest.findViewById(R.id.voucher_purchase).performClick();
        ShadowActivity.IntentForResult login = shadowOf(guest).getNextStartedActivityForResult();
        assertEquals(StartLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(31518, login.requestCode);

        // Signed in but without saveCard, so the account has no card and the screen shows the
        // no-payment tip instead of card digits.
        backend.signIn("ann@example.com", "secret123");
        VoucherListActivity user = backend.open(VoucherListActivity.class, new Intent().putExtra("restaurantID", 101L));
        TestBackend.clickRow(user.getWindow().getDecorView(), "Pay $50");
        assertTrue(TestBackend.awaitText(user.getWindow().getDecorView(), user.getString(R.string.voucher_purchase_no_payment_tip)));
        user.findViewById(R.id.voucher_purchase).performClick();
        ShadowActivity.IntentForResult addCard = shadowOf(user).getNextStartedActivityForResult();
        assertEquals(AddCardActivity.class.getName(), addCard.intent.getComponent().getClassName());
        assertEquals(31511, addCard.requestCode);
    }

    @Test
    public void aMerchantSellingPerBranchHasABranchChosenBeforeItsVoucherListAndItsSuccessClosesTheBranchScreen() {
        // Merchant 101 is opened at branch 1011; the branch chosen below, Surry Hills, is a
        // different branch with id 1012.
        MerchantProfileActivity profile = backend.open(MerchantProfileActivity.class, new Intent().putExtra("ID", 101L)
                .putExtra("branch_ID", 1011L));
        // The branch name appears only once the merchant has loaded, and the click below needs
        // that data.
        assertTrue(TestBackend.awaitText(profile.getWindow().getDecorView(), "Circular Quay"));
        profile.findViewById(R.id.slogan_foodollars).performClick();
        ShadowActivity.IntentForResult confirm = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ConfirmBranchActivity.class.getName(), confirm.intent.getComponent().getClassName());
        // The captured intent is opened as a real screen so it sees exactly the extras the profile
        // passed.
        ConfirmBranchActivity activity = backend.open(ConfirmBranchActivity.class, confirm.intent);
        View root = activity.getWindow().getDecorView();
        TestBackend.clickRow(root, "Surry Hills");
        // Continue forwards the selected branch's id and name plus the merchant's restaurantID to
        // the voucher list.
        activity.findViewById(ResourceIds.branchContinue).performClick();

        ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VoucherListActivity.class.getName(), list.intent.getComponent().getClassName());
        assertEquals(ConfirmBranchActivity.VOUCHER_LIST_RC, list.requestCode);
        assertEquals(1012L, list.intent.getLongExtra("branchID", 0));
        assertEquals("Surry Hills", list.intent.getStringExtra("branchName"));
        assertEquals(101L, list.intent.getLongExtra("restaurantID", 0));

        VoucherListActivity vouchers = backend.open(VoucherListActivity.class, list.intent);
        // The branch-specific list loads the same $50 option the merchant-wide list showed.
        assertTrue(TestBackend.awaitText(vouchers.getWindow().getDecorView(), "Pay $50"));

        // A successful purchase downstream returns RESULT_OK here, and the branch screen passes
        // that result on and closes.
        shadowOf(activity).receiveResult(list.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBranchScreenClosesWhenAVoucherBoughtElsewhereBroadcastsTheFinishAction() {
        ConfirmBranchActivity activity = backend.open(ConfirmBranchActivity.class, new Intent().putExtra("restaurantID", 101L));
        // Android hands a receiver the context that registered it (Robolectric hands its ContextImpl): deliver it so.
        Intent finish = new Intent(activity.getString(R.string.action_finish_activity));
        // Robolectric keeps registered receivers on the application; only those whose filter
        // matches the finish action are invoked.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // The activity is passed as the context, the way Android would hand it to a receiver
            // the activity registered.
            if (wrapper.getIntentFilter().matchAction(finish.getAction())) wrapper.getBroadcastReceiver().onReceive(activity, finish);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void participatingLocationsListTheBranchesOfTheVoucherOnSale() {
        ParticipatingLocationsActivity activity = backend.open(ParticipatingLocationsActivity.class, new Intent()
                .putExtra("is_branch_selectable", false).putExtra("voucher_id", 401L));
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "Circular Quay"));
        assertTrue(TestBackend.awaitText(root, "Surry Hills"));
        assertFalse(activity.findViewById(ResourceIds.branchContinue).isShown());
    }

    @Test
    public void myVouchersListsTheBoughtVouchersAndOpensOne() {
        backend.signIn("ann@example.com", "secret123");
        saveCard("fp_visa");
        // Option 403 yields a voucher whose balance shows as $44.00, unlike the $55 from option
        // 401.
        buyVoucher(403, "fp_visa");
        VoucherMineActivity activity = backend.open(VoucherMineActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "$44.00"));
        TestBackend.clickRow(root, "Golden Lotus Foodollars");

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoucherDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row click passes the whole Voucher as a serializable extra rather than just an id.
        assertEquals(44.0, ((Voucher) detail.getSerializableExtra("voucherModel")).getBalance(), 0.001);
    }

    @Test
    public void myVouchersOpensTheFaqPage() {
        backend.signIn("ann@example.com", "secret123");
        VoucherMineActivity activity = backend.open(VoucherMineActivity.class, new Intent());
        // The FAQ menu item opens a fixed page in the browser through ACTION_VIEW rather than an
        // in-app screen.
        shadowOf(activity).clickMenuItem(R.id.action_faq);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.rewardsapp.example/legal/LCP-faq.html", page.getDataString());
    }

    @Test
    public void aSignedInUserWithoutVouchersIsSentToTheFoodollarsTab() {
        backend.signIn("ann@example.com", "secret123");
        VoucherMineActivity activity = backend.open(VoucherMineActivity.class, new Intent());
        // The voucher list loads asynchronously, so the empty panel only appears after the server
        // answers with no vouchers.
        TestBackend.await(activity.getWindow().getDecorView(), () -> activity.findViewById(ResourceIds.voucherEmptyPanel).isShown());
        activity.findViewById(ResourceIds.emptyAction).performClick();
        assertEquals(MerchantListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Besides opening the merchant list, the empty action records the foodollars screen in
        // DeepLinkStore.
        assertEquals("foodollars", DeepLinkStore.getInstance().getScreen(false));
    }

    @Test
    public void aVoucherShowsItsBalanceAndTheBranchesWhereItCanBeSpent() {
        backend.signIn("ann@example.com", "secret123");
        saveCard("fp_visa");
        buyVoucher(401, "fp_visa");
        // The server's history is parsed with the app's own parser, so the detail screen gets the
        // same model the list would pass it.
        Voucher voucher = Voucher.Companion.parseList(myVouchers()).get(0);
        VoucherDetailActivity activity = backend.open(VoucherDetailActivity.class, new Intent().putExtra("voucherModel", voucher));
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "$55.00"));
        assertTrue(TestBackend.awaitText(root, "Surry Hills"));
    }

    @Test
    public void aCarePackageLinkOpensTheMerchantsVoucherList() {
        // A merchant id with branch 0 stands for a link naming a merchant but no branch.
        DeepLinkStore.getInstance().setMerchantAndBranch(102L, 0L);
        LoadMerchantActivity activity = backend.open(LoadMerchantActivity.class, new Intent());
        // LoadMerchantActivity fetches the merchant first and finishes only once it has started
        // the list.
        TestBackend.await(null, activity::isFinishing);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoucherListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(102L, list.getLongExtra("restaurantID", 0));
        // The merchant name comes from the server's record, since the deep link carried only the
        // id.
        assertEquals("Golden Lotus", list.getStringExtra("merchantName"));
    }

    @Test
    public void aCarePackageLinkWithoutAMerchantOpensTheFoodollarsTab() {
        // Nothing is stored in DeepLinkStore, so the screen falls back to the merchant list with
        // the Foodollars tab selected.
        LoadMerchantActivity activity = backend.open(LoadMerchantActivity.class, new Intent());
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(MerchantListActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(R.id.home_foodollar, tab.getIntExtra("selectedTab", 0));
    }

    @Test
    public void theVoucherListOpensTheFoodollarsHelp() {
        VoucherListActivity list = backend.open(VoucherListActivity.class, new Intent().putExtra("restaurantID", 101L)
                .putExtra("merchantName", "Harbour Bean"));
        View root = list.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "Foodollars Help"));
        // The help link is found by its visible text, so it needs the list to have rendered first.
        TestBackend.withText(root, "Foodollars Help").performClick();
        Intent help = shadowOf(list).getNextStartedActivity();
        assertEquals(FoodollarsHelpActivity.class.getName(), help.getComponent().getClassName());

        FoodollarsHelpActivity activity = backend.open(FoodollarsHelpActivity.class, help);
        assertTrue(TestBackend.awaitText(activity.getWindow().getDecorView(), "Pick a restaurant"));
        assertTrue(TestBackend.awaitText(activity.getWindow().getDecorView(), "pay $100 and get $120"));
    }

    @Test
    public void theFoodollarsTabListsTheRestaurantsSellingVouchers() {
        MerchantListActivity activity = backend.open(MerchantListActivity.class, new Intent().putExtra("selectedTab", R.id.home_foodollar));
        // With selectedTab set to home_foodollar, the first fragment the activity adds is the
        // Foodollars tab.
        Fragment tab = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(tab instanceof FoodollarFragment);
        TestBackend.clickRow(activity.getWindow().getDecorView(), "Golden Lotus");
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoucherListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(102L, list.getLongExtra("restaurantID", 0));
    }
}
