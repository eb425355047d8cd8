package jp.co.torsavex.dialog;

import android.view.View;

/**
 * ポイント不足ダイアログ
 */
public class PointMissingDialog extends BasisDialog {

    View mOkButton;

    void afterViews(){
        // Bound only after the view exists, so the handler is attached to the current button.
        mOkButton.setOnClickListener(this::ok);
    }

    @Override
    void ok(View v) {
        // Any listener is notified before dismiss.
        super.ok(v);
        dismiss();
    }
}
