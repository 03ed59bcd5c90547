/*
 * A confirmation dialog fragment. It shows the dialog a caller stored, or the DialogFragment
 * default when none was stored. withMessage builds a one-button alert whose OK routes to onClick,
 * and that notifies the host's ConfirmListener only when confirmOnClick was set. onAttach checks
 * the host for ConfirmListener and DismissCallback, and each is called only if the host implements
 * it.
 */
package au.com.selrenor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import au.com.selrenor.android.R;
import au.com.selrenor.android.util.ErrorLogger;

public class ConfirmDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

    private ConfirmListener confirmListener;
    private boolean confirmOnClick = false;
    private DismissCallback dismissCallback;
    private Dialog dialog = null;

    /**
     * setDialog or withMessage has to run before the fragment is shown, since onCreateDialog only
     * returns what is stored in the field.
     */
    public ConfirmDialog setDialog(Dialog dialog) {
        this.dialog = dialog;
        return this;
    }

    public ConfirmDialog withMessage(CharSequence message, Context context, boolean confirmOnClick) {
        this.confirmOnClick = confirmOnClick;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, this);
        this.dialog = builder.create();
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ConfirmListener) {
            this.confirmListener = (ConfirmListener) context;
        }
        if (context instanceof DismissCallback) {
            this.dismissCallback = (DismissCallback) context;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both conditions must hold. With no ConfirmListener on the host, or with confirmOnClick
        // false, OK just closes the alert.
        if (confirmListener != null && confirmOnClick) {
            confirmListener.onConfirmed();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.dialog == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        return this.dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }

    @Override
    public void show(androidx.fragment.app.FragmentManager manager, String tag) {
        // show can throw IllegalStateException, for example once the host has saved its state. The
        // exception is logged and the dialog is not shown.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            ErrorLogger.logException(e);
        }
    }

    public interface ConfirmListener {
        void onConfirmed();

    }

    public interface DismissCallback {
        void onDismissed();
    }


}
