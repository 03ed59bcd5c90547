// Stand-in for SafetyNet (play-services-safetynet, not served by any registry): makes the client
// whose reCAPTCHA check answers from a setting (see SafetyNetClient).
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
