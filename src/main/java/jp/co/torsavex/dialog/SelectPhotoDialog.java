/*
 * Sends all three photo-source buttons to one handler, which passes the pressed view to the base
 * dialog's ok first and then dismisses the dialog.
 */
package jp.co.torsavex.dialog;

import android.view.View;

/**
 * 写真の取得方法(カメラ/ギャラリー/デフォルト画像)を選ぶダイアログ
 * 押されたボタンそのものをリスナーへ渡す
 */
public class SelectPhotoDialog extends BasisDialog {

    View mCameraButton;

    View mGalleryButton;

    View mDefaultPhotoButton;

    void afterViews(){
        mCameraButton.setOnClickListener(this::ok);
        mGalleryButton.setOnClickListener(this::ok);
        mDefaultPhotoButton.setOnClickListener(this::ok);
    }

    @Override
    void ok(View v) {
        super.ok(v);
        dismiss();
    }
}
