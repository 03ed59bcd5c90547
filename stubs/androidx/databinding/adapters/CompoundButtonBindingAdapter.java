// Stand-in for the Android data-binding runtime's
// androidx.databinding.adapters.CompoundButtonBindingAdapter (databinding-runtime is not served by
// any registry): the one setter the app's bindings use.
package androidx.databinding.adapters;

import android.widget.CompoundButton;

public final class CompoundButtonBindingAdapter {

    private CompoundButtonBindingAdapter() {
    }

    /** Sets the checked state only when it changes, so change listeners don't fire for nothing. */
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
