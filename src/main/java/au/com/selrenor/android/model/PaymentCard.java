/*
 * Models a saved payment method: either a card with a numeric brand code and last four digits, or
 * a wallet such as Google Pay or Alipay named by paymentMethod. Wallets are recognised by
 * comparing paymentMethod with string resources read through the App instance, so every label and
 * icon method needs the application to exist. fromJson and getGooglePayJson share field names, and
 * getGooglePay builds the Google Pay entry directly. Two entries are equal when their fingerprints
 * are equal.
 */
package au.com.selrenor.android.model;

import android.content.Context;
import android.text.TextUtils;

import au.com.selrenor.android.App;
import au.com.selrenor.android.R;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.TextHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCard implements Serializable {

    /**
     * The only field equals compares.
     */
    public String fingerprint;
    public String last4Digits;

    public String paymentMethod;
    /**
     * Raw number from JSON; last4Digits holds its zero-padded text.
     */
    private int last4;
    private int brand;

    /**
     * A paymentMethod that matches a wallet name, ignoring case, takes precedence over the card
     * brand. A Google Pay match returns the google_pay_selrenor label.
     */
    public static String brandNameFor(int brand, String paymentMethod) {
        Context context = App.getInstance().getAppContext();

        if (!TextUtils.isEmpty(paymentMethod)) {
            if (context.getString(R.string.bill_invoice_apple_pay).equalsIgnoreCase(paymentMethod)) {
                return context.getString(R.string.bill_invoice_apple_pay);
            } else if (context.getString(R.string.bill_invoice_ali_pay).equalsIgnoreCase(paymentMethod)) {
                return context.getString(R.string.bill_invoice_ali_pay);
            } else if (context.getString(R.string.google_payment_method).equalsIgnoreCase(paymentMethod)) {
                return context.getString(R.string.google_pay_selrenor);
            }
        }

        // Reached when paymentMethod is empty or matches no wallet; any code outside Brand gives
        // unknown_card.
        if (brand == Brand.visa) {
            return context.getString(R.string.bill_invoice_visa);
        } else if (brand == Brand.masterCard) {
            return context.getString(R.string.bill_invoice_mastercard);
        } else if (brand == Brand.amex) {
            return context.getString(R.string.bill_invoice_american_express);
        } else if (brand == Brand.unionPay) {
            return context.getString(R.string.bill_invoice_unionpay);
        } else {
            return context.getString(R.string.unknown_card);
        }
    }

    /**
     * Prefixes are tested in order: 34 or 37 is amex, 4 is visa, any 5 or 2 is masterCard, and 62
     * is unionPay. So "4111" is visa, "6212" is unionPay, and "3530" or an empty string is
     * unknown.
     */
    public static int detectBrand(String digits) {
        if (digits.startsWith("37") || digits.startsWith("34")) {
            return PaymentCard.Brand.amex;
        }

        if (digits.startsWith("4")) {
            return PaymentCard.Brand.visa;
        }
        if (digits.startsWith("5") || digits.startsWith("2")) {
            return PaymentCard.Brand.masterCard;
        }

        if (digits.startsWith("62")) {
            return PaymentCard.Brand.unionPay;
        }

        return PaymentCard.Brand.unknown;
    }

    /**
     * Unlike brandNameFor, a known card brand wins over the payment method. Wallet icons are
     * looked up only for unknown brands, and the default card icon covers everything else.
     */
    public static int brandIconFor(int brand, String paymentMethod) {
        Context context = App.getInstance();

        if (brand == Brand.visa) {
            return R.drawable.ic_visa_logo_small;
        } else if (brand == Brand.masterCard) {
            return R.drawable.ic_mastercard_logo_small;
        } else if (brand == Brand.amex) {
            return R.drawable.ic_amex_logo_small;
        } else if (brand == Brand.unionPay) {
            return R.drawable.ic_unionpay_logo_small;
        } else {
            if (context.getString(R.string.alipay).equalsIgnoreCase(paymentMethod)) {
                return R.drawable.ic_alipay_logo_small;
            } else if (context.getString(R.string.google_payment_method).equalsIgnoreCase(paymentMethod)) {
                return R.drawable.ic_google_pay_small;
            } else if (context.getString(R.string.bill_invoice_apple_pay).equals(paymentMethod)) {
                return R.drawable.ic_payment_apple;
            }
            return R.drawable.ic_card_default_small;
        }
    }

    /**
     * Brand is left at 0 (unknown), so icon and label lookups go by paymentMethod. The fingerprint
     * comes from a string resource, which gives every Google Pay entry the same identity under
     * equals.
     */
    public static PaymentCard getGooglePay() {
        PaymentCard googlePayCard = new PaymentCard();
        googlePayCard.fingerprint = App.getInstance().getString(R.string.google_pay_fingerprint);
        googlePayCard.paymentMethod = App.getInstance().getString(R.string.google_payment_method);
        googlePayCard.last4Digits = "";
        googlePayCard.last4 = 0;
        return googlePayCard;
    }

    /**
     * Uses the keys fromJson reads. The empty last_4 is not a number, so fromJson's optInt falls
     * back to 0 and last4Digits becomes empty.
     */
    public static JSONObject getGooglePayJson() {
        JSONObject googlePayCard = new JSONObject();
        try {
            googlePayCard.put("fingerprint", App.getInstance().getString(R.string.google_pay_fingerprint));
            googlePayCard.put("paymentMethod", App.getInstance().getString(R.string.google_payment_method));
            googlePayCard.put("last_4", "");
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return googlePayCard;
    }

    /**
     * Absent numbers become 0, which gives brand unknown and an empty last4Digits; any exception
     * is logged and returns null.
     */
    public static PaymentCard fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        try {
            PaymentCard paymentCard = new PaymentCard();

            paymentCard.fingerprint = TextHelper.getJsonString(json, "fingerprint");
            paymentCard.last4 = json.optInt("last_4", 0);
            paymentCard.brand = json.optInt("brand", 0);
            paymentCard.paymentMethod = TextHelper.getJsonString(json, "paymentMethod");

            if (paymentCard.last4 == 0) {
                paymentCard.last4Digits = "";
            } else {
                // Pads to at least four digits, then keeps the last four: 42 becomes "000042" and
                // then "0042", while 1234 stays "1234".
                String last4 = "0000" + paymentCard.last4;
                paymentCard.last4Digits = last4.substring(last4.length() - 4);
            }

            return paymentCard;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    public int getBrand() {
        return brand;
    }

    /**
     * Goes through iconForBrand, so this card's paymentMethod decides the icon when the brand is
     * unknown.
     */
    public int getBrandIcon() {
        return iconForBrand(brand);
    }

    /**
     * Uses the given card's brand and method, not this card's.
     */
    public int brandIconOf(PaymentCard paymentCard) {
        return brandIconFor(paymentCard.brand, paymentCard.paymentMethod);
    }

    public String getBrandName() {
        return brandNameFor(brand, paymentMethod);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PaymentCard)) {
            return false;
        }

        PaymentCard another = (PaymentCard)o;
        // Compares fingerprints only, so two entries with different paymentMethod but equal
        // fingerprint are equal.
        return fingerprint.equals(another.fingerprint);
    }

    /**
     * Checks card brands first, then Alipay and Google Pay by paymentMethod ignoring case; Apple
     * Pay falls through to unknown_card here.
     */
    public String getDisplayBrand() {
        Context context = App.getInstance();
        if (brand == Brand.visa) {
            return context.getString(R.string.visa_card);
        } else if (brand == Brand.masterCard) {
            return context.getString(R.string.master_card);
        } else if (brand == Brand.amex) {
            return context.getString(R.string.american_express_card);
        } else if (brand == Brand.unionPay) {
            return context.getString(R.string.union_pay);
        } else if (paymentMethod.equalsIgnoreCase(context.getString(R.string.alipay))) {
            return context.getString(R.string.alipay);
        } else if (paymentMethod.equalsIgnoreCase(context.getString(R.string.google_payment_method))) {
            return context.getString(R.string.google_pay_selrenor);
        } else {
            return context.getString(R.string.unknown_card);
        }
    }

    public int iconForBrand(int brand) {
        return brandIconFor(brand, paymentMethod);
    }

    /**
     * Wallets get fixed labels; a card fills the short mask resource with its display brand and
     * last4Digits.
     */
    public String getPaymentLabel() {
        Context context = App.getInstance();
        if (paymentMethod.equalsIgnoreCase(context.getString(R.string.alipay))) {
            return context.getString(R.string.payment_alipay);
        } else if (paymentMethod.equalsIgnoreCase(context.getString(R.string.google_payment_method))) {
            return context.getString(R.string.payment_google_pay);
        } else {
            return context.getString(R.string.payment_card_list_card_name_mask_short,
                    getDisplayBrand(), last4Digits);
        }
    }

    public String getMaskedLabel() {
        Context context = App.getInstance();
        if (paymentMethod.equalsIgnoreCase(context.getString(R.string.alipay))) {
            return context.getString(R.string.payment_alipay);
        } else if (paymentMethod.equalsIgnoreCase(context.getString(R.string.google_payment_method))) {
            return context.getString(R.string.payment_google_pay);
        } else {
            return context.getString(R.string.payment_card_list_card_mask_short, last4Digits);
        }
    }

    /**
     * True for anything that is not exactly the Google Pay method string, including Alipay.
     */
    public boolean isCard() {
        return !paymentMethod.equals(App.getInstance().getString(R.string.google_payment_method));
    }

    public boolean isGooglePay() {
        return paymentMethod.equalsIgnoreCase(App.getInstance().getString(R.string.google_payment_method));
    }

    /**
     * These codes match the brand field in JSON; 0 is also what a missing brand parses to.
     */
    public interface Brand {
        int unknown = 0;
        int visa = 1;
        int masterCard = 2;
        int amex = 3;
        int unionPay = 4;
    }

}
