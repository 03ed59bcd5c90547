// Stand-in for Firebase Crashlytics (not served by any registry): takes the exceptions and log lines
// the app hands it and sends nothing anywhere.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        // Needs no initialized FirebaseApp here, unlike Crashlytics.
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
    }

    public void log(String message) {
    }
}
