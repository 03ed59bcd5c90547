/*
 * Drives the wallet and LVN credit screens under Robolectric: the wallet tab, buying credit,
 * creating a handle, sending credit to another handle, and a paging data source's retry threads.
 * Helpers build account state on the TestBackend server in a fixed order: sign in, verify a phone
 * with the PIN the server issued, save a card, then buy credit or claim a handle. Because the
 * server answers only the request that was made, helpers also copy returned values into the app's
 * AccountManager so screens see them. Tests then check the launched screens and request codes and
 * compare the server's credit and handle with the app's cached ones.
 */
package au.com.selrenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import au.com.selrenor.android.api.PaymentUrls;
import au.com.selrenor.android.api.VoucherUrls;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.CreditCardManager;
import au.com.selrenor.android.media.LoadingDialogFragment;
import au.com.selrenor.android.paging.NetworkPageDataSource;
import au.com.selrenor.android.voucher.VoucherMineActivity;
import au.com.selrenor.android.wallet.CreateHandleActivity;
import au.com.selrenor.android.wallet.WalletState;
import au.com.selrenor.android.wallet.lvn.BuyLVNActivity;
import au.com.selrenor.android.wallet.lvn.SendLVNActivity;
import au.com.selrenor.android.wallet.lvn.LVNDetailActivity;
import au.com.selrenor.android.wallet.payment.SendLvnPresenter;

import com.android.volley.Request;
import com.robinhood.ticker.TickerView;
import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    private static JSONObject me() {
        // Reads the signed-in account as the server holds it, used to check credit and handle
        // after the screens have acted.
        return TestBackend.request(Request.Method.GET, "https://api.app.example/v3/account/local/me", null);
    }

    /** Signs in, verifies a phone number with the PIN the server "texts" and saves a card, as those screens do. */
    private void signInVerifiedWithCard(String email, String phone) {
        backend.signIn(email, "secret123");
        TestBackend.post("https://api.app.example/v3/account/local/update/phone", "phone", phone);
        // The PIN comes from the test server's record for that phone, and the verify answer goes
        // into AccountManager so the app's cached account counts the phone as verified.
        AccountManager.getInstance().updateAccount(TestBackend.post("https://api.app.example/v3/account/local/verify/phone",
                "code", backend.server.pinFor(phone)));
        saveCard();
    }

    /** Signs Bob in and gives him the handle bobsmith. */
    private void signInAsBobWithAHandle() {
        signInVerifiedWithCard("bob@example.com", "0412000111");
        // Bob's handle gives sending tests a recipient that exists; without it the server rejects
        // the send as it does for nobody99.
        TestBackend.post("https://api.example/v3/account/local/handle", "handle", "bobsmith");
    }

    /** Signs Ann in and buys her LVN credit with her card; the app keeps the new balance. */
    private void signInAsAnnWithCredit() {
        signInVerifiedWithCard("ann@example.com", "0412345678");
        // Ann ends with 21 in credit; the returned balance is copied into AccountManager because
        // the screens read the cached value.
        AccountManager.getInstance().setAvailableCredit(TestBackend.post(PaymentUrls.buyLvnUrl(1), "fingerprint", "fp_visa").optDouble("availableCredit"));
    }

    /** Saves a card on the server, then loads the card list on a worker thread, as the card list update does. */
    private static void saveCard() {
        TestBackend.post(PaymentUrls.cardUrl("fp_visa"), "fingerprint", "fp_visa", "bin", "424242", "paymentMethod", "card", "last4", "4242");
        // The card list is loaded on a separate thread, and the test waits for that thread to end
        // so the card is cached before any screen opens.
        Thread load = new Thread(() -> CreditCardManager.getInstance().getItems(false));
        load.start();
        TestBackend.await(null, () -> !load.isAlive());
    }

    @Test
    public void theWalletTabShowsTheBalanceAndTheVouchers() {
        signInVerifiedWithCard("ann@example.com", "0412345678");
        // Buying option 2 and copying its balance makes the wallet ticker reach 55.00 below.
        AccountManager.getInstance().setAvailableCredit(TestBackend.post(PaymentUrls.buyLvnUrl(2), "fingerprint", "fp_visa").optDouble("availableCredit"));
        // Buying voucher option 403 gives the wallet a voucher row, Golden Lotus Foodollars, to
        // show beside the balance.
        TestBackend.post(VoucherUrls.purchaseUrl(403), "paymentMethod", "card", "fingerprint", "fp_visa", "token", "fp_visa");

        MerchantListActivity activity = backend.open(MerchantListActivity.class, new Intent().putExtra("selectedTab", R.id.merchant_list_wallet));
        View root = activity.getWindow().getDecorView();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof WalletState);
        assertTrue(TestBackend.awaitText(root, "Golden Lotus Foodollars"));
        TickerView balance = root.findViewById(ResourceIds.F2);
        // TickerView animates toward its value, so the text is polled until it contains the final
        // amount.
        TestBackend.await(root, () -> balance.getText().contains("55.00"));
        assertTrue(balance.getText(), balance.getText().contains("55.00"));

        root.findViewById(ResourceIds.t).performClick();
        assertEquals(LVNDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestAskingForTheWalletSignsInFirstAndThenSeesIt() {
        ActivityController<MerchantListActivity> main = Robolectric.buildActivity(MerchantListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MerchantListActivity.class).putExtra("selectedTab", R.id.merchant_list_wallet)).setup();
        backend.screens.add(main);
        ShadowActivity.IntentForResult login = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(StartLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // As a guest, opening the wallet tab immediately starts login for result with code 20403.
        assertEquals(20403, login.requestCode);

        backend.signIn("ann@example.com", "secret123");
        // Pausing before the result and resuming after matches Android, which delivers
        // onActivityResult before onResume; the wallet tab appears only after this sequence.
        main.pause();
        shadowOf(main.get()).receiveResult(login.intent, Activity.RESULT_OK, null);
        main.resume();
        // Idling lets the fragment transaction queued by the result commit before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.merchantList_list) instanceof WalletState);
    }

    @Test
    public void theLvnBalanceScreenShowsTheCreditAndAsksForAHandleBeforeSending() {
        signInAsAnnWithCredit();
        LVNDetailActivity activity = backend.open(LVNDetailActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        // The 21 in credit from signInAsAnnWithCredit is shown formatted as $21.00.
        assertTrue(TestBackend.awaitText(root, "$21.00"));

        TestBackend.clickRow(root, activity.getString(R.string.wallet_detail_send_lvn));
        // Ann has no handle yet, so sending first asks to create one and the positive button opens
        // CreateHandleActivity with code 21664.
        TestBackend.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CreateHandleActivity.class.getName(), create.intent.getComponent().getClassName());
        assertEquals(21664, create.requestCode);

        // Setting the handle only in AccountManager is enough for the second click to go straight
        // to the send screen.
        AccountManager.getInstance().setHandle("annlee99");
        TestBackend.clickRow(root, activity.getString(R.string.wallet_detail_send_lvn));
        assertEquals(SendLVNActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestBackend.clickRow(root, activity.getString(R.string.lvn_wallet_handle));
        // The share row starts a chooser; the real share intent is nested in its EXTRA_INTENT, and
        // its text ends with the handle.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" annlee99"));
    }

    @Test
    public void buyingLvnCreditChargesTheCardAndShowsTheSuccessScreen() {
        signInVerifiedWithCard("ann@example.com", "0412345678");
        BuyLVNActivity activity = backend.open(BuyLVNActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "Buy for $50.00"));
        assertTrue(TestBackend.awaitText(root, "4242"));
        assertTrue(TestBackend.awaitText(root, "Buy for $50.00"));
        TestBackend.withText(root, "Buy for $50.00").performClick();
        // Confirming the purchase dialog sends the charge against the card whose digits 4242 were
        // shown.
        TestBackend.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TestBackend.await(null, () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult success = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SuccessfullyActivity.class.getName(), success.intent.getComponent().getClassName());
        assertEquals(21666, success.requestCode);
        // Paying $50 raises the credit from 0 to 55 on the server, and the app's cached value
        // matches without a manual copy.
        assertEquals(55.0, me().optDouble("availableCredit"), 0.001);
        assertEquals(55.0, AccountManager.getInstance().getAvailableCredit(), 0.001);

        // RESULT_OK from the success screen finishes the purchase screen.
        shadowOf(activity).receiveResult(success.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyingLvnWithAnUnverifiedPhoneAsksForVerificationFirst() {
        // The phone is never verified here, so the purchase is diverted before any charge.
        backend.signIn("ann@example.com", "secret123");
        saveCard();
        BuyLVNActivity activity = backend.open(BuyLVNActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "4242"));
        assertTrue(TestBackend.awaitText(root, "Buy for $20.00"));
        TestBackend.withText(root, "Buy for $20.00").performClick();
        TestBackend.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 20902 is the same request code used when creating a handle for an unverified phone, so
        // both paths start the same verification step.
        assertEquals(20902, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void sendingLvnToAHandleMovesTheCreditAndShowsTheSendingScreen() {
        // Bob is set up first so that Ann, signed in last, is the sender.
        signInAsBobWithAHandle();
        signInAsAnnWithCredit();

        SendLVNActivity activity = backend.open(SendLVNActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        ((EditText) activity.findViewById(R.id.send_lvn_handle)).setText("bobsmith");
        ((EditText) activity.findViewById(R.id.send_lvn_amount)).setText("5");
        // Next becomes enabled only once both a handle and an amount are entered.
        assertTrue(activity.findViewById(R.id.send_lvn_next).isEnabled());
        activity.findViewById(R.id.send_lvn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation step echoes the recipient with an @ and the amount formatted as $5.00.
        assertTrue(TestBackend.awaitText(root, "@bobsmith"));
        assertTrue(TestBackend.awaitText(root, "$5.00"));
        activity.findViewById(R.id.send_lvn_send).performClick();
        TestBackend.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TestBackend.await(null, () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult success = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SuccessfullyActivity.class.getName(), success.intent.getComponent().getClassName());
        // The fragmentName extra makes the success screen host the sending animation instead of a
        // plain success message.
        assertEquals(LoadingDialogFragment.class.getName(), success.intent.getStringExtra("fragmentName"));
        assertEquals(21666, success.requestCode);
        // Ann's 21 less the 5 sent leaves 16, on the server and in the cache alike.
        assertEquals(16.0, me().optDouble("availableCredit"), 0.001);
        assertEquals(16.0, AccountManager.getInstance().getAvailableCredit(), 0.001);

        SuccessfullyActivity sending = backend.open(SuccessfullyActivity.class, success.intent);
        assertTrue(sending.getSupportFragmentManager().findFragmentByTag(LoadingDialogFragment.class.getName()) instanceof LoadingDialogFragment);
        // The sending animation counts to 100 on its own thread, then finishes the screen a second later.
        assertTrue(TestBackend.await(null, () -> {
            // Each poll advances the main looper's clock 100 ms so the animation's delayed finish
            // eventually runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return sending.isFinishing();
        }));
        shadowOf(activity).receiveResult(success.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aHandleOfSixToNineteenCharactersIsSavedOnTheAccount() {
        signInVerifiedWithCard("ann@example.com", "0412345678");
        CreateHandleActivity activity = backend.open(CreateHandleActivity.class, new Intent());
        EditText handle = activity.findViewById(ResourceIds.D);
        // The five-character text must leave ResourceIds.q disabled, while the eight-character one
        // set next enables it.
        handle.setText("annle");
        assertFalse(activity.findViewById(ResourceIds.q).isEnabled());
        handle.setText("annlee99");
        assertTrue(activity.findViewById(ResourceIds.q).isEnabled());
        activity.findViewById(ResourceIds.q).performClick();

        TestBackend.await(null, activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The saved handle is stored both in AccountManager and on the server.
        assertEquals("annlee99", AccountManager.getInstance().getHandle());
        assertEquals("annlee99", me().optString("handle"));
    }

    @Test
    public void aHandleForAnUnverifiedPhoneWaitsForVerification() {
        backend.signIn("ann@example.com", "secret123");
        CreateHandleActivity activity = backend.open(CreateHandleActivity.class, new Intent());
        ((EditText) activity.findViewById(ResourceIds.D)).setText("annlee99");
        // With an unverified phone, saving diverts to VerifyPhoneActivity for result before
        // anything is sent.
        activity.findViewById(ResourceIds.q).performClick();
        ShadowActivity.IntentForResult verify = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VerifyPhoneActivity.class.getName(), verify.intent.getComponent().getClassName());
        assertEquals(20902, verify.requestCode);
        // The server's handle is still unset because the save never reached it.
        assertEquals("", me().optString("handle"));
    }

    @Test
    public void sendingToAHandleNobodyHasShowsTheServersMessageAndKeepsTheCredit() {
        signInAsAnnWithCredit();
        SendLVNActivity activity = backend.open(SendLVNActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.send_lvn_handle)).setText("nobody99");
        ((EditText) activity.findViewById(R.id.send_lvn_amount)).setText("5");
        activity.findViewById(R.id.send_lvn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.send_lvn_send).performClick();
        TestBackend.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The error dialog appears only after the server answers, so the test polls for a showing
        // dialog containing the server's message.
        TestBackend.await(null, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestBackend.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No one has the handle @nobody99."));
        assertTrue(TestBackend.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No one has the handle @nobody99."));
        // A failed send starts no success screen, and Ann's credit stays at 21.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(21.0, me().optDouble("availableCredit"), 0.001);
    }

    @Test
    public void aSendAnsweredAfterTheScreenWentAwayStillUpdatesTheBalance() {
        signInAsBobWithAHandle();
        signInAsAnnWithCredit();
        SendLVNActivity activity = backend.open(SendLVNActivity.class, new Intent());
        // The presenter is built directly with the activity in both roles so it can be detached
        // while the send is still in flight.
        SendLvnPresenter presenter = new SendLvnPresenter(activity, activity);
        presenter.sendLvn(Map.of("recipient", "bobsmith", "credit", "5"));
        presenter.detach();

        // The answer still updates the cached credit to 16 after detach, so the balance survives
        // the screen going away.
        assertTrue(TestBackend.await(null, () -> AccountManager.getInstance().getAvailableCredit() == 16.0));
        shadowOf(Looper.getMainLooper()).idle();
        // Once detached, the presenter no longer opens the success screen when the answer arrives.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void retryingAPageLoadAgainAndAgainAddsNoThreadsBeyondOnePool() throws Exception {
        // The load methods do nothing; only the retry path matters here.
        NetworkPageDataSource<String> source = new NetworkPageDataSource<String>() {
            @Override
            public void loadInitial(LoadInitialParams<Integer> params, LoadInitialCallback<Integer, String> callback) {
            }

            @Override
            public void loadBefore(LoadParams<Integer> params, LoadCallback<Integer, String> callback) {
            }

            @Override
            public void loadAfter(LoadParams<Integer> params, LoadCallback<Integer, String> callback) {
            }
        };
        // The baseline thread count, taken before any retry, against which the growth is measured.
        int threads = Thread.activeCount();
        CountDownLatch retried = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            // Each pass replaces the retry action and retries at once, 20 retries in all, and
            // every action counts the latch down.
            source.setRetryAction(() -> {
                retried.countDown();
                return Unit.INSTANCE;
            });
            source.retry();
        }
        assertTrue(retried.await(15, TimeUnit.SECONDS));
        // After 20 retries, at most 5 threads may be added over the baseline, so retries share one
        // pool instead of starting a thread each.
        assertTrue(Thread.activeCount() - threads <= 5);
    }
}
