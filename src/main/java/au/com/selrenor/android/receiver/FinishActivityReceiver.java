/*
 * Finishes its context when the broadcast arrives, which has an effect only when that context is
 * an Activity.
 */
package au.com.selrenor.android.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the activity that registered it (for the R.string.action_finish_activity action, which
 * VoucherListActivity broadcasts once a voucher is bought). A receiver registered by an activity
 * gets that activity as its context.
 */
public class FinishActivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // When registered on a context that is not an Activity, such as the application, the
        // receiver does nothing.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
