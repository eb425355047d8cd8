/*
 * Lets the user pick a pickup time and send an extension message for today. afterViews fills the
 * time spinner, and the header's right button sends the selected time with the pupil id and
 * today's date. On success the header switches back to contact, and if the parent is a
 * ContactFragment it is refreshed and this screen is popped. A failed result, a parse error or a
 * cancellation each show the network error toast.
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

public class ExtensionFragment extends BasisFragment {
    Spinner mPickupTimeSpinner;
    ArrayAdapter<String> mStringArrayAdapter = null;
    /**
     * Together these give times from 16:00 to 20:30 in 10-minute steps: 28 entries, with the end
     * value 2040 excluded.
     */
    private static final int INTERVAL = 10;
    private static final int FIRST_EXTENSION_TIME = 1600;
    private static final int LAST_EXTENSION_TIME = 2040;

    @Override
    public void headerLeftButtonClick(View view) {
        setHeader(ContactEnum.CONTACT);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public void headerRightButtonClick(View view) {
        // Builds the query with the default query, the pupil id, today's date as yyyy-MM-dd and
        // the kind code for an extension.
        String commFormatText = String.format("?%1$s&PUPIL_ID=%2$s&MESSAGE_DATE=%3$s&MESSAGE_KIND=%4$d",
                ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get(),
                DateUtil.getString(Calendar.getInstance(), "yyyy-MM-dd"),
                ContactKindEnum.EXTEND.getKind());
        // Appends the selected spinner label exactly as displayed.
        commFormatText += String.format("&SCHEDULE_TIME=%1$s", mPickupTimeSpinner.getSelectedItem());
        new ConnectionApi(getContext(), mConnectionApiCallback).execute(String.format(ApiUtil.SET_MESSAGE, commFormatText));
    }

    @Override
    public void globalButtonClick(final View view, final boolean isClear) {
        setHeader(ContactEnum.EXTENSION);
    }

    @Override
    public boolean backKey() {
        setHeader(ContactEnum.CONTACT);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
        return true;
    }

    void afterViews() {
        setItem();
        mPickupTimeSpinner.setAdapter(mStringArrayAdapter);
    }

    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject response) {
            try {
                // On success the header is restored, but the parent is updated and the screen
                // popped only when the parent is a ContactFragment.
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    setHeader(ContactEnum.CONTACT);
                    if (getParentFragment() instanceof ContactFragment){
                        ((ContactFragment)getParentFragment()).update(Calendar.getInstance(), true);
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

    /**
     * Passes the enum's left button, right button and title to the activity listener.
     */
    private void setHeader(final ContactEnum contactEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(contactEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(contactEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(contactEnum.getTitleId()), true);
    }

    /**
     * Kept across calls: the adapter is created once and refilled on each view creation.
     */
    private void setItem() {
        if (mStringArrayAdapter == null) {
            mStringArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
        }
        // ビューを作り直したときに同じ時刻を重ねない
        mStringArrayAdapter.clear();
        mStringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Times are encoded as HHMM; values with minutes of 60 or more are skipped
        for (int i = FIRST_EXTENSION_TIME; i < LAST_EXTENSION_TIME; i = i + INTERVAL) {
            // Every value in range has four digits, so the first two digits are the hour and the
            // last two the minutes. For example, 1730 gives 17:30, and 1660 gives minute 60, which
            // is dropped.
            String times = String.valueOf(i);
            int hour = Integer.parseInt(times.substring(0, 2));
            int minute = Integer.parseInt(times.substring(2, 4));
            if (minute < 60) {
                mStringArrayAdapter.add(String.format(getString(R.string.time_colon_format), hour, minute));
            }
        }
    }
}
