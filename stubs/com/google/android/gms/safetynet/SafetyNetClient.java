// Stand-in for SafetyNetClient (play-services-safetynet, not served by any registry): the reCAPTCHA
// check completes with the token the system property stubs.recaptcha.token names; with none set it
// fails with an ApiException (ERROR).
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SafetyNetClient {

    SafetyNetClient() {
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        // The site key is ignored here; SafetyNet checks the user against that key's reCAPTCHA.
        String answer = System.getProperty("stubs.recaptcha.token");
        if (answer == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR)));
        }
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse(answer));
    }
}
