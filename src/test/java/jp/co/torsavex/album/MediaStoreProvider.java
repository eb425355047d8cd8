/*
 * Stands in for the media provider in tests. insert copies the values and assigns each row a
 * cache-directory file named by the row's position. update merges new values into the row
 * addressed by the id that insert returned, and openFile creates and opens that row's file. The
 * rows and files lists share indexes, and an id is always the index plus one. Tests call install,
 * let the app insert, write and update, then read finished rows back with saved and their contents
 * with bytes.
 */
package jp.co.torsavex.album;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/**
 * テスト用の端末のメディアプロバイダー(MediaStore, authority "media")の代わり。Robolectric には無い。
 * insert した行を覚え、update で書き換え、openFile で行ごとのファイルを開く(アプリが書く保存先、アプリが読む
 * ギャラリーの写真とカメラの撮影。マイページ編集のテストも使う)。
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Rows and files only grow, both in insert, so index i of one belongs to index i of the other;
     * delete removes nothing, so ids stay stable.
     */
    final List<ContentValues> rows = new ArrayList<>();
    final List<File> files = new ArrayList<>();
    /** テストが置くと、openFile はこれが開くまで(10秒まで)待つ */
    volatile CountDownLatch hold;

    /**
     * Returns the registered instance under MediaStore.AUTHORITY so the test can inspect what the
     * app's resolver calls stored in it.
     */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** 書き終わった(IS_PENDING でない)行のうち、RELATIVE_PATH が Pictures/Uchinoko で名前が pattern に合うもの */
    List<ContentValues> saved(String pattern) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            // Boolean.FALSE.equals rejects both a true flag and a missing one, so a row inserted
            // as pending counts only after update sets IS_PENDING to false; String.valueOf keeps a
            // missing name from throwing in matches.
            if (Boolean.FALSE.equals(row.getAsBoolean(MediaStore.MediaColumns.IS_PENDING))
                    && "Pictures/Uchinoko".equals(row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
                    && String.valueOf(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).matches(pattern)) {
                found.add(row);
            }
        }
        return found;
    }

    byte[] bytes(ContentValues row) throws Exception {
        // Looks the file up by the row's position in rows, so the row must be one of the objects
        // held there, such as those saved returns.
        return Files.readAllBytes(files.get(rows.indexOf(row)).toPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** 行とその行のファイルを覚える(読み書きは openFile) */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // The name uses the count before adding, so the first row gets media0 and id 1.
        File file = new File(getContext().getCacheDir(), "media" + rows.size());
        rows.add(row);
        files.add(file);
        // The id is the new size, i.e. index plus one: the third insert returns uri/3, which
        // update and openFile map back to index 2.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // putAll merges, so keys absent from values keep their earlier value; selection is ignored
        // and one changed row is always reported.
        rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // When a test sets hold, the open blocks until the latch opens or 10 seconds pass; the
            // await result is not checked, so the open goes on either way.
            if (hold != null) {
                hold.await(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        File file = files.get((int) ContentUris.parseId(uri) - 1);
        try {
            // Creates the file on the row's first open, so a read-mode open does not fail for a
            // row the app never wrote.
            file.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
