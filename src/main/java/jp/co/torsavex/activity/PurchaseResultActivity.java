/*
 * Receives a purchase result through its launch URI and records it in mPreference. It then hands
 * control to MainActivity_ if the app is visible, or to SplashActivity_ otherwise, and closes
 * itself.
 */
package jp.co.torsavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.torsavex.preferences.Preference_;
import jp.co.torsavex.util.MyLifecycleHandler;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public class PurchaseResultActivity extends Activity {
    @Pref
    protected Preference_ mPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every launch, whatever the result.
        mPreference.isPurchaseAfter().put(true);
        Intent intent;
        if (MyLifecycleHandler.isApplicationVisible()) {
            intent = new Intent(getApplicationContext(), MainActivity_.class);
        } else {
            intent = new Intent(getApplicationContext(), SplashActivity_.class);
        }

        // インテントからURIを取得する
        Uri uri = getIntent().getData();
        // パラメータ「complete」を取得する
        final String PARAM_COMPLETE = "complete";
        // Missing parameters come back null, and the literal-first equals checks below treat them
        // as not matching.
        String complete = uri.getQueryParameter(PARAM_COMPLETE);
        // パラメータ「result」を取得する
        final String PARAM_RESULT = "result";
        String result = uri.getQueryParameter(PARAM_RESULT);

        // 購入結果を保存する
        if ("true".equals(complete)) {
            mPreference.isPurchaseComplete().put(true);
            if ("success".equals(result)) {
                mPreference.isPurchaseResult().put(true);
            } else {
                mPreference.isPurchaseResult().put(false);
            }
        } else {
            // When complete is not "true", only isPurchaseComplete is cleared and isPurchaseResult
            // keeps its previous value.
            mPreference.isPurchaseComplete().put(false);
        }

        // SINGLE_TOP reuses the target when it is already on top instead of creating another
        // instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
