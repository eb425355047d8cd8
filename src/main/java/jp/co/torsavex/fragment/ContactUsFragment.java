/*
 * Lets the user type a title and a message body and send them as a contact request. On a header
 * right-button tap, both texts are encoded with ApiUtil.utf8Encode, formatted into
 * ApiUtil.SEND_CONTACT along with the default query built from mPreference, and run through
 * ConnectionApi. Its callback shows a result dialog when the reply reports success. Leaving by the
 * header left button, the back key or a successful send all restore the DETAIL header first and
 * then pop the parent fragment's child back stack, which returns to the menu screen.
 */
package jp.co.torsavex.fragment;

import android.view.View;
import android.widget.EditText;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.dialog.PurchaseResultDialog_;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.FilterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends BasisFragment {

    EditText mTitleEdit;

    EditText mTextEdit;

    @Override
    public void headerLeftButtonClick(View view) {
        setHeader(DetailEnum.DETAIL);
        // The pop runs immediately, so the menu screen is already on top when this method returns.
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public void headerRightButtonClick(View view) {
        String title = ApiUtil.utf8Encode(mTitleEdit.getText().toString());
        String text = ApiUtil.utf8Encode(mTextEdit.getText().toString());
        // The check is done on the encoded strings. If either one is empty, no request is made and
        // only the toast is shown.
        if (!title.equals("") && !text.equals("")) {
            new ConnectionApi(getContext(), mConnectionApiCallback)
                    .execute(String.format(ApiUtil.SEND_CONTACT, ApiUtil.getDefaultQuery(mPreference), title, text));
        } else {
            errorToast(getString(R.string.contact_us_no_text_toast));
        }
    }

    @Override
    public void globalButtonClick(View view, boolean doubleClick) {
        setHeader(DetailEnum.CONTACT_US);
    }

    @Override
    public boolean backKey() {
        setHeader(DetailEnum.DETAIL);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
        // Returning true reports that this screen handled back itself; DetailFragment returns
        // false from the same hook.
        return true;
    }

    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject json) {
            try {
                // Boolean.valueOf is true only for the text "true", ignoring case. Any other
                // value, such as "1" or "false", ends silently: no dialog, no toast, and the
                // screen stays open.
                if (Boolean.valueOf(json.getString("RETURN-VALUE"))) {
                    // The dialog is shown on this fragment's manager before the pop, so the
                    // confirmation is still visible after the screen closes.
                    PurchaseResultDialog_.builder().message(getString(R.string.contact_result_message)).build().show(getFragmentManager(), "contact_us");
                    setHeader(DetailEnum.DETAIL);
                    getParentFragment().getChildFragmentManager().popBackStackImmediate();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply without RETURN-VALUE throws JSONException and lands here, so the user
                // gets the generic error toast.
                errorToast(getString(R.string.unexpected_error_toast));
            }
        }

        @Override
        public void onCancelled(String result) {
            // A cancelled request gets the same generic toast as a malformed reply; the result
            // text is not shown.
            errorToast(getString(R.string.unexpected_error_toast));
        }
    };

    protected void afterViews() {
        // Both fields must already be bound when this runs; onViewChanged binds them and then
        // calls this method.
        mTextEdit.setFilters(FilterUtil.getMessage());
        mTitleEdit.setFilters(FilterUtil.getMessage());
    }

    /**
     * Pushes the enum's left button, right button and title to the activity listener, so the
     * shared header matches whichever screen is about to show.
     */
    public void setHeader(final DetailEnum detailEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
    }
}
