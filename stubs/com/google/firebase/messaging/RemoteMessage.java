// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by any registry): the data of a
// push message, as string keys and values (from the extras FCM delivers it with).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public RemoteMessage(Bundle bundle) {
        this.data = new HashMap<>();
        // Every string extra is kept, while FCM's getData leaves out its own reserved keys.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
