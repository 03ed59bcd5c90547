// Stand-in for Smart Lock's Credentials (play-services-auth, not served by any registry): makes the
// CredentialsClient, and holds the setting that names the saved credential a request finds
// (setSavedCredential, else the system properties stubs.credentials.id and stubs.credentials.password).
package com.google.android.gms.auth.api.credentials;

import android.content.Context;

public final class Credentials {

    private static volatile Credential saved;

    private Credentials() {
    }

    public static CredentialsClient getClient(Context context) {
        return new CredentialsClient(context);
    }

    /** Setting for tests: the credential a request finds; null falls back to the properties. */
    public static void setSavedCredential(Credential credential) {
        saved = credential;
    }

    static Credential savedCredential() {
        Credential credential = saved;
        if (credential == null) {
            String id = System.getProperty("stubs.credentials.id");
            if (id != null && !id.isEmpty()) {
                credential = new Credential.Builder(id).setPassword(System.getProperty("stubs.credentials.password")).build();
            }
        }
        return credential;
    }
}
