/*
 * Dialog whose change-address button calls the base ok handler and then dismisses the dialog.
 */
package jp.co.torsavex.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

public class SettingMailDialog extends BasisDialog {

    View mChangeButton;

    View mMoveButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    void afterViews(){
        // Runs after the subclass has bound mChangeButton, so the field is non-null here.
        mChangeButton.setOnClickListener(this::ok);
    }

    @Override
    void ok(View v) {
        super.ok(v);
        dismiss();
    }
}
