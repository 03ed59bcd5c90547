// Stand-in for Braze's com.appboy.AppboyUser (Braze Android SDK, not served by any registry): the
// current user's profile attributes. Takes what it is given and sends nothing anywhere.
package com.appboy;

public class AppboyUser {

    private final String userId;

    AppboyUser(String userId) {
        this.userId = userId;
    }

    /** The id passed to Appboy.changeUser, or null for the anonymous user. */
    public String getUserId() {
        return userId;
    }

    public boolean setFirstName(String firstName) {
        return true;
    }

    public boolean setLastName(String lastName) {
        return true;
    }

    public boolean setEmail(String email) {
        return true;
    }

    public boolean setPhoneNumber(String phoneNumber) {
        return true;
    }
}
