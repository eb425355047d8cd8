/*
 * Lets the user change the login mail address, or register one through a temporary registration
 * when the mIsSetMail flag is set. The header's right button checks the typed address and then
 * sends one of two requests, each with its own callback. On success, a callback stores the new
 * address, drops the stored password and both authentication codes, and updates the header and the
 * activity. The left button and the back key both return to a new settings screen. afterViews
 * installs the mail filters on the text field.
 */
package jp.co.torsavex.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentTransaction;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.FilterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMailAddles extends BasisFragment {
    EditText mNewMailAddlesEdit;
    /**
     * False unless the fragment's arguments set it; it selects which request
     * headerRightButtonClick sends.
     */
    boolean mIsSetMail = false;

    /**
     * The settings header is set before the transaction, and a new SettingFragment_ replaces this
     * screen, on the back stack under the mail tag.
     */
    @Override
    public void headerLeftButtonClick(View v) {
        setHeader(DetailEnum.SETTING);
        FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
        fragmentTransaction
                .addToBackStack(getResources().getString(R.string.set_mail_tag))
                // Fragmentを差し替える
                .replace(R.id.managerHierarchy, SettingFragment_.builder().build())
                .commit();
    }

    /**
     * When mIsSetMail is false, it sends the update request with the new address and the current
     * stored address, both UTF-8 encoded.
     */
    @Override
    public void headerRightButtonClick(View v) {
        // The checks run in order and stop at the first failure, so an empty field gives the
        // no-setting toast before the format and symbol checks are tried.
        String inputMail = mNewMailAddlesEdit.getText().toString();
        if (inputMail.equals("")) {
            errorToast(R.string.no_setting_toast);
            return;
        } else if (!FilterUtil.isEffectivenessMail(inputMail)) {
            errorToast(R.string.invalid_mail_addles_toast);
            return;
        } else if (!FilterUtil.isSymbolMail(inputMail)) {
            errorToast(R.string.error_symbols_mail_toast);
            return;
        }

        // 新規でのアドレス登録の場合設定を分ける
        if (!mIsSetMail) {
            // API通信
            new ConnectionApi(getContext(), mConnectionApiCallback, false).execute(
                    String.format(ApiUtil.UPDATE_MAIL_ADDLES,
                            ApiUtil.getDefaultQuery(mPreference),
                            ApiUtil.utf8Encode(inputMail),
                            ApiUtil.utf8Encode(mPreference.loginMailAddles().get())
                    )
            );
        } else {
            // The temporary registration uses the two-argument execute, passing the URL and the
            // body separately. The body carries the stored address unencoded, followed by the new
            // address and the stored password.
            new ConnectionApi(getContext(), mSetMailApiCallback, false).execute(ApiUtil.TEMP_REGISTRATION,
                    String.format(ApiUtil.TEMP_REGISTRATION_BODY,
                            mPreference.loginMailAddles().get(),
                            ApiUtil.utf8Encode(inputMail),
                            ApiUtil.utf8Encode(mPreference.passWord().get())
                    )
            );
        }
    }

    /**
     * Only restores this screen's header.
     */
    @Override
    public void globalButtonClick(View view, boolean isClear) {
        setHeader(DetailEnum.SETTING_MAIL_ADDLES);
    }

    /**
     * Same transaction as headerLeftButtonClick; it returns true after committing it.
     */
    @Override
    public boolean backKey() {
        setHeader(DetailEnum.SETTING);
        FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
        fragmentTransaction
                .addToBackStack(getResources().getString(R.string.set_mail_tag))
                // Fragmentを差し替える
                .replace(R.id.managerHierarchy, SettingFragment_.builder().build())
                .commit();
        return true;
    }

    protected void afterViews() {
        // The FilterUtil filters limit what can be typed, before the checks in
        // headerRightButtonClick run.
        mNewMailAddlesEdit.setFilters(FilterUtil.getMailAddles());
    }


    /**
     * メールアドレス変更時のコールバック
     */
    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {

                    // Only the first object of array "0" is read. MAIL_UPDATE must be exactly
                    // "TRUE"; any other value falls through to the STATUS check.
                    JSONObject jsonObject = response.getJSONArray("0").getJSONObject(0);
                    if (jsonObject.getString("MAIL_UPDATE").equals("TRUE")) {
                        // The address is read from the field again when the response arrives, not
                        // taken from the value that was sent.
                        mPreference.loginMailAddles().put(mNewMailAddlesEdit.getText().toString());

                        // 連動してログイン状態を解除
                        mPreference.passWord().remove();
                        // Once the password and both authentication codes are removed, a new login
                        // is needed. The mail screen's header is then set, and onUpdate receives
                        // that screen's title ID.
                        mPreference.authenticationCodeNumber1().remove();
                        mPreference.authenticationCodeNumber2().remove();
                        DetailEnum detailEnum = DetailEnum.SETTING_MAIL_ADDLES;
                        setHeader(detailEnum);
                        mMainActivityCooperationListener.onUpdate(detailEnum.getTitleId());
                    } else {
                        // Only STATUS "registrated_email" gives the already-registered message;
                        // any other status gives the general registration error.
                        if (jsonObject.getString("STATUS").equals("registrated_email")) {
                            // 既に登録済みのアドレスの場合
                            errorToast("既に登録済みのメールアドレスです。");
                        } else {
                            errorToast(R.string.mail_registration_error_toast);
                        }
                    }
                } else {
                    errorToast(R.string.mail_registration_error_toast);
                }
            } catch (JSONException e) {
                // A missing key at any level, such as STATUS, lands here and shows the general
                // error toast.
                e.printStackTrace();
                errorToast(R.string.mail_registration_error_toast);
            }
        }

        @Override
        public void onCancelled(String response) {
            // A cancelled request shows the same toast as a failed one.
            errorToast(R.string.mail_registration_error_toast);
        }
    };

    /**
     * 仮登録時のコールバック
     */
    private ConnectionApiCallback mSetMailApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    JSONObject jsonObject = response.getJSONArray("0").getJSONObject(0);
                    // Same success handling as mConnectionApiCallback, but the flag checked is
                    // TEMPORARY_REGISTRATION and onUpdate receives set_mail_title.
                    if (jsonObject.getString("TEMPORARY_REGISTRATION").equals("TRUE")) {
                        mPreference.loginMailAddles().put(mNewMailAddlesEdit.getText().toString());

                        // 連動してログイン状態を解除
                        mPreference.passWord().remove();
                        mPreference.authenticationCodeNumber1().remove();
                        mPreference.authenticationCodeNumber2().remove();
                        DetailEnum detailEnum = DetailEnum.SETTING_MAIL_ADDLES;
                        setHeader(detailEnum);
                        mMainActivityCooperationListener.onUpdate(R.string.set_mail_title);
                    } else {
                        // Here only "auth_failure" gives the authentication message; any other
                        // status gives the already-registered message.
                        if (jsonObject.getString("STATUS").equals("auth_failure")) {
                            // 認証に失敗した場合
                            errorToast("認証できませんでした。ID、パスワードが正しくありません。");
                        } else {
                            errorToast("既に登録済みのメールアドレスです。");
                        }
                    }
                } else {
                    errorToast(R.string.mail_registration_error_toast);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorToast(R.string.mail_registration_error_toast);
            }
        }

        @Override
        public void onCancelled(String response) {
            errorToast(R.string.mail_registration_error_toast);
        }
    };

    /**
     * Same header update as in SettingFragment, taken from the given DetailEnum.
     */
    public void setHeader(final DetailEnum detailEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
    }
}
