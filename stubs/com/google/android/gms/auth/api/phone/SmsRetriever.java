// Stand-in for the SMS Retriever API (play-services-auth-api-phone, not served by any registry): the
// broadcast's names, and the client. Nothing arrives unless a test sends the SMS_RETRIEVED_ACTION
// broadcast itself (extras EXTRA_STATUS = a Status, EXTRA_SMS_MESSAGE = the text).
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        // The context is dropped here; Play services builds its client on it.
        return new SmsRetrieverClient();
    }
}
