/*
 * Keeps a process-wide reference to the running Application, creates the Firebase Analytics handle
 * once at startup, and registers MyLifecycleHandler so activity lifecycle events are tracked for
 * every activity in the process.
 */
package jp.co.torsavex;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.torsavex.util.MyLifecycleHandler;

public class MyApplication extends Application {
    private static MyApplication instance;
    public FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //バックグラウンド検出処理
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

}
