// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth, not served by any registry):
// hands out the Intent of the sign-in screen (there is no such screen: a test supplies its result,
// and GoogleSignIn.getSignedInAccountFromIntent answers from its setting); signOut completes.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        // The options are dropped here; Google Sign-In's client asks for what they request.
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName());
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
