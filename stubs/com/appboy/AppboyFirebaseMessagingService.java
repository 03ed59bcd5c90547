// Stand-in for Braze's com.appboy.AppboyFirebaseMessagingService (Braze Android SDK, not served by
// any registry). Only the static hook the app calls: it tells a Braze push (its data carries the
// marker "_ab" = "true") from other pushes.
package com.appboy;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class AppboyFirebaseMessagingService {

    /** True when the message is a Braze push; false for any other message. */
    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return false;
        }
        Map<String, String> data = remoteMessage.getData();
        // This only checks for the marker, whereas the Braze SDK also shows the push's
        // notification when it returns true.
        return data != null && "true".equals(data.get("_ab"));
    }
}
