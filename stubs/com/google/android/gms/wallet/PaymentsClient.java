// Stand-in for Google Pay's PaymentsClient (play-services-wallet, not served by any registry):
// isReadyToPay answers false ("not ready") unless a test has called setReadyToPay(true); the
// payment sheet of loadPaymentData returns the PaymentData a test set with setPaymentData.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    private static volatile boolean readyToPay;
    private static volatile PaymentData paymentData;

    PaymentsClient() {
    }

    /** Setting for tests: what isReadyToPay answers from now on (false at start). */
    public static void setReadyToPay(boolean ready) {
        readyToPay = ready;
    }

    /** Setting for tests: what the payment sheet returns from now on (null at start: closed). */
    public static void setPaymentData(PaymentData data) {
        paymentData = data;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(readyToPay);
    }

    /**
     * The payment sheet's outcome, for AutoResolveHelper.resolveTask: the PaymentData a test set;
     * fails with CANCELED when there is none, and with ERROR when not ready to pay.
     */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        // Not being ready fails the task here; Google Pay's loadPaymentData is not gated on
        // isReadyToPay.
        if (!readyToPay) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR)));
        }
        PaymentData data = paymentData;
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        return Tasks.forResult(data);
    }
}
