/*
 * Date-picking dialog that starts the picker on a given date or today. It passes the picker itself
 * to the listener on OK and notifies it of the button on cancel.
 */
package jp.co.torsavex.dialog;

import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日付選択ダイアログ
 * OKで選択後のDatePickerそのものをリスナーへ渡す
 */
public class SelectDateDialog extends BasisDialog {

    /**
     * 初期表示する日付. nullなら今日. 呼び出し元のオブジェクトなので変更しない
     */
    Calendar mCalendar;

    DatePicker mDatePicker;

    View mOkButton;

    View mCancelButton;

    void afterViews(){
        Calendar calendar = mCalendar != null ? mCalendar : Calendar.getInstance();
        // Calendar.MONTH is zero-based, as DatePicker expects, so March passes as 2 with no
        // adjustment. The null listener means changes are read only when OK is pressed.
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        // Passes the DatePicker instead of the pressed button so the listener can read the chosen
        // year, month and day from it.
        mOkButton.setOnClickListener(v -> ok(mDatePicker));
        mCancelButton.setOnClickListener(this::close);
    }

    @Override
    void ok(View v) {
        super.ok(v);
        dismiss();
    }

    @Override
    void close(View v) {
        super.close(v);
        dismiss();
    }
}
