// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by any registry): a
// Service whose message and token hooks do nothing until a subclass overrides them. No push arrives
// by itself; a test calls onMessageReceived or onNewToken on the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
