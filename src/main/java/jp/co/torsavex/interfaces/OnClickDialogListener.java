/*
 * Listener for a dialog's OK and close clicks, each receiving a View.
 */
package jp.co.torsavex.interfaces;

import android.view.View;

import java.util.EventListener;

public interface OnClickDialogListener extends EventListener {
    void onOk(final View v);
    void onClose(final View v);
}
