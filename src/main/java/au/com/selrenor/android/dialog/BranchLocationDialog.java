/*
 * Shows a list of choices from the "displayContent" argument. Tapping one passes the product id at
 * the same index in "productId", plus the "latitude", "longitude" and "name" arguments, to the
 * host activity's openUber. The host must be a BranchLocationActivity, because the click handler
 * casts to it.
 */
package au.com.selrenor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import au.com.selrenor.android.BranchLocationActivity;
import au.com.selrenor.android.R;

public class BranchLocationDialog extends BaseDialogFragment {
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // "displayContent" and "productId" are parallel arrays: the label at index 2 is sent with
        // productId[2], so both need the same order and at least as many ids as labels.
        final String[] displayContent = getArguments().getStringArray("displayContent");
        
        builder.setItems(displayContent, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int position) {

                Bundle args = getArguments();
                BranchLocationActivity branchLocationActivity = (BranchLocationActivity) getActivity();
                branchLocationActivity.openUber(args.getStringArray("productId")[position],
                        args.getDouble("latitude"), args.getDouble("longitude"), args.getString("name"));
			}
		});
        
        // Cancel only closes the dialog and never calls the activity.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
            	dialogInterface.dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }
    
    
}
