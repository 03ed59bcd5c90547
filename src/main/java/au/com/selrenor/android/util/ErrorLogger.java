package au.com.selrenor.android.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * A place to record and upload errors.
 */
public class ErrorLogger {

    public static void logException(Throwable t) {
        // Records t as a non-fatal Crashlytics report; nothing is rethrown.
        FirebaseCrashlytics.getInstance().recordException(t);
    }
}
