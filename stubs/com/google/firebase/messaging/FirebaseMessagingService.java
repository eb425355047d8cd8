package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseMessagingService: the real library needs Google services,
 * which do not run here, so no push arrives on its own; whoever delivers a message calls
 * onMessageReceived with it. Started only, never bound.
 */
public class FirebaseMessagingService extends Service {

    /** Called with each message delivered to the app. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
