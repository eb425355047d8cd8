/*
 * Shows a picker of late-arrival times and sends a late notice to the server when the header's
 * right button is pressed. afterViews fills the spinner adapter once the spinner is bound.
 * headerRightButtonClick builds the request, and mConnectionApiCallback handles the reply. On
 * success, or when the user goes back, the contact header is restored and this fragment is popped
 * from its parent's child back stack.
 */
package jp.co.torsavex.fragment;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.enums.ContactEnum;
import jp.co.torsavex.enums.ContactKindEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LateFragment extends BasisFragment {
    final private static int FIRST_LATE_TIME = 8;
    final private static int LAST_LATE_TIME = 12;
    final private static int INTERVAL = 5;

    Spinner mLateSpinner;

    ArrayAdapter<String> mStringArrayAdapter = null;

    /**
     * Gets the server reply for the request sent in headerRightButtonClick; every failure path
     * ends in the same network error toast.
     */
    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject response) {
            try {
                // Boolean.valueOf is true only for the text "true", ignoring case, so any other
                // value counts as a failure; a missing key throws JSONException, which is caught
                // below.
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    setHeader(ContactEnum.CONTACT);

                    // 連絡連絡タブ
                    if (getParentFragment() instanceof ContactFragment) {
                        ((ContactFragment) getParentFragment()).update(Calendar.getInstance(), true);
                        getParentFragment().getChildFragmentManager().popBackStackImmediate();
                    }
                } else {
                    errorToast(R.string.network_error_toast);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorToast(R.string.network_error_toast);
            }
        }

        @Override
        public void onCancelled(String s) {
            errorToast(R.string.network_error_toast);
        }
    };

    @Override
    public void headerLeftButtonClick(View view) {
        setHeader(ContactEnum.CONTACT);
        // Popping the parent's child back stack removes this screen; this expects the fragment to
        // be hosted as a child fragment.
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public void headerRightButtonClick(View view) {
        // MESSAGE_DATE is today's date as yyyy-MM-dd, and MESSAGE_KIND is the LATE kind number;
        // the result is placed into ApiUtil.SET_MESSAGE below.
        String url = String.format("?%1$s&PUPIL_ID=%2$s&MESSAGE_DATE=%3$s&MESSAGE_KIND=%4$d",
                ApiUtil.getDefaultQuery(mPreference),
                mPreference.pupilId().get(),
                DateUtil.getString(Calendar.getInstance(), "yyyy-MM-dd"),
                ContactKindEnum.LATE.getKind());
        // SCHEDULE_TIME is the spinner's displayed text, for example the entry built for 8 and 5
        // by setItem.
        url += String.format("&SCHEDULE_TIME=%s",
                mLateSpinner.getSelectedItem());
        // The request runs asynchronously; its result arrives in mConnectionApiCallback.
        new ConnectionApi(getContext(), mConnectionApiCallback).execute(String.format(ApiUtil.SET_MESSAGE, url));
    }


    @Override
    public void globalButtonClick(final View view, final boolean isClear) {
        // Whatever global button is pressed, the header is kept on the LATE layout; isClear is not
        // used here.
        setHeader(ContactEnum.LATE);
    }

    @Override
    public boolean backKey() {
        setHeader(ContactEnum.CONTACT);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
        return true;
    }

    /**
     * Runs after mLateSpinner has been bound. setItem must run before setAdapter, because it
     * creates the adapter on the first call.
     */
    void afterViews() {
        setItem();
        mLateSpinner.setAdapter(this.mStringArrayAdapter);
    }

    /**
     * Copies the header's left button, right button and title from one ContactEnum value to the
     * hosting activity through its listener.
     */
    private void setHeader(final ContactEnum contactEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(contactEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(contactEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(contactEnum.getTitleId()), true);
    }

    private void setItem() {
        // The adapter is created only once for each fragment instance. It is emptied and the
        // drop-down layout is set again on every call, so a recreated view lists each time once.
        if (this.mStringArrayAdapter == null) {
            this.mStringArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
        }
        this.mStringArrayAdapter.clear();
        this.mStringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Hours 8 to 11 in steps of INTERVAL minutes give 48 entries, less the skipped 8:00, so
        // 47; adding 12:00 below makes 48 entries, from 8:05 to 12:00.
        for (int i = FIRST_LATE_TIME; i < LAST_LATE_TIME; i++) {
            for (int j = 0; j < 60; j++) {
                // Skips 8 o'clock sharp, so the list starts at 8:05.
                if (i == FIRST_LATE_TIME && j == 0) {
                    continue;
                }

                if (j % INTERVAL == 0) {
                    mStringArrayAdapter.add(String.format(getString(R.string.time_colon_format), i, j));
                }
            }
        }

        // 12時00分の時刻を追加
        mStringArrayAdapter.add(String.format(getString(R.string.time_colon_format), LAST_LATE_TIME, 0));
    }
}
