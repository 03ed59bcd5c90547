/*
 * Drives the merchant profile, bill request, payment, donation and push-notification screens end
 * to end under Robolectric, against the in-process server held by the TestBackend rule. Most tests
 * sign in with a card, open merchant 101 at branch 1012 and go through requestBill to get the
 * WaitBillActivity intent. payBill then builds the wait screen, has the server enter a bill, and
 * feeds the resulting pushes through deliverPushes, so the wait screen finishes and starts the
 * success screen. Two fields are shared across helpers: controller, which tearDown pauses, and
 * transactionId, which payBill fills for later server lookups. The get and post helpers go through
 * the app's own request queue so the signed-in session travels with them.
 */
package au.com.selrenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import au.com.selrenor.android.data.CreditCardManager;
import au.com.selrenor.android.data.PaymentBillStore;
import au.com.selrenor.android.dialog.BranchLocationDialog;
import au.com.selrenor.android.merchant.detail.BranchesDialog;
import au.com.selrenor.android.merchant.detail.MerchantCouponActivity;
import au.com.selrenor.android.merchant.detail.MerchantPhotoActivity;
import au.com.selrenor.android.merchant.detail.MerchantProfileActivity;
import au.com.selrenor.android.model.Transaction;
import au.com.selrenor.android.net.request.JsonObjectRequest;
import au.com.selrenor.android.merchant.detail.model.MerchantSearchState;
import au.com.selrenor.android.payment.PayBillSuccessActivity;
import au.com.selrenor.android.payment.PaymentMethodsActivity;
import au.com.selrenor.android.payment.TransactionDetailActivity;
import au.com.selrenor.android.service.PushNotificationService;
import au.com.selrenor.android.service.RegisterInstanceIDService;
import au.com.selrenor.android.service.UpdateCardList;
import au.com.selrenor.android.ui.input.DecimalInputFilter;
import au.com.selrenor.android.wallet.WalletState;

import com.android.volley.Request;
import com.google.firebase.messaging.FirebaseMessagingService;

import io.intercom.android.sdk.Intercom;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MerchantBillTest {
    /**
     * A fresh backend is set up around every test; helpers reach its server field to act for the
     * merchant side, such as entering or cancelling a bill, and to drain pushes.
     */
    @Rule
    public final TestBackend backend = new TestBackend();
    /**
     * Holds only the most recently stored controller. openMerchant and several tests overwrite it,
     * so any earlier screen is not paused at teardown.
     */
    private ActivityController<?> controller;

    @After
    public void tearDown() {
        // Null when a test never stored a screen, or after waitingBillResumesAfterRestart has
        // destroyed the profile and cleared the field.
        if (controller != null) controller.pause();
    }

    /**
     * Builds MerchantProfileActivity for the given merchant and branch, with a fixed merchant name
     * under the merchantName extra. setup() takes it through create, start and resume. The
     * controller is recorded so tearDown pauses this screen.
     */
    private MerchantProfileActivity openMerchant(long id, long branchId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantProfileActivity.class)
                .putExtra("ID", id).putExtra("branch_ID", branchId).putExtra("merchantName", "Harbour Bean");
        ActivityController<MerchantProfileActivity> c = Robolectric.buildActivity(MerchantProfileActivity.class, intent).setup();
        controller = c;
        return c.get();
    }

    /** Signs in and adds a card on the backend, saving it as the default card, as AddCardActivity does. */
    private void signInWithCard() {
        backend.signIn("ann@example.com", "secret123");
        // Registers the card on the server directly. The returned JSON is the card record that
        // saveCard then stores in the app.
        JSONObject card = TestBackend.post("https://api.example/v3/payment/card/fp_test", "bin", "424242", "last4", "4242", "paymentMethod", "card");
        // With no card list cached yet, the save asks for the list from the server instead.
        CreditCardManager.getInstance().saveCard(card, false, true);
        // Running the queued UpdateCardList jobs is what fills the card cache. The assertion
        // requires that the save queued at least one of them.
        assertTrue(TestBackend.runJobs(UpdateCardList.class) > 0);
        // fp_test is the fingerprint in the card URL above, so the default card must be the card
        // that was just posted.
        assertEquals("fp_test", CreditCardManager.getInstance().getDefaultCard().fingerprint);
    }

    /**
     * Sends a GET through the app's queue and hands TestBackend.await the condition that either
     * listener has filled the slot. An error response yields an empty JSONObject, so callers'
     * optInt and optDouble read their defaults instead of throwing.
     */
    private JSONObject get(String url) {
        // A one-element array because lambdas can only capture effectively final locals, yet the
        // listeners must hand a value back.
        Object[] result = new Object[1];
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> result[0] = response, error -> result[0] = error);
        // With caching off, repeated calls, such as the polled rating check, reach the server each
        // time instead of reusing an earlier response.
        request.setShouldCache(false);
        request.setSendCookies(true);
        App.getInstance().getRequestQueue().add(request);
        TestBackend.await(null, () -> result[0] != null);
        // Anything other than a JSONObject, such as a Volley error, collapses to an empty object.
        return result[0] instanceof JSONObject ? (JSONObject) result[0] : new JSONObject();
    }

    /** Hands the server's pushes for the account to the app's messaging service, as FCM starts it. */
    private void deliverPushes(String email) throws Exception {
        // setPackage limits resolution to this app's own services, so the class found is the one
        // its manifest registers for the messaging event.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0);
        @SuppressWarnings("unchecked")
        Class<? extends FirebaseMessagingService> service = (Class<? extends FirebaseMessagingService>) Class.forName(info.serviceInfo.name);
        for (Map<String, String> data : backend.server.drainPushes(email)) {
            // Copying the event intent keeps its action and package, and gives each push only its
            // own key/value extras.
            Intent message = new Intent(event);
            for (Map.Entry<String, String> entry : data.entrySet()) message.putExtra(entry.getKey(), entry.getValue());
            // create() runs before startCommand, as on a real start. The arguments are no flags
            // and start id 1, and each push gets a new service instance.
            Robolectric.buildService(service, message).create().startCommand(0, 1);
        }
    }

    /** Requests the bill at the merchant's branch 1012 and returns the WaitBillActivity intent it started. */
    private Intent requestBill(MerchantProfileActivity activity) {
        // Waiting for the branch text ensures the merchant details have loaded before the bill
        // button is tapped.
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "Surry Hills"));
        // The payment panel shows the card once the card loader has delivered it.
        assertTrue(TestBackend.awaitText(root, "4242"));
        activity.findViewById(R.id.merchant_request_bill).performClick();
        Intent[] started = new Intent[1];
        // The wait screen may be started only after a server round trip, so the condition polls
        // getNextStartedActivity. Checking started[0] first keeps the intent already found,
        // instead of popping a later one on the next poll.
        TestBackend.await(root, () -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Any other screen started first, such as login or phone verification, fails here.
        assertEquals(WaitBillActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /**
     * Server id of the transaction created by payBill. rateAfterPaying and donateCashback read the
     * stored record back through get.
     */
    private long transactionId;

    /** Requests the bill at branch 1012, the merchant enters $40 and the payment pushes arrive; returns what the wait screen started. */
    private Intent payBill() throws Exception {
        signInWithCard();
        // Coordinates next to the branch, so the request passes the distance check that
        // noBillOutOfRange trips.
        TestBackend.placeDeviceAt(-33.883, 151.214);
        Intent waitIntent = requestBill(openMerchant(101, 1012));
        // The wait intent carries the chosen branch and the default card's last four digits.
        assertEquals(1012, waitIntent.getLongExtra("branch_ID", 0));
        assertEquals("4242", waitIntent.getStringExtra("cardEnding"));

        ActivityController<WaitBillActivity> wait = Robolectric.buildActivity(WaitBillActivity.class, waitIntent).setup();
        View root = wait.get().getWindow().getDecorView();
        // Waiting for the tab text confirms the wait screen has rendered before the merchant side
        // acts.
        assertTrue(TestBackend.awaitText(root, waitIntent.getStringExtra("tab")));
        // enterBill returns the transaction as JSON, and its id is kept for later lookups. The
        // amount of 40 leads to the 40.00 total and, at the 20% first-bill rate, $8 cashback.
        transactionId = new JSONObject(backend.server.enterBill(waitIntent.getStringExtra("nonce"), 40)).getLong("id");
        deliverPushes("ann@example.com");
        // The pushes are handled through the app's own flow, so this waits for the wait screen to
        // finish before its result is read.
        TestBackend.await(root, () -> wait.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wait.get()).getResultCode());
        // The wait screen starts the next screen itself; the intent is returned so callers can
        // check it or build from it.
        return shadowOf(wait.get()).getNextStartedActivity();
    }

    @Test
    public void requestAndPayBill() throws Exception {
        Intent success = payBill();
        // A paid bill must lead to PayBillSuccessActivity, carrying the entered amount as a double
        // extra.
        assertEquals(PayBillSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(40.0, success.getDoubleExtra("billAmount", 0), 0.001);
    }

    @Test
    public void rateAfterPaying() throws Exception {
        Intent successIntent = payBill();
        ActivityController<PayBillSuccessActivity> c = Robolectric.buildActivity(PayBillSuccessActivity.class, successIntent).setup();
        // Stored so tearDown pauses the success screen rather than the profile.
        controller = c;
        PayBillSuccessActivity success = c.get();
        View root = success.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "40.00"));
        assertTrue(TestBackend.shows(root, "Harbour Bean"));
        // The cashback dialog is a fragment tagged cashback. Its 8.00 is 20% of the $40 bill.
        DialogFragment cashback = (DialogFragment) success.getSupportFragmentManager().findFragmentByTag("cashback");
        assertTrue(TestBackend.shows(cashback.getView(), "8.00"));

        // The invoice link must open TransactionDetailActivity.
        success.findViewById(R.id.pay_success_invoice).performClick();
        Intent invoice = shadowOf(success).getNextStartedActivity();
        assertEquals(TransactionDetailActivity.class.getName(), invoice.getComponent().getClassName());

        success.findViewById(R.id.use_success_donate).performClick();
        ShadowActivity.IntentForResult donate = shadowOf(success).getNextStartedActivityForResult();
        assertEquals(DonateActivity.class.getName(), donate.intent.getComponent().getClassName());
        // The donate screen must be started for a result with request code 20111; donateCashback
        // feeds that result back.
        assertEquals(20111, donate.requestCode);

        ((ViewGroup) success.findViewById(R.id.use_success_rating)).getChildAt(3).performClick();
        // Child 3 of the rating row is picked, counting from zero, and submitting it must be
        // stored on the server as rating 4. Submitting also returns the user to
        // MerchantListActivity.
        success.findViewById(R.id.use_success_submit).performClick();
        assertEquals(MerchantListActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        // The rating reaches the server asynchronously, so the lookup is repeated inside await
        // until it reads 4.
        assertTrue(TestBackend.await(null, () -> get("https://api.app.example/v3/account/local/transactions/" + transactionId).optInt("rating") == 4));
    }

    @Test
    public void donateCashback() throws Exception {
        // The success screen is not stored in controller; only the donate screen is paused at
        // teardown.
        PayBillSuccessActivity success = Robolectric.buildActivity(PayBillSuccessActivity.class, payBill()).setup().get();
        success.findViewById(R.id.use_success_donate).performClick();
        ShadowActivity.IntentForResult started = shadowOf(success).getNextStartedActivityForResult();

        ActivityController<DonateActivity> c = Robolectric.buildActivity(DonateActivity.class, started.intent).setup();
        controller = c;
        DonateActivity donate = c.get();
        View root = donate.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "Food Rescue Sydney"));
        ListView list = donate.findViewById(R.id.donate_list);
        // Clicking position 1 selects the second recipient in the list, which the result reports
        // as recipient id 1.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        donate.findViewById(R.id.donate_confirm).performClick();
        // Confirming posts the donation before the screen finishes, so this waits on isFinishing.
        TestBackend.await(root, donate::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(donate).getResultCode());
        Intent result = shadowOf(donate).getResultIntent();
        assertEquals(1, result.getLongExtra("donationRecipient", 0));
        // The first bill earns the newbie rate, 20% of $40.
        assertEquals(8.0, result.getDoubleExtra("donatedAmount", 0), 0.001);
        // The server records the same $8 against the transaction that payBill created.
        assertEquals(8.0, get("https://api.app.example/v3/account/local/transactions/" + transactionId).optDouble("donatedAmount"), 0.001);

        // Feeding the OK result back and idling the main looper lets the success screen record the
        // donation. A second tap on donate must then show the already-donated toast.
        shadowOf(success).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        success.findViewById(R.id.use_success_donate).performClick();
        assertEquals(success.getString(R.string.pay_bill_success_donated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewMerchant() {
        // Only the public profile is needed here, so no sign-in is done.
        MerchantProfileActivity activity = openMerchant(101, 1012);
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "Surry Hills"));
        assertTrue(TestBackend.shows(root, "Single-origin coffee"));
    }

    /**
     * Opens merchant 101 at branch 1012 and returns only after the branch text appears, so callers
     * act on a loaded page.
     */
    private MerchantProfileActivity openLoaded() {
        MerchantProfileActivity activity = openMerchant(101, 1012);
        assertTrue(TestBackend.awaitText(activity.getWindow().getDecorView(), "Surry Hills"));
        return activity;
    }

    @Test
    public void pagePhotos() {
        MerchantProfileActivity profile = openLoaded();
        View pager = profile.findViewById(R.id.merchant_photos);
        long now = SystemClock.uptimeMillis();
        // A down and up at the same point 50 ms apart is dispatched as a tap, going through the
        // pager's own touch handling.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        Intent photos = shadowOf(profile).getNextStartedActivity();
        assertEquals(MerchantPhotoActivity.class.getName(), photos.getComponent().getClassName());

        // The photo screen is built from the intent the profile started, so it gets the same
        // extras.
        MerchantPhotoActivity activity = Robolectric.buildActivity(MerchantPhotoActivity.class, photos).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "Flat white"));
        // The photo counter must read 1 for this merchant.
        assertEquals("1", ((TextView) activity.findViewById(R.id.merchantPhoto_total_number)).getText().toString());
    }

    @Test
    public void pickBranch() {
        MerchantProfileActivity profile = openLoaded();
        profile.findViewById(R.id.panel_choose_branch).performClick();
        View root = profile.getWindow().getDecorView();
        // The branch list dialog is committed asynchronously, so this waits until a fragment
        // tagged Branches exists.
        TestBackend.await(root, () -> profile.getSupportFragmentManager().findFragmentByTag("Branches") != null);
        BranchesDialog dialog = (BranchesDialog) profile.getSupportFragmentManager().findFragmentByTag("Branches");
        RecyclerView list = dialog.getDialog().findViewById(R.id.rv_branches);
        // Merchant 101 has two branches. The rows must be laid out before one can be tapped.
        TestBackend.await(dialog.getDialog().getWindow().getDecorView(), () -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        // Tapping the first row must switch the profile's branch name to Circular Quay.
        assertEquals("Circular Quay", ((TextView) profile.findViewById(R.id.branch_name)).getText().toString());
    }

    @Test
    public void directionsAndCall() {
        MerchantProfileActivity profile = openLoaded();
        profile.findViewById(R.id.merchant_direction).performClick();
        Intent map = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Directions are a plain view intent to a maps URL, with the branch's street, suburb and
        // postcode as the destination.
        assertTrue(map.getData().toString().startsWith("http://maps.google.com/maps?f=d&daddr=20 Crown St,Surry Hills,2010"));
        profile.findViewById(R.id.merchant_call).performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Calling opens the dialer with the branch phone number and does not place the call.
        assertEquals("tel:0290000101", call.getDataString());
    }

    @Test
    public void couponsAndCalculator() {
        MerchantProfileActivity profile = openLoaded();
        // Tapping the reward rate opens the coupon screen.
        profile.findViewById(R.id.merchant_reward_rate).performClick();
        Intent coupons = shadowOf(profile).getNextStartedActivity();
        assertEquals(MerchantCouponActivity.class.getName(), coupons.getComponent().getClassName());

        MerchantCouponActivity activity = Robolectric.buildActivity(MerchantCouponActivity.class, coupons).setup().get();
        ViewGroup panel = activity.findViewById(R.id.merchant_coupon_panel);
        // The panel's second child must be the Weekday mornings offer.
        assertEquals("Weekday mornings", ((TextView) panel.getChildAt(1)).getText().toString());
        panel.getChildAt(1).performClick();
        // Idling lets the calculator dialog fragment commit before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("calculator")).getDialog();
        ((EditText) dialog.findViewById(R.id.merchant_offer_calculator_spend)).setText("50");
        dialog.findViewById(R.id.merchant_offer_calculator_calculate).performClick();
        // A spend of 50 gives A$5.00, that is 10% for this offer.
        assertEquals("you get A$5.00 cashback", ((TextView) dialog.findViewById(R.id.merchant_offer_calculator_saving)).getText().toString());
    }

    @Test
    public void cancelledBillAsksSupport() throws Exception {
        signInWithCard();
        TestBackend.placeDeviceAt(-33.883, 151.214);
        MerchantProfileActivity profile = openMerchant(101, 1012);
        Intent waitIntent = requestBill(profile);
        ActivityController<WaitBillActivity> wait = Robolectric.buildActivity(WaitBillActivity.class, waitIntent).setup();
        // The server cancels with reason code 3, which the support message quotes at the end.
        backend.server.cancelBill(waitIntent.getStringExtra("nonce"), 3);
        deliverPushes("ann@example.com");
        TestBackend.await(null, () -> wait.get().isFinishing());
        // Result code 8 is what the wait screen returns for a cancelled bill, together with the
        // branch id.
        assertEquals(8, shadowOf(wait.get()).getResultCode());
        Intent result = shadowOf(wait.get()).getResultIntent();
        assertEquals(1012, result.getLongExtra("branch_ID", 0));

        // controller still holds the profile from openMerchant, because the wait controller was
        // never stored. Pausing before and resuming after receiveResult mirrors returning to the
        // profile from the wait screen.
        controller.pause();
        shadowOf(profile).receiveResult(waitIntent, 8, result);
        controller.resume();
        View root = profile.getWindow().getDecorView();
        // The profile reacts to the result by showing a support dialog tagged Support coming.
        TestBackend.await(root, () -> profile.getSupportFragmentManager().findFragmentByTag("Support coming") != null);
        DialogFragment support = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("Support coming");
        support.getDialog().findViewById(R.id.support_chat).performClick();
        List<Intercom.ScreenRequest> requests = Intercom.client().getScreenRequests();
        // The latest Intercom screen request must carry a prefilled message naming the merchant,
        // the branch and the cancel reason.
        assertEquals("Hi, I need help with my bill at Harbour Bean (Surry Hills). It was cancelled: cancelled by the restaurant (reason 3)",
                requests.get(requests.size() - 1).text);
    }

    @Test
    public void choosePaymentMethod() {
        signInWithCard();
        MerchantProfileActivity profile = openLoaded();
        profile.findViewById(R.id.layout_methods).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(PaymentMethodsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The methods screen must be started for a result with request code 31512, flagged as
        // opened from a merchant.
        assertEquals(31512, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("openFromMerchant", false));

        PaymentMethodsActivity methods = Robolectric.buildActivity(PaymentMethodsActivity.class, started.intent).setup().get();
        assertTrue(TestBackend.awaitText(methods.getWindow().getDecorView(), "4242"));
        // Backing out must still return OK, with the selected method packed as a
        // MerchantSearchState. With one saved card, that card comes back.
        methods.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(methods).getResultCode());
        MerchantSearchState state = (MerchantSearchState) shadowOf(methods).getResultIntent().getSerializableExtra("selectedPaymentMethod");
        assertEquals("fp_test", state.getCard().fingerprint);

        // Handing that result to the profile must leave the card's last digits shown on its
        // payment panel.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(methods).getResultIntent());
        assertTrue(TestBackend.awaitText(profile.getWindow().getDecorView(), "4242"));
    }

    @Test
    public void rideToBranch() {
        // The activity only hosts the dialog, so it needs no extras.
        BranchLocationActivity activity = Robolectric.buildActivity(BranchLocationActivity.class).setup().get();
        Bundle args = new Bundle();
        // These are parallel arrays: the label at each index pairs with the product id at the same
        // index. Clicking item 1 must therefore pick p-comfort.
        args.putStringArray("displayContent", new String[]{"UberX", "Comfort"});
        args.putStringArray("productId", new String[]{"p-x", "p-comfort"});
        args.putDouble("latitude", -33.883);
        args.putDouble("longitude", 151.214);
        args.putString("name", "Harbour Bean");
        BranchLocationDialog dialog = new BranchLocationDialog();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "uber");
        // Idling lets the shown dialog attach before its list item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((android.app.AlertDialog) dialog.getDialog()).clickOnItem(1);
        // The ride link must carry the product id, the drop-off latitude and the merchant name as
        // query parameters.
        Uri ride = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("m.uber.com", ride.getHost());
        assertEquals("p-comfort", ride.getQueryParameter("product_id"));
        assertEquals("-33.883", ride.getQueryParameter("dropoff[latitude]"));
        assertEquals("Harbour Bean", ride.getQueryParameter("dropoff[nickname]"));
    }

    /**
     * Asks the server directly for a bill at branch 1012 paid with the saved card, skipping the
     * UI. It returns the nonce that identifies the bill to enterBill and cancelBill.
     */
    private String requestCardBill() throws Exception {
        return new JSONObject(post("https://api.example/v3/coupon/pay/request/branch/1012",
                "fingerprint", "fp_test", "useCredit", "0", "paymentMethod", "card", "token", "")).getString("nonce");
    }

    /**
     * Posts form parameters through the app's queue and returns the response body. The parameters
     * must alternate key and value, so their count must be even. The call blocks through
     * TestBackend.await until a listener fires.
     */
    private String post(String url, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        Object[] result = new Object[1];
        au.com.selrenor.android.net.request.StringRequest request = new au.com.selrenor.android.net.request.StringRequest(
                Request.Method.POST, url, params, response -> result[0] = response, error -> result[0] = error);
        request.setShouldCache(false);
        request.setSendCookies(true);
        App.getInstance().getRequestQueue().add(request);
        TestBackend.await(null, () -> result[0] != null);
        // An error response fails the test, with the error's text as the message.
        assertTrue(String.valueOf(result[0]), result[0] instanceof String);
        return (String) result[0];
    }

    private static List<Notification> postedNotifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification the app has posted through NotificationManager since the test began.
        return shadowOf(manager).getAllNotifications();
    }

    private static Intent lastNotificationIntent() {
        List<Notification> notifications = postedNotifications();
        // At least one notification must have been posted. The shadow exposes the intent saved in
        // the last one's PendingIntent, which is what tapping it would open.
        return shadowOf(notifications.get(notifications.size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void billPushInBackground() throws Exception {
        signInWithCard();
        String nonce = requestCardBill();
        // No screen is started, so the server raises the bill pushes while the app has no activity
        // open.
        backend.server.enterBill(nonce, 40);
        // No screen is started, so the app is in the background.
        deliverPushes("ann@example.com");
        // After the pushes, the local store must hold result 9 for the bill and the entered amount
        // of 40.
        assertEquals(9, PaymentBillStore.getInstance().getBillByNonce(nonce).result);
        assertEquals(40.0, PaymentBillStore.getInstance().getBillByNonce(nonce).usedCoupon.billAmount, 0.001);
        // With nothing open, the payment notification opens SplashActivity.
        assertEquals(SplashActivity.class.getName(), lastNotificationIntent().getComponent().getClassName());
    }

    @Test
    public void creditChangePushAndNewToken() throws Exception {
        backend.signIn("bob@example.com", "secret123");
        // Gives this second account a verified phone and the handle bobby123, which is the
        // recipient of the credit send below.
        post("https://api.app.example/v3/account/local/update/phone", "phone", "0412345678");
        post("https://api.app.example/v3/account/local/verify/phone", "code", backend.server.pinFor("0412345678"));
        post("https://api.app.example/v3/account/local/handle", "handle", "bobby123");
        // Switches to the paying account. Its bill leaves cashback, from which 5 credit is then
        // sent to the handle.
        signInWithCard();
        String nonce = requestCardBill();
        backend.server.enterBill(nonce, 40);
        post("https://api.example/v3/payment/lvn/send", "recipient", "bobby123", "credit", "5");
        // Signs back in as the receiving account so the pushes delivered belong to the signed-in
        // user.
        backend.signIn("bob@example.com", "secret123");

        // Cleared first, so the assertion below shows that the credit push set it.
        WalletState.walletRequested = false;
        deliverPushes("bob@example.com");
        Intent wallet = lastNotificationIntent();
        assertEquals(MerchantListActivity.class.getName(), wallet.getComponent().getClassName());
        // The notification opens the home screen with the wallet tab selected.
        assertEquals(R.id.merchant_list_wallet, wallet.getIntExtra("selectedTab", 0));
        assertTrue(WalletState.walletRequested);

        // A new-token event must schedule exactly one RegisterInstanceIDService job.
        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2");
        Robolectric.buildService(PushNotificationService.class, token).create().startCommand(0, 1);
        assertEquals(1, TestBackend.runJobs(RegisterInstanceIDService.class));
    }

    @Test
    public void waitingBillResumesAfterRestart() throws Exception {
        signInWithCard();
        TestBackend.placeDeviceAt(-33.883, 151.214);
        Intent waitIntent = requestBill(openMerchant(101, 1012));
        // The wait screen and then the profile are destroyed with no result. The field is cleared
        // so tearDown does not pause a destroyed activity.
        Robolectric.buildActivity(WaitBillActivity.class, waitIntent).setup().pause().stop().destroy();
        controller.pause().stop().destroy();
        controller = null;
        // The merchant enters the bill while the app is closed; the pushes arrive in the background.
        backend.server.enterBill(waitIntent.getStringExtra("nonce"), 25);
        deliverPushes("ann@example.com");

        // Starting the home screen must reopen the merchant profile for the pending bill.
        MerchantListActivity home = Robolectric.buildActivity(MerchantListActivity.class).setup().get();
        Intent profileIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(MerchantProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
        MerchantProfileActivity profile = Robolectric.buildActivity(MerchantProfileActivity.class, profileIntent).setup().get();
        // The profile in turn must restart the wait screen for the same nonce, with request code
        // 20202.
        ShadowActivity.IntentForResult resumed = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(20202, resumed.requestCode);
        assertEquals(waitIntent.getStringExtra("nonce"), resumed.intent.getStringExtra("nonce"));

        WaitBillActivity wait = Robolectric.buildActivity(WaitBillActivity.class, resumed.intent).setup().get();
        // The bill was already settled by the pushes, so the wait screen finishes during setup and
        // starts the success screen with 25.
        assertTrue(wait.isFinishing());
        Intent success = shadowOf(wait).getNextStartedActivity();
        assertEquals(25.0, success.getDoubleExtra("billAmount", 0), 0.001);
    }

    @Test
    public void guestIsAskedToSignInBeforePaying() {
        TestBackend.placeDeviceAt(-33.883, 151.214);
        MerchantProfileActivity profile = openLoaded();
        profile.findViewById(R.id.merchant_request_bill).performClick();
        ShadowActivity.IntentForResult login = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(StartLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // A guest tapping request bill must be sent to StartLoginActivity for a result with
        // request code 20201, not to the wait screen.
        assertEquals(20201, login.requestCode);
    }

    @Test
    public void unverifiedPhoneIsVerifiedBeforePayingAtATag88Merchant() {
        signInWithCard();
        // Coordinates near merchant 102's Haymarket branch, so the distance check passes and the
        // phone check is reached.
        TestBackend.placeDeviceAt(-33.877, 151.204);
        MerchantProfileActivity profile = openMerchant(102, 1021);
        assertTrue(TestBackend.awaitText(profile.getWindow().getDecorView(), "Haymarket"));
        profile.findViewById(R.id.merchant_request_bill).performClick();
        ShadowActivity.IntentForResult verify = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(VerifyPhoneActivity.class.getName(), verify.intent.getComponent().getClassName());
        // The signed-in account has no verified phone, so requesting a bill here must start
        // VerifyPhoneActivity with request code 20902.
        assertEquals(20902, verify.requestCode);
    }

    @Test
    public void noBillOutOfRange() {
        signInWithCard();
        // Coordinates far from branch 1012, so the request must be refused.
        TestBackend.placeDeviceAt(-37.81, 144.96);
        MerchantProfileActivity profile = openLoaded();
        // Waiting for the card ensures the button is tapped with a payment method ready, so the
        // refusal comes from distance alone.
        assertTrue(TestBackend.awaitText(profile.getWindow().getDecorView(), "4242"));
        profile.findViewById(R.id.merchant_request_bill).performClick();
        TestBackend.await(null, () -> profile.getSupportFragmentManager().findFragmentByTag("MessageDialog") != null);
        DialogFragment message = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("MessageDialog");
        assertTrue(TestBackend.awaitText(message.getDialog().getWindow().getDecorView(), profile.getString(R.string.error_payment_out_of_area)));
        // The out-of-area message must appear and no wait screen may be started.
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void failedChargeEndsTheWait() throws Exception {
        // The first bill leaves $8 cashback; a second bill asked for on that credit alone can't cover $40.
        payBill();
        // An empty fingerprint and payment method with useCredit 1 ask for a bill paid from credit
        // alone.
        JSONObject bill = new JSONObject(post("https://api.example/v3/coupon/pay/request/branch/1012",
                "fingerprint", "", "useCredit", "1", "paymentMethod", "", "token", ""));
        // The wait intent is built by hand with the nonce, tab and branch extras that requestBill
        // would yield.
        Intent waitIntent = new Intent(RuntimeEnvironment.getApplication(), WaitBillActivity.class)
                .putExtra("nonce", bill.getString("nonce")).putExtra("tab", bill.getString("tab")).putExtra("branch_ID", 1012L);
        ActivityController<WaitBillActivity> wait = Robolectric.buildActivity(WaitBillActivity.class, waitIntent).setup();
        backend.server.enterBill(bill.getString("nonce"), 40);
        deliverPushes("ann@example.com");
        assertTrue(wait.get().isFinishing());
        // Result code 1 together with the payment-failed toast marks a charge that the credit
        // could not cover.
        assertEquals(1, shadowOf(wait.get()).getResultCode());
        assertEquals(wait.get().getString(R.string.wait_bill_payment_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledBillPushInBackgroundPostsNoPaymentNotification() throws Exception {
        signInWithCard();
        String nonce = requestCardBill();
        backend.server.cancelBill(nonce, 1);
        deliverPushes("ann@example.com");
        // A cancellation received with no screen open must still set result 8 in the store and
        // must post no notification at all.
        assertEquals(8, PaymentBillStore.getInstance().getBillByNonce(nonce).result);
        assertEquals(0, postedNotifications().size());
    }

    @Test
    public void aTransactionsBillTotalIsTheTotalNotTheBillAmount() throws Exception {
        Transaction paid = Transaction.fromJson(new JSONObject().put("billAmount", 40).put("billTotal", 46.5).put("tipAmount", 6.5));
        // billAmount keeps the amount before the tip, while billTotal holds the full 46.5, that is
        // 40 plus the 6.5 tip.
        assertEquals(40, paid.billAmount, 0);
        assertEquals(46.5, paid.billTotal, 0);
    }

    @Test
    public void theCalculatorsSpendFilterChecksPastedAndInsertedText() {
        EditText spend = new EditText(RuntimeEnvironment.getApplication());
        // The digit limits before and after the decimal point come from integer resources, so the
        // test follows their values.
        spend.setFilters(new InputFilter[]{new DecimalInputFilter(
                spend.getResources().getInteger(R.integer.calculator_digits_before_zero),
                spend.getResources().getInteger(R.integer.calculator_digits_after_zero))});
        spend.setText("12");
        // Inserting 99999 at index 1 would give 1999992, seven digits before the point. The filter
        // rejects the whole insert, and 12 stays.
        spend.getText().insert(1, "99999");
        assertEquals("12", spend.getText().toString());
        // Six digits before the point plus one after are accepted, so the limit before the point
        // is at least six.
        spend.setText("123456");
        spend.append(".5");
        assertEquals("123456.5", spend.getText().toString());
    }
}
