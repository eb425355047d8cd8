/*
 * Shared base for the app's activities: it restores and saves Icepick state across recreation,
 * runs a permission check on creation and calls the permissionResult hook when PermissionUtil
 * reports success, and sends the user back to login when an activity restarts without a stored
 * user ID. mPreference and mInputMethodManager are not assigned here, so a subclass must set them
 * before onCreate or onRestart use them. The MainActivityCooperationListener callbacks are empty
 * defaults for subclasses to override.
 */
package jp.co.torsavex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LruCache;

import icepick.Icepick;

import jp.co.torsavex.R;
import jp.co.torsavex.dialog.AuthErrorDialog_;
import jp.co.torsavex.dialog.BasisDialog;
import jp.co.torsavex.enums.GlobalMenuEnum;
import jp.co.torsavex.enums.HeaderLeftButtonEnum;
import jp.co.torsavex.enums.HeaderRightButtonEnum;
import jp.co.torsavex.interfaces.MainActivityCooperationListener;
import jp.co.torsavex.preferences.Preference_;
import jp.co.torsavex.util.PermissionUtil;

/**
 * 基底アクティビティを拡張したクラス
 * 現在各アクティビティが継承するクラスをBasisActivityとしている
 * <p>
 * ライフサイクルのイベント処理を実装する必要がある場合に使用する
 * </p>
 */
public class BasisActivity extends AppCompatActivity implements MainActivityCooperationListener {

    /**
     * 生成したPreferenceを保持する。
     */
    protected Preference_ mPreference;

    /**
     * ソフトウェアキーボードを取得するために使用するオブジェクトを保持する。
     */
    protected InputMethodManager mInputMethodManager;

    /** キャッシュ */
    protected static LruCache<String, Bitmap> mMemoryCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring before the permission check means Icepick fields already hold their saved
        // values if permissionResult runs during this call.
        Icepick.restoreInstanceState(this, savedInstanceState);
        // Max available VM memory in kilobytes.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // 1/8th of the available memory.
        final int cacheSize = maxMemory / 8;

        // When startCheck returns true the hook runs at once; otherwise it runs only if a later
        // onRequestPermissionsResult call passes PermissionUtil.result, so an override of
        // permissionResult can be reached from either path.
        if (PermissionUtil.startCheck(this, null)) {
            permissionResult();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the literal value "NoData" triggers the reset; userId itself is left as is, while
        // the password, both authentication codes, pupil, class, branch, calendar and cart entries
        // are removed.
        if (mPreference.userId().get().equals("NoData")) {
            // IDがない場合は自動ログイン出来ないのでログイン画面に飛ばす
            mPreference.passWord().remove();
            mPreference.authenticationCodeNumber1().remove();
            mPreference.authenticationCodeNumber2().remove();
            mPreference.pupilId().remove();
            mPreference.pupilName().remove();
            mPreference.classId().remove();
            mPreference.branchId().remove();
            mPreference.calendar().remove();
            mPreference.cartList().remove();
            // The start goes through the application context, which Android requires to carry
            // FLAG_ACTIVITY_NEW_TASK; finish then drops the current screen so Back does not return
            // to it.
            LoginActivity_.intent(getApplicationContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtil.result(requestCode, this, null)) {
            permissionResult();
        }
    }

    /**
     * パーミッション確認後に行う処理
     */
    protected void permissionResult() {
    }

    /**
     * 指定したViewのソフトウェアキーボードを非表示にする
     *
     * @param v 指定View
     */
    protected void hideSoftwareKeyboard(final View v) {
        // mInputMethodManager must already be assigned; passing 0 as flags adds no
        // HIDE_IMPLICIT_ONLY or HIDE_NOT_ALWAYS condition.
        mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * エラーメッセージをToastで表示する
     *
     * @param response エラーメッセージ
     */
    void errorToast(String response) {
        Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
    }

    /**
     * エラーメッセージをToastで表示する
     *
     * @param response エラーメッセージのID
     */
    protected void errorToast(int response) {
        // Resolves the string resource and delegates to the String overload, so an override of
        // that overload also handles messages given by resource ID.
        errorToast(getString(response));
    }

    /**
     * 認証エラーダイアログを出す
     */
    protected void authErrorDialog() {
        BasisDialog dialog = AuthErrorDialog_.builder().build();
        // Not cancelable, so neither Back nor a touch outside dismisses the auth error dialog.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), getString(R.string.auth_error_tag));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; what is saved here is what Icepick puts back after
        // the activity is recreated.
        Icepick.saveInstanceState(this, outState);
    }

    public static LruCache<String, Bitmap> getMemoryCache() {
        // The field is static, so all activities share one cache instance.
        return mMemoryCache;
    }

    @Override
    public void onSamplePhoto(Bitmap responseBitmap) {
        // Do nothing.
    }

    @Override
    public void onTrimming(Bitmap responseBitmap, boolean isTrimmed) {
        // Do nothing.
    }

    @Override
    public void onUpdate(int titleId) {
    }

    @Override
    public void onHeaderTitleRename(String title, boolean rename) {
    }

    @Override
    public void onHeaderLeftButton(HeaderLeftButtonEnum headerLeftButtonEnum) {
    }

    @Override
    public GlobalMenuEnum displayMenu() {
        // The default returns no GlobalMenuEnum; subclasses override this to choose one.
        return null;
    }

    @Override
    public void onHeaderRightButton(HeaderRightButtonEnum headerRightButtonEnum) {
    }
}
