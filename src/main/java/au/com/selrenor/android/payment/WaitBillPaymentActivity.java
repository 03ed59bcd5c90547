/*
 * Keeps the bill screen's merchant in a field that is read lazily, and routes both Google Pay and
 * the location-permission resume into submitBill, which subclasses override. Google Pay is started
 * through PaymentActivity's startGooglePay with the merchant name and amount as given. When
 * PaymentActivity calls handleResult, the same request code reaches submitBill, so a subclass can
 * tell which payment step resumed.
 */
package au.com.selrenor.android.payment;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.selrenor.android.App;
import au.com.selrenor.android.merchant.detail.model.Merchant;

/**
 * Base of the bill screens (the merchant profile, where a bill is requested and paid, and the
 * rating and payment-success screens after it). Holds the merchant the bill is for, runs Google
 * Pay for the bill (the token arrives in onGooglePayToken) and hands the bill on to submitBill.
 */
public abstract class WaitBillPaymentActivity extends PaymentActivity {

    /**
     * Null until setMerchant is called or getMerchant reads the extra. setMerchant(null) lets the
     * next getMerchant read the extra again.
     */
    private Merchant merchant;

    /**
     * The merchant set with setMerchant; otherwise, when hasMerchantExtra(), the Serializable
     * "merchant" extra. Read on first use, so a subclass can decide hasMerchantExtra() in its own
     * onCreate.
     */
    @Nullable
    public Merchant getMerchant() {
        // When the extra is absent the field stays null, so the intent is checked again on every
        // call.
        if (merchant == null && hasMerchantExtra()) {
            merchant = (Merchant) getIntent().getSerializableExtra("merchant");
        }
        return merchant;
    }

    public void setMerchant(@Nullable Merchant merchant) {
        this.merchant = merchant;
    }

    /**
     * Whether the launch intent carries the merchant as the "merchant" extra.
     */
    protected boolean hasMerchantExtra() {
        return true;
    }

    public void requestGooglePay(@NonNull String merchantName, @NonNull String amount) {
        startGooglePay(merchantName, amount);
    }

    /**
     * Submits the bill; requestCode is the code the payment step was started or resumed with.
     * The screens after payment have no bill to submit.
     */
    protected void submitBill(int requestCode) {
    }

    /**
     * The last known device location, or null.
     */
    @Nullable
    public Location getCurrentLocation() {
        return App.getInstance().getLastLocation();
    }

    /**
     * A payment step that waited for the location permission resumes with the same code.
     */
    @Override
    protected void handleResult(int requestCode) {
        submitBill(requestCode);
    }
}
