// Stand-in for the SMS Retriever client (play-services-auth-api-phone, not served by any registry):
// startSmsRetriever completes at once; it listens for nothing.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
