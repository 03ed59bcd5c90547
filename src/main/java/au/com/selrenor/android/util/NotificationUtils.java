/*
 * Reads the app's notification permission state through NotificationManagerCompat. It also builds
 * an intent for the matching system settings screen, choosing the screen by API level.
 * openNotificationSettings starts that intent from the given context.
 */
package au.com.selrenor.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the user lets the app post notifications, and the system screen where that is changed.
 */
public class NotificationUtils {

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The app's notification settings screen; before Android O, the app details screen.
     */
    public static Intent getSettingsIntent(Context context) {
        Intent intent;
        // From API 26 the notification settings screen takes the package name as an extra. Older
        // versions take it as a package URI on the app details screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        return intent;
    }

    public static void openNotificationSettings(Context context) {
        context.startActivity(getSettingsIntent(context));
    }
}
