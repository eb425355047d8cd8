/*
 * Builds the launcher activity from its own intent, then repeatedly runs the looper until that
 * activity starts another one. Each next activity named by its component is built the same way.
 * The walk ends when nothing starts within the polling rounds or the intent names no class. A
 * single StringBuilder then collects the visible text of the last activity, any open dialog and
 * the latest toast. It is printed and written to a file, and the decor view is drawn to a PNG.
 */
package jp.co.torsavex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 起動コマンド(./start)だけが走らせる。アプリを Android が起動するとおりに動かす: マニフェストの
 * MAIN/LAUNCHER のアクティビティをそのインテントで作り、アプリが開くアクティビティを順にたどり、
 * 着いた画面の見えている文字を出して target/start.txt に書き、画面を target/start.png に描く。
 * 権限は利用者が許可した状態にする。ほかのアプリへのインテント(ブラウザなど、クラスを名指ししないもの)で止まる。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void server() {
        // Starting here also sets the server URL property before app code runs.
        Backend.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        String[] asked = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) {
            shadowOf(app).grantPermissions(asked);
        }
        Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
        StringBuilder out = new StringBuilder();
        Activity current = null;
        while (intent != null) {
            // An implicit intent has no component, so it marks a hand-off to another app and ends
            // the walk.
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (name == null) {
                out.append("(not followed: ").append(intent).append(")\n");
                break;
            }
            out.append("> ").append(name).append('\n');
            // setup() runs create, start, postCreate, resume and visible, so the layout exists
            // before settle runs the looper. Earlier activities are not finished.
            current = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            // A null result leaves current as the last screen and ends the loop.
            intent = settle(current);
        }
        // Fails only when the first intent already named no class.
        assertNotNull(current);

        out.append("== ").append(current.getClass().getName()).append('\n');
        texts(current.getWindow().getDecorView(), out);
        // The latest dialog may already be closed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("== dialog\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        // The latest toast can come from any screen in the run, not only the last one.
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("== toast\n").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(out);
        Files.write(Paths.get("target/start.txt"), out.toString().getBytes(StandardCharsets.UTF_8));

        View root = current.getWindow().getDecorView();
        // Uses the decor view's laid-out size. A width or height of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /** メインスレッドと通信を進め、次に開かれたアクティビティのインテントを返す。5秒何も開かれなければ null */
    private static Intent settle(Activity activity) throws InterruptedException {
        for (int quiet = 0; quiet < 50; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // reported once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** 見えている TextView の文字(空なら入力欄のヒント)を上から順に */
    private static void texts(View v, StringBuilder out) {
        // isShown also checks every ancestor, so a hidden subtree is skipped whole.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // For example, an empty EditText with hint Email is written as [Email].
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "[" + ((EditText) v).getHint() + "]";
            }
            // A view with neither text nor hint adds no line.
            if (t.length() > 0) {
                out.append(t).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            // Walks depth-first in child index order, which follows the layout tree rather than
            // screen position.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
