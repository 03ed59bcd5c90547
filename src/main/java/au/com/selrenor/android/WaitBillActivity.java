/*
 * onCreate reads the nonce and labels from the intent and flags PaymentBillStore as waiting. Bill
 * outcomes reach handleBill from two sides, the bus while the screen is active and the store on
 * every resume, so the same push can arrive twice. The done flag makes the first final outcome the
 * only one acted on. Each final outcome clears the waiting flag, sets a result and finishes; the
 * paid outcome also forwards the intent's details to PayBillSuccessActivity.
 */
package au.com.selrenor.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import au.com.selrenor.android.data.PaymentBillStore;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.model.Transaction;
import au.com.selrenor.android.net.model.DetailHolder;
import au.com.selrenor.android.net.model.ItemDetail;
import au.com.selrenor.android.payment.PayBillSuccessActivity;

import com.squareup.otto.Subscribe;

/**
 * Waits for the bill after a pay request (MerchantPaymentPresenter, request 20202). Shows the
 * merchant, the branch and the tab number to give the staff, and moves on when the backend's push
 * messages arrive (PushNotificationService posts them on the bus: "bill" as ItemDetail, "pay" as
 * DetailHolder, matched by nonce). A push that came while this screen was paused is read back from
 * PaymentBillStore on resume.
 *
 * Bill results: 9 paid (opens PayBillSuccessActivity, RESULT_OK), 8 cancelled by the restaurant
 * (result 8 with "branch_ID" and "cancelReason"), 1 the payment failed (result 1, so the caller
 * reloads the cards), 2 the bill amount was entered (the charge follows).
 */
public class WaitBillActivity extends BaseActivity {

    /**
     * Result codes carried in the bill push.
     */
    private static final int BILL_ENTERED = 2;
    private static final int BILL_PAYMENT_FAILED = 1;
    private static final int BILL_CANCELLED = 8;
    private static final int BILL_PAID = 9;
    /**
     * Activity result codes for the caller; 1 and 8 stay clear of RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    private static final int RESULT_PAYMENT_FAILED = 1;
    private static final int RESULT_BILL_CANCELLED = 8;

    /**
     * Matches pushes to this bill; a missing nonce matches none.
     */
    private String nonce;
    private TextView statusView;
    /**
     * Set once a final result was handled, so a push seen again (bus and store) is ignored.
     */
    private boolean done = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wait_bill;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_wait_bill;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nonce = getIntent().getStringExtra("nonce");
        // SplashActivity checks this flag, together with a stored result for the nonce, to send a
        // notification launch straight to the main screen. Only a final outcome here clears it.
        PaymentBillStore.getInstance().setWaitingBill(true);

        ((TextView) findViewById(R.id.wait_bill_merchant_name)).setText(getIntent().getStringExtra("merchantName"));
        TextView branchView = findViewById(R.id.wait_bill_branch_name);
        String branchName = getIntent().getStringExtra("branchName");
        branchView.setText(branchName);
        // An empty branch name hides its line instead of leaving a blank gap.
        branchView.setVisibility(TextUtils.isEmpty(branchName) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.wait_bill_tab)).setText(getString(R.string.wait_bill_tab,
                getIntent().getStringExtra("tab")));
        TextView cardView = findViewById(R.id.wait_bill_card);
        String cardLabel = getIntent().getStringExtra("cardLabel");
        cardView.setText(getString(R.string.wait_bill_card, cardLabel, getIntent().getStringExtra("cardEnding")));
        // The card line is shown only with a card label; the label and card ending fill the
        // wait_bill_card format.
        cardView.setVisibility(TextUtils.isEmpty(cardLabel) ? View.GONE : View.VISIBLE);
        statusView = findViewById(R.id.wait_bill_status);
        statusView.setText(R.string.wait_bill_waiting);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A push delivered while paused missed the bus, and the stored copy replays it here.
        // Example: a paid push arrives while the user is in another app, so onResume finds it and
        // opens the success screen.
        ItemDetail stored = PaymentBillStore.getInstance().getBillByNonce(nonce);
        if (stored != null) {
            handleBill(stored.result, stored.reason, stored.usedCoupon);
        }
    }

    @Subscribe
    public void onBill(ItemDetail bill) {
        if (bill != null && isThisBill(bill.nonce)) {
            handleBill(bill.result, bill.reason, bill.usedCoupon);
        }
    }

    /**
     * The pay push comes with the bill push; only a failed charge (0) is acted on here.
     */
    @Subscribe
    public void onPay(DetailHolder pay) {
        // result 0 marks a failed charge; any other pay result is left to the bill push.
        if (pay != null && isThisBill(pay.nonce) && pay.result == 0) {
            onPaymentFailed();
        }
    }

    private boolean isThisBill(String pushNonce) {
        return !TextUtils.isEmpty(nonce) && nonce.equals(pushNonce);
    }

    /**
     * BILL_ENTERED only changes the status text and does not set done, so the paid, cancelled or
     * failed push that follows is still handled. Results outside the four codes are ignored.
     */
    private void handleBill(int result, int reason, Transaction coupon) {
        if (done) {
            return;
        }
        if (result == BILL_PAID) {
            onPaid(coupon);
        } else if (result == BILL_CANCELLED) {
            onCancelled(reason);
        } else if (result == BILL_PAYMENT_FAILED) {
            onPaymentFailed();
        } else if (result == BILL_ENTERED) {
            statusView.setText(R.string.wait_bill_entered);
        }
    }

    private void onPaid(Transaction coupon) {
        // done and the store flag are set first, so a repeat of this push from the bus or the
        // store is ignored.
        done = true;
        PaymentBillStore.getInstance().setWaitingBill(false);
        Intent intent = new Intent(this, PayBillSuccessActivity.class);
        Merchant merchant = (Merchant) getIntent().getSerializableExtra("merchant");
        intent.putExtra("merchant", merchant);
        intent.putExtra("ID", getIntent().getLongExtra("ID", 0));
        intent.putExtra("merchantName", getIntent().getStringExtra("merchantName"));
        intent.putExtra("branchName", getIntent().getStringExtra("branchName"));
        intent.putExtra("cardLabel", getIntent().getStringExtra("cardLabel"));
        intent.putExtra("cardBrandId", getIntent().getIntExtra("cardBrandId", 0));
        intent.putExtra("cardEnding", getIntent().getStringExtra("cardEnding"));
        intent.putExtra("paymentMethod", getIntent().getStringExtra("paymentMethod"));
        if (merchant != null) {
            // The merchant's logo is a fallback; a non-empty logo on the coupon replaces it below.
            intent.putExtra("merchantLogo", merchant.getLogo());
            if (merchant.getPreferredFundraiser() > 0) {
                // Stored as long because DonateActivity reads donationRecipient with getLongExtra,
                // which returns its default for an int extra.
                intent.putExtra("donationRecipient", (long) merchant.getPreferredFundraiser());
            }
        }
        if (coupon != null) {
            // Coupon figures become the success screen's extras; coupon_ID and savedAmount are
            // what DonateActivity later reads.
            intent.putExtra("coupon_ID", coupon.id);
            intent.putExtra("billAmount", coupon.billAmount);
            intent.putExtra("savedAmount", coupon.savedAmount);
            intent.putExtra("donatedAmount", coupon.donatedAmount);
            intent.putExtra("tipAmount", coupon.tipAmount);
            intent.putExtra("tipType", coupon.tipType);
            intent.putExtra("paidWithCard", coupon.paidWithCard);
            intent.putExtra("paidWithCredit", coupon.paidWithCredit);
            intent.putExtra("paidWithPromoCode", coupon.paidWithPromoCredit);
            intent.putExtra("paidWithVoucher", coupon.paidWithVoucher);
            intent.putExtra("promoCode", coupon.promoCode);
            intent.putExtra("date", coupon.date);
            intent.putExtra("time", coupon.time);
            if (!TextUtils.isEmpty(coupon.merchantLogo)) {
                intent.putExtra("merchantLogo", coupon.merchantLogo);
            }
        }
        startActivity(intent);
        // The success screen is started before finishing; the caller only sees RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    private void onCancelled(int reason) {
        done = true;
        PaymentBillStore.getInstance().setWaitingBill(false);
        // branch_ID echoes the extra this screen was started with, and the numeric reason is
        // formatted into the wait_bill_cancel_reason string.
        Intent data = new Intent()
                .putExtra("branch_ID", getIntent().getLongExtra("branch_ID", 0))
                .putExtra("cancelReason", getString(R.string.wait_bill_cancel_reason, reason));
        setResult(RESULT_BILL_CANCELLED, data);
        finish();
    }

    private void onPaymentFailed() {
        // Checked again because onPay calls this directly, without going through handleBill.
        if (done) {
            return;
        }
        done = true;
        PaymentBillStore.getInstance().setWaitingBill(false);
        Toast.makeText(this, R.string.wait_bill_payment_failed, Toast.LENGTH_LONG).show();
        setResult(RESULT_PAYMENT_FAILED);
        finish();
    }
}
