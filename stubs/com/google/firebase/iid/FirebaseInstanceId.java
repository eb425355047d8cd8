package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID: the real library needs Google services, which do not run
 * here. getToken() answers a token made once on this device (a random UUID) and kept in the
 * app's own preference file, so it stays the same until the app's data is cleared.
 * getInstance() takes no Context, so the application comes from ActivityThread.currentApplication()
 * (hidden API, on the class path through android-all; Robolectric answers it too).
 */
public final class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(TOKEN, token).apply();
        }
        return token;
    }
}
