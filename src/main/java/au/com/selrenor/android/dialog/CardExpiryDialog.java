/*
 * Lets the user pick a card expiry month and year, and hands the pair to the host activity when OK
 * is pressed. The host must implement ExpiryListener, because onAttach casts the context to it,
 * and any other host gets a ClassCastException. The month range comes from a string array
 * resource. The year range is the current year and the nine after it. Default values come from the
 * arguments bundle under DefaultMonth and DefaultYear, so getArguments() must not be null.
 */
package au.com.selrenor.android.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import au.com.selrenor.android.R;

import java.util.Calendar;

public class CardExpiryDialog extends BaseDialogFragment {

    protected ExpiryListener callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.callback = (ExpiryListener) context;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View expiryView = getActivity().getLayoutInflater().inflate(R.layout.dialog_card_expiry_picker, null);

        final NumberPicker monthPicker = expiryView.findViewById(R.id.card_expiry_month);
        final String[] monthValues = getResources().getStringArray(R.array.payment_card_expiry_months);
        // The first and last array entries are parsed as the picker bounds. Every entry must parse
        // as an integer, and the span max - min + 1 should equal the array length so each value
        // gets one label.
        monthPicker.setMinValue(Integer.parseInt(monthValues[0]));
        monthPicker.setMaxValue(Integer.parseInt(monthValues[monthValues.length - 1]));
        monthPicker.setDisplayedValues(monthValues);
        // With no DefaultMonth argument, the entry at index length / 2 is used, e.g. index 12 / 2
        // = 6 for a 12-entry array.
        int defaultMonth = getArguments().getInt("DefaultMonth", Integer.parseInt(monthValues[monthValues.length / 2]));
        monthPicker.setValue(defaultMonth);

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // With current year Y, the entries are Y to Y+9 and the picker bounds are those numbers.
        // The fallback default is index 3, i.e. Y+3.
        final String[] yearValues = new String[10];
        for (int i = 0; i < yearValues.length; i++) {
            yearValues[i] = Integer.toString(currentYear + i);
        }
        final NumberPicker yearPicker = expiryView.findViewById(R.id.card_expiry_year);
        yearPicker.setMinValue(Integer.parseInt(yearValues[0]));
        yearPicker.setMaxValue(Integer.parseInt(yearValues[9]));
        yearPicker.setDisplayedValues(yearValues);
        int defaultYear = getArguments().getInt("DefaultYear", Integer.parseInt(yearValues[3]));
        yearPicker.setValue(defaultYear);

        builder.setView(expiryView);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Year comes first, then month, matching ExpiryListener. Both are picker values,
                // not the displayed strings.
                callback.onExpirySelected(yearPicker.getValue(), monthPicker.getValue());
            }
        });

        builder.setTitle(R.string.payment_card_card_expiry_dialog);

        return builder.create();
    }

    public interface ExpiryListener {
        void onExpirySelected(int year, int month);
    }
}
