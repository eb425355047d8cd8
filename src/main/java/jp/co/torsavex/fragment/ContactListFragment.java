/*
 * Shows a pupil's contact entries as a tappable list, loads them from the server page by page, and
 * drives both the header and the parent ContactFragment. afterViews asks for the first page, and
 * its callback replaces mContactDataList and redraws. The see-more callback instead appends to the
 * list and draws only the new rows. After each draw, drawContactList sends a follow-up request
 * keyed on the last loaded contact id, and its answer decides whether the see-more button stays
 * shown. Leaving through the header buttons, the back key or a row tap hands a date to the parent,
 * then pops this fragment off the parent's child back stack.
 */
package jp.co.torsavex.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.entity.ContactData;
import jp.co.torsavex.enums.ContactEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListFragment extends BasisFragment {

    ViewGroup mContactListArea;

    View mSeeMoreButton;

    /**
     * Every contact loaded so far, in server order; its last element is the paging cursor for both
     * the see-more request and the follow-up check.
     */
    ArrayList<ContactData> mContactDataList = new ArrayList<>();

    void afterViews() {
        // The first page is requested with the date one day before today, formatted yyyy-MM-dd,
        // while later requests use today's date.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        mSeeMoreButton.setOnClickListener(this::onClickSeeMoreButton);
        new ConnectionApi(getContext(), mConnectionApiCallback)
                .execute(String.format(ApiUtil.GET_CONTACT_LIST, ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get(),
                        DateUtil.getString(calendar, "yyyy-MM-dd")));
    }

    private void setHeader(final ContactEnum contactEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(
                contactEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(
                contactEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(
                getString(contactEnum.getTitleId()), true);
    }

    @Override
    public void headerLeftButtonClick(View view) {
        // The header goes back to the CONTACT look first; the parent then resets its time and
        // reloads for the current moment with true before this list is popped.
        setHeader(ContactEnum.CONTACT);

        if (getParentFragment() instanceof ContactFragment) {
            ((ContactFragment) getParentFragment()).initTime();
            ((ContactFragment) getParentFragment()).update(Calendar.getInstance(), true);
            getParentFragment().getChildFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void headerRightButtonClick(View view) {
        // Same exit path as the left header button.
        setHeader(ContactEnum.CONTACT);

        if (getParentFragment() instanceof ContactFragment) {
            ((ContactFragment) getParentFragment()).initTime();
            ((ContactFragment) getParentFragment()).update(Calendar.getInstance(), true);
            getParentFragment().getChildFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void globalButtonClick(final View view, final boolean isClear) {
        // The list header is kept whatever view or isClear is passed.
        setHeader(ContactEnum.CONTACT_LIST);
    }

    @Override
    public boolean backKey() {
        setHeader(ContactEnum.CONTACT);

        if (getParentFragment() instanceof ContactFragment) {
            ((ContactFragment) getParentFragment()).initTime();
            ((ContactFragment) getParentFragment()).update(Calendar.getInstance(), true);
            getParentFragment().getChildFragmentManager().popBackStackImmediate();
        }
        // Back is reported as handled even when the parent is not a ContactFragment, in which case
        // nothing is popped.
        return true;
    }

    @Override
    public void updateResume() {
        super.updateResume();
        // The exit paths switch the header to CONTACT, so resuming restores the list header.
        setHeader(ContactEnum.CONTACT_LIST);
    }

    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {

        @Override
        public void onPostExecute(final JSONObject response) {
            // 応答より先に一覧を離れた(ビューが無い)ときは何もしない
            if (mContactListArea == null) {
                return;
            }
            try {
                // RETURN-VALUE arrives as a string, and only "true" (any case) counts as success;
                // a failure with any message other than DATA NOTHING leaves the button as it was.
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    JSONArray jsonArray = response.getJSONArray("0");
                    // 最初のページなので、ビューを作り直して読み直したときも前の分を重ねない
                    mContactDataList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The index passed is the position within this response, so each page
                        // starts again at 0.
                        mContactDataList.add(new ContactData(getContext(), i,
                                jsonArray.getJSONObject(i), ContactEnum.CONTACT_LIST));
                    }
                    drawContactList(mContactDataList, true);
                } else if (response.getString("RETURN-MESSAGE").equals("DATA NOTHING")) {
                    mSeeMoreButton.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // A JSON error is only logged, and the list and button stay as they were.
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(final String response) {
        }
    };

    private ConnectionApiCallback mSeeMoreApiCallback = new ConnectionApiCallback() {

        @Override
        public void onPostExecute(final JSONObject response) {
            if (mContactListArea == null) {
                return;
            }
            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    JSONArray jsonArray = response.getJSONArray("0");
                    // Holds only this page so drawContactList appends just these rows, while
                    // mContactDataList still grows to move the cursor.
                    ArrayList<ContactData> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ContactData data = new ContactData(getContext(), i,
                                jsonArray.getJSONObject(i), ContactEnum.CONTACT_LIST);
                        list.add(data);
                        mContactDataList.add(data);
                    }
                    drawContactList(list, false);
                } else if (response.getString("RETURN-MESSAGE").equals("DATA NOTHING")) {
                    mSeeMoreButton.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(final String response) {
        }
    };

    /**
     * Adds the given contacts to the list and asks the server whether more contacts exist
     * after the last loaded one.
     */
    private void drawContactList(final ArrayList<ContactData> contactDataList, final boolean isClear) {
        // isClear is true only for the first page, so see-more pages add below the existing rows.
        if (isClear) {
            mContactListArea.removeAllViews();
        }
        // A row is inflated ahead of time and replaced only after it is added, so an entry that is
        // skipped leaves the same empty row for the next valid one.
        LinearLayout oneArea = (LinearLayout) mInflater
                .inflate(R.layout.include_head_line_list, null, false);

        for (ContactData data : contactDataList) {
            // Ids "-1", "" and "null" get no row, but such entries remain in mContactDataList and
            // can still become the cursor.
            if (!(data.getContactId().equals("-1") || data.getContactId().equals("")
                    || data.getContactId().equals("null"))) {
                // The icon is shown when isReadFlag returns true; otherwise INVISIBLE keeps its
                // space so rows line up.
                oneArea.findViewById(R.id.unreadIcon)
                        .setVisibility(data.isReadFlag() ? View.VISIBLE : View.INVISIBLE);

                ((TextView) oneArea.findViewById(R.id.dayText))
                        .setText(String.format(
                                getString(R.string.date_plus_week_format),
                                data.getContactDay().get(Calendar.YEAR),
                                data.getContactDay().get(Calendar.MONTH) + 1,
                                data.getContactDay().get(Calendar.DAY_OF_MONTH),
                                DateUtil.getWeek(data.getContactDay(), getContext())));

                ((TextView) oneArea.findViewById(R.id.headLine)).setText(data.getFamilyMessage());
                // A tap hands the contact's own day with false to the parent, unlike the header
                // exits, which pass the current time with true.
                oneArea.setOnClickListener(view -> {
                    if (getParentFragment() instanceof ContactFragment) {
                        ((ContactFragment) getParentFragment()).update(data.getContactDay(), false);
                        getParentFragment().getChildFragmentManager().popBackStackImmediate();
                    }
                });
                mContactListArea.addView(oneArea);
                oneArea = (LinearLayout) mInflater
                        .inflate(R.layout.include_head_line_list, null, false);
            }
        }
        // With nothing loaded there is no cursor, so no follow-up is sent and the button keeps its
        // state.
        if (mContactDataList.isEmpty()) {
            return;
        }
        // The cursor is the last contact of the whole list, not of the page just drawn, so both
        // draw paths query from the same point.
        ContactData data = mContactDataList.get(mContactDataList.size() - 1);
        new ConnectionApi(getContext(), mConfirmationCallback, false)
                .execute(String.format(ApiUtil.GET_ADD_CONTACT_LIST, ApiUtil.getDefaultQuery(mPreference),
                mPreference.pupilId().get(), data.getContactId(),
                DateUtil.getString(Calendar.getInstance(), "yyyy-MM-dd")));
    }

    private ConnectionApiCallback mConfirmationCallback = new ConnectionApiCallback() {

        @Override
        public void onPostExecute(final JSONObject response) {
            // No view guard is needed here because visibilitySeeMoreButton checks the button for
            // null itself.
            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    visibilitySeeMoreButton(View.VISIBLE);
                } else {
                    // Any failure, including a JSON error or a cancelled request, hides the
                    // button, so it shows only on an explicit true.
                    visibilitySeeMoreButton(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                visibilitySeeMoreButton(View.GONE);
            }
        }

        @Override
        public void onCancelled(final String response) {
            visibilitySeeMoreButton(View.GONE);
        }
    };

    private void visibilitySeeMoreButton(final int visible) {
        if (mSeeMoreButton != null) {
            mSeeMoreButton.setVisibility(visible);
        }
    }

    private void onClickSeeMoreButton(final View view) {
        // With no contacts loaded there is no cursor, so the click does nothing.
        if (mContactDataList.size() <= 0) {
            return;
        }
        ContactData data = mContactDataList.get(mContactDataList.size() - 1);
        // This sends the same query as the follow-up check, but the answer goes to
        // mSeeMoreApiCallback, so its rows are appended.
        new ConnectionApi(getContext(), mSeeMoreApiCallback)
                .execute(String.format(ApiUtil.GET_ADD_CONTACT_LIST, ApiUtil.getDefaultQuery(mPreference),
                        mPreference.pupilId().get(), data.getContactId(),
                        DateUtil.getString(Calendar.getInstance(), "yyyy-MM-dd")));
    }
}
