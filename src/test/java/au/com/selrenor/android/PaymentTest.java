/*
 * Exercises saved cards, Alipay, promo codes, the payment method list and transaction history
 * under Robolectric, against the TestBackend rule's server. addCard drives the add-card screen
 * until it finishes. Cards reach CreditCardManager only after the UpdateCardList jobs run, so
 * tests call runJobs before reading the cache. Screens are built directly with intents carrying
 * the mode extras they read, such as isCardEditable or clickReturnCard. Rows are found by their
 * shown text and view tag through findRow, and activity results are fed back with receiveResult to
 * mimic returning from another screen.
 */
package au.com.selrenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.api.MerchantUrls;
import au.com.selrenor.android.data.CreditCardManager;
import au.com.selrenor.android.home.PromoCreditRepository;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.merchant.detail.model.MerchantSearchState;
import au.com.selrenor.android.model.PaymentCard;
import au.com.selrenor.android.model.PromoCredit;
import au.com.selrenor.android.model.PromoCredits;
import au.com.selrenor.android.payment.AddCardActivity;
import au.com.selrenor.android.payment.PaymentMethodsActivity;
import au.com.selrenor.android.payment.TransactionDetailActivity;
import au.com.selrenor.android.payment.h.PaymentMethodBinder;
import au.com.selrenor.android.payment.placeholder.PaymentMethodAdapter;
import au.com.selrenor.android.profile.TransactionHistoryActivity;
import au.com.selrenor.android.service.UpdateCardList;
import au.com.selrenor.android.wallet.WalletState;
import au.com.selrenor.android.wallet.card.PaymentCardDetailDialog;
import au.com.selrenor.android.wallet.payment.PaymentMethod;

import com.android.volley.Request;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * A fresh backend for every test; each test signs in with its own address so accounts do not
     * overlap.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    /** Adds a card through the add-card screen as the profile starts it (21660) and waits for its result. */
    private AddCardActivity addCard(String number, String expiry, String cvc) {
        // The screen is built from a plain intent, yet the shadow still records the result code it
        // sets.
        AddCardActivity activity = Robolectric.buildActivity(AddCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddCardActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.add_card_number)).setText(number);
        ((EditText) activity.findViewById(R.id.add_card_expiry)).setText(expiry);
        ((EditText) activity.findViewById(R.id.add_card_cvc)).setText(cvc);
        // Saving goes to the server asynchronously, so this waits until the screen finishes. The
        // activity is returned for result checks.
        activity.findViewById(R.id.add_card_save).performClick();
        TestBackend.await(null, activity::isFinishing);
        return activity;
    }

    @Test
    public void addCardSavesTheCardOnTheServer() {
        backend.signIn("card@example.com", "secret123");
        AddCardActivity activity = addCard("4242 4242 4242 4242", "12/40", "123");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The saved card enters the local cache only once the jobs run, and exactly one card is
        // expected.
        TestBackend.runJobs(UpdateCardList.class);
        assertEquals(1, CreditCardManager.getInstance().getItems(false).size());
    }

    @Test
    public void aWrongCardNumberIsRefusedBeforeAnythingIsSent() {
        backend.signIn("wrong@example.com", "secret123");
        AddCardActivity activity = Robolectric.buildActivity(AddCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddCardActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.add_card_number)).setText("4242 4242 4242 4241");
        ((EditText) activity.findViewById(R.id.add_card_expiry)).setText("12/40");
        ((EditText) activity.findViewById(R.id.add_card_cvc)).setText("123");
        activity.findViewById(R.id.add_card_save).performClick();
        // Idling shows the error dialog. The screen must stay open, and the number fails its check
        // before any request is made.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(TestBackend.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.add_card_invalid_number)));
        // Running the jobs anyway shows that nothing reached the server; the cache may be null or
        // empty.
        TestBackend.runJobs(UpdateCardList.class);
        java.util.List<?> cards = CreditCardManager.getInstance().getItems(false);
        assertTrue(cards == null || cards.isEmpty());
    }

    @Test
    public void paymentMethodsListsTheSavedCards() {
        backend.signIn("list@example.com", "secret123");
        addCard("4242 4242 4242 4242", "12/40", "123");
        TestBackend.runJobs(UpdateCardList.class);
        // The masked label read from the cache is the exact text the list must show.
        String label = CreditCardManager.getInstance().getItems(false).get(0).getMaskedLabel();
        PaymentMethodsActivity activity = Robolectric.buildActivity(PaymentMethodsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentMethodsActivity.class).putExtra("isCardEditable", true))
                .setup().get();
        assertTrue(TestBackend.awaitText(activity.getWindow().getDecorView(), label));
    }

    @Test
    public void aCardTappedInReturnModeBecomesTheDefault() {
        backend.signIn("return@example.com", "secret123");
        addCard("4242 4242 4242 4242", "12/40", "123");
        addCard("5555 5555 5555 4444", "11/39", "321");
        TestBackend.runJobs(UpdateCardList.class);
        PaymentMethodsActivity activity = Robolectric.buildActivity(PaymentMethodsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentMethodsActivity.class).putExtra("clickReturnCard", true))
                .setup().get();
        View row = awaitCardRow(activity, "4242");
        row.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default becomes the tapped 4242 card, even though the 5555 card was added last.
        assertTrue(CreditCardManager.getInstance().getDefaultCard().getMaskedLabel().endsWith("4242"));
    }

    @Test
    public void aCardDeletedFromItsDetailsLeavesTheServer() {
        backend.signIn("delete@example.com", "secret123");
        addCard("4242 4242 4242 4242", "12/40", "123");
        TestBackend.runJobs(UpdateCardList.class);
        PaymentMethodsActivity activity = Robolectric.buildActivity(PaymentMethodsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentMethodsActivity.class).putExtra("isCardEditable", true))
                .setup().get();
        awaitCardRow(activity, "4242").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a card in editable mode opens its detail sheet, tagged Payment Method Detail.
        PaymentCardDetailDialog sheet = (PaymentCardDetailDialog) activity.getSupportFragmentManager().findFragmentByTag("Payment Method Detail");
        sheet.getDialog().findViewById(R.id.payment_card_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting asks for confirmation first, and the positive button sends the delete.
        TestBackend.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.runJobs(UpdateCardList.class);
        // Deletion is asynchronous, so this polls until the cache is empty after the jobs run.
        assertTrue(TestBackend.await(null, () -> CreditCardManager.getInstance().getItems(false).isEmpty()));
        // The wallet is flagged so it knows the card list changed.
        assertTrue(WalletState.cardsChanged);
    }

    @Test
    public void alipayIsAddedWhenItsRedirectComesBack() {
        backend.signIn("alipay@example.com", "secret123");
        AddAlipayActivity activity = Robolectric.buildActivity(AddAlipayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddAlipayActivity.class)).setup().get();
        // The screen starts the redirect itself after a server call, so this waits until a start
        // for a result is recorded.
        assertTrue(TestBackend.await(null, () -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult redirect = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, redirect.intent.getAction());
        // The server confirms the source named in the redirect's query and returns the URL the
        // redirect comes back to.
        String back = backend.server.confirmAlipay(redirect.intent.getData().getQueryParameter("source"));
        // Returning that URL as a view intent completes the add. The result is already OK before
        // the dialog is dismissed.
        shadowOf(activity).receiveResult(redirect.intent, Activity.RESULT_OK, new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
        AlertDialog added = TestBackend.latestDialog();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Dismissing the added dialog finishes the screen, and after the card list refresh Alipay
        // is on file.
        added.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        TestBackend.runJobs(UpdateCardList.class);
        assertTrue(CreditCardManager.getInstance().hasAlipay());
    }

    @Test
    public void addingAPaymentMethodOffersCardOrAlipay() {
        backend.signIn("options@example.com", "secret123");
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = RuntimeEnvironment.getApplication().getString(R.string.merchant_alipay_packagename);
        // Registers a package under the Alipay package name from resources, so the installed-app
        // check can find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        PaymentMethodsActivity activity = Robolectric.buildActivity(PaymentMethodsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentMethodsActivity.class).putExtra("isCardEditable", true))
                .setup().get();
        View root = activity.getWindow().getDecorView();
        String add = activity.getString(R.string.add_payment_method_title);
        assertTrue(TestBackend.awaitText(root, add));
        // The add row is tagged with its layout resource id, which is how findRow tells it from
        // card rows.
        findRow(root, add, R.layout.item_payment_method_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.add_alipay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AddAlipayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Choosing Alipay must start AddAlipayActivity and dismiss the options dialog.
        assertFalse(options.isShowing());
    }

    @Test
    public void historyListsTheTransactionsTheServerRecorded() {
        backend.signIn("history@example.com", "secret123");
        // Redeeming the voucher code is what creates the history entry.
        TestBackend.post("https://api.example/v3/membership/voucher", "code", "WELCOME10");
        TransactionHistoryActivity activity = Robolectric.buildActivity(TransactionHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransactionHistoryActivity.class)).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "Received Foodollars from Selrenor"));
        assertTrue(TestBackend.shows(root, "$10.00"));
    }

    @Test
    public void aHistoryRowOpensItsInvoice() {
        backend.signIn("invoice@example.com", "secret123");
        addCard("4242 4242 4242 4242", "12/40", "123");
        TestBackend.runJobs(UpdateCardList.class);
        // Buying voucher 401 with the default card creates a paid transaction at the merchant,
        // which lists first.
        TestBackend.post("https://api.example/v3/voucher/purchase/401", "fingerprint", CreditCardManager.getInstance().getDefaultCard().fingerprint);
        TransactionHistoryActivity history = Robolectric.buildActivity(TransactionHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransactionHistoryActivity.class)).setup().get();
        RecyclerView list = history.findViewById(R.id.transaction_history_list);
        assertTrue(TestBackend.awaitText(list, "Harbour Bean"));
        list.getChildAt(0).performClick();
        // The invoice may open after a server call, so this polls for the started activity.
        assertTrue(TestBackend.await(list, () -> shadowOf(history).peekNextStartedActivity() != null));
        Intent invoice = shadowOf(history).getNextStartedActivity();
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, invoice).setup().get();
        View root = detail.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "Harbour Bean"));
        assertTrue(TestBackend.shows(root, "4242"));
        // The invoice shows the merchant, the card's last digits and the 50.00 amount.
        assertTrue(TestBackend.shows(root, "50.00"));
    }

    private static View awaitCardRow(Activity activity, String digits) {
        View root = activity.getWindow().getDecorView();
        // Waits for the digits to appear anywhere, then narrows the search to the row tagged with
        // a PaymentMethod.
        assertTrue(TestBackend.awaitText(root, digits));
        return findRow(root, digits, null);
    }

    /** The row showing the text whose tag is a PaymentMethod (tag null) or the given tag. */
    private static View findRow(View view, String text, Object tag) {
        // With a null tag, any view whose tag is a PaymentMethod matches. Otherwise the tag must
        // equal the one given, such as a layout id. The view must also show the text.
        return TestBackend.find(view, v -> (tag == null ? v.getTag() instanceof PaymentMethod : tag.equals(v.getTag())) && TestBackend.shows(v, text));
    }

    @Test
    public void aRecycledPaymentMethodRowShowsItsOwnLogo() {
        backend.signIn("rows@example.com", "secret123");
        PaymentMethodsActivity activity = backend.open(PaymentMethodsActivity.class, null);
        // One holder is reused across binders to mimic a recycled row keeping the state of its
        // earlier binding.
        PaymentMethodBinder.PaymentMethodHolder holder = new PaymentMethodBinder.PaymentMethodHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_payment_method, null));
        PaymentCard card = new PaymentCard();
        card.paymentMethod = "card";
        PaymentCard googlePay = new PaymentCard();
        googlePay.paymentMethod = activity.getString(R.string.google_payment_method);
        // Binding a card row over a type-2 row must leave no logo background. Binding a Google Pay
        // row and then a type-4 row must leave the logo visible.
        new PaymentMethodBinder(activity, new PaymentMethod(2, null, null, null, false), holder, 2);
        new PaymentMethodBinder(activity, new PaymentMethod(3, null, card, null, false), holder, 3);
        assertNull(holder.getLogo().getBackground());
        new PaymentMethodBinder(activity, new PaymentMethod(3, null, googlePay, null, false), holder, 3);
        new PaymentMethodBinder(activity, new PaymentMethod(4, null, null, null, false), holder, 4);
        assertEquals(View.VISIBLE, holder.getLogo().getVisibility());
    }

    @Test
    public void anEmptyPromoSectionHasNoRow() {
        backend.signIn("nopromo@example.com", "secret123");
        PaymentMethodsActivity activity = backend.open(PaymentMethodsActivity.class, null);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // A type-4 section with an empty list must produce no row at all.
        list.setAdapter(new PaymentMethodAdapter(activity, 4, new ArrayList<>()));
        // Measuring and laying out at a fixed size makes the RecyclerView create its children, so
        // the child count can be checked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void eachPromoCodeAppliedFromPaymentMethodsReplacesTheOneShown() {
        backend.signIn("promos@example.com", "secret123");
        // A verified phone and a saved card are set up before the promo codes are applied.
        TestBackend.post("https://api.app.example/v3/account/local/update/phone", "phone", "0412345678");
        TestBackend.post("https://api.app.example/v3/account/local/verify/phone", "code", backend.server.pinFor("0412345678"));
        TestBackend.post("https://api.example/v3/payment/card/fp_visa", "bin", "424242", "last4", "4242", "paymentMethod", "card");
        // The welcome credit from the redeemed code is the selection the screen opens with.
        PromoCredit welcome = PromoCredits.fromJson(TestBackend.post("https://api.example/v3/membership/voucher", "code", "WELCOME10")
                .optJSONObject("credits")).promoCredit;
        Merchant merchant = new Merchant(TestBackend.request(Request.Method.GET, MerchantUrls.merchantUrl(102), null));
        // Opened as from merchant 102, with WELCOME10 selected, so the promo row shows that code.
        PaymentMethodsActivity activity = backend.open(PaymentMethodsActivity.class, new Intent().putExtra("openFromMerchant", true)
                .putExtra("merchant", merchant).putExtra("selectedPaymentMethod", new MerchantSearchState(false, null, null, welcome)));
        View root = activity.getWindow().getDecorView();
        String shown = "WELCOME10";
        // Each pass taps the row showing the current code, redeems the next code, and returns OK.
        // The row must then show the new code, which becomes the one tapped next.
        for (String code : new String[]{"LOTUS20", "SYDNEY5"}) {
            TestBackend.clickRow(root, shown);
            ShadowActivity.IntentForResult promo = shadowOf(activity).getNextStartedActivityForResult();
            // The credits are saved to the repository before the result arrives, so the screen can
            // read the new code when it resumes.
            PromoCreditRepository.getInstance().saveCredits(TestBackend.post("https://api.example/v3/membership/voucher", "code", code)
                    .optJSONObject("credits"));
            shadowOf(activity).receiveResult(promo.intent, Activity.RESULT_OK, null);
            assertTrue(code, TestBackend.awaitText(root, shown = code));
        }
    }
}
