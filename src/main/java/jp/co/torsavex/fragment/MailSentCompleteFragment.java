/*
 * Shows a title, a message and a single button once a mail has been sent; the title and message
 * come from string ids. When mIsSetMail is set, the button gets another image and a click switches
 * the header to the mail settings. Otherwise, a click opens the login screen as a new task and
 * closes this activity.
 */
package jp.co.torsavex.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.torsavex.R;
import jp.co.torsavex.activity.LoginActivity_;
import jp.co.torsavex.enums.HeaderLeftButtonEnum;
import jp.co.torsavex.enums.HeaderRightButtonEnum;

public class MailSentCompleteFragment extends BasisFragment {

    TextView mTitle;

    TextView mMessage;
    ImageView mButton;

    /**
     * These defaults are used unless the fragment's arguments supply other ids or flag values.
     */
    int mTitleId = R.string.pass_word_reset_mail_sent_text;
    int mMessageId = R.string.pass_word_reset_mail_sent_message;
    boolean mIsSetMail = false;

    /**
     * 処理開始処理完了トリガー
     */
    protected void afterViews() {
        mTitle.setText(mTitleId);
        mMessage.setText(mMessageId);
        // Clicks go to onClickSendLoginButton, which chooses its action from mIsSetMail.
        mButton.setOnClickListener(this::onClickSendLoginButton);
        if (mIsSetMail) {
            mButton.setImageResource(R.drawable.button_16);
        }
    }

    @Override
    public void globalButtonClick(final View view, final boolean isClear) {

    }

    @Override
    public boolean backKey() {
        // Returns true without doing anything else, so the back key leaves this screen as it is.
        return true;
    }

    /**
     * メール設定時はヘッダーを更新し、それ以外はログイン画面に遷移する。
     */
    void onClickSendLoginButton(View view) {
        if (mIsSetMail){
            mMainActivityCooperationListener.onHeaderLeftButton(HeaderLeftButtonEnum.BACK);
            mMainActivityCooperationListener.onHeaderRightButton(HeaderRightButtonEnum.SAVE);
            mMainActivityCooperationListener.onUpdate(R.string.confirmation_set_mail_title);
        } else {
            // Starts the login activity with FLAG_ACTIVITY_NEW_TASK and then finishes the current
            // activity.
            LoginActivity_.intent(getContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
            getActivity().finish();
        }
    }
}
