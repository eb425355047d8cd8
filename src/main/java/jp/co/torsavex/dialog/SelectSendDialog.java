/*
 * Confirmation dialog that shows either a single send button or a pair of draft-save and post-now
 * buttons, depending on mType. Each button calls the base ok or close handler and then dismisses
 * the dialog.
 */
package jp.co.torsavex.dialog;

import android.view.View;

import jp.co.torsavex.R;

public class SelectSendDialog extends BasisDialog {

    /**
     * When false, the single-button text layout is used; when true, the two-button layout is used.
     * The subclass fills it from fragment arguments before afterViews runs.
     */
    boolean mType = false;

    View mSelectSendText;

    View mSelectSendButtons;

    protected void afterViews(){
        if(mType){
            mSelectSendText.setVisibility(View.GONE);
            mSelectSendButtons.setVisibility(View.VISIBLE);
            // Draft save is routed to ok and post now to close.
            mSelectSendButtons.findViewById(R.id.draftSaveButton).setOnClickListener(this::ok);
            mSelectSendButtons.findViewById(R.id.nowPostButton).setOnClickListener(this::close);
        } else {
            mSelectSendText.findViewById(R.id.selectSendButton).setOnClickListener(this::ok);
        }
    }

    @Override
    void close(View v) {
        super.close(v);
        dismiss();
    }

    @Override
    void ok(View v) {
        super.ok(v);
        dismiss();
    }
}
