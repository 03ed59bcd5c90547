// Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth, not served by any
// registry): what a sign-in client asks for. Only needed to make a GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, false);

    private final String serverClientIdForToken;
    private final String serverClientIdForAuthCode;
    private final boolean email;

    private GoogleSignInOptions(String serverClientIdForToken, String serverClientIdForAuthCode, boolean email) {
        this.serverClientIdForToken = serverClientIdForToken;
        this.serverClientIdForAuthCode = serverClientIdForAuthCode;
        this.email = email;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String authCodeClientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.serverClientIdForToken;
            authCodeClientId = options.serverClientIdForAuthCode;
            email = options.email;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            authCodeClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, authCodeClientId, email);
        }
    }
}
