/*
 * Shared base for the app's dialog fragments. It strips the window title, forwards OK and close
 * presses to an optional listener, and can wipe the stored login data and reopen the login screen.
 * mPreference is not assigned here; the subclasses shown set it in onCreate, before any button
 * press can reach backToLogin.
 */
package jp.co.torsavex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import jp.co.torsavex.activity.LoginActivity_;
import jp.co.torsavex.interfaces.OnClickDialogListener;
import jp.co.torsavex.preferences.Preference_;

/**
 * 基底ダイアログ
 * レイアウトは各 `_` クラスが onCreateView で生成する。
 */
public class BasisDialog extends DialogFragment {

    /**
     * 生成したPreferenceを保持する。
     */
    protected Preference_ mPreference;

    /**
     * Plain field that is not stored in the arguments. A fragment rebuilt from saved state has no
     * listener until one is set again, and ok and close then do only their subclass's own steps.
     */
    private OnClickDialogListener mOnClickDialogListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // タイトルはレイアウト側で表示する
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setOnClickDialogListener(final OnClickDialogListener listener) {
        mOnClickDialogListener = listener;
    }

    /**
     * OKボタン押下. リスナーがあれば押されたViewを渡す
     */
    void ok(View v) {
        if (mOnClickDialogListener != null) {
            mOnClickDialogListener.onOk(v);
        }
    }

    /**
     * 閉じるボタン押下. リスナーがあれば押されたViewを渡す
     */
    void close(View v) {
        if (mOnClickDialogListener != null) {
            mOnClickDialogListener.onClose(v);
        }
    }

    /**
     * ログイン情報を消してログイン画面へ戻る
     *
     * @param activity 表示中のアクティビティ
     */
    void backToLogin(final Activity activity) {
        // BasisActivity.onRestart と同じ項目にユーザIDを加えて消す。メールアドレスはログイン画面で使うので残す
        mPreference.passWord().remove();
        mPreference.authenticationCodeNumber1().remove();
        mPreference.authenticationCodeNumber2().remove();
        mPreference.userId().remove();
        mPreference.pupilId().remove();
        mPreference.pupilName().remove();
        mPreference.classId().remove();
        mPreference.branchId().remove();
        mPreference.calendar().remove();
        mPreference.cartList().remove();
        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // from it. deviceToken is not among the removed keys. finish() runs after the start so the
        // current screen closes behind the login screen.
        LoginActivity_.intent(activity.getApplicationContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        activity.finish();
    }
}
