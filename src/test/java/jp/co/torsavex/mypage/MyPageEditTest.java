package jp.co.torsavex.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.exifinterface.media.ExifInterface;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.torsavex.R;
import jp.co.torsavex.album.MediaStoreProvider;
import jp.co.torsavex.fragment.TrimmingFragment;

/**
 * マイページ編集(M5〜M7)と編集の入力チェック。ギャラリーとカメラは MediaStore の代わり(MediaStoreProvider)の
 * content:// の画像を、Android と同じく onActivityResult で返す。
 */
public class MyPageEditTest extends MyPageTestBase {

    /** M5: 子どものアイコンをギャラリー(Exif で90度回転)から、家族のアイコンをカメラから円に切り抜く。既定の画像にも戻せる。入力中の値は残る */
    @Test
    public void m5_changeIconsThroughGalleryCameraAndDefault() throws Exception {
        // The provider must be installed before the activity exists, so that the insert into
        // EXTERNAL_CONTENT_URI and the camera's output uri resolve to it.
        MediaStoreProvider.install();
        // トリミング画面は Activity の Display を読む: Robolectric に画面付きの Activity の Context を作らせる
        System.setProperty("robolectric.createActivityContexts", "true");
        // The property only needs to be set while the activity is built, so it is cleared in
        // finally even if opening fails, and it does not carry over into later tests in the same
        // JVM.
        try {
            openEdit();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
        // Hospital text typed before the icon flow is checked again after cropping and after the
        // default icon. This shows that the dialogs and the trimming fragment do not rebuild the
        // form.
        EditText hospital = rows(R.id.editHospital).getChildAt(0).findViewById(R.id.hospitalNameEdit);
        hospital.setText("あおば小児科");

        // ギャラリー: 横長の写真に「90度回して見る」の Exif → 縦長でトリミング画面へ
        mActivity.findViewById(R.id.editChildIconButton).performClick();
        // choose idles first, so the chooser dialog posted by the icon button click exists before
        // its gallery button is looked up.
        choose(R.id.galleryButton);
        // Both the pick and capture intents are taken from the shadow activity. The same intent
        // objects are passed back to receiveResult, so the result is matched to its request.
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = mApp.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        // A 400x300 landscape photo tagged ROTATE_90 should reach the trimming view as 300 wide
        // and 400 tall, which is the height-greater-than-width check below.
        writePhoto(photo, 400, 300, ExifInterface.ORIENTATION_ROTATE_90);
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Bitmap shown = crop();
        assertTrue(shown.getHeight() > shown.getWidth());
        okCrop();
        Bitmap icon = bitmap(mActivity.findViewById(R.id.editChildIcon));
        // The cropped icon is 800 pixels wide. Pixel (0,0) lies outside the inscribed circle and
        // is fully transparent (alpha 0), while the centre pixel (400,400) is opaque (alpha 255),
        // so the crop is circular.
        assertEquals(800, icon.getWidth());
        assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
        assertEquals(255, Color.alpha(icon.getPixel(400, 400)));
        // The title is still the edit title, so confirming the crop returned to the editor rather
        // than to the my-page view.
        assertEquals(mActivity.getString(R.string.edit_my_page_title), header());
        assertEquals("あおば小児科", hospital.getText().toString());

        // カメラ: 保存先(EXTRA_OUTPUT)に撮った写真を書き、結果のデータは無し
        View taro = rows(R.id.editFamily).getChildAt(1);
        taro.findViewById(R.id.profileIconButton).performClick();
        choose(R.id.cameraButton);
        Intent capture = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes to the EXTRA_OUTPUT uri chosen by the app, and the result carries no
        // data Intent. The app must therefore read the photo from the uri it supplied.
        writePhoto(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 300, 300, ExifInterface.ORIENTATION_NORMAL);
        shadowOf(mActivity).receiveResult(capture, Activity.RESULT_OK, null);
        // The returned bitmap is not needed here; the call only waits until the trimming fragment
        // is shown.
        crop();
        okCrop();
        ImageView taroIcon = taro.findViewById(R.id.profileIcon);
        assertEquals(800, bitmap(taroIcon).getWidth());

        // 既定の画像
        taro.findViewById(R.id.profileIconButton).performClick();
        choose(R.id.defaultPhotoButton);
        // Comparing constant states checks that the view holds the default_01 drawable resource
        // itself, without comparing pixels.
        assertEquals(taroIcon.getContext().getDrawable(R.drawable.default_01).getConstantState(), taroIcon.getDrawable().getConstantState());
        assertEquals("あおば小児科", hospital.getText().toString());
    }

    /** M6: 保存で、アイコン、家族、病院、既往歴、健診、予防接種の変更がサーバーへ届き、マイページに戻って出る */
    @Test
    public void m6_saveAllChanges() throws Exception {
        openEdit();
        View hospital = rows(R.id.editHospital).getChildAt(0);
        ((EditText) hospital.findViewById(R.id.hospitalNameEdit)).setText("みどりこどもクリニック");
        ((EditText) hospital.findViewById(R.id.hospitalPhoneEdit)).setText("0398765432");
        ((EditText) rows(R.id.editAnamnesis).getChildAt(0).findViewById(R.id.anamnesisListEdit)).setText("卵アレルギー");
        // The first checkup row's day button opens a date dialog; pickDate then sets a date ten
        // days back and presses its OK button.
        rows(R.id.editMedicalCheckup).getChildAt(0).findViewById(R.id.dayButton).performClick();
        pickDate(TODAY.minusDays(10));
        // The second prevention row is edited. Its date should end up on the vaccination record
        // whose VACCINATED_COUNT is 2.
        rows(R.id.editPrevention).getChildAt(1).findViewById(R.id.preventionDayButton).performClick();
        pickDate(TODAY.minusDays(5));
        View taro = rows(R.id.editFamily).getChildAt(1);
        ((EditText) taro.findViewById(R.id.setPhoneEdit)).setText("09055556666");
        // Relation spinner position 6 is stored as RELATION_ID 9, as asserted below, through the
        // position-to-id mapping in FamilyData.
        select(taro, R.id.relationSpinner, 6);

        // Saving is asynchronous. The test waits for the reloaded my page to show the new
        // anamnesis text before it checks the title and the backend rows.
        save();
        waitFor(() -> "卵アレルギー".equals(text(R.id.anamnesisText)));
        assertEquals(mActivity.getString(R.string.my_page_title), header());
        assertEquals("みどりこどもクリニック", text(R.id.hospitalNameText));

        // The lookups use fixture keys: primary hospital 7, pupil 201 and user 102.
        assertEquals("0398765432", row("hospitals", "PRIMARY_HOSPITAL_ID", "7").get("HOSPITAL_TEL").getAsString());
        assertEquals(TODAY.minusDays(10).toString(), row("medical_checks", "PUPIL_ID", "201").get("CHECK_DATE").getAsString());
        assertEquals(TODAY.minusDays(5).toString(), row("vaccinations", "VACCINATED_COUNT", "2").get("VACCINATED_DATE").getAsString());
        JsonObject user = row("users", "USER_ID", "102");
        assertEquals("09055556666", user.get("TEL").getAsString());
        assertEquals("9", user.get("RELATION_ID").getAsString());
        // 子どものアイコンは別の応答で届き、その URL で配られる
        waitFor(() -> row("pupils", "PUPIL_ID", "201").get("IMAGE_URL").getAsString().contains("/img/upload"));
        String url = row("pupils", "PUPIL_ID", "201").get("IMAGE_URL").getAsString();
        // The path from /img/ onward is requested through post. A PNG file starts with one
        // non-ASCII byte followed by the letters PNG, so characters 1 to 3 being "PNG" means the
        // stored icon is a PNG.
        assertEquals("PNG", post(url.substring(url.indexOf("/img/"))).substring(1, 4));
    }

    /** M6 の入力チェック: 家族の名前・メール・電話、病院の名前・住所が空、メールの形式、メールの重複はトーストで止まり、何も送らない。直せば保存できる */
    @Test
    public void editChecksStopSaveWithToast() throws Exception {
        openEdit();
        View taro = rows(R.id.editFamily).getChildAt(1);
        EditText name = taro.findViewById(R.id.setNameEdit);
        EditText mail = taro.findViewById(R.id.setMailEdit);
        EditText address = rows(R.id.editHospital).getChildAt(0).findViewById(R.id.streetAddressEdit);

        // Each failing save below adds one toast, except the duplicate-mail save, which adds two.
        name.setText("");
        save();
        assertEquals(mActivity.getString(R.string.no_setting_toast), ShadowToast.getTextOfLatestToast());
        name.setText("山田 太郎");
        // An address with nothing after the @ fails the format check and gives the invalid-mail
        // toast, not the empty-field toast.
        mail.setText("taro@");
        save();
        assertEquals(mActivity.getString(R.string.invalid_mail_addles_toast), ShadowToast.getTextOfLatestToast());
        // This address is expected to collide with the mail of another family row, which triggers
        // the duplicate check.
        mail.setText("hanako@example.com");
        save();
        // 重なった2行それぞれにトースト
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(mActivity.getString(R.string.invalid_mail_addles_toast), ShadowToast.getTextOfLatestToast());
        mail.setText("taro@example.com");
        address.setText("");
        save();
        assertEquals(mActivity.getString(R.string.no_setting_toast), ShadowToast.getTextOfLatestToast());
        // After idling, the title is still the edit title and the child's IMAGE_URL has no upload
        // path. Together these show that no blocked save reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mActivity.getString(R.string.edit_my_page_title), header());
        assertFalse(row("pupils", "PUPIL_ID", "201").get("IMAGE_URL").getAsString().contains("upload"));

        address.setText("東京都中央区4-5-6");
        save();
        // Once the address is filled, the save goes through. The test waits for the my-page title,
        // then checks that the address was stored as HOSPITAL_TEXT.
        waitFor(() -> mActivity.getString(R.string.my_page_title).equals(header()));
        assertEquals("東京都中央区4-5-6", row("hospitals", "PRIMARY_HOSPITAL_ID", "7").get("HOSPITAL_TEXT").getAsString());
    }

    /** M7: 家族(続柄おじ、権限一部、お迎え不可、アイコンは既定のまま)、病院、健診、予防接種を追加する。予防接種の未入力と重複はトースト */
    @Test
    public void m7_addFamilyHospitalCheckupVaccination() throws Exception {
        openEdit();
        // The form returned is the freshly inflated first child of the section's createData
        // container.
        ViewGroup form = openForm(R.id.editFamily);
        ((EditText) form.findViewById(R.id.setNameEdit)).setText("山田 次郎");
        ((EditText) form.findViewById(R.id.setMailEdit)).setText("jiro@example.com");
        ((EditText) form.findViewById(R.id.setPhoneEdit)).setText("09077778888");
        // Relation position 4 becomes RELATION_ID 7, permission position 1 becomes PERMISSION "2",
        // and pickup position 1 becomes PICKUP "2".
        select(form, R.id.relationSpinner, 4);
        select(form, R.id.permissionSpinner, 1);
        select(form, R.id.transfereeSpinner, 1);
        add(R.id.editFamily);
        // The family section grows from two displayed rows to three once the add response is
        // applied.
        waitFor(() -> rows(R.id.editFamily).getChildCount() == 3);
        JsonObject jiro = row("users", "EMAIL", "jiro@example.com");
        assertEquals("1", jiro.get("FAMILY_ID").getAsString());
        assertEquals("7", jiro.get("RELATION_ID").getAsString());
        assertEquals("2", jiro.get("PERMISSION").getAsString());
        assertEquals("2", jiro.get("PICKUP").getAsString());
        // An untouched icon is sent as "NoData" instead of an image URL.
        assertEquals("NoData", jiro.get("IMAGE_URL").getAsString());
        // The new row maps id 7 back to spinner position 4, which shows the id round-trip on
        // screen.
        assertEquals(4, ((Spinner) rows(R.id.editFamily).getChildAt(2).findViewById(R.id.relationSpinner)).getSelectedItemPosition());
        // 追加のあとの新しい入力欄も、権限すべてでお迎えを「可」に固定し、写真ボタンで写真を選べる
        form = openForm(R.id.editFamily);
        select(form, R.id.permissionSpinner, 1);
        select(form, R.id.transfereeSpinner, 1);
        // Moving permission back to position 0 must reset the pickup spinner to position 0, even
        // though it was set to 1 just before.
        select(form, R.id.permissionSpinner, 0);
        assertEquals(0, ((Spinner) form.findViewById(R.id.transfereeSpinner)).getSelectedItemPosition());
        // The new form's photo button opens the same chooser dialog as the existing rows. Choosing
        // default closes it.
        form.findViewById(R.id.profileIconButton).performClick();
        choose(R.id.defaultPhotoButton);

        form = openForm(R.id.editHospital);
        ((EditText) form.findViewById(R.id.hospitalNameEdit)).setText("さくら耳鼻科");
        ((EditText) form.findViewById(R.id.streetAddressEdit)).setText("東京都中央区7-8-9");
        add(R.id.editHospital);
        waitFor(() -> rows(R.id.editHospital).getChildCount() == 2);
        assertEquals("東京都中央区7-8-9", row("hospitals", "HOSPITAL_NAME", "さくら耳鼻科").get("HOSPITAL_TEXT").getAsString());

        form = openForm(R.id.editMedicalCheckup);
        // A new checkup form starts with today's date, so adding it unchanged creates a check
        // dated today for pupil 201.
        assertEquals(date(TODAY), text(form, R.id.dayButton));
        add(R.id.editMedicalCheckup);
        waitFor(() -> rows(R.id.editMedicalCheckup).getChildCount() == 2);
        assertEquals("201", row("medical_checks", "CHECK_DATE", TODAY.toString()).get("PUPIL_ID").getAsString());

        form = openForm(R.id.editPrevention);
        // An untouched prevention form is refused locally with the first toast of this test, and
        // nothing is added.
        add(R.id.editPrevention);
        assertEquals(1, ShadowToast.shownToastCount());
        // Both passes submit the same type (position 3) and times (position 1). The first pass
        // raises the row count from 2 to 3. On the second pass the count is already 3, so its wait
        // returns at once.
        for (int i = 0; i < 2; i++) {
            form = openForm(R.id.editPrevention);
            form.findViewById(R.id.preventionDayButton).performClick();
            pickDate(TODAY.minusDays(3));
            select(form, R.id.typeSpinner, 3);
            select(form, R.id.timesSpinner, 1);
            add(R.id.editPrevention);
            waitFor(() -> rows(R.id.editPrevention).getChildCount() == 3);
        }
        // 2回目は同じ種別・回数なのでサーバーが断り、トーストが出て入力欄は残る
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(mActivity.getString(R.string.no_setting_toast), ShadowToast.getTextOfLatestToast());
        // The create area stays visible after the refusal, so the entered values are not lost.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.editPrevention).findViewById(R.id.createDataArea).getVisibility());
        JsonObject b = row("vaccinations", "VACCINATED_ID", "3");
        // The record created by the first pass stores times position 1 as VACCINATED_COUNT "1",
        // with the picked date.
        assertEquals("1", b.get("VACCINATED_COUNT").getAsString());
        assertEquals(TODAY.minusDays(3).toString(), b.get("VACCINATED_DATE").getAsString());
    }

    private ViewGroup openForm(int section) {
        View v = mActivity.findViewById(section);
        v.findViewById(R.id.addButton).performClick();
        // The form is looked up after the click because the add button is what inflates it into
        // createData.
        return (ViewGroup) ((ViewGroup) v.findViewById(R.id.createData)).getChildAt(0);
    }

    private void add(int section) {
        mActivity.findViewById(section).findViewById(R.id.dataAddButton).performClick();
        // Idling lets the add request's callbacks and any toast run before the caller checks or
        // waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ヘッダー右(完了)。トーストは UI スレッドへ送られて出る */
    private void save() {
        mActivity.findViewById(R.id.headerRightButton).performClick();
        // Validation toasts are posted to the UI thread, so without this idle the toast count and
        // latest text would not yet reflect this save.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(View root, int spinner, int position) {
        ((Spinner) root.findViewById(spinner)).setSelection(position);
        // The Spinner reports a selection change through a posted message. Idling lets the app's
        // listener run, for example the pickup reset tied to permission.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 開いているダイアログのボタンを押す */
    private static void choose(int button) {
        // The idle before the lookup lets a dialog posted by the previous click appear. The idle
        // after the click runs its effects.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(LocalDate d) {
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        choose(R.id.okButton);
    }

    /** トリミング画面が出るのを待ち、表示中の写真を返す */
    private Bitmap crop() throws Exception {
        // The trimming fragment replaces the content of mainHierarchy. The test waits until it is
        // the fragment shown there.
        waitFor(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.mainHierarchy) instanceof TrimmingFragment);
        return bitmap(mActivity.findViewById(R.id.trimmingView));
    }

    /** トリミングの OK: 画面が閉じる */
    private void okCrop() {
        mActivity.findViewById(R.id.trimmingOkButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After OK and an idle, mainHierarchy must no longer hold the trimming fragment.
        assertFalse(mActivity.getSupportFragmentManager().findFragmentById(R.id.mainHierarchy) instanceof TrimmingFragment);
    }

    private static Bitmap bitmap(ImageView v) {
        // The cast only holds when the view shows a bitmap drawable. Other drawables throw
        // ClassCastException.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /** 単色の JPEG(向きの Exif 付き)を uri に書く(ギャラリーの写真、カメラの撮影) */
    private void writePhoto(Uri uri, int width, int height, int orientation) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single colour is enough, because the tests check only size, orientation and alpha.
        b.eraseColor(Color.rgb(46, 125, 50));
        File jpeg = File.createTempFile("photo", ".jpg", mApp.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // ExifInterface rewrites a file on disk, so the orientation tag is set on a temporary JPEG
        // before its bytes are copied to the uri.
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        // Writing through the content resolver lets the app read the photo back from the same uri,
        // as it would from a gallery or camera app.
        try (OutputStream out = mApp.getContentResolver().openOutputStream(uri)) {
            out.write(Files.readAllBytes(jpeg.toPath()));
        }
    }
}
