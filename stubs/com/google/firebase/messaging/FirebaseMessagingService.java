// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by any registry): a
// Service whose message and token hooks do nothing until a subclass overrides them. No push arrives
// by itself: as in FCM, a data message is handed over by starting the app's service declared for
// com.google.firebase.MESSAGING_EVENT with the message data as string extras (a new token comes with
// action com.google.firebase.messaging.NEW_TOKEN and the extra "token"); handleIntent passes it on
// to onMessageReceived or onNewToken.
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

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // This runs on the main thread here, but FCM calls these hooks on a background thread.
            handleIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void handleIntent(Intent intent) {
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction()) && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
    }
}
