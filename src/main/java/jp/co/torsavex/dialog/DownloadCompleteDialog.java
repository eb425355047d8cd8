package jp.co.torsavex.dialog;

import android.view.View;
import android.widget.TextView;

/**
 * ダウンロード完了ダイアログ
 * messageを渡すとレイアウトの完了メッセージの代わりに表示する
 */
public class DownloadCompleteDialog extends BasisDialog {

    /**
     * Null when no message argument was given, or when null was given. afterViews then leaves the
     * layout's own text in place.
     */
    String message;

    TextView mMessageText;

    View mOkButton;

    void afterViews(){
        if (message != null) {
            mMessageText.setText(message);
        }
        mOkButton.setOnClickListener(this::ok);
    }

    @Override
    void ok(View v) {
        // super.ok notifies any listener before dismiss closes the dialog.
        super.ok(v);
        dismiss();
    }
}
