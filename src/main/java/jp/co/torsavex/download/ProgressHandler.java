/*
 * Polls an AsyncFileDownload on this handler's looper and mirrors its percentage in the dialog.
 * Both public fields must be set before the first message is sent.
 */
package jp.co.torsavex.download;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * ダウンロードの進捗をプログレスダイアログに反映する。
 * メッセージを受けるたびに進捗を表示し、完了かキャンセルまで一定間隔で自分に送り直す。
 */
public class ProgressHandler extends Handler {

    private static final long INTERVAL = 100; // 更新間隔（ミリ秒）

    public ProgressDialog progressDialog;
    public AsyncFileDownload asyncfiledownload;

    public ProgressHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A cancelled or finished download dismisses the dialog and sends nothing more, which ends
        // the polling.
        if (asyncfiledownload.isCancelled() || asyncfiledownload.isFinished()) {
            progressDialog.dismiss();
        } else {
            progressDialog.setProgress(asyncfiledownload.getLoadedBytePercent());
            // Without this resend the dialog would update only once.
            sendEmptyMessageDelayed(0, INTERVAL);
        }
    }
}
