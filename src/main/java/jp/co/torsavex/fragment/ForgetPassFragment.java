/*
 * Sends a password reset request for an entered mail address. The send button checks the input
 * locally and stops at the first failed check with its own toast. A valid address is UTF-8 encoded
 * into the reset URL. On success the header's left button is cleared and the activity is asked to
 * update with the forget-password title. On failure the toast depends on RETURN-MESSAGE.
 */
package jp.co.torsavex.fragment;

import android.view.View;
import android.widget.EditText;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.FilterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassFragment extends BasisFragment {
    EditText mMailAddlesEdit;
    View mButton;

    protected void afterViews() {
        // Restricts which characters can be typed into the address field.
        mMailAddlesEdit.setFilters(FilterUtil.getMailAddles());
        mButton.setOnClickListener(this::onClickSendButton);
    }

    void onClickSendButton(View view) {
        String mailAddles = mMailAddlesEdit.getText().toString();
        // The checks run in order (empty, then invalid address, then symbols), and the first one
        // that fails shows its toast and stops the send.
        if (mailAddles.equals("")) {
            errorToast(R.string.no_setting_toast);
            return;
        } else if (!FilterUtil.isEffectivenessMail(mailAddles)) {
            errorToast(R.string.invalid_mail_addles_toast);
            return;
        } else if (!FilterUtil.isSymbolMail(mailAddles)) {
            errorToast(R.string.error_symbols_mail_toast);
            return;
        }

        ConnectionApi connectionApi = new ConnectionApi(getContext(), mConnectionApiCallback);
        // The address is UTF-8 encoded before it goes into the reset URL template.
        connectionApi.execute(String.format(ApiUtil.RESET_PASSWORD, ApiUtil.utf8Encode(mMailAddlesEdit.getText().toString())));
    }

    @Override
    public void globalButtonClick(final View view, final boolean isClear) {
    }

    @Override
    public boolean backKey() {
        // Reports the back key as not handled by this screen.
        return false;
    }

    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject item) {
            try {
                Boolean result = Boolean.valueOf(item.getString("RETURN-VALUE"));
                if (result) {
                    // On success the header's left button is cleared and the activity is asked to
                    // update with the forget-password title.
                    mMainActivityCooperationListener.onHeaderLeftButton(null);
                    mMainActivityCooperationListener.onUpdate(R.string.forget_pass_title);
                } else {
                    // USER_NOTHING gets its own toast; any other failure message, a missing key
                    // (which throws) or a cancellation shows the reset toast.
                    if (item.getString("RETURN-MESSAGE").equals("USER_NOTHING")) {
                        errorToast(R.string.no_registration_toast);
                    } else {
                        errorToast(R.string.reset_toast);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorToast(R.string.reset_toast);
            }
        }

        @Override
        public void onCancelled(String s) {
            errorToast(R.string.reset_toast);
        }
    };
}
