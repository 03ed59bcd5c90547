package au.com.selrenor.android.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import au.com.selrenor.android.R;
import au.com.selrenor.android.model.MerchantBranch;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;

/**
 * A dialog with two close controls and a support chat button. The chat button opens the chat
 * message composer with a prefilled message built from the arguments, then dismisses. Callers put
 * the merchant name, branch and cancel reason under the public static keys. The message chosen
 * depends on what arrived: merchant and branch, merchant only, or neither.
 */
public class SupportInvolvedDialog extends BaseDialogFragment implements View.OnClickListener {

    public static String merchantKey = "merchant";
    public static String branchKey = "branch";
    public static String branchIdKey = "branchID";
    public static String cancelReasonKey = "cancelReason";

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Both close views share this branch. Any id other than these and support_chat is ignored.
        if (id == R.id.close_1 || id == R.id.close_2) {
            dismiss();
        } else if (id == R.id.support_chat) {
            Bundle data = getArguments();
            // These defaults stay in place when there are no arguments, which leads to the default
            // message.
            String merchantName = "";
            MerchantBranch merchantBranch = null;
            String cancelReason = "";
            if (data != null) {
                merchantName = data.getString(merchantKey);
                try {
                    // If the value under branchKey is not a MerchantBranch, the cast fails, the
                    // exception is swallowed and the branch counts as absent.
                    merchantBranch = (MerchantBranch) data.getSerializable(branchKey);
                } catch (Exception ignored) {
                }
                cancelReason = data.getString(cancelReasonKey);
            }
            if (!TextUtils.isEmpty(merchantName)) {
                // With a branch, its id is first set as a custom user attribute under branchIdKey.
                // The message then names the merchant, the branch and the cancel reason, and the
                // reason is null if it was not in the bundle.
                if (merchantBranch != null) {
                    UserAttributes attributes = new UserAttributes.Builder()
                            .withCustomAttribute(branchIdKey, merchantBranch.id)
                            .build();
                    Intercom.client().updateUser(attributes);
                    String message = getString(R.string.wait_bill_chat_content_cancel,
                            merchantName,
                            merchantBranch.name,
                            cancelReason);
                    Intercom.client().displayMessageComposer(message);

                } else {
                    // Without a branch, the second format argument is an empty string and the
                    // cancel reason is not used.
                    String message = getString(R.string.wait_bill_chat_content,
                            merchantName,
                            "");
                    Intercom.client().displayMessageComposer(message);
                }
            } else {
                Intercom.client().displayMessageComposer(getString(R.string.wait_bill_chat_content_default));
            }
            // Every chat path dismisses after asking the composer to open.
            dismiss();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_support_involved, null);

        view.findViewById(R.id.close_1).setOnClickListener(this);
        view.findViewById(R.id.close_2).setOnClickListener(this);
        view.findViewById(R.id.support_chat).setOnClickListener(this);

        builder.setView(view);
        return builder.create();
    }
}
