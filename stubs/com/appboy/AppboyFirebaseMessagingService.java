// Stand-in for Braze's com.appboy.AppboyFirebaseMessagingService (Braze Android SDK, not served by
// any registry). Only the static hook the app calls: it tells a Braze push (its data carries the
// marker "_ab" = "true") from other pushes, and keeps the data of the Braze pushes it took.
package com.appboy;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppboyFirebaseMessagingService {

    private static final List<Map<String, String>> handled = new ArrayList<>();

    /** True, and the message is kept, when it is a Braze push; false for any other message. */
    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return false;
        }
        Map<String, String> data = remoteMessage.getData();
        if (data == null || !"true".equals(data.get("_ab"))) {
            return false;
        }
        synchronized (handled) {
            handled.add(new HashMap<>(data));
        }
        return true;
    }

    /** Read-back for tests: the data of each Braze push handled so far, oldest first. */
    public static List<Map<String, String>> getHandledMessages() {
        synchronized (handled) {
            return Collections.unmodifiableList(new ArrayList<>(handled));
        }
    }
}
