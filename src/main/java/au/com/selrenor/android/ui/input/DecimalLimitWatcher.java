/*
 * Clears the whole field after any change that leaves non-empty text outside the pattern. The
 * pattern is a number with a nonzero first digit, at most digitsBeforeZero whole digits and at
 * most digitsAfterZero decimals.
 */
package au.com.selrenor.android.ui.input;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Pattern;

public class DecimalLimitWatcher implements TextWatcher {

    Pattern pattern;

    public DecimalLimitWatcher(int digitsBeforeZero, int digitsAfterZero) {
        // With 5 and 2 the pattern is [1-9][0-9]{0,4}(\.[0-9]{0,2})?. "12345.67" and "3." pass,
        // while "0.5" and ".5" clear the field.
        pattern = Pattern.compile("[1-9][0-9]{0," + (digitsBeforeZero - 1) + "}(\\.[0-9]{0," + digitsAfterZero + "})?");
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Empty text is skipped, so the clear() call, which triggers this method again, doesn't
        // loop.
        if (!editable.toString().isEmpty()) {
            String value = editable.toString();
            if (!pattern.matcher(value).matches()) {
                editable.clear();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
}
