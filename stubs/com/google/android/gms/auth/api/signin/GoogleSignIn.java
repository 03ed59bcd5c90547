// Stand-in for Google Sign-In (play-services-auth, not served by any registry): signs in the user
// that a setting names (the system properties stubs.googleSignIn.idToken and
// stubs.googleSignIn.serverAuthCode); with none set, sign-in fails with an ApiException (CANCELED).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** Reads the result of the sign-in screen: the account the setting names, or a failure. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The Intent is not read here, unlike Google Sign-In, which takes the account from the
        // sign-in screen's result in it.
        String idToken = System.getProperty("stubs.googleSignIn.idToken");
        if (idToken == null || idToken.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(idToken, System.getProperty("stubs.googleSignIn.serverAuthCode")));
    }
}
