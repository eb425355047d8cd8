package jp.co.torsavex.dialog;

import android.view.View;
import android.widget.TextView;

/**
 * 結果を伝えるダイアログ
 * 渡されたmessageを表示し、OKで閉じる
 */
public class PurchaseResultDialog extends BasisDialog {

    /**
     * Shown as is by afterViews with no null check. With no message argument it stays null, and
     * TextView then shows empty text rather than the layout's text.
     */
    String message;

    TextView mMessageText;

    View mOkButton;

    void afterViews(){
        mMessageText.setText(message);
        // OK notifies any listener and then dismisses.
        mOkButton.setOnClickListener(this::ok);
    }

    @Override
    void ok(View v) {
        super.ok(v);
        dismiss();
    }
}
