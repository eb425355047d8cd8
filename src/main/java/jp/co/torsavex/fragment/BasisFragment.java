/*
 * Base screen class that declares the shared helpers and fields its subclasses rely on: an
 * inflater, keyboard manager and preference store that BasisFragment_ fills in onCreate, and the
 * host activity, kept as a MainActivityCooperationListener from onAttach. The hooks for actions,
 * back key, resume, trimming, header buttons and global buttons do nothing or return a default
 * here, so callers can invoke them on any screen and each subclass overrides only what it handles.
 * The helper methods show a toast, a non-cancelable auth error dialog, or an external browser.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;

import jp.co.torsavex.R;
import jp.co.torsavex.dialog.AuthErrorDialog_;
import jp.co.torsavex.dialog.BasisDialog;
import jp.co.torsavex.interfaces.MainActivityCooperationListener;
import jp.co.torsavex.preferences.Preference_;

public class BasisFragment extends Fragment {
    protected LayoutInflater mInflater;
    protected InputMethodManager mInputMethodManager;
    protected Preference_ mPreference;
    protected LruCache<String, Bitmap> mMemoryCache = null;
    /**
     * Null until onAttach sees a host that implements the interface; a host that does not
     * implement it leaves this null.
     */
    protected MainActivityCooperationListener mMainActivityCooperationListener = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);

        if (!(activity instanceof MainActivityCooperationListener)) {
            return;
        }

        // MainActivityとの連絡クラスたもつ
        mMainActivityCooperationListener = (MainActivityCooperationListener) activity;
    }

    /**
     * action
     */
    public void action(final int id) {
    }

    /**
     * back key.
     */
    public boolean backKey() {
        // The default reports true; CartFragment's override also returns true after popping its
        // back stack.
        return true;
    }

    public void updateResume() {
    }

    /**
     * トリミング処理はサブクラスで行う
     */
    public void trimming(final Bitmap bmp) {
    }

    /**
     * ソフトウェアキーボードを隠す
     */
    protected void hideSoftwareKeyboard(final View view) {
        // mInputMethodManager is assigned only in BasisFragment_'s init_, so this relies on that
        // onCreate having run.
        mInputMethodManager
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * エラートースト起動
     */
    protected void errorToast(final String response) {
        Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
    }

    protected void errorToast(final int response) {
        // The resource is resolved first, so the String overload handles both forms, including any
        // override of it.
        errorToast(getString(response));
    }

    protected void authErrorDialog() {
        BasisDialog basisDialog = AuthErrorDialog_.builder().build();
        // Back presses and outside touches do not dismiss it.
        basisDialog.setCancelable(false);
        basisDialog.show(getFragmentManager(), getString(R.string.auth_error_tag));
    }

    // 外部ブラウザを開く
    protected void startBrowser(final Uri url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, url);
        startActivity(intent);
    }

    /**
     * 全体ボタンの処理
     *
     * @param view    onClickしたボタンのビュー
     * @param isClear クリアするかどうか
     */
    public void globalButtonClick(final View view, final boolean isClear) {
    }

    /**
     * 全体ボタン離脱時の処理
     */
    public void globalButtonClickOnLeave() {
    }

    /**
     * 通知ボタン押下時の処理
     */
    public void globalButtonClickOnNotification() {
    }

    /**
     * ヘッダーの左ボタン押下時
     *
     * @param view onClickしたボタンのビュー
     */
    public void headerLeftButtonClick(final View view) {
    }

    /**
     * ヘッダーの右ボタン押下時
     *
     * @param view onClickしたボタンのビュー
     */
    public void headerRightButtonClick(final View view) {
    }
}
