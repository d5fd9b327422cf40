/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. The push service is not rebuilt:
 * this is a plain Android Service whose callbacks the app overrides; whoever delivers a message or a
 * new token (a test, or the start command) calls them as the service would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
