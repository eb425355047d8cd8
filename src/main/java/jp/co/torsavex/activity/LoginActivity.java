/*
 * Collects a mail address or numeric ID plus a password, sends a login request, and on success
 * stores the credentials, auth codes and user data in mPreference before opening MainActivity_. A
 * version request sent from onCreate fills version and url. versionCheck compares them with the
 * installed versionName, and when the app is older it sets versinoCheck false and shows an update
 * dialog, which blocks every later loginClick. A mail login is a chain of requests: the login
 * response goes to mConnectionApiCallback, then the pupil list may go to mPupilListCallback, then
 * the notification settings go to mNotifyCallback. Each step starts the next only on success and
 * shows errorToast otherwise.
 */
package jp.co.torsavex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.entity.NotifyData;
import jp.co.torsavex.entity.PupilData;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.FilterUtil;
import jp.co.torsavex.util.FmUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BasisActivity {

    @ViewById(R.id.mailAddlesEdit)
    EditText mMailAddlesEdit;
    @ViewById(R.id.passWordEdit)
    EditText mPassWordEdit;
    @ViewById(R.id.loginButton)
    ImageView mLoginButton;
    @ViewById(R.id.forgetPassWordButton)
    TextView mForgetPassWordButton;

    /**
     * Cleared by versionCheck when the installed version is below the required one. Nothing here
     * sets it back to true, so once it is cleared every login tap stops after the update dialog.
     */
    private boolean versinoCheck = true;

    /**
     * Required version and update page from the version response; while version is empty,
     * versionCheck does nothing.
     */
    private String version = "";
    private String url = "";

    /**
     * Same object as this, kept so the anonymous callbacks can build ConnectionApi requests.
     */
    private Activity activity = null;
    /**
     * True when the typed login text did not parse as a number; the login callback uses it to
     * choose between the ID path and the mail path.
     */
    private boolean mIsMail = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Starts the version request early so version and url can be filled before the first login
        // tap; while it is pending or if it fails, versionCheck lets login proceed.
        new ConnectionApi(this, mVersionCheck).executeOnExecutor(String.format(ApiUtil.GET_VERSION));

    }

    @AfterViews
    protected void afterViews() {
        // Prefills the last stored login value; the "NoData" default marks an unset preference.
        if (!mPreference.loginMailAddles().getOr("NoData").equals("NoData")) {
            mMailAddlesEdit.setText(mPreference.loginMailAddles().getOr("NoData"));
        }
        mMailAddlesEdit.setFilters(FilterUtil.getMailAddles());
        mLoginButton.setOnClickListener(this::loginClick);
        mForgetPassWordButton.setOnClickListener(this::forgetPassWordClick);
    }

    private void loginClick(View view) {
        // Re-runs the comparison so the dialog appears again on each tap while the app is
        // outdated.
        versionCheck();
        if (!versinoCheck){
            return;
        }
        float number = -1f;

        // When FmUtil.isDebug returns true, MainActivity_ opens without any input check or
        // request.
        if (FmUtil.isDebug(this)) {
            MainActivity_.intent(getApplicationContext()).flags(Intent
                    .FLAG_ACTIVITY_NEW_TASK).start();
            finish();
            return;
        }

        String mailAddles = mMailAddlesEdit.getText().toString();
        String passWord = mPassWordEdit.getText().toString();

        if (mailAddles.length() == 0) {
            errorToast(R.string.no_setting_toast);
            return;
        }

        if (passWord.length() == 0) {
            errorToast(R.string.no_setting_toast);
            return;
        }

        // A value that parses as a float is treated as an ID and anything else as a mail address.
        // Example: "12345" gives number 12345 and mIsMail false; "a@b" throws, leaving number at
        // -1 and mIsMail true.
        try {
            number = Float.parseFloat(mailAddles);
            mIsMail = false;
        } catch (NumberFormatException e) {
            mIsMail = true;
        }

        // Only negative numbers reach the symbol check. That covers every mail input (number stays
        // -1) and negative numeric input such as "-5", and those must pass
        // FilterUtil.isSymbolMail.
        if (number < 0 && !FilterUtil.isSymbolMail(mailAddles)) {
            errorToast(R.string.error_symbols_mail_toast);
            return;
        }

        // Both credentials are URL-encoded; the device token falls back to "NoData" when none is
        // stored.
        new ConnectionApi(activity, mConnectionApiCallback).executeOnExecutor(ApiUtil.LOGIN, String.format
                (ApiUtil.LOGIN_BODY, ApiUtil.utf8Encode(mailAddles), ApiUtil.utf8Encode(passWord), mPreference.deviceToken().getOr("NoData")));
    }

    private void forgetPassWordClick(View view) {
        // Opens MainActivity_ with mMode 1 instead of logging in, then closes this screen.
        MainActivity_.intent(getApplicationContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).mMode
                (1).start();
        finish();
    }


    /**
     * Handles the login response. The local strings start null and are set only on the branches
     * that keep them. The three set* calls after the try always run, so every other branch clears
     * the matching stored values.
     */
    ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(final JSONObject response) {
            String mailAddles = null;
            String passWord = null;

            String authenticationCodeNumber1 = null;
            String authenticationCodeNumber2 = null;

            String userId = null;
            String permission = null;
            String pickup = null;

            try {
                String returnValue = response.getString("RETURN-VALUE");
                // Read before RETURN-VALUE is tested, so a response without a non-empty array "0"
                // goes to the catch and shows the login error toast.
                JSONObject loginUserData = response.getJSONArray("0").getJSONObject(0);
                if (Boolean.valueOf(returnValue)) {
                    // INIT_FLG とログイン種別(ID/メール)の組み合わせで処理を分ける
                    boolean isFirstLogin = loginUserData.getString("INIT_FLG").equals("1");

                    // A first login with an ID opens MainActivity_ in mode 2. Only the credentials
                    // are kept, so setLoginSituation removes the auth codes and pupilId, and
                    // setUserData clears the user data.
                    if (isFirstLogin && !mIsMail) {
                        mailAddles = mMailAddlesEdit.getText().toString();
                        passWord = mPassWordEdit.getText().toString();
                        MainActivity_.intent(getApplicationContext()).flags(Intent
                                .FLAG_ACTIVITY_NEW_TASK).mMode(2).start();
                        finish();
                    } else if (!isFirstLogin && mIsMail) {
                        mailAddles = mMailAddlesEdit.getText().toString();
                        passWord = mPassWordEdit.getText().toString();

                        authenticationCodeNumber1 = loginUserData.getString("AUTH1");
                        authenticationCodeNumber2 = loginUserData.getString("AUTH2");

                        userId = loginUserData.getString("USER_ID");
                        permission = loginUserData.getString("PERMISSION");
                        pickup = loginUserData.getString("PICKUP");

                        if (mPreference.pupilId().getOr("NoData").equals("NoData")) {
                            String query = String.format("EMAIL=%1$s&AUTH1=%2$s&AUTH2=%3$s",
                                    ApiUtil.utf8Encode(mailAddles), ApiUtil.utf8Encode(authenticationCodeNumber1), ApiUtil.utf8Encode(authenticationCodeNumber2));
                            new ConnectionApi(activity, mPupilListCallback, false).executeOnExecutor
                                    (String.format(ApiUtil.GET_PUPIL_LIST, query));
                        } else {
                            MainActivity_.intent(getApplicationContext()).flags(Intent
                                    .FLAG_ACTIVITY_NEW_TASK).start();
                            finish();
                        }
                    } else {
                        // A first login by mail, or a later login by ID, is refused; the toast
                        // differs by input kind.
                        errorToast(mIsMail ? R.string.login_error_toast : R.string.error_registered_toast);
                    }
                } else {
                    errorToast(R.string.login_error_toast);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorToast(R.string.login_error_toast);
            }

            // Runs for every outcome, including the error toasts, where all values are null and
            // the stored login data is removed.
            setMailData(mailAddles, passWord);
            setLoginSituation(authenticationCodeNumber1, authenticationCodeNumber2);
            setUserData(userId, permission, pickup);
        }

        @Override
        public void onCancelled(String result) {
            errorToast(R.string.login_error_toast);
        }
    };

    /**
     * Handles the pupil list, where an empty list counts as failure. The first pupil becomes the
     * current one, isOnlyChild is true only for exactly one entry, and then the notification
     * settings are requested.
     */
    ConnectionApiCallback mPupilListCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject response) {
            // Only shows the update dialog if needed; versinoCheck is not tested here, so the
            // chain continues either way.
            versionCheck();
            try {
                // 園児が一人もいなければログインの失敗と同じくトースト
                if (Boolean.valueOf(response.getString("RETURN-VALUE")) && response.getJSONArray("0").length() > 0) {
                    final ArrayList<PupilData> pupilList = new ArrayList<>();
                    JSONArray json = response.getJSONArray("0");
                    for (int i = 0; i < json.length(); i++) {
                        pupilList.add(new PupilData(i, json.getJSONObject(i),
                                getApplicationContext()));
                    }
                    // Example: with two pupils this stores false, and the pupil at index 0 still
                    // becomes current.
                    mPreference.isOnlyChild().put(pupilList.size() == 1);
                    PupilData pupilData = pupilList.get(0);
                    mPreference.pupilName().put(pupilData.getName());
                    mPreference.pupilRealName().put(pupilData.getPupilName());
                    mPreference.pupilId().put(pupilData.getPupilId());
                    mPreference.classId().put(pupilData.getClassId());
                    mPreference.branchId().put(pupilData.getBranchId());
                    mPreference.branchName().put(pupilData.getBranchName());
                    // Issued after the pupil fields are stored; the query comes from
                    // ApiUtil.getDefaultQuery over mPreference.
                    new ConnectionApi(activity, mNotifyCallback, false).executeOnExecutor
                            (String.format(ApiUtil.GET_NOTIFY_SETTING, ApiUtil.getDefaultQuery
                                    (mPreference)));
                } else {
                    errorToast(R.string.login_error_toast);
                }
            } catch (JSONException e) {
                errorToast(R.string.login_error_toast);
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String result) {
            errorToast(R.string.login_error_toast);
        }
    };

    /**
     * Last step of the mail login chain: stores the alert and contact flags from the first
     * settings entry, then opens MainActivity_. On failure this screen stays open with a toast.
     */
    ConnectionApiCallback mNotifyCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    JSONArray json = response.getJSONArray("0");
                    NotifyData notifyData = new NotifyData(json.getJSONObject(0));
                    mPreference.isEmergencyNotice().put(notifyData.isAlert());
                    mPreference.isNotice().put(notifyData.isContact());
                    MainActivity_.intent(getApplicationContext()).flags(Intent
                            .FLAG_ACTIVITY_NEW_TASK).start();
                    finish();
                } else {
                    errorToast(R.string.login_error_toast);
                }
            } catch (JSONException e) {
                errorToast(R.string.login_error_toast);
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String result) {
            errorToast(R.string.login_error_toast);
        }
    };


    /**
     * Stores both values only when both are non-null; otherwise it removes both, so a half-filled
     * pair is never kept.
     */
    private void setMailData(final String mailAddles, final String passWord) {
        if (mailAddles != null && passWord != null) {
            mPreference.loginMailAddles().put(mailAddles);
            mPreference.passWord().put(passWord);
        } else {
            mPreference.loginMailAddles().remove();
            mPreference.passWord().remove();
        }
    }

    /**
     * A missing code pair also removes pupilId, so the next mail login fetches the pupil list
     * again.
     */
    private void setLoginSituation(final String authenticationCodeNumber1,
                                   final String authenticationCodeNumber2) {
        if (authenticationCodeNumber1 != null && authenticationCodeNumber2 != null) {
            mPreference.authenticationCodeNumber1().put(authenticationCodeNumber1);
            mPreference.authenticationCodeNumber2().put(authenticationCodeNumber2);
        } else {
            mPreference.authenticationCodeNumber1().remove();
            mPreference.authenticationCodeNumber2().remove();
            mPreference.pupilId().remove();
        }
    }

    /**
     * All three must be non-null to be stored; otherwise all three preferences are removed.
     */
    private void setUserData(final String userId, final String permission,
                             final String pickup) {
        if (permission != null && pickup != null && userId != null) {
            mPreference.userId().put(userId);
            try {
                // Stored one lower than the value sent, e.g. "3" becomes 2; text that is not a
                // base-10 integer stores 0.
                mPreference.userPermission().put(Integer.parseInt(permission, 10) - 1);
            } catch (NumberFormatException e) {
                mPreference.userPermission().put(0);
            }
            // Only the exact string "1" counts as true.
            mPreference.pickup().put(pickup.equals("1"));
        } else {
            mPreference.userId().remove();
            mPreference.userPermission().remove();
            mPreference.pickup().remove();
        }
    }

    /**
     * Fills version and url from the version response, then runs the check. If a key is missing,
     * that field keeps its earlier value. A cancelled request leaves both empty, so no update gate
     * applies.
     */
    ConnectionApiCallback mVersionCheck = new ConnectionApiCallback() {

        @Override
        public void onPostExecute(final JSONObject response) {
            try {
                version = response.getString("required_version");
                url = response.getString("update_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            versionCheck();
        }

        @Override
        public void onCancelled(String result) {

        }

    };


    /**
     * Compares the installed versionName with the required version using ConvertInt. It does
     * nothing until version is non-empty, and nothing when versionName is null. When the installed
     * number is smaller, it clears versinoCheck and shows a dialog whose OK button opens url with
     * ACTION_VIEW.
     */
    private void versionCheck() {
        String VERSION_NAME = "unknown";

        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            VERSION_NAME = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        Integer nowVersion = ConvertInt("1.20.31");


        if (version != null && !version.equals("")){
            if (VERSION_NAME == null) {
                return;
            } else {
                nowVersion = ConvertInt(VERSION_NAME);
                if (nowVersion < ConvertInt(version)) {
                    versinoCheck = false;

                    new AlertDialog.Builder(this).setTitle("古いバージョンです。")
                            .setMessage("アップデートしてください")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Turns a dotted version into one integer by zero-padding each dot-separated segment to an
     * even length and joining the segments. Example: "2.3.10" gives "02"+"03"+"10" = 20310 and
     * "2.3.9" gives 20309, so the second compares lower.
     */
    private Integer ConvertInt(String Version){
        String Axeil = "";
        String FrontVersion = "";
        for (char s :Version.toCharArray()){
            if (s != '.'){
                Axeil += String.valueOf(s);
            } else {
                if (Axeil.length() % 2 != 0){
                    FrontVersion += "0" + Axeil;
                } else {
                    FrontVersion += Axeil;
                }
                Axeil = "";
            }
        }

        // The last segment has no trailing dot, so it is padded here after the loop.
        if (Axeil.length() % 2 != 0){
            FrontVersion += "0" + Axeil;
        } else {
            FrontVersion += Axeil;
        }
        return Integer.parseInt(FrontVersion);
    }

}
