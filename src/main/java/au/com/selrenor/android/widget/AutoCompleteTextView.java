/*
 * Suggests full email addresses once the user types "@", by joining the typed text with each host
 * from a string-array resource. setupEmailHints must be called before it has any effect. It builds
 * the adapter, then adds a TextWatcher that fills the adapter and a DataSetObserver that closes
 * the dropdown when the only suggestion already equals the text.
 */
package au.com.selrenor.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import au.com.selrenor.android.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /**
     * Created and filled only by setupEmailHints; it stays null until that runs.
     */
    private ArrayAdapter<String> adapter;
    private String[] emailHosts;

    public AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupEmailHints() {
        emailHosts = getResources().getStringArray(R.array.common_email_host);

        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line);
        setAdapter(adapter);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // A typed space is turned into a dot. The replace call runs this watcher again,
                // but the text then ends with "." and falls through both branches.
                if (value.endsWith(" ")) {
                    int length = value.length();
                    s.replace(length - 1, length, ".");
                }
                else if (value.endsWith("@")) {
                    // The threshold is one more than the current length, so the list only shows
                    // after one more character. For "ann@" (4 characters) it becomes 5, which
                    // means filtering starts at "ann@g".
                    setThreshold(value.length() + 1);

                    List<String> options = new ArrayList<>();
                    for (String emailHost : emailHosts) {
                        // Each option is the full address so far plus a host, so the adapter's
                        // prefix filter matches whatever the user types after "@".
                        options.add(value.concat(emailHost));
                    }

                    adapter.clear();
                    adapter.addAll(options);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Once the text exactly matches the single remaining suggestion (ignoring case),
                // the popup would only repeat it, so it is closed.
                if (isPopupShowing() && adapter.getCount() == 1 && getText().toString().equalsIgnoreCase(adapter.getItem(0))) {
                    dismissDropDown();
                }
            }
        });
    }
}
