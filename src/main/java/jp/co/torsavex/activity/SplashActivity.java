/*
 * Startup screen that tries an automatic login with the stored credentials and then routes to the
 * main screen or the login screen. permissionResult saves the current Firebase token, waits one
 * second on the main thread and sends the login request through ConnectionApi. The outcome arrives
 * in mConnectionApiCallback, which opens the next activity. It then rewrites or clears the stored
 * auth codes and user data through setLoginSituation and setUserData, and finishes the splash.
 */
package jp.co.torsavex.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * アプリ起動時に表示されるスプラッシュActivityクラス
 * </pre>
 */
public class SplashActivity extends BasisActivity {
    /**
     * UI初期化処理
     */
    protected void afterViews() {
    }

    @Override
    protected void permissionResult() {
        //デバイスのトークンを取得
        String registrationId = FirebaseInstanceId.getInstance().getToken();
        // getToken can return null when no token has been issued yet; the stored token is then
        // left as it was, and the login body below falls back to "NoData".
        if (registrationId != null) {
            mPreference.deviceToken().put(registrationId);
        }
        Handler handler;
        handler = new Handler(Looper.getMainLooper());
        // Runs on the main looper after 1000 ms. The mail address and password are URL-encoded but
        // the token is inserted as stored, and any unset preference is sent as the literal
        // "NoData".
        handler.postDelayed(() -> {
            new ConnectionApi(SplashActivity.this, mConnectionApiCallback)
                    .execute
                            (ApiUtil.LOGIN, String.format(ApiUtil.LOGIN_BODY,
                                    ApiUtil.utf8Encode(mPreference.loginMailAddles().getOr("NoData")),
                                    ApiUtil.utf8Encode(mPreference.passWord().getOr("NoData")),
                                    mPreference.deviceToken().getOr("NoData")));
        }, 1000);
        super.permissionResult();
    }

    /**
     * ログイン時必要な情報をプリファレンスに格納
     *
     * @param authenticationCodeNumber1 認証解除コード1
     * @param authenticationCodeNumber2 認証解除コード2
     */
    private void setLoginSituation(final String authenticationCodeNumber1,
                                   final String authenticationCodeNumber2) {
        // Both codes must be present to be saved. If either is null, both codes and the stored
        // pupil id are removed, which happens after any login that did not reach the MainActivity
        // branch.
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
     * ログインユーザーの権限データをプリファレンスに格納
     *
     * @param userId          ユーザID
     * @param userPermission  ユーザ権限
     * @param userPickup      送迎フラグ
     */
    private void setUserData(final String userId, final String userPermission, final String userPickup) {
        if (userPermission != null && userPickup != null && userId != null) {
            mPreference.userId().put(userId);
            try {
                // The server value is stored shifted down by one, e.g. "3" becomes 2 and "1"
                // becomes 0; a non-numeric value such as "x" is stored as 0.
                mPreference.userPermission().put(Integer.parseInt(userPermission, 10) - 1);
            } catch (NumberFormatException e) {
                mPreference.userPermission().put(0);
            }
            // Pickup is true only for the exact string "1"; values such as "true" or " 1" give
            // false.
            mPreference.pickup().put(userPickup.equals("1"));
        } else {
            mPreference.userId().remove();
            mPreference.userPermission().remove();
            mPreference.pickup().remove();
        }
    }

    /**
     * 通信のコールバック.
     */
    ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onCancelled(String message) {
            // A cancelled request sends the user to the login screen without touching the stored
            // auth codes or user data.
            LoginActivity_.intent(getApplicationContext())
                    .flags
                            (Intent.FLAG_ACTIVITY_NEW_TASK)
                    .start();
            finish();
        }

        @Override
        public void onPostExecute(final JSONObject result) {
            String userId = null;
            String userPermission = null;
            String userPickup = null;
            String authenticationCodeNumber1 = null;
            String authenticationCodeNumber2 = null;
            try {
                // 通信成功が否か
                String returnValue = result.getString("RETURN-VALUE");
                // The user record is the first object of the array under key "0", and a missing
                // key throws JSONException and takes the login-failure path. Boolean.valueOf below
                // is true only for "true" in any letter case, so any other RETURN-VALUE counts as
                // a failed login.
                JSONObject jsonQueryResult = result.getJSONArray("0").getJSONObject(0);
                // ログイン成功
                if (Boolean.valueOf(returnValue)) {
                    // INIT_FLGが1の場合
                    if (jsonQueryResult.getString("INIT_FLG").equals("1")) {
                        LoginActivity_.intent(getApplicationContext())
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .start();
                    } else {
                        // Reached only when INIT_FLG is not "1". With INIT_FLG "1" these locals
                        // stay null, so the stored codes, pupil id and user data are all cleared
                        // below and the user must log in again.
                        authenticationCodeNumber1 = jsonQueryResult.getString("AUTH1");
                        authenticationCodeNumber2 = jsonQueryResult.getString("AUTH2");
                        userId = jsonQueryResult.getString("USER_ID");
                        userPermission = jsonQueryResult.getString("PERMISSION");
                        userPickup = jsonQueryResult.getString("PICKUP");

                        MainActivity_.intent(getApplicationContext())
                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .start();
                        finish();
                    }
                } else {
                    // ログイン失敗
                    LoginActivity_.intent(getApplicationContext())
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .start();
                    finish();
                }
            } catch (JSONException e) {
                // Parsing can fail after AUTH1 and AUTH2 were read but before PICKUP. In that case
                // the codes are still saved below, while the user data is cleared, since
                // setUserData needs all three of its values.
                e.printStackTrace();
                // ログイン失敗
                LoginActivity_.intent(getApplicationContext())
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .start();
            }
            // Runs on every path through this method after the next activity is started, so the
            // preferences always match this login result.
            setLoginSituation(authenticationCodeNumber1, authenticationCodeNumber2);
            setUserData(userId, userPermission, userPickup);
            finish();
        }
    };
}
