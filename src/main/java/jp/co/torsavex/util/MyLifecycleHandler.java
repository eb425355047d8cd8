/*
 * Counts activity starts and stops in static fields, so isApplicationVisible works without an
 * instance. The other callbacks do nothing.
 */
package jp.co.torsavex.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * バックグラウンド検出処理。
 * 開始(onStart)と停止(onStop)の回数を数え、開始中のActivityが一つでもあれば表示中とみなす。
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static int started;
    private static int stopped;

    public MyLifecycleHandler() {
        // アプリケーションごとに一つ登録される。数えるのはそのアプリケーションのActivityだけ
        started = 0;
        // The fields are static, so constructing another handler resets the counts that every
        // caller sees.
        stopped = 0;
    }

    public static boolean isApplicationVisible() {
        // For example, two activities started and one stopped gives 2 > 1, which is visible. Once
        // both stop, 2 > 2 is false.
        return started > stopped;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
