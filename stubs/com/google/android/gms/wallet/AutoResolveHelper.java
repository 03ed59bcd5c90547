// Stand-in for Google Pay's AutoResolveHelper (play-services-wallet, not served by any registry):
// hands the outcome of a finished task to activity.onActivityResult under requestCode at once,
// as the real helper does when the payment sheet closes: RESULT_OK with the PaymentData in the
// Intent, RESULT_CANCELED for a task failed with CANCELED, RESULT_ERROR for any other failure.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {
    }

    public static <TResult> void resolveTask(Task<TResult> task, Activity activity, int requestCode) {
        Intent data = new Intent();
        int resultCode;
        // An unfinished task counts as failed here and gives RESULT_ERROR; Google Pay's helper
        // waits for it to finish.
        if (task.isSuccessful()) {
            TResult result = task.getResult();
            if (result instanceof PaymentData) {
                ((PaymentData) result).putIntoIntent(data);
            }
            resultCode = Activity.RESULT_OK;
        } else if (task.getException() instanceof ApiException
                && ((ApiException) task.getException()).getStatusCode() == CommonStatusCodes.CANCELED) {
            resultCode = Activity.RESULT_CANCELED;
        } else {
            // The Intent holds no Status here, unlike Google Pay, where getStatusFromIntent reads
            // one back.
            resultCode = RESULT_ERROR;
        }
        try {
            // onActivityResult is protected; the call still reaches the activity's own override.
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            // What the activity threw reaches the caller unwrapped.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException("Cannot deliver the Google Pay result", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot deliver the Google Pay result", e);
        }
    }
}
