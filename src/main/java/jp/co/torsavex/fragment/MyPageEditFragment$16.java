package jp.co.torsavex.fragment;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import jp.co.torsavex.R;
import jp.co.torsavex.interfaces.OnClickDialogListener;

/**
 * 日付選択ダイアログのボタン押下時の処理
 *
 */
class MyPageEditFragment$16
        implements OnClickDialogListener {

    /**
     * the fragment instance
     */
    final MyPageEditFragment fragment;
    /**
     * 値呈示用のテキストビュー
     */
    final TextView textView;

    MyPageEditFragment$16(final MyPageEditFragment fragment, final TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    /**
     * Closing the dialog leaves the text as it was.
     */
    public void onClose(View v) {
    }

    public void onOk(View v) {
        // Only a DatePicker sender updates the text. Any other view is ignored.
        if (v instanceof DatePicker) {
            DatePicker datePicker = (DatePicker) v;
            int mYear = datePicker.getYear();
            // getMonth() is zero-based, so January arrives as 0 and is shown as 1.
            int mMonth = datePicker.getMonth() + 1;
            int mDay = datePicker.getDayOfMonth();
            textView.setText(String.format(fragment.getString(R.string.date_format), mYear, mMonth, mDay));
        }
    }
}
