// Stand-in for Braze's com.appboy.AppboyUser (Braze Android SDK, not served by any registry): the
// current user's profile attributes. Keeps what it is given and sends nothing anywhere.
package com.appboy;

public class AppboyUser {

    private final String userId;
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;

    AppboyUser(String userId) {
        this.userId = userId;
    }

    /** The id passed to Appboy.changeUser, or null for the anonymous user. */
    public String getUserId() {
        return userId;
    }

    public synchronized boolean setFirstName(String firstName) {
        this.firstName = firstName;
        return true;
    }

    public synchronized boolean setLastName(String lastName) {
        this.lastName = lastName;
        return true;
    }

    public synchronized boolean setEmail(String email) {
        this.email = email;
        return true;
    }

    public synchronized boolean setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return true;
    }

    // Read-back for tests.

    public synchronized String getFirstName() {
        return firstName;
    }

    public synchronized String getLastName() {
        return lastName;
    }

    public synchronized String getEmail() {
        return email;
    }

    public synchronized String getPhoneNumber() {
        return phoneNumber;
    }
}
