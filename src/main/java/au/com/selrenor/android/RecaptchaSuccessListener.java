/*
 * Continues an auth attempt once SafetyNet returns a reCAPTCHA token. It stores the token under
 * token in the params map shared with AuthActivity, then posts an AuthRequestRunnable to run 500
 * ms later.
 */
package au.com.selrenor.android;

import android.os.Handler;

import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;

class RecaptchaSuccessListener implements OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse> {

    final AuthActivity authActivity;
    final HashMap params;
    final int type;

    RecaptchaSuccessListener(AuthActivity authActivity, HashMap params, int type) {
        this.authActivity = authActivity;
        this.params = params;
        this.type = type;
    }

    @Override
    public void onSuccess(SafetyNetApi.RecaptchaTokenResponse tokenResult) {
        String token = tokenResult.getTokenResult();
        // An empty token ends the flow silently: nothing is posted and the activity gets no error
        // hook.
        if (!token.isEmpty()) {
           //send token to server
            params.put("token", token);
            //send the request after a short delay
            new Handler().postDelayed(new AuthRequestRunnable(this), 500);
        }
    }
}
