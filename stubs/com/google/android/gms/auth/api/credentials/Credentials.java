// Stand-in for Smart Lock's Credentials (play-services-auth, not served by any registry): makes the
// CredentialsClient, and reads the setting that names the saved credential a request finds (the
// system properties stubs.credentials.id and stubs.credentials.password).
package com.google.android.gms.auth.api.credentials;

import android.content.Context;

public final class Credentials {

    private Credentials() {
    }

    public static CredentialsClient getClient(Context context) {
        return new CredentialsClient(context);
    }

    static Credential savedCredential() {
        String id = System.getProperty("stubs.credentials.id");
        if (id == null || id.isEmpty()) {
            return null;
        }
        return new Credential.Builder(id).setPassword(System.getProperty("stubs.credentials.password")).build();
    }
}
