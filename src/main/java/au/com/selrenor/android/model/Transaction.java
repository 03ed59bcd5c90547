/*
 * Parses a transaction record from JSON with lenient reads. Every value is read with an opt* call
 * or TextHelper, so only a null input gives null. Most missing numbers become 0 and missing
 * strings become empty. create gives an empty instance for building in code. getCardLast4 returns
 * the stored last four digits or the fallback, padded with leading zeros to four characters.
 */
package au.com.selrenor.android.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

import au.com.selrenor.android.util.DateUtils;
import au.com.selrenor.android.util.TextHelper;

/**
 * Transaction item.
 */
public class Transaction implements Serializable {

    public long id;
    public long merchantId;
    public String merchantName;
    public String merchantLogo;
    public String branchName;
    public String branchDisplayName;
    public Date date;
    public String time;
    public int cardBrand;
    public String cardNumber;
    public String cardLast4Fallback; // used when cardLast4 is empty
    /**
     * Private, so reads go through getCardLast4, which applies the fallback and the padding.
     */
    private String cardLast4;
    public double billAmount;
    public double billTotal;
    public double savedAmount;
    public String donationRecipientName;
    public double donatedAmount;
    public double tipAmount;
    public int tipType;
    public double paidWithPromoCredit;
    public double paidWithCredit;
    public double paidWithCard;
    public double paidWithVoucher;
    public String promoCode;
    public double amount;

    public double price;
    public double credit;
    public String paymentMethod;
    public double balance;
    public double bonus;

    /**
     * Private; instances come from create or fromJson.
     */
    private Transaction() {
    }

    public static Transaction create(){
        return new Transaction();
    }

    /**
     * Parses a Transaction object from JSON
     */
    public static Transaction fromJson(JSONObject obj) {
        if(null == obj)
            return null;

        Transaction order = new Transaction();
        order.id = obj.optLong("id", 0);
        order.merchantId = obj.optLong("merchant_id", 0);
        // merchant_name and branch_name use optString, while branchName goes through TextHelper
        // into branchDisplayName. These are two different keys.
        order.merchantName = obj.optString("merchant_name");
        order.merchantLogo = TextHelper.getJsonString(obj, "merchant_logo");
        order.branchName = obj.optString("branch_name");
        order.branchDisplayName = TextHelper.getJsonString(obj, "branchName");
        order.date = DateUtils.parseDate(obj.optString("date"));
        order.time = obj.optString("time");
        order.cardBrand = obj.optInt("cardBrand");
        // The isNull check turns an explicit JSON null into an empty string instead of the text
        // "null" that optString would give.
        order.cardLast4 = (obj.isNull("cardLast4")) ? "" : obj.optString("cardLast4", "");
        order.billAmount = obj.optDouble("billAmount", 0);
        order.billTotal = obj.optDouble("billTotal", 0);
        order.savedAmount = obj.optDouble("savedAmount", 0);
        // The same null guard as cardLast4, so a missing or null recipient name becomes "".
        order.donationRecipientName = (obj.isNull("donationRecipientName")) ? "" : obj.optString("donationRecipientName", "");
        order.donatedAmount = obj.optDouble("donatedAmount", 0);
        order.tipAmount = obj.optDouble("tipAmount", 0);
        order.tipType = obj.optInt("tipType");
        order.paidWithPromoCredit = obj.optDouble("paidWithPromoCredit", 0);
        order.paidWithCredit = obj.optDouble("paidWithCredit", 0);
        order.paidWithCard = obj.optDouble("paidWithCard", 0);
        order.paidWithVoucher = obj.optDouble("paidWithVoucher", 0);
        order.promoCode = obj.optString("promoCode");
        // No default is given, so a missing amount becomes NaN rather than 0, unlike the other
        // amounts.
        order.amount = obj.optDouble("amount");
        order.paymentMethod = obj.optString("paymentMethod");
        order.price =obj.optDouble("price", 0);
        order.credit = obj.optDouble("credit", 0);
        order.balance = obj.optDouble("balance", 0);
        order.bonus = obj.optDouble("bonus", 0); 
        return order;
    }


    /**
     * The stored value comes first, then cardLast4Fallback. A short value is padded: "42" becomes
     * "0042". A value of four or more characters is returned unchanged. If both are empty, the
     * fallback is returned as it is, which may be null.
     */
    public String getCardLast4() {
        String cardLast4 = this.cardLast4;
        if (TextUtils.isEmpty(cardLast4))
            cardLast4 = cardLast4Fallback;
        // ensure correct number of zeros prefix
        if (!TextUtils.isEmpty(cardLast4)) {
            if (cardLast4.length() < 4) {
                int zeros = 4 - cardLast4.length();
                StringBuilder prefix = new StringBuilder();
                for (int i = 0; i < zeros; i++)
                    prefix.append("0");
                prefix.append(cardLast4);
                cardLast4 = prefix.toString();
            }
        }
        return cardLast4;
    }
}
