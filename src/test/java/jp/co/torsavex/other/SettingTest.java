/*
 * Covers the settings screen reached through the "other" tab, checking each change against both
 * the app's stored preferences and the backend's live state. openSetting builds a fresh
 * MainActivity_ and walks the menu to settings. push opens a sub-screen by waiting for its header
 * title, type fills fields, and saveExpectingToast presses the header save button and waits for a
 * toast. user reads a user record from Backend.state(), and login calls the backend's login API
 * directly to see which credentials it accepts.
 */
package jp.co.torsavex.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.torsavex.AppTest;
import jp.co.torsavex.Backend;
import jp.co.torsavex.R;
import jp.co.torsavex.activity.MainActivity_;

/**
 * その他タブの設定画面(O9〜O12): 通知設定、クリップの一括削除、メールアドレスとパスワードの変更。
 */
public class SettingTest extends AppTest {

    /**
     * Set by openSetting; every helper reads views through it.
     */
    private MainActivity_ mActivity;

    /** その他 → 設定を開く */
    private void openSetting() throws Exception {
        mActivity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Each step waits for the header title, because screen changes complete asynchronously.
        waitFor(() -> title().length() > 0);
        mActivity.findViewById(R.id.menu04).performClick();
        waitFor(() -> title().equals(mActivity.getString(R.string.detail_title)));
        mActivity.findViewById(R.id.detailMenu05).performClick();
        waitFor(() -> title().equals(mActivity.getString(R.string.setting_title)));
    }

    private String title() {
        return ((TextView) mActivity.findViewById(R.id.headerTitleArea)).getText().toString();
    }

    /** 設定のボタン buttonId で開く画面(titleId)へ */
    private void push(int buttonId, int titleId) throws Exception {
        // Waits until the header shows titleId, which marks the sub-screen as open.
        mActivity.findViewById(buttonId).performClick();
        waitFor(() -> title().equals(mActivity.getString(titleId)));
    }

    private void type(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }

    /** ヘッダーの保存を押してトーストを待つ */
    private void saveExpectingToast(String toast) throws Exception {
        // Clears earlier toasts first, so a toast with the same text from the previous save cannot
        // satisfy the wait.
        ShadowToast.reset();
        mActivity.findViewById(R.id.headerRightButton).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static JsonObject user(String userId) {
        // Throws AssertionError carrying the ID when no user matches, so a mistyped ID fails
        // clearly.
        for (JsonElement e : Backend.state().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("USER_ID").getAsString().equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(userId);
    }

    private static boolean login(String mail, String password) throws Exception {
        // Credentials go straight into the query string. Success is read as the exact text
        // "RETURN-VALUE":"true" in the reply.
        return post("/api/login?EMAIL=" + mail + "&PASSWORD=" + password + "&DEVICE_TOKEN=NoData").contains("\"RETURN-VALUE\":\"true\"");
    }

    /** O9: スイッチごとにサーバーへ保存され、切ってあるもう一方は切れたまま(get_notify_setting で読み戻す) */
    @Test
    public void o9_notificationSwitchesSavedOnServer() throws Exception {
        // 前に緊急連絡を切った(ログインがサーバーの設定をそのまま置く)
        post("/api/set_notify_setting?" + DEFAULT_QUERY + "&ALERT=0&CONTACT=1");
        // Keeps the stored switch state in step with the server row that was just set.
        mPreference.isEmergencyNotice().put(false);
        openSetting();
        ((Switch) mActivity.findViewById(R.id.noticeSwitch)).setChecked(false);
        // Both sides must change: the server's NOTIFY_CONTACT becomes "0", and the local isNotice
        // becomes false.
        waitFor(() -> user("101").get("NOTIFY_CONTACT").getAsString().equals("0") && !mPreference.isNotice().get());
        // The contact save also sends the alert switch's current state, so NOTIFY_ALERT must still
        // be "0".
        assertEquals("0", user("101").get("NOTIFY_ALERT").getAsString());
        ((Switch) mActivity.findViewById(R.id.urgentNoticeSwitch)).setChecked(true);
        waitFor(() -> mPreference.isEmergencyNotice().get());
        // The reply nests its row under the key "0", as the first element of an array.
        JsonObject read = JsonParser.parseString(post("/api/get_notify_setting?" + DEFAULT_QUERY)).getAsJsonObject()
                .getAsJsonArray("0").get(0).getAsJsonObject();
        // Read back from the server, alert is now on and contact stays off.
        assertEquals("1", read.get("NOTIFY_ALERT").getAsString());
        assertEquals("0", read.get("NOTIFY_CONTACT").getAsString());
    }

    /** O10: はいでクリップをすべて外す。無ければそう知らせる */
    @Test
    public void o10_deleteAllClips() throws Exception {
        // データの hanako のクリップは子ども 202 の写真
        mPreference.pupilId().put("202");
        openSetting();
        // The confirmation dialog must be answered with its positive button before anything is
        // deleted.
        mActivity.findViewById(R.id.deleteClipButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> mActivity.getString(R.string.finish_delete_all_clip).equals(ShadowToast.getTextOfLatestToast()));
        // No photo's OKINIIRI list may still name user 101.
        for (JsonElement e : Backend.state().getAsJsonArray("photos")) {
            JsonArray clips = e.getAsJsonObject().getAsJsonArray("OKINIIRI");
            assertFalse(clips.toString(), clips.toString().contains("\"101\""));
        }
        // もう一度: 外すクリップは無い
        mActivity.findViewById(R.id.deleteClipButton).performClick();
        // The same steps with nothing left to delete give the clip_not_found toast instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> mActivity.getString(R.string.clip_not_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** O11: 形式の違うアドレスはトースト。変更後はログアウトし、新しいアドレスでログインできる */
    @Test
    public void o11_changeMailAddress() throws Exception {
        openSetting();
        push(R.id.settingMailAddlesChangeButton, R.string.setting_mail_addles_title);
        // 戻ると設定画面のヘッダー(保存ボタンなし)
        mActivity.onBackPressed();
        waitFor(() -> title().equals(mActivity.getString(R.string.setting_title)));
        // On the settings header the save button is hidden again.
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.headerRightButton).getVisibility());

        push(R.id.settingMailAddlesChangeButton, R.string.setting_mail_addles_title);
        type(R.id.newMailAddlesEdit, "hanako.example.com");
        // An address without "@" is refused on the device.
        saveExpectingToast(mActivity.getString(R.string.invalid_mail_addles_toast));
        type(R.id.newMailAddlesEdit, "taro@example.com");
        // An address already held by another user is refused with the server's own message.
        saveExpectingToast("既に登録済みのメールアドレスです。");
        type(R.id.newMailAddlesEdit, "hanako.new@example.com");
        mActivity.findViewById(R.id.headerRightButton).performClick();
        // A successful change logs out, which finishes the activity.
        waitFor(() -> mActivity.isFinishing());
        assertEquals("hanako.new@example.com", mPreference.loginMailAddles().get());
        // The new address is kept for the login screen, but the session code is gone.
        assertFalse(mPreference.authenticationCodeNumber1().exists());
        assertEquals("hanako.new@example.com", user("101").get("EMAIL").getAsString());
        // The server now accepts the new address and rejects the old one with the same password.
        assertTrue(login("hanako.new@example.com", "Hanako123"));
        assertFalse(login("hanako@example.com", "Hanako123"));
    }

    /** O12: 今のパスワード、8文字以上、英大小と数字、確認の一致を順に確かめ、変更後はログアウトする */
    @Test
    public void o12_changePassword() throws Exception {
        openSetting();
        push(R.id.settingPassWordChangeButton, R.string.setting_pass_word_title);
        // Each triple is (current, new, confirmation) with exactly one fault, in the order the
        // checks run. The faults are a wrong current password, a 7-character new password, a new
        // password without an uppercase letter, and a confirmation that does not match.
        String[][] wrong = {{"Hanako124", "Newpass123", "Newpass123"}, {"Hanako123", "Newp123", "Newp123"},
                {"Hanako123", "newpass123", "newpass123"}, {"Hanako123", "Newpass123", "Newpass124"}};
        int[] toasts = {R.string.wrong_password_toast, R.string.insufficient_number_of_digits_toast,
                R.string.no_character_toast, R.string.confirmation_wrong_password_toast};
        for (int i = 0; i < wrong.length; i++) {
            type(R.id.nowPassWordEdit, wrong[i][0]);
            type(R.id.newPassWordEdit, wrong[i][1]);
            type(R.id.confirmationNewPassWordEdit, wrong[i][2]);
            // toasts[i] is the message that must appear for wrong[i].
            saveExpectingToast(mActivity.getString(toasts[i]));
        }
        // None of the refused attempts reached the server's password.
        assertEquals("Hanako123", user("101").get("PASSWORD").getAsString());

        // The fields still hold the last triple, "Hanako123" and "Newpass123". Fixing only the
        // confirmation makes the input valid.
        type(R.id.confirmationNewPassWordEdit, "Newpass123");
        mActivity.findViewById(R.id.headerRightButton).performClick();
        waitFor(() -> mActivity.isFinishing());
        // The stored password is removed on logout.
        assertFalse(mPreference.passWord().exists());
        assertTrue(login("hanako@example.com", "Newpass123"));
        assertFalse(login("hanako@example.com", "Hanako123"));
    }
}
