package jp.co.torsavex.dialog;

import android.app.Activity;
import android.view.View;

import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;

import org.json.JSONObject;

/**
 * ログアウト確認ダイアログ
 * はい: サーバーへデバイストークン付きでログアウトを送り、ログイン情報を消してログイン画面へ戻る
 * いいえ: 閉じる
 */
public class LogoutDialog extends BasisDialog {

    View mOkButton;

    View mCancelButton;

    void afterViews(){
        mOkButton.setOnClickListener(this::ok);
        mCancelButton.setOnClickListener(this::close);
    }

    @Override
    void ok(View v) {
        super.ok(v);
        // Captured while the fragment is attached. The callback below uses this reference rather
        // than getActivity(), so it does not depend on the fragment still being attached after
        // dismiss.
        final Activity activity = getActivity();
        // 通信の成否に関わらず端末側はログアウトする
        ConnectionApiCallback callback = new ConnectionApiCallback() {
            @Override
            public void onPostExecute(JSONObject jo) {
                // Success and cancellation both end in backToLogin, so the reply's content is not
                // inspected.
                backToLogin(activity);
            }

            @Override
            public void onCancelled(String str) {
                backToLogin(activity);
            }
        };
        // The LOGOUT template is filled with the default query built from the stored preferences
        // and the stored device token. Both are read here, before any callback runs backToLogin.
        new ConnectionApi(activity, callback).execute(String.format(ApiUtil.LOGOUT,
                ApiUtil.getDefaultQuery(mPreference), mPreference.deviceToken().get()));
        dismiss();
    }

    @Override
    void close(View v) {
        super.close(v);
        dismiss();
    }
}
