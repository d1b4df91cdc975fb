// Stand-in for the Firebase Cloud Messaging client's FirebaseMessagingService. The served SDK
// needs Google's push servers for every token and topic call, which no run or test of this app
// can reach, so the messaging client is replaced; this is the base of the app's push service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The base of a service that takes push messages and new tokens. Both callbacks do nothing
 * unless a subclass overrides them.
 */
public class FirebaseMessagingService extends Service {

    /**
     * The SDK's base calls this for each incoming message; nothing here does.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
