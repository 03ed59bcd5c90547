// Stand-in for Smart Lock's CredentialsClient (play-services-auth, not served by any registry):
// request finds the credential the setting names (see Credentials), else it is cancelled
// (ApiException CANCELED); save, delete and disableAutoSignIn complete and store nothing; the hint
// picker is an Intent with no screen behind it (a test supplies its result).
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CredentialsClient {

    public static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.HINT_PICKER";

    private final Context context;

    CredentialsClient(Context context) {
        this.context = context;
    }

    public Task<CredentialRequestResponse> request(CredentialRequest request) {
        Credential credential = Credentials.savedCredential();
        // The only failure here is CANCELED, whereas the real client can also fail with
        // RESOLUTION_REQUIRED, a ResolvableApiException that asks the user to pick a credential.
        if (credential == null || !request.isPasswordLoginSupported()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        return Tasks.forResult(new CredentialRequestResponse(credential));
    }

    public Task<Void> save(Credential credential) {
        return Tasks.forResult(null);
    }

    public Task<Void> delete(Credential credential) {
        return Tasks.forResult(null);
    }

    public Task<Void> disableAutoSignIn() {
        return Tasks.forResult(null);
    }

    /** The picker screen's Intent; its result is to carry a Credential under Credential.EXTRA_KEY. */
    public PendingIntent getHintPickerIntent(HintRequest request) {
        Intent intent = new Intent(ACTION_HINT_PICKER)
                .setPackage(context.getPackageName())
                .putExtra("phoneNumberIdentifierSupported", request.isPhoneNumberIdentifierSupported());
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
