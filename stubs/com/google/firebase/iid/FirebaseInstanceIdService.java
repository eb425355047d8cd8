package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseInstanceIdService: the real library needs Google services,
 * which do not run here, so nothing calls onTokenRefresh on its own; whoever hands the app a new
 * token calls it. Started only, never bound.
 */
public class FirebaseInstanceIdService extends Service {

    /** Called when the token has been made or changed; subclasses read it from FirebaseInstanceId. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
