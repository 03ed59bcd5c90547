/*
 * Offers two choices, adding a credit card or the add_alipay option, and reports the choice to a
 * listener set through setListener rather than taken from the host. When the arguments carry
 * fromPayNow as true, a help title appears and the card heading gets different text.
 */
package au.com.selrenor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import au.com.selrenor.android.R;

public class PaymentOptionsDialog extends BaseDialogFragment implements View.OnClickListener {

    private OptionsListener listener;

    public void setListener(OptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        // With no listener set, tapping either option does nothing and the dialog stays open. A
        // click from any other view only dismisses.
        switch (v.getId()) {
            case R.id.add_credit_card:
                if (listener != null) {
                    listener.onCreditCardSelected();
                    dismiss();
                }
                break;

            case R.id.add_alipay:
                if (listener != null) {
                    listener.onAlipaySelected();
                    dismiss();
                }
                break;
            default:
                dismiss();
                break;

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_options, null, false);

        // getArguments() can be null, so it is checked before the flag is read. A missing flag
        // counts as false.
        if (getArguments() != null && getArguments().getBoolean("fromPayNow")) {
            view.findViewById(R.id.dialog_help_title).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.add_card_title)).setText(R.string.add_payment_method_content);
        }

        view.findViewById(R.id.add_credit_card).setOnClickListener(this);
        view.findViewById(R.id.add_alipay).setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        return builder.create();
    }

    public interface OptionsListener {
        void onCreditCardSelected();

        void onAlipaySelected();
    }
}
