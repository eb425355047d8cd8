/*
 * Invisible trampoline for notification taps: it picks MainActivity_ when MyLifecycleHandler
 * reports the app visible and SplashActivity_ otherwise, records an "ALERT" or "CONTACT" action in
 * the pushKind preference, starts the chosen screen, and finishes itself.
 */
package jp.co.torsavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import jp.co.torsavex.preferences.Preference_;
import jp.co.torsavex.util.FmUtil;
import jp.co.torsavex.util.MyLifecycleHandler;

/**
 * プッシュ通知のクリック処理時に呼び出すアクティビティ
 * 単に開くと勝手に起動してしまうので、表示なしのダミーアクティビティを経由する。
 */
public class DummyActivity extends Activity {

    /**
     * 生成したPreferenceを保持する。
     */
    protected Preference_ mPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreference = new Preference_(this);
        Intent intent = getIntent();
        String pushAction = intent.getAction();
        Intent startIntent;
        if (MyLifecycleHandler.isApplicationVisible()) {
            startIntent = new Intent(getApplicationContext(), MainActivity_.class);
        } else {
            startIntent = new Intent(getApplicationContext(), SplashActivity_.class);
        }
        // SINGLE_TOP reuses the target if it is already at the top of the stack instead of
        // stacking another copy.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Only these two actions start anything; any other action, including null, starts nothing,
        // and finish still runs so this activity does not stay open.
        if (pushAction != null && !"".equals(pushAction) && "ALERT".equals(pushAction)) {
            FmUtil.log(Log.DEBUG, "notification", pushAction);
            mPreference.pushKind().put(pushAction);
            startActivity(startIntent);
        } else if (pushAction != null && !"".equals(pushAction) && "CONTACT".equals(pushAction)) {
            FmUtil.log(Log.DEBUG, "notification", pushAction);
            mPreference.pushKind().put(pushAction);
            startActivity(startIntent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
