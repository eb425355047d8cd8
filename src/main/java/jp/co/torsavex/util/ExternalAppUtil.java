/*
 * Builds intents for picking an image or taking a photo. For the camera, a JPEG entry is first
 * inserted in MediaStore so that the camera app has a target to write into.
 */
package jp.co.torsavex.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 外部アプリ（ギャラリー、カメラ）を起動するIntentを作る。
 */
public class ExternalAppUtil {

    /**
     * ギャラリーから画像を一枚選ぶIntent。選んだ画像のUriは結果のgetData()で返る。
     */
    public static Intent openGallery() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * カメラで撮影するIntent。撮影画像の保存先としてMediaStoreに空の画像を登録し、
     * そのUriをEXTRA_OUTPUTに、文字列にしたものをエクストラ"URI"に入れる。
     * カメラは結果のIntentにUriを返さないため、呼び出し側は"URI"を控えてから起動する。
     */
    public static Intent openCamera(Activity activity) {
        ContentValues values = new ContentValues();
        // The millisecond timestamp gives each shot its own display name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert can return null. Both extras then carry null, and the "URI" extra holds the text
        // "null" because String.valueOf is used.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the content Uri, which it could not do without this grant.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("URI", String.valueOf(uri));
        return intent;
    }
}
