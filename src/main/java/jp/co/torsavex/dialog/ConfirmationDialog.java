package jp.co.torsavex.dialog;

import android.view.View;

/**
 * 連絡帳の入力を促すダイアログ
 * 呼び出し元はリスナーを渡さず閉じられない設定にするので、自身のOKボタンで閉じる
 */
public class ConfirmationDialog extends BasisDialog {

    View mOkButton;

    void afterViews(){
        // Runs after the view is bound, so mOkButton is the current view's button. Each new view
        // gets its own handler.
        mOkButton.setOnClickListener(this::ok);
    }

    @Override
    void ok(View v) {
        super.ok(v);
        dismiss();
    }
}
