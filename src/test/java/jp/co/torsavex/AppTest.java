/*
 * Gives each test a fresh server state and stored login before it runs. Helpers advance the main
 * looper while polling a condition, use the growing count of shown dialogs to tell when requests
 * have answered, and query the server directly to get expected values.
 */
package jp.co.torsavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.torsavex.preferences.Preference_;

/**
 * ジョブのテストの土台: バックエンド代替を起動して初期データに戻し、マニフェストの権限を許可し、
 * ログイン画面が残すとおりのログイン済み状態(データファイルの家族アカウント hanako とそのセッション、
 * 子ども 201)を置く。ログイン前から始めるテストは mPreference.clear() する。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** データファイルの既定のセッション(アプリが送るとおり URL エンコードしたもの) */
    protected static final String DEFAULT_QUERY = "EMAIL=hanako%40example.com&AUTH1=a1hanako&AUTH2=a2hanako";

    protected Application mApp;
    protected Preference_ mPreference;

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void loggedIn() throws Exception {
        // Reset comes first, so every test starts from the data file whatever earlier tests
        // changed on the server.
        Backend.reset();
        mApp = RuntimeEnvironment.getApplication();
        String[] asked = mApp.getPackageManager()
                .getPackageInfo(mApp.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // requestedPermissions is null when the manifest requests none.
        if (asked != null) {
            shadowOf(mApp).grantPermissions(asked);
        }
        mPreference = new Preference_(mApp);
        mPreference.loginMailAddles().put("hanako@example.com");
        mPreference.passWord().put("Hanako123");
        mPreference.authenticationCodeNumber1().put("a1hanako");
        mPreference.authenticationCodeNumber2().put("a2hanako");
        mPreference.userId().put("101");
        mPreference.pupilId().put("201");
        mPreference.pupilName().put("さくら");
        mPreference.classId().put("3");
        mPreference.branchId().put("1");
    }

    /** メインスレッドと通信を進めながら条件を待つ(10秒まで) */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the looper by 100 ms of virtual time, checks the condition, then sleeps
        // 100 ms of real time so that network threads can progress.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        // Fails the test if the condition never held within the rounds.
        throw new AssertionError("condition not met");
    }

    /** 今までに出たダイアログの数(通信はそれぞれ通信中のダイアログを出す) */
    protected static int shown() {
        // Counts dialogs shown so far, including closed ones, so the number only grows within a
        // test.
        return ShadowDialog.getShownDialogs().size();
    }

    /** before 個のあとに n 個のダイアログが出て、どれも閉じるまで待つ(n 件の通信の応答が届くまで) */
    protected static void answered(int before, int n) throws Exception {
        // For example, with before 2 and n 1 this waits until a third dialog has appeared and none
        // is still open.
        waitFor(() -> shown() >= before + n && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** サーバーへ直に POST する(アプリの外から状態を確かめる) */
    protected static String post(String path) throws Exception {
        // start() returns the recorded URL, and launches the server only if no URL is recorded.
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.start() + path).openConnection();
        c.setRequestMethod("POST");
        // getInputStream throws for an error status, so a failing request fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
