/*
 * When the Firebase registration token changes, fetches it, logs it, and saves it under the
 * deviceToken preference key.
 */
package jp.co.torsavex.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.co.torsavex.preferences.Preference_;
import jp.co.torsavex.util.FmUtil;

public class MyInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Assigned afresh on every token refresh rather than once at creation.
     */
    Preference_ mPreference;

	@Override
	public void onTokenRefresh() {
        //「FirebaseInstanceId.getInstance().getToken()」でトークンを取得する
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        FmUtil.log(Log.DEBUG, "token" , refreshedToken);

        //取得したトークンをプリファレンスに保持する
        storeDeviceToken(refreshedToken);

        super.onTokenRefresh();
	}

    /**
     * プリファレンスにデバイストークンを保持
     * @param refreshedToken 取得したデバイストークン
     */
    private void storeDeviceToken(String refreshedToken) {
        // This only stores the token in preferences; nothing is sent from here.
        mPreference = new Preference_(this);
        // put writes the value straight to the "Preference" file, replacing any earlier token.
        mPreference.deviceToken().put(refreshedToken);
    }
}
