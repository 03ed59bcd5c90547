/*
 * A bottom-sheet receipt for a bill paid in credit. From billAmount and savedAmount in the
 * arguments it works out the paid amount, the bonus, the bonus rate, the credit totals and the net
 * unit price. These go into the layout from getLayoutResId along with the reformatted date and
 * time and the card label. initViews does all of this and wires the close view to dismiss.
 */
package au.com.selrenor.android.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.com.selrenor.android.R;
import au.com.selrenor.android.util.ErrorLogger;

import org.apache.commons.lang3.time.FastDateFormat;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class PurchaseBillDialog extends BaseBottomSheetFragment {


    private String formatDate(String value) {
        // Puts the weekday in front of a "dd MMM yyyy" date. If parsing fails, the error is logged
        // and the input comes back unchanged.
        FastDateFormat formatIn = FastDateFormat.getInstance("dd MMM yyyy");
        FastDateFormat formatOut = FastDateFormat.getInstance("EEE, dd MMM yyyy");
        try {
            Date date = formatIn.parse(value);
            return formatOut.format(date);
        } catch (ParseException exception) {
            ErrorLogger.logException(exception);
        }
        return value;
    }

    private String formatTime(String value) {
        // Turns 24-hour "HH:mm:ss" into 12-hour "hh:mm a", e.g. 14:05:00 becomes 02:05 PM in an
        // English locale. Text that can't be parsed is logged and returned as is.
        FastDateFormat formatOut = FastDateFormat.getInstance("hh:mm a");
        FastDateFormat formatIn = FastDateFormat.getInstance("HH:mm:ss");
        try {
            Date date = formatIn.parse(value);
            return formatOut.format(date);
        } catch (ParseException exception) {
            ErrorLogger.logException(exception);
        }
        return value;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.lvn_purchase_bill_dialog;
    }

    @Override
    public void initViews() {
        Bundle data = getArguments();

        double amount = data.getDouble("billAmount");
        double totalSaved = data.getDouble("savedAmount");
        // Example with billAmount 99.6 and savedAmount 110. paidAmount is 100 and bonusAmount is
        // 10. bonusRate is (110 / 100 - 1) * 100 = 10. The credits are 5000, 500 and 5500.
        // actualPayment is 5000 * 0.02 = 100, which always equals paidAmount. The unit price is
        // 100 / 5500, about 0.0182.
        double paidAmount = Math.round(amount);
        double bonusAmount = totalSaved - paidAmount;
        double bonusRate = ((totalSaved / paidAmount) - 1) * 100;
        double lvnCreditAmount = paidAmount * 50.0;
        double lvnBonusAmount = bonusAmount * 50.0;
        double totalCredit = totalSaved * 50.0;
        double actualPayment = lvnCreditAmount * 0.02;

        double unitNetPrice = actualPayment / totalCredit;

        // format groups the whole part and keeps up to four decimals, e.g. 5500 becomes 5,500 and
        // 0.018181 becomes 0.0182. decimalFormat keeps up to two decimals and is used for the
        // bonus rate.
        DecimalFormat format = new DecimalFormat("#,###,###.####");
        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        View root = getContentView();
        // With no content view there is nothing to fill, so it returns before any view lookup.
        if (root == null) return;

        TextView dateView = root.findViewById(R.id.invoice_date);
        dateView.setText(formatDate(data.getString("date", "")));

        TextView timeView = root.findViewById(R.id.invoice_time);
        timeView.setText(formatTime(data.getString("time", "")));

        TextView cardView = root.findViewById(R.id.card);
        String cardInfo = data.getString("cardLabel");
        String cardEnding = data.getString("cardEnding");
        cardView.setText(getString(R.string.bill_invoice_paid_with, cardInfo, cardEnding));

        TextView lvnQuantityView = root.findViewById(R.id.lvn_quantity);
        lvnQuantityView.setText(getString(R.string.bill_invoice_selrenor_credit, format.format(lvnCreditAmount)));

        TextView lvnConvertedView = root.findViewById(R.id.lvn_converted);
        // This line and the paid-amount line show the raw billAmount, not the rounded paidAmount
        // that the credit figures are based on.
        lvnConvertedView.setText(getString(R.string.bill_invoice_amount, amount));

        TextView bonusView = root.findViewById(R.id.bonus);
        bonusView.setText(getString(R.string.bill_invoice_bonus_percent, decimalFormat.format(bonusRate) + "%"));

        TextView lvnBonusView = root.findViewById(R.id.lvn_bonus);
        lvnBonusView.setText(getString(R.string.bill_invoice_selrenor_credit, format.format(lvnBonusAmount)));

        TextView conversionView = root.findViewById(R.id.conversion);
        conversionView.setText(getString(R.string.bill_invoice_total_price, format.format(lvnCreditAmount)));

        TextView paidAmountView = root.findViewById(R.id.paid_amount);
        paidAmountView.setText(getString(R.string.bill_invoice_amount, amount));

        TextView totalLvnView = root.findViewById(R.id.total_lvn);
        totalLvnView.setText(getString(R.string.bill_invoice_selrenor_credit, format.format(totalCredit)));

        TextView unitPriceView = root.findViewById(R.id.net_unit_price);
        String netUnitPrice = String.format(Locale.getDefault(), "A$%s", format.format(unitNetPrice));
        unitPriceView.setText(netUnitPrice);
        View close = root.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
