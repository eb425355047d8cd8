/*
 * Runs start-up and account flows the way a user reaches them: the launcher, the login screen, a
 * tapped push notification and a shop deep link. Each activity the app starts is built in turn
 * from its intent. nextStarted waits for the intent, launch builds the activity named by its
 * component, and follow chains the two. Results are checked in the app's stored preferences, in
 * Backend.state() (users, sessions, device tokens, the outbox and request lines), and in
 * Robolectric's record of dialogs, toasts and notifications. Tests that edit the backend data
 * restart it in a finally block.
 */
package jp.co.torsavex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.torsavex.AppTest;
import jp.co.torsavex.Backend;
import jp.co.torsavex.R;
import jp.co.torsavex.activity.DummyActivity;
import jp.co.torsavex.activity.LoginActivity_;
import jp.co.torsavex.activity.MainActivity_;
import jp.co.torsavex.activity.PurchaseResultActivity_;
import jp.co.torsavex.activity.SplashActivity_;
import jp.co.torsavex.enums.GlobalMenuEnum;
import jp.co.torsavex.service.MyFcmListenerService;
import jp.co.torsavex.service.MyInstanceIdService;

/**
 * 起動とアカウントのジョブ S1-S10。利用者が着くとおりに始める: ランチャーのアクティビティ、ログイン画面、
 * 届いたプッシュ、ポイントショップからのディープリンク。アプリが開くアクティビティは順にたどる。
 */
public class StartTest extends AppTest {

    /** S1: 保存したログインでランチャーから起動 → トークンを保存し、1秒後にログインしてメイン画面 */
    @Test
    public void s1_launcherWithStoredLoginOpensMain() throws Exception {
        // The launcher intent names its activity explicitly, so launch can build it directly.
        Activity splash = launch(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        assertTrue(splash instanceof SplashActivity_);
        // The splash screen requests no runtime permission.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        String token = FirebaseInstanceId.getInstance().getToken();
        // The Firebase token is stored before any login.
        assertEquals(token, mPreference.deviceToken().get());
        // After 900 ms nothing has been started yet, which shows that the move to the main screen
        // is delayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(mApp).peekNextStartedActivity());

        // nextStarted waits past the delay until the main screen's intent appears, and the splash
        // finishes.
        assertEquals(MainActivity_.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // 新しいセッションと端末トークンが保存され、サーバーにも登録される
        JsonObject user = user("101");
        assertTrue(user.getAsJsonArray("DEVICE_TOKENS").toString().contains(token));
        // The stored session code is the one the server just issued, not the seeded "a2hanako".
        assertTrue(user.getAsJsonArray("SESSIONS").toString().contains(mPreference.authenticationCodeNumber2().get()));
        assertFalse(mPreference.authenticationCodeNumber2().get().equals("a2hanako"));
        assertEquals("101", mPreference.userId().get());
    }

    /** S1: 保存したログインが通らなければログイン画面(メールは残し、セッションは消す) */
    @Test
    public void s1_launcherWithStaleLoginOpensLoginScreen() throws Exception {
        // A password different from the server's makes the stored login fail.
        mPreference.passWord().put("Changed999");
        Activity splash = launch(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        Activity login = follow(splash);
        assertTrue(login instanceof LoginActivity_);
        // The login screen is prefilled with the kept mail address.
        assertEquals("hanako@example.com", text(login, R.id.mailAddlesEdit));
        // Cleared preferences read as "NoData".
        assertEquals("NoData", mPreference.authenticationCodeNumber1().get());
        assertEquals("NoData", mPreference.userId().get());
        assertEquals("NoData", mPreference.pupilId().get());
    }

    /** S2: 版数ファイルの required_version より古いアプリは更新ダイアログが出て、ログインできない */
    @Test
    public void s2_olderAppGetsUpdateDialogAndCannotLogIn() throws Exception {
        // 1.10.0 は 1.9.11 より新しい(文字列の比較なら逆になる)
        Backend.restart(data -> data.getAsJsonObject("app_version").addProperty("required_version", "1.10.0"));
        try {
            mPreference.clear();
            Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
            // The version check on the login screen shows one update dialog before any input.
            waitFor(() -> updateDialogs() == 1);
            type(login, R.id.mailAddlesEdit, "hanako@example.com");
            type(login, R.id.passWordEdit, "Hanako123");
            login.findViewById(R.id.loginButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The login attempt shows a second dialog instead of logging in.
            assertEquals(2, updateDialogs());
            // The server still has a single session, so no login request succeeded.
            assertEquals(1, user("101").getAsJsonArray("SESSIONS").size());
            assertNull(shadowOf(mApp).peekNextStartedActivity());

            // OK はストアの更新ページを開く
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The OK button opens the store page for the app's package in a VIEW intent.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = shadowOf(mApp).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://store.example/apps/jp.co.torsavex", store.getDataString());
        } finally {
            Backend.restart(null);
        }
    }

    /** S3: メールとパスワードでログイン → 最初の子ども、一人っ子か、通知設定を保存してメイン画面。「+」のあるメールでも */
    @Test
    public void s3_mailLoginStoresFirstChildAndNotifySwitches() throws Exception {
        // The address change goes through the API with percent-encoding: %2B is "+" and %40 is
        // "@". The "+" therefore reaches the server as itself, not as a space.
        post("/api/update_mailadress?EMAIL=taro@example.com&AUTH1=a1taro&AUTH2=a2taro&NEW_MAILADRESS=taro%2Bkids%40example.com");
        mPreference.clear();
        Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // The address with "+" is typed as is; logging in with it must still work.
        type(login, R.id.mailAddlesEdit, "taro+kids@example.com");
        type(login, R.id.passWordEdit, "Taro1234");
        login.findViewById(R.id.loginButton).performClick();

        assertEquals(MainActivity_.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("taro+kids@example.com", mPreference.loginMailAddles().get());
        // User 102 has restricted permission 1. The first child, 201, is stored with its name and
        // class 3.
        assertEquals("102", mPreference.userId().get());
        assertEquals(1, (int) mPreference.userPermission().get());
        assertEquals("201", mPreference.pupilId().get());
        assertEquals("さくら", mPreference.pupilName().get());
        assertEquals("3", mPreference.classId().get());
        // This account has more than one child, so isOnlyChild is false.
        assertFalse(mPreference.isOnlyChild().get());
        // taro は連絡帳の通知を切っている
        assertTrue(mPreference.isEmergencyNotice().get());
        assertFalse(mPreference.isNotice().get());
        // パスワードは URL に載らない
        assertTrue(requests().contains("POST /api/login"));
        assertFalse(requests().contains("PASSWORD"));
    }

    /** S3: 空欄、違うパスワード、登録済みの ID、子どものいないアカウントはトーストを出して画面に残る */
    @Test
    public void s3_emptyFieldsWrongPasswordAndRegisteredIdToastAndStay() throws Exception {
        mPreference.clear();
        Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // With both fields empty, the no_setting toast appears.
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> login.getString(R.string.no_setting_toast).equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        // With only the mail address typed, the same toast appears.
        type(login, R.id.mailAddlesEdit, "hanako@example.com");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> login.getString(R.string.no_setting_toast).equals(ShadowToast.getTextOfLatestToast()));

        // The mail address is still in place, so only the password is wrong.
        type(login, R.id.passWordEdit, "wrong");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> login.getString(R.string.login_error_toast).equals(ShadowToast.getTextOfLatestToast()));

        // メールを登録済みの人の発行 ID はメールでログインするよう促す
        type(login, R.id.mailAddlesEdit, "30120011");
        type(login, R.id.passWordEdit, "Hanako123");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> login.getString(R.string.error_registered_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(mApp).peekNextStartedActivity());
        // The session field stays "NoData", so nothing was stored from the failed attempts.
        assertEquals("NoData", mPreference.authenticationCodeNumber1().get());

        // 子どもが一人もいないアカウントもトーストを出して残る
        Backend.restart(data -> data.add("pupils", new JsonArray()));
        try {
            // Clears earlier toasts, since login_error_toast was already shown above.
            ShadowToast.reset();
            type(login, R.id.mailAddlesEdit, "taro@example.com");
            type(login, R.id.passWordEdit, "Taro1234");
            login.findViewById(R.id.loginButton).performClick();
            waitFor(() -> login.getString(R.string.login_error_toast).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(login.isFinishing());
            assertNull(shadowOf(mApp).peekNextStartedActivity());
        } finally {
            Backend.restart(null);
        }
    }

    /** S4: 発行 ID の初回ログイン → メールアドレス登録(mode 2) → 送信完了 → ログイン画面。以後そのメールでログインできる */
    @Test
    public void s4_firstLoginWithIdRegistersMail() throws Exception {
        mPreference.clear();
        Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.mailAddlesEdit, "30120013");
        type(login, R.id.passWordEdit, "Kazuko123");
        login.findViewById(R.id.loginButton).performClick();

        // An issued ID on first login goes to the main screen in mode 2, not to the normal tabs.
        Activity main = follow(login);
        assertEquals(2, ((MainActivity_) main).getIntent().getIntExtra(MainActivity_.M_MODE_EXTRA, 0));
        waitFor(() -> main.findViewById(R.id.newMailAddlesEdit) != null);
        type(main, R.id.newMailAddlesEdit, "kazuko@example.com");
        main.findViewById(R.id.headerRightButton).performClick();
        // Sending moves to a screen holding mailSentText, under the set_mail_title header.
        waitFor(() -> main.findViewById(R.id.mailSentText) != null);
        assertEquals(main.getString(R.string.set_mail_title), text(main, R.id.headerTitleArea));

        main.findViewById(R.id.sendLoginButton).performClick();
        // The follow-up button returns to the login screen with the new address filled in.
        Activity again = follow(main);
        assertTrue(again instanceof LoginActivity_);
        assertEquals("kazuko@example.com", text(again, R.id.mailAddlesEdit));
        JsonObject kazuko = user("103");
        assertEquals("kazuko@example.com", kazuko.get("EMAIL").getAsString());
        // Registration is a POST with no password in any URL.
        assertTrue(requests().contains("POST /api/temp_registration.php"));
        assertFalse(requests().contains("PASSWORD"));
        // The outbox holds a mail to the new address.
        assertTrue(Backend.state().getAsJsonArray("outbox").toString().contains("kazuko@example.com"));
        JSONObject row = new JSONObject(post("/api/login?EMAIL=kazuko@example.com&PASSWORD=Kazuko123&DEVICE_TOKEN=NoData"))
                .getJSONArray("0").getJSONObject(0);
        // After registration the server reports INIT_FLG "0" for this account.
        assertEquals("0", row.getString("INIT_FLG"));
    }

    /** S5: パスワードを忘れた(mode 1): 知らないメールはトースト、登録メールには再設定メール → 送信完了 → ログイン画面 */
    @Test
    public void s5_forgotPasswordSendsResetMail() throws Exception {
        mPreference.clear();
        Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // The forgot-password button on the login screen opens the main screen and finishes the
        // login screen.
        login.findViewById(R.id.forgetPassWordButton).performClick();
        Activity main = follow(login);
        assertTrue(login.isFinishing());
        waitFor(() -> main.findViewById(R.id.forgetPassMailAddlesEdit) != null);
        assertEquals(main.getString(R.string.forget_pass_title), text(main, R.id.headerTitleArea));

        type(main, R.id.forgetPassMailAddlesEdit, "nobody@example.com");
        main.findViewById(R.id.sendButton).performClick();
        // An unknown address gets the no_registration toast and stays on the form.
        waitFor(() -> main.getString(R.string.no_registration_toast).equals(ShadowToast.getTextOfLatestToast()));

        type(main, R.id.forgetPassMailAddlesEdit, "hanako@example.com");
        main.findViewById(R.id.sendButton).performClick();
        waitFor(() -> main.findViewById(R.id.mailSentText) != null);
        assertEquals(main.getString(R.string.pass_word_reset_mail_sent_text), text(main, R.id.mailSentText));
        main.findViewById(R.id.sendLoginButton).performClick();
        assertTrue(follow(main) instanceof LoginActivity_);

        // メールの仮パスワードでログインでき、古いパスワードは通らない
        JsonArray outbox = Backend.state().getAsJsonArray("outbox");
        // The newest outbox mail is the reset mail. The temporary password is whatever follows its
        // first colon, with spaces trimmed.
        String body = outbox.get(outbox.size() - 1).getAsJsonObject().get("BODY").getAsString();
        String password = body.substring(body.indexOf(':') + 1).trim();
        assertEquals("true", new JSONObject(post("/api/login?EMAIL=hanako@example.com&PASSWORD=" + password
                + "&DEVICE_TOKEN=NoData")).getString("RETURN-VALUE"));
        assertEquals("false", new JSONObject(post("/api/login?EMAIL=hanako@example.com&PASSWORD=Hanako123"
                + "&DEVICE_TOKEN=NoData")).getString("RETURN-VALUE"));
    }

    /** S6: その他 → ログアウト → はい: サーバーが端末トークンとセッションを外し、ログイン画面 */
    @Test
    public void s6_logoutDropsDeviceToken() throws Exception {
        // Logs in with the current Firebase token, so the server holds it before logout.
        String token = FirebaseInstanceId.getInstance().getToken();
        mPreference.deviceToken().put(token);
        post("/api/login?EMAIL=hanako@example.com&PASSWORD=Hanako123&DEVICE_TOKEN=" + token);
        assertTrue(user("101").getAsJsonArray("DEVICE_TOKENS").toString().contains(token));

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitFor(() -> text(main, R.id.headerTitleArea).length() > 0);
        main.findViewById(R.id.menu04).performClick();
        waitFor(() -> main.getString(R.string.detail_title).equals(text(main, R.id.headerTitleArea)));
        // The logout item opens a confirmation dialog, and its okButton is pressed once it exists.
        main.findViewById(R.id.detailMenu06).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.okButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();

        assertTrue(follow(main) instanceof LoginActivity_);
        JsonObject user = user("101");
        // The server drops both the device token and the old session.
        assertFalse(user.getAsJsonArray("DEVICE_TOKENS").toString().contains(token));
        assertFalse(user.getAsJsonArray("SESSIONS").toString().contains("a2hanako"));
        assertEquals("NoData", mPreference.userId().get());
        assertEquals("NoData", mPreference.authenticationCodeNumber1().get());
        // Only the mail address survives logout.
        assertEquals("hanako@example.com", mPreference.loginMailAddles().get());
    }

    /** S7: ユーザー ID が無いままバックグラウンドから戻る → ログイン情報を消してログイン画面 */
    @Test
    public void s7_restartWithoutUserIdGoesToLogin() throws Exception {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        // Pausing and stopping stands in for going to the background. The user ID is removed while
        // stopped, and restart brings the activity back.
        controller.pause().stop();
        mPreference.userId().remove();
        controller.restart();

        assertTrue(follow(controller.get()) instanceof LoginActivity_);
        assertTrue(controller.get().isFinishing());
        // Everything except the mail address is reset to "NoData".
        assertEquals("NoData", mPreference.passWord().get());
        assertEquals("NoData", mPreference.authenticationCodeNumber2().get());
        assertEquals("NoData", mPreference.pupilId().get());
        assertEquals("NoData", mPreference.classId().get());
        assertEquals("hanako@example.com", mPreference.loginMailAddles().get());
    }

    /** S8: アプリが閉じているときの緊急(ALERT)のプッシュ → 通知 → タップ → 起動画面を経て緊急のお知らせ */
    @Test
    public void s8_alertPushWhileAwayOpensUrgentNotices() throws Exception {
        // ALERT notifications use ID 100.
        Intent tap = push("ALERT", 100);
        Activity dummy = Robolectric.buildActivity(DummyActivity.class, tap).setup().get();
        // The tap target stores the push kind and finishes at once.
        assertTrue(dummy.isFinishing());
        assertEquals("ALERT", mPreference.pushKind().get());
        // With no main screen running, the tap goes through the splash screen.
        Activity splash = follow(dummy);
        assertTrue(splash instanceof SplashActivity_);

        MainActivity_ main = (MainActivity_) follow(splash);
        waitFor(() -> main.displayMenu() == GlobalMenuEnum.NOTICE
                && main.getString(R.string.emergency_notice).equals(text(main, R.id.noticeTitle)));
        // Once the notice is shown, the stored push kind is cleared to "".
        assertEquals("", mPreference.pushKind().get());
    }

    /** S8: 画面を出しているときの連絡帳(CONTACT)のプッシュ → 通知のタップで連絡帳の一覧 */
    @Test
    public void s8_contactPushWhileShownOpensContactList() throws Exception {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        waitFor(() -> text(main, R.id.headerTitleArea).length() > 0);

        // CONTACT notifications use ID 101.
        Intent tap = push("CONTACT", 101);
        controller.pause();
        Activity dummy = Robolectric.buildActivity(DummyActivity.class, tap).setup().get();
        // While the main screen exists, the tap skips the splash screen and targets MainActivity_
        // directly.
        Intent next = nextStarted(dummy);
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(dummy.isFinishing());
        // The intent is delivered to the same paused instance, not to a new activity.
        controller.newIntent(next).resume();
        waitFor(() -> main.displayMenu() == GlobalMenuEnum.CONTACT
                && main.getString(R.string.contact_list_title).equals(text(main, R.id.headerTitleArea))
                && main.findViewById(R.id.contactListArea) != null);
    }

    /** S9: トークンの更新を保存する(次のログインで送られる) */
    @Test
    public void s9_tokenRefreshIsStored() {
        mPreference.deviceToken().put("old-token");
        // Only the service's onTokenRefresh is called, and it must overwrite "old-token".
        Robolectric.buildService(MyInstanceIdService.class).create().get().onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), mPreference.deviceToken().get());
    }

    /** S10: ポイントショップからのディープリンク(アプリは閉じている) → メイン画面が結果を一度だけ出し、フラグを消す */
    @Test
    public void s10_shopReturnShowsResultOnce() throws Exception {
        // A failed purchase, arriving while no activity runs.
        Activity result = deepLink("torsavex://purchase?complete=true&result=failure");
        Activity splash = follow(result);
        assertTrue(splash instanceof SplashActivity_);
        // The main screen is built from the intent the splash screen started, so the purchase
        // result travels with it.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class, nextStarted(splash)).setup();
        waitFor(() -> "ポイントの購入に失敗しました。".equals(purchaseMessage()));
        // Both purchase flags are cleared once the result is shown.
        assertFalse(mPreference.isPurchaseAfter().get());
        assertFalse(mPreference.isPurchaseComplete().get());

        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming after OK must not bring the dialog back.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(purchaseMessage());
    }

    /** S10: 画面を出しているときのディープリンク: 中止と成功もそれぞれの文で出る */
    @Test
    public void s10_shopReturnWhileShownCancelledAndCompleted() throws Exception {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        waitFor(() -> text(controller.get(), R.id.headerTitleArea).length() > 0);
        String[][] cases = {{"complete=false", "ポイントの購入を中止しました。"},
                {"complete=true&result=success", "ポイントの購入が完了しました。"}};
        for (String[] c : cases) {
            // Pausing the main screen stands in for leaving it for the shop.
            controller.pause();
            Activity result = deepLink("torsavex://purchase?" + c[0]);
            Intent next = nextStarted(result);
            // While the main screen exists, the result activity hands over straight to
            // MainActivity_ and finishes.
            assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
            assertTrue(result.isFinishing());
            controller.newIntent(next).resume();
            waitFor(() -> c[1].equals(purchaseMessage()));
            // Each dialog is dismissed so purchaseMessage sees only the next case's message.
            ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // ---- 手助け ----

    /** プッシュ(データメッセージ)をサービスに渡し、出た通知 id を確かめ、そのタップで開くインテントを返す */
    private Intent push(String type, int id) throws Exception {
        // A data-only message whose click_action is the push type.
        Map<String, String> data = new HashMap<>();
        data.put("title", "保育園");
        data.put("body", type + " のお知らせ");
        data.put("click_action", type);
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service must create the "fcm_channel" channel and post the notification on it with
        // the given ID.
        assertNotNull(nm.getNotificationChannel("fcm_channel"));
        Notification n = shadowOf(nm).getNotification(id);
        assertEquals("fcm_channel", n.getChannelId());
        // Firing the notification's PendingIntent stands in for a tap. After the looper runs, the
        // started activity is read from the application's shadow.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tap = shadowOf(mApp).getNextStartedActivity();
        assertEquals(DummyActivity.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    /** ブラウザが開くとおりにディープリンクを解決して、その先のアクティビティを作る */
    private Activity deepLink(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolves the intent with the BROWSABLE category, as a browser does, so the manifest's
        // intent filter is what is tested.
        String target = mApp.getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(PurchaseResultActivity_.class.getName(), target);
        // Making the intent explicit lets Robolectric build that activity with the original URI.
        view.setClassName(mApp, target);
        return Robolectric.buildActivity(PurchaseResultActivity_.class, view).setup().get();
    }

    /** 出ている購入結果ダイアログの文(無ければ null) */
    private static String purchaseMessage() {
        // Dismissed dialogs are skipped. The first showing dialog that has a dialogMessage view
        // gives the text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.isShowing() ? d.findViewById(R.id.dialogMessage) : null;
            if (message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    /** 出た「古いバージョン」のダイアログの数 */
    private static int updateDialogs() {
        int n = 0;
        // Counts every AlertDialog in the shown list whose title matches, whether it is still
        // showing or not. The count therefore grows with each dialog raised.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "古いバージョンです。".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                n++;
            }
        }
        return n;
    }

    /** ランチャーなどのインテントの先のアクティビティを作る */
    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        // The intent must name its component; the class is loaded from that name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** from が開いた次のアクティビティを作る */
    private static Activity follow(Activity from) throws Exception {
        return launch(nextStarted(from));
    }

    /** 通信を進めながら、from が次に開いたアクティビティのインテントを待つ */
    private static Intent nextStarted(Activity from) throws InterruptedException {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] next = new Intent[1];
        // Each poll consumes the next started intent, so it is returned rather than read again.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        View v = activity.findViewById(id);
        // A missing view reads as "", so title checks can run before the view exists.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** サーバーが受けたリクエストの行("メソッド URI") */
    private static String requests() {
        // The whole list as one JSON string, so contains matches any part of any line.
        return Backend.state().getAsJsonArray("requests").toString();
    }

    /** サーバーのユーザー */
    private static JsonObject user(String userId) {
        // Throws AssertionError with the ID if the backend has no such user.
        for (JsonElement e : Backend.state().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("USER_ID").getAsString().equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(userId);
    }
}
