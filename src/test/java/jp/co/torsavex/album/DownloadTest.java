/*
 * UI tests for the photo download screen, where files are saved through a MediaStore provider that
 * is installed before each test. A test marks photos as bought with restart, opens the download
 * screen, waits until the header's right button shows and then saves. It saves either one photo
 * from the detail view or several photos in selection mode. Dialogs are read through ShadowDialog,
 * filtered by latest to the current activity, and checked by type and title. Results are checked
 * on the rows and bytes the provider recorded and on the scan broadcasts. Two tests remove 9001's
 * full-size image from the backend between selecting and saving to drive the failure and retry
 * dialog.
 */
package jp.co.torsavex.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.torsavex.Backend;
import jp.co.torsavex.R;
import jp.co.torsavex.activity.MainActivity_;

/** 写真ダウンロード: 購入済みの写真の一覧(A7)、1枚の保存(A8)、まとめて保存と再試行(A9)。保存先は MediaStore */
public class DownloadTest extends AlbumAppTest {

    /**
     * A fresh provider for each test, so the row counts and file lookups see only this test's
     * saves.
     */
    private MediaStoreProvider mMedia;

    @Before
    public void mediaStore() {
        mMedia = MediaStoreProvider.install();
    }

    /** A7: 購入済みの写真だけが日ごとに並び、30枚ずつ、下までスクロールすると続きが出る。続きが無くなっても保存のボタンは残る */
    @Test
    public void a7_purchasedPhotosThirtyAPage() throws Exception {
        // 32 bought photos, all on the same day three days back.
        restart(data -> addPhotos(data, "72", 9500, 32, "{day-3}", true));
        MainActivity_ activity = open(R.id.detailMenu02, R.string.photo_download_title);
        ViewGroup area = activity.findViewById(R.id.photoListArea);
        // The first page holds 30 photos.
        waitFor(() -> photos(area) == 30);
        ScrollView scroll = activity.findViewById(R.id.photoListScroll);
        // The scroll is repeated on each poll, because the area's height can still change while
        // the first page is laid out.
        waitFor(() -> {
            scroll.scrollTo(0, area.getHeight());
            return photos(area) == 32;
        });
        // 日の見出しは1つ(全部が同じ日)
        assertEquals(1, all(area, R.id.albumListTitle).size());

        // 最後のページの先は写真が無い(false): まとめて保存のボタンは出たまま
        View right = activity.findViewById(R.id.headerRightButton);
        waitFor(() -> right.getVisibility() == View.VISIBLE);
        // Scrolling up and down again asks for the page after the last one, whose answer is false.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, area.getHeight());
        // Waits until no dialog is showing, that is, until the loading for that request has ended.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(View.VISIBLE, right.getVisibility());
    }

    /** A7: 最後に終わったサムネイルが届かなくても、まとめて保存のボタンは出る */
    @Test
    public void a7_buttonAfterAThumbnailFails() throws Exception {
        restart(data -> {
            bought(data, "9001");
            // The first photo's thumbnail URL now points under /gone/, so that thumbnail fails to
            // load.
            data.getAsJsonArray("photos").get(0).getAsJsonObject().addProperty("IMAGE_URL", "{base}/gone/p9001_s.jpg");
        });
        MainActivity_ activity = open(R.id.detailMenu02, R.string.photo_download_title);
        waitFor(() -> photos(activity.findViewById(R.id.photoListArea)) == 1);
        View right = activity.findViewById(R.id.headerRightButton);
        waitFor(() -> right.getVisibility() == View.VISIBLE);
    }

    /** A8: 写真を開いて保存すると進捗のあと完了ダイアログが出て、Pictures/Uchinoko に uchinoko_日時.jpg ができる */
    @Test
    public void a8_downloadOnePhoto() throws Exception {
        restart(data -> bought(data, "9001"));
        MainActivity_ activity = open(R.id.detailMenu02, R.string.photo_download_title);
        ViewGroup area = activity.findViewById(R.id.photoListArea);
        View right = activity.findViewById(R.id.headerRightButton);
        waitFor(() -> right.getVisibility() == View.VISIBLE);
        // Opens the detail view of the first photo shown.
        all(area, R.id.downloadImage00).get(0).performClick();
        // 見出しは撮影日(M月d日)
        LocalDate day = LocalDate.now().minusDays(20);
        // The header shows the shooting date, 20 days back in the default data.
        waitFor(() -> title(activity).equals(day.getMonthValue() + "月" + day.getDayOfMonth() + "日"));

        // 保存先の URL が届くまで保存ボタンは何もしない。押せたら進捗のダイアログ(通信中のものとは別)
        waitFor(() -> {
            // The click is repeated on each poll because it does nothing until the save URL has
            // arrived.
            right.performClick();
            return latest(activity) instanceof ProgressDialog && latest(activity).isShowing()
                    && "Downloading files..".equals(String.valueOf(shadowOf((ProgressDialog) latest(activity)).getTitle()));
        });
        // Kept so the test can check that this dialog closes once the save has ended.
        Dialog progress = latest(activity);
        waitFor(() -> dialog(activity.getSupportFragmentManager(), "download_complete") != null);
        waitFor(() -> !progress.isShowing());
        // The name is the fixed prefix, 14 digits and .jpg, with no photo ID in a single save.
        List<ContentValues> saved = mMedia.saved("uchinoko_\\d{14}\\.jpg");
        assertEquals(1, saved.size());
        // Exactly one row was inserted in total, so no other file was written.
        assertEquals(1, mMedia.rows.size());
        // The saved bytes must equal the full-size image the backend serves.
        assertArrayEquals(get("/img/p9001.jpg"), mMedia.bytes(saved.get(0)));
        assertTrue(scanned(saved.get(0)));

        // OK で一覧へ戻り、まとめて保存のボタンがまた出る
        dialog(activity.getSupportFragmentManager(), "download_complete").requireView().findViewById(R.id.okButton).performClick();
        waitFor(() -> title(activity).equals(activity.getString(R.string.photo_download_title)));
        waitFor(() -> right.getVisibility() == View.VISIBLE);
    }

    /** A8: 保存の途中で進捗の「Cancel」を押すと、完了ではなく失敗のダイアログが出る */
    @Test
    public void a8_cancelledDownloadIsNoSuccess() throws Exception {
        restart(data -> bought(data, "9001"));
        // 保存先を開くところで止め、中止を押してから書かせる
        mMedia.hold = new java.util.concurrent.CountDownLatch(1);
        MainActivity_ activity = open(R.id.detailMenu02, R.string.photo_download_title);
        View right = activity.findViewById(R.id.headerRightButton);
        waitFor(() -> right.getVisibility() == View.VISIBLE);
        all(activity.findViewById(R.id.photoListArea), R.id.downloadImage00).get(0).performClick();
        waitFor(() -> !title(activity).equals(activity.getString(R.string.photo_download_title)));
        waitFor(() -> {
            right.performClick();
            return latest(activity) instanceof ProgressDialog && latest(activity).isShowing()
                    && "Downloading files..".equals(String.valueOf(shadowOf((ProgressDialog) latest(activity)).getTitle()));
        });
        Dialog progress = latest(activity);
        ((ProgressDialog) progress).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latch is released only after the progress dialog has closed from the cancel.
        waitFor(() -> !progress.isShowing());
        mMedia.hold.countDown();
        waitFor(() -> dialog(activity.getSupportFragmentManager(), "download_complete") != null);
        // The result dialog reuses the download_complete tag but shows the failure message.
        assertEquals("ダウンロードに失敗しました", ((TextView) dialog(activity.getSupportFragmentManager(), "download_complete")
                .requireView().findViewById(R.id.dialogMessage)).getText().toString());
    }

    /**
     * A9: 選んだ写真をまとめて保存する。届かない写真は5回まで自動で再試行し、それでもだめなら
     * ダイアログの「再試行」でその写真を保存し直す。ファイル名は uchinoko_日時_写真ID.jpg
     */
    @Test
    public void a9_bulkDownloadRetriesTheFailedPhoto() throws Exception {
        restart(data -> bought(data, "9001", "9002"));
        // Selection mode is entered with the unedited data, so both photos are listed.
        MainActivity_ activity = selectMode();
        // 同じ日の2枚は新しい順に1行: 9002, 9001。9001 から選ぶ
        activity.findViewById(R.id.checkbox01).performClick();
        activity.findViewById(R.id.checkbox00).performClick();
        // The data changes after selection and before the download, so the list stays the same
        // while 9001's file can no longer be fetched.
        restart(DownloadTest::withoutImage9001);
        activity.findViewById(R.id.go_download_contents).performClick();
        // The progress dialog opened by the click; its message counts successes.
        ProgressDialog progress = (ProgressDialog) latest(activity);
        AlertDialog failed = failedDialog(activity);
        // 9002 is saved while 9001 fails, which gives "1/2" in the message.
        waitFor(() -> mMedia.saved("uchinoko_\\d{14}_9002\\.jpg").size() == 1
                && "1/2ダウンロード成功".equals(String.valueOf(shadowOf(progress).getMessage())));
        assertEquals(0, mMedia.saved("uchinoko_\\d{14}_9001\\.jpg").size());

        // 画像がサーバーに戻ってから再試行
        restart(data -> bought(data, "9001", "9002"));
        // The positive button of the failure dialog retries the failed photo.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Completion is reported as a toast here, not as the download_complete dialog.
        waitFor(() -> activity.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast()));
        List<ContentValues> saved = mMedia.saved("uchinoko_\\d{14}_9001\\.jpg");
        assertEquals(1, saved.size());
        assertArrayEquals(get("/img/p9001.jpg"), mMedia.bytes(saved.get(0)));
        assertEquals(1, mMedia.saved("uchinoko_\\d{14}_9002\\.jpg").size());
        // 行は保存した2枚のものだけで、どちらも Pictures/Uchinoko のそのファイルのスキャンを頼む
        assertEquals(2, mMedia.rows.size());
        assertTrue(scanned(saved.get(0)));
        assertTrue(scanned(mMedia.saved("uchinoko_\\d{14}_9002\\.jpg").get(0)));
        assertTrue(activity.findViewById(R.id.go_download_contents).isEnabled());
    }

    /** A9: 再試行せず「終了」しても保存ボタンはまた押せ、選んだままの写真をもう一度まとめて保存できる */
    @Test
    public void a9_endAfterFailureThenDownloadAgain() throws Exception {
        restart(data -> bought(data, "9001", "9002"));
        MainActivity_ activity = selectMode();
        // Selected in the other order from the retry test.
        activity.findViewById(R.id.checkbox00).performClick();
        activity.findViewById(R.id.checkbox01).performClick();
        restart(DownloadTest::withoutImage9001);
        View go = activity.findViewById(R.id.go_download_contents);
        go.performClick();
        // The save button is disabled as soon as the bulk save starts.
        assertFalse(go.isEnabled());
        // The negative button ends without retrying, and the button becomes usable again.
        failedDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(go::isEnabled);

        // The data is restored, and the same selection is saved again.
        restart(data -> bought(data, "9001", "9002"));
        go.performClick();
        waitFor(() -> activity.getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, mMedia.saved("uchinoko_\\d{14}_9001\\.jpg").size());
        // 9002 now exists twice, once from each run, and 9001 once.
        assertEquals(2, mMedia.saved("uchinoko_\\d{14}_9002\\.jpg").size());
    }

    /** 購入済みの 9001 と 9002 のうち、9001 の元の画像がサーバーに無い(届かない) */
    private static void withoutImage9001(JsonObject data) {
        bought(data, "9001", "9002");
        // Replaces the full-size URL of the first photo in the data with a path under /gone/.
        data.getAsJsonArray("photos").get(0).getAsJsonObject().addProperty("FULLSIZE_IMAGE_URL", "{base}/gone/p9001.jpg");
    }

    /** 写真ダウンロードを開き、サムネイルが揃ったら右上のボタンで選ぶ状態にする */
    private MainActivity_ selectMode() throws Exception {
        MainActivity_ activity = open(R.id.detailMenu02, R.string.photo_download_title);
        View right = activity.findViewById(R.id.headerRightButton);
        waitFor(() -> right.getVisibility() == View.VISIBLE);
        // The right button switches to selection mode, which shows the checkboxes.
        right.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkbox00).getVisibility());
        return activity;
    }

    private static AlertDialog failedDialog(MainActivity_ activity) throws Exception {
        // ProgressDialog is excluded because it is also an AlertDialog; the failure dialog is
        // found by the download_failed title.
        waitFor(() -> latest(activity) instanceof AlertDialog && !(latest(activity) instanceof ProgressDialog)
                && activity.getString(R.string.download_failed).equals(shadowOf((AlertDialog) latest(activity)).getTitle().toString()));
        return (AlertDialog) latest(activity);
    }

    /** 保存した行のファイル(MediaStore が置く Pictures/Uchinoko の下)のスキャンを頼んだか */
    private boolean scanned(ContentValues row) {
        // The file path is built from the public Pictures directory, the app's subfolder and the
        // saved row's display name.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Uchinoko/" + row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // True if any broadcast asked for a media scan of exactly that file URI.
        return shadowOf(mApp).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                && Uri.fromFile(file).equals(i.getData()));
    }

    /** activity が開いた最新のダイアログ(前のテストの画面のものは null) */
    private static Dialog latest(MainActivity_ activity) {
        // ShadowDialog can still return a dialog from an earlier test, so its context is unwrapped
        // through ContextWrapper layers until it reaches this activity or a non-wrapper.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context context = dialog == null ? null : dialog.getContext();
        while (context instanceof ContextWrapper && context != activity) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity ? dialog : null;
    }

    private static int photos(ViewGroup area) {
        int n = 0;
        // Each list row has up to three cells; a cell counts only when its text is not empty, so
        // unused cells in the last row are skipped.
        for (int id : new int[]{R.id.downloadText00, R.id.downloadText01, R.id.downloadText02}) {
            for (View v : all(area, id)) {
                n += ((TextView) v).getText().length() > 0 ? 1 : 0;
            }
        }
        return n;
    }

    private static byte[] get(String path) throws Exception {
        // Backend.start() gives the base that path is appended to, and the stream is closed after
        // the bytes are read.
        try (InputStream in = new URL(Backend.start() + path).openStream()) {
            return in.readAllBytes();
        }
    }
}
