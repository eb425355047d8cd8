/*
 * Simple dialog whose OK button tells any listener first and then dismisses it.
 */
package jp.co.torsavex.dialog;

import android.view.View;

/**
 * 購入完了ダイアログ
 * 購入した写真はダウンロード画面から保存できることを伝える
 */
public class MoveDownloadDialog extends BasisDialog {

    View mOkButton;

    void afterViews(){
        // Set once the view is bound, so the handler belongs to the current view's button.
        mOkButton.setOnClickListener(this::ok);
    }

    @Override
    void ok(View v) {
        super.ok(v);
        // The listener, if any, sees the press before the dialog closes.
        dismiss();
    }
}
