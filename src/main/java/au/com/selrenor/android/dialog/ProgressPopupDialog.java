/*
 * A progress dialog the user cannot cancel, with show and dismiss that tolerate a host in the
 * wrong state. Both dismiss paths use the state-loss variant and do nothing when the fragment has
 * no activity. show logs an IllegalStateException instead of throwing it.
 */
package au.com.selrenor.android.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import au.com.selrenor.android.R;
import au.com.selrenor.android.util.ErrorLogger;

public class ProgressPopupDialog extends BaseDialogFragment {

    @Override
    public void dismiss() {
        if (getActivity() != null) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (getActivity() != null) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Back and outside taps don't close it, so only a dismiss call removes it.
        setCancelable(false);
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.progress_popup_title);
        dialog.setMessage(getString(R.string.progress_popup_content));
        return dialog;
    }

    @Override
    public void show(androidx.fragment.app.FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            ErrorLogger.logException(e);
        }
    }
}
