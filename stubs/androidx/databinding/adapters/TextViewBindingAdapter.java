// Stand-in for the Android data-binding runtime's androidx.databinding.adapters.TextViewBindingAdapter
// (databinding-runtime is not served by any registry): the two setters the app's bindings use.
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

public final class TextViewBindingAdapter {

    private TextViewBindingAdapter() {
    }

    /** Sets the text unless the view already shows the same characters (keeps cursor and spans). */
    public static void setText(TextView view, CharSequence text) {
        CharSequence current = view.getText();
        if (text == current || (text == null && current.length() == 0)) {
            return;
        }
        // Unlike the library, which compares Spanned text with equals, this compares characters
        // only, so a change in spans alone is skipped.
        if (text != null && TextUtils.equals(text, current)) {
            return;
        }
        view.setText(text);
    }

    /** Puts drawable (at its intrinsic size) left of the text, keeping the other three drawables. */
    public static void setDrawableLeft(TextView view, Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        Drawable[] drawables = view.getCompoundDrawables();
        view.setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3]);
    }
}
