// Stand-in for Google Pay's PaymentsClient (play-services-wallet, not served by any registry):
// isReadyToPay answers false ("not ready") unless a test has called setReadyToPay(true).
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    private static volatile boolean readyToPay;

    PaymentsClient() {
    }

    /** Setting for tests: what isReadyToPay answers from now on (false at start). */
    public static void setReadyToPay(boolean ready) {
        readyToPay = ready;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(readyToPay);
    }
}
