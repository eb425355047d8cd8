/*
 * afterViews wires the OK view to ok, which runs the parent's handling, closes the dialog, then
 * hands the saved activity to backToLogin.
 */
package jp.co.torsavex.dialog;

import android.app.Activity;
import android.view.View;

/**
 * 認証エラーダイアログ
 * セッションが無効になったことを伝え、OKでログイン情報を消してログイン画面へ戻る
 */
public class AuthErrorDialog extends BasisDialog {

    View mOkButton;

    void afterViews(){
        mOkButton.setOnClickListener(this::ok);
    }

    @Override
    void ok(View v) {
        super.ok(v);
        Activity activity = getActivity();
        dismiss();
        backToLogin(activity);
    }
}
