// Stand-in for Intercom's io.intercom.android.sdk.identity.Registration (Intercom Android SDK, not
// served by any registry): who is being registered, reduced to the user id the app sets.
package io.intercom.android.sdk.identity;

public class Registration {

    private String userId;

    private Registration() {
    }

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }
}
