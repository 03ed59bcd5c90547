// Stand-in for Smart Lock's CredentialRequestResponse (play-services-auth, not served by any
// registry): the saved credential a request found.
package com.google.android.gms.auth.api.credentials;

public class CredentialRequestResponse {

    private final Credential credential;

    public CredentialRequestResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
