/*
 * Reformats an EditText through a supplied Formatter after each insertion and moves the cursor by
 * however much the length changed. Deletions are left as typed. While it rewrites the text it
 * detaches itself so its own setText doesn't re-enter. When the replaced text was a single space,
 * it moves the cursor back one.
 */
package au.com.selrenor.android.ui.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class FormattingWatcher implements TextWatcher {

    private EditText editText;
    private boolean deleting = false;
    private Formatter formatter;
    private boolean removingSpace;

    public FormattingWatcher(EditText editText, Formatter formatter) {
        this.editText = editText;
        this.formatter = formatter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        // The span from start to start + before is the text about to be replaced. It is a single
        // space when a space is typed over or deleted.
        String added = s.subSequence(start, before + start).toString();
        removingSpace = " ".equals(added);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count 0 means nothing was inserted, i.e. a pure deletion, which afterTextChanged leaves
        // unformatted.
        deleting = count == 0;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (deleting) {
            return;
        }
        editText.removeTextChangedListener(this);

        String string = formatter.format(editable);

        if (!editable.toString().equals(string)) {
            int selection = editText.getSelectionStart();
            editText.setText(string);

            try {
                int newLength = string.length();
                int oldLength = editable.length();
                // The cursor moves by the change in length. For example, "12345" with the cursor
                // at 5 reformatted to "1234 5" puts it at 5 + 6 - 5 = 6. A position out of range
                // falls back to the end.
                int newSelection = Math.max(0, selection + newLength - oldLength);
                editText.setSelection(newSelection);
            } catch (IndexOutOfBoundsException e) {
                editText.setSelection(editText.length());
            }
        }

        if (removingSpace) {
            editText.setSelection(editText.getSelectionStart() - 1);
            // The flag is reset, so it affects only this one change.
            removingSpace = false;
        }

        editText.addTextChangedListener(this);
    }

    public interface Formatter {
        String format(Editable editable);
    }

}
