/*
 * A two-state cashback calculator. The user types a spend, and Calculate shows the promotion's
 * discount for it, rounded to five cents. The same button then acts as Reset and clears the input.
 * Whether the result view is visible is the only state that tells the two modes apart. A tap on
 * the field, the keyboard's Done action and the button itself all end up in the button's click
 * handler.
 */
package au.com.selrenor.android.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.com.selrenor.android.R;
import au.com.selrenor.android.model.Promotion;
import au.com.selrenor.android.ui.input.DecimalInputFilter;
import au.com.selrenor.android.ui.input.DecimalLimitWatcher;
import au.com.selrenor.android.util.ErrorLogger;
import au.com.selrenor.android.util.GoogleAnalyticsHelper;

public class OfferCalculatorDialog extends BaseDialogFragment {

    private Promotion coupon;

    /**
     * round the value to the nearest five cents
     */
    private double roundToNearestFiveCents(double value) {
        try {
            // Scales to twentieths, rounds, then scales back. For example, 7.37 * 20 = 147.4
            // rounds to 147, and 147 / 20 = 7.35, while 7.38 gives 147.6, then 148, then 7.40. The
            // cast keeps the division in floating point, since Math.round returns a long.
            return Math.round(value * 20) / (double) 20;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return 0;
        }
    }

    private String formatResult(double result) {
        // The double is passed as a format argument to the string resource, so that resource's
        // specifier decides the displayed precision.
        return getString(R.string.merchant_offer_calculator_result, result);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments must carry a Promotion under "coupon". discountFor is called on it below
        // with no null check.
        coupon = (Promotion) getArguments().getSerializable("coupon");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_offer_calculator, null);
        final ViewGroup resultView = view.findViewById(R.id.merchant_offer_calculator_result);
        final TextView titleView = view.findViewById(R.id.merchant_offer_calculator_title);

        final EditText spendInput = view.findViewById(R.id.merchant_offer_calculator_spend);
        final TextView savingView = view.findViewById(R.id.merchant_offer_calculator_saving);
        final Button calculateButton = view.findViewById(R.id.merchant_offer_calculator_calculate);

        int digitsBeforeZero = getResources().getInteger(R.integer.calculator_digits_before_zero);
        int digitsAfterZero = getResources().getInteger(R.integer.calculator_digits_after_zero);

        // The filter and the watcher share the same resource limits. The filter blocks an insert
        // that would take the text outside its pattern, and the watcher clears any mismatch,
        // including a leading zero.
        spendInput.setFilters(new InputFilter[]{new DecimalInputFilter(digitsBeforeZero, digitsAfterZero)});
        spendInput.addTextChangedListener(new DecimalLimitWatcher(digitsBeforeZero, digitsAfterZero));

        spendInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a result is shown, a tap on the field does the same as Reset. Otherwise it
                // only clears the typed text.
                if (resultView.getVisibility() == View.VISIBLE) {
                    calculateButton.performClick();
                } else {
                    spendInput.setText("");
                }

            }
        });
        spendInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {

                // Done triggers the same calculation, and returning true consumes the action. Any
                // other action is left to the default handling.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    calculateButton.performClick();
                    return true;
                }

                return false;
            }
        });

        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible result means this press is Reset. It restores the question, empties
                // the field, relabels the button, hides the result and asks for the keyboard
                // again.
                if (resultView.getVisibility() == View.VISIBLE) {
                    titleView.setText(R.string.merchant_offer_calculator_question);
                    spendInput.setText("");
                    calculateButton.setText(R.string.merchant_offer_calculator_calculate_cashback);
                    resultView.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(spendInput, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    // Empty input gets an inline error, and the dialog stays in input mode.
                    if (spendInput.getText().toString().isEmpty()) {
                        spendInput.setError(getString(R.string.merchant_offer_calculator_required));
                    } else {
                        titleView.setText(R.string.merchant_offer_calculator_if_spend);
                        // The watcher only lets through text with a nonzero first digit, such as
                        // "12.5" or "12.", and parseDouble accepts both.
                        Double spend = Double.parseDouble(spendInput.getText().toString());
                        savingView.setText(formatResult(roundToNearestFiveCents(coupon.discountFor(spend))));
                        // The analytics event carries the spend rounded to a whole number, e.g.
                        // 12.5 gives 13.
                        GoogleAnalyticsHelper.Companion.trackEventWithValue(R.string.event_merchant_offer_calculation, Math.round(spend));

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden so the result can be seen. Setting the result
                        // visible last is what makes the next press take the Reset branch.
                        imm.hideSoftInputFromWindow(spendInput.getWindowToken(), 0);
                        calculateButton.setText(R.string.merchant_offer_calculator_reset);
                        resultView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        builder.setView(view);

        AlertDialog dialog = builder.create();
        // Keeps the keyboard open as the dialog appears, so the spend can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }
}
