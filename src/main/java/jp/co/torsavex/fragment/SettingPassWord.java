/*
 * Lets the user change their password. The header right button checks the three input fields
 * against the stored password and the input rules. Only if every check passes does it send an
 * update request, whose callback clears the stored credentials and tells the activity to refresh.
 * The header left button and the back key both restore the settings header and pop this screen off
 * the parent's child back stack. Header state is always set through setHeader, which passes the
 * left button, right button and title of one DetailEnum to the activity listener.
 */
package jp.co.torsavex.fragment;

import android.view.View;
import android.widget.EditText;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.FilterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPassWord extends BasisFragment {

  EditText mNowPassWordEdit;

  EditText mNewPassWordEdit;

  EditText mConfirmationNewPassWordEdit;

  //入力可能なパスワードの最小数
  private static final int PASS_WORD_MIN = 8;

  @Override
  public void headerLeftButtonClick(View view) {
    setHeader(DetailEnum.SETTING);
    getParentFragment().getChildFragmentManager().popBackStackImmediate();
  }

  @Override
  public void headerRightButtonClick(View view) {
    // Checks run in this order and only the first failing one shows a toast. For example, a
    // correct current password with the new password "abc" (3 characters, below 8) stops at the
    // length check.
    if (!mNowPassWordEdit.getText().toString().equals(mPreference.passWord().get())) {
      errorToast(R.string.wrong_password_toast);
    } else if (mNewPassWordEdit.getText().toString().length() < PASS_WORD_MIN) {
      errorToast(R.string.insufficient_number_of_digits_toast);
    } else if (!FilterUtil.isEffectivenessPassword(mNewPassWordEdit.getText().toString())) {
      errorToast(R.string.no_character_toast);
    } else if (!mNewPassWordEdit.getText()
        .toString()
        .equals(mConfirmationNewPassWordEdit.getText().toString())) {
      errorToast(R.string.confirmation_wrong_password_toast);
    } else if (mNowPassWordEdit.getText().toString().equals("")
        || mNewPassWordEdit.getText().toString().equals("")
        || mConfirmationNewPassWordEdit.getText().toString().equals("")) {
      errorToast(R.string.blank_space_toast);
    } else {
      // Reached only when all checks pass. The request body fills the update template with the
      // default query built from preferences and the new password encoded as UTF-8.
      new ConnectionApi(getContext(), mConnectionApiCallback, false).execute(ApiUtil.UPDATE_PASS_WORD, String.format(ApiUtil.UPDATE_PASS_WORD_BODY, ApiUtil.getDefaultQuery(mPreference), ApiUtil.utf8Encode(mNewPassWordEdit.getText().toString())));
    }
  }

  @Override
  public void globalButtonClick(final View view, final boolean isClear) {
    //遷移先でのUI整備
    setHeader(DetailEnum.SETTING_PASS_WORD);
  }

  @Override
  public boolean backKey() {
    //遷移先でのUI整備
    setHeader(DetailEnum.SETTING);
    getParentFragment().getChildFragmentManager().popBackStackImmediate();
    return true;
  }

  private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
    @Override
    public void onPostExecute(final JSONObject response) {
      try {
        // Boolean.valueOf yields true only for the text "true" in any letter case, so any other
        // RETURN-VALUE is treated as failure. A missing key throws and lands in the catch block.
        if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
          // On success the stored password and both authentication codes are removed before the
          // header and the activity are updated.
          mPreference.passWord().remove();
          mPreference.authenticationCodeNumber1().remove();
          mPreference.authenticationCodeNumber2().remove();
          final DetailEnum detailEnum = DetailEnum.SETTING_PASS_WORD;
          setHeader(detailEnum);
          mMainActivityCooperationListener.onUpdate(detailEnum.getTitleId());
        } else {
          errorToast("変更に失敗しました");
        }
      } catch (JSONException e) {
        e.printStackTrace();
        errorToast("予期せぬエラー");
      }
    }

    @Override
    public void onCancelled(final String reason) {
      errorToast("通信がタイムアウトしました");
    }
  };

  public void setHeader(final DetailEnum detailEnum) {
    mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
    mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
    mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
  }
}
