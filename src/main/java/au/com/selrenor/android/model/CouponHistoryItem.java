/*
 * Turns JSON history entries into coupon history items and builds the text and icon each one shows
 * as a list row. parse reads one JSON object into the fields, and parseList does the same for an
 * array. createRow picks a HistoryRow subclass from the numeric type, and each subclass fills
 * title, subtitle and detail from the outer item. build then joins these into headline and body.
 * isActive is a separate check on type that the rows do not use.
 */
package au.com.selrenor.android.model;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import au.com.selrenor.android.R;
import au.com.selrenor.android.util.DateUtils;
import au.com.selrenor.android.util.NumberFormatter;
import au.com.selrenor.android.util.TextHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor is private, so instances come only from parse or parseList.
 */
public class CouponHistoryItem {

    public long transactionId;
    public String time;
    public Date date;
    private Date expiry;
    public double amount;
    private double billAmount;
    public int type;
    private String counterparty;
    private String counterpartyHandle;
    public String icon;
    public boolean pending;

    private CouponHistoryItem() {

    }

    /**
     * Returns null for a null object. Missing keys fall back to defaults: 0 for id, type and both
     * amounts, false for pending, and an empty string for time. Date is parsed from an empty
     * string when absent, while expiry falls back to null.
     */
    public static CouponHistoryItem parse(JSONObject object) {
        if (object == null) return null;

        CouponHistoryItem item = new CouponHistoryItem();
        item.transactionId = object.optLong("id");
        item.type = object.optInt("type");
        item.amount = object.optDouble("amount", 0);
        item.counterparty = TextHelper.getJsonString(object, "counterparty");
        item.counterpartyHandle = TextHelper.getJsonString(object, "counterparty_handle");
        item.icon = TextHelper.getJsonString(object, "icon");
        item.date = DateUtils.parseDate(object.optString("date"));
        item.time = object.optString("time");
        item.expiry = DateUtils.parseDateOrDefault(object.optString("expiry"), null);
        item.billAmount = object.optDouble("billAmount", 0);
        item.pending = object.optBoolean("pending");
        return item;
    }

    /**
     * A null array gives null, and an empty array gives an empty list. optJSONObject returns null
     * for elements that are not objects, and those are skipped, so the list can be shorter than
     * the array.
     */
    public static ArrayList<CouponHistoryItem> parseList(JSONArray array) {
        if (array == null) return null;

        ArrayList<CouponHistoryItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            CouponHistoryItem item = CouponHistoryItem.parse(array.optJSONObject(i));
            if (item == null) continue;

            list.add(item);
        }

        return list;
    }

    /**
     * Inner, not static, because its field initializers read the outer item's icon, amount,
     * billAmount and counterpartyHandle. Java runs these initializers before any subclass
     * constructor body, so amountText and billText are ready when subclasses use them. A row built
     * from this base class alone ends up with an empty headline and a body of just a newline.
     */
    public class HistoryRow {
        public Spanned headline;
        public Spanned body;
        public int iconRes = R.drawable.history_profile_avator;
        public String iconUrl = icon;
        /**
         * Uses the absolute value, so an amount of -1234.5 shows as $1,234.50 in an English
         * locale. Grouping and decimal marks follow the device locale.
         */
        String amountText = String.format(Locale.getDefault(), "$%,.2f", Math.abs(amount));
        /**
         * Not made absolute, so a negative bill of -3 formats as $-3.00.
         */
        String billText = String.format(Locale.getDefault(), "$%,.2f", billAmount);
        String handle = counterpartyHandle;
        String title = "";
        Spanned subtitle = Html.fromHtml("");
        Spanned detail = new SpannableString("");
        int rate;

        HistoryRow(Context context) {
            this.rate = context.getResources().getInteger(R.integer.currency_rate);
        }

        /**
         * Must run after the subclass constructor has set title, subtitle and detail. Until it
         * runs, headline and body stay null, which is why createRow calls it before returning.
         */
        void build() {
            headline = new SpannableStringBuilder().append(title);
            body = new SpannableStringBuilder().append(subtitle).append("\n").append(detail);
        }
    }

    private class PurchaseRow extends HistoryRow {
        PurchaseRow(Context context) {
            super(context);
            // The amount is scaled by the integer resource rate before formatting; for example,
            // 2.5 with a rate of 100 gives 250 formatted to two decimals.
            title = context.getString(R.string.used_coupon_history_bought, NumberFormatter.formatTwoDecimals(amount * rate));
            iconRes = R.drawable.history_profile_selrenor;
            subtitle = Html.fromHtml(context.getString(R.string.used_coupon_history_amount_1, billText));
            detail = Html.fromHtml(context.getString(R.string.used_coupon_history_amount_2, amountText));
        }
    }

    private class TransferRow extends HistoryRow {
        TransferRow(Context context) {
            super(context);
            title = counterparty;
            detail = Html.fromHtml(context.getString(R.string.used_coupon_history_amount_1, billText));
        }
    }

    private class LvnRow extends HistoryRow {
        LvnRow(Context context) {
            super(context);
            title = counterparty;
            subtitle = Html.fromHtml(context.getString(R.string.used_coupon_history_amount_1, billText));
            detail = Html.fromHtml(context.getString(R.string.used_coupon_history_amount_2, amountText));
        }
    }

    private class CounterpartyRow extends HistoryRow {
        CounterpartyRow(Context context) {
            super(context);
            title = counterparty;
            detail = Html.fromHtml(context.getString(R.string.used_coupon_history_amount_1, billText));
        }
    }

    private class PendingReceiveRow extends HistoryRow {
        PendingReceiveRow(Context context) {
            super(context);
            // A pending row passes the bare handle, while a completed row passes it with a leading
            // @.
            title = pending ? context.getString(R.string.used_coupon_history_received_lvn_from_pending, handle)
                    : context.getString(R.string.used_coupon_history_received_lvn_from, "@" + handle);
            subtitle = Html.fromHtml(pending ? context.getString(R.string.used_coupon_history_item_pending) : "");
            detail = Html.fromHtml(context.getString(R.string.used_coupon_history_amount_2, amountText));
        }
    }

    private class SentRow extends HistoryRow {
        SentRow(Context context) {
            super(context);
            title = pending ? context.getString(R.string.used_coupon_history_sent_lvn_to_pending, handle)
                    : context.getString(R.string.used_coupon_history_sent_lvn_to, handle);
            subtitle = Html.fromHtml(pending ? context.getString(R.string.used_coupon_history_item_pending) : "");
            detail = Html.fromHtml(context.getString(R.string.used_coupon_history_amount_sent, amountText));
        }
    }

    private class ReceivedRow extends HistoryRow {
        ReceivedRow(Context context) {
            super(context);
            title = context.getString(R.string.used_coupon_history_received_lvn_from, context.getString(R.string.selrenor));
            detail = Html.fromHtml(context.getString(R.string.used_coupon_history_amount_2, amountText));
            iconRes = R.drawable.history_profile_selrenor;
        }
    }

    private class ReferralRow extends HistoryRow {
        ReferralRow(Context context) {
            super(context);
            // Shows the handle with a leading @ when it is non-empty, and otherwise falls back to
            // the counterparty name.
            title = context.getString(R.string.used_coupon_history_referred, !TextUtils.isEmpty(handle) ? "@" + handle : counterparty);
            // A pending referral shows the amount as subtitle and the expiry date as detail. A
            // completed one has no subtitle and shows the amount as detail.
            subtitle = Html.fromHtml(pending ? context.getString(R.string.used_coupon_history_amount_2, amountText) : "");
            detail = Html.fromHtml(pending ?
                    context.getString(R.string.used_coupon_history_expiry, DateUtils.formatSlashDate(expiry)) :
                    context.getString(R.string.used_coupon_history_amount_2, amountText));
        }
    }

    private class DonationRow extends HistoryRow {
        DonationRow(Context context) {
            super(context);
            title = context.getString(R.string.used_coupon_history_donated_lvn_to, counterparty);
            detail = Html.fromHtml(context.getString(R.string.used_coupon_history_amount_2, amountText));
            iconRes = R.drawable.history_profile_donation;
        }
    }

    /**
     * Types -1 and 1 share LvnRow. Any type not listed, including 10, gets the plain HistoryRow
     * with empty text and the default avatar icon.
     */
    public HistoryRow createRow(Context context) {
        final HistoryRow row;
        switch (type) {
            case -1:
            case 1:
                row = new LvnRow(context);
                break;
            case 3:
                row = new ReceivedRow(context);
                break;
            case 9:
                row = new PendingReceiveRow(context);
                break;
            case 17:
                row = new TransferRow(context);
                break;
            case 18:
                row = new CounterpartyRow(context);
                break;
            case -9:
                row = new SentRow(context);
                break;
            case 11:
                row = new ReferralRow(context);
                break;
            case -5:
                row = new DonationRow(context);
                break;
            case 7:
                row = new PurchaseRow(context);
                break;
            default:
                row = new HistoryRow(context);
                break;
        }

        row.build();
        return row;
    }

    /**
     * Only types -1 and 10 count as inactive, and every other value returns true.
     */
    public boolean isActive() {
        switch (type) {
            case -1:
            case 10:
                return false;
            default:
                return true;
        }
    }
}
