/*
 * Shows one month's schedule for a year that starts in April, picked with a year spinner and a
 * month spinner. afterViews fills the year list, preselects the current month and gives both
 * spinners the same listener. Each selection cancels the pending request and starts a new one for
 * the chosen year and month. The response callback turns the array under key "0" into
 * ScheduleData, and draw rebuilds the day rows and the two event messages from it. mCalendar
 * carries the chosen year and month from the listener to draw, which uses it to work out weekdays.
 */
package jp.co.torsavex.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.entity.ScheduleData;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventScheduleFragment extends BasisFragment {
    Spinner mYearSpinner;
    Spinner mMonthSpinner;
    TextView mMonthEventMessage;
    TextView mAgricultureEventMessage;
    ViewGroup mDailyArea;

    /**
     * Set to the chosen year and month on each selection; draw reads a clone of it to find each
     * day's weekday.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private ArrayAdapter<String> mYearArrayAdapter = null;
    /**
     * Number of year entries offered in the year spinner.
     */
    private static final int YEAR_MAX = 2;
    /**
     * The latest request, kept so that the next selection can cancel it before replacing it.
     */
    private ConnectionApi mConnectionApi = null;

    @Override
    public void globalButtonClick(final View view, final boolean isClear) {
        setHeader(DetailEnum.EVENT_SCHEDULE);
    }

    @Override
    public void headerLeftButtonClick(View view) {
        super.headerLeftButtonClick(view);
        // Restores the detail header before the pop so the screen underneath shows its own title
        // and buttons.
        setHeader(DetailEnum.DETAIL);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public boolean backKey() {
        // Same steps as the header's left button, and returns true once the parent's child back
        // stack has been popped.
        setHeader(DetailEnum.DETAIL);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
        return true;
    }

    /**
     * Runs once the view fields are bound. The month position is found first and selected before
     * the listener is attached; the selection that the spinners then report starts the first load.
     */
    void afterViews() {
        int position = getPosition();
        setYearItem();
        mYearSpinner.setAdapter(mYearArrayAdapter);
        mYearSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
        mMonthSpinner.setSelection(position);
        mMonthSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
    }

    /**
     * Fills an adapter that is kept across calls with YEAR_MAX labels, emptying it first so a
     * recreated view does not list a year twice. For example, February 2025
     * gives 2024 and 2025, while May 2025 gives 2025 and 2026. The number must stay the first
     * space-separated token, because onItemSelected parses it back out.
     */
    private void setYearItem() {
        if (mYearArrayAdapter == null) {
            mYearArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
        }
        mYearArrayAdapter.clear();
        Calendar calendar = Calendar.getInstance();
        mYearArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Before April the current year started in the previous calendar year
        if (calendar.get(Calendar.MONTH) < 3) {
            calendar.add(Calendar.YEAR, -1);
        }
        for (int year = 0; year < YEAR_MAX; year++) {
            mYearArrayAdapter.add(String.format(getString(R.string.space_join), String.valueOf(calendar.get(Calendar.YEAR)),
                    getString(R.string.year_text)));
            calendar.add(Calendar.YEAR, 1);
        }
    }

    private static final int FIRST_MONTH = 4;
    /**
     * Shared by both spinners, so a change to either one reloads the month from both current
     * selections. Example: year label "2025…" and month "2…" give month 2, which is before April,
     * so the request and mCalendar use February 2026; month "4…" stays in 2025. A label that does
     * not parse leaves its value at 0.
     */
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (mConnectionApi != null) {
                mConnectionApi.cancel(true);
            }
            // A new instance is made for each request and kept in the field so the next selection
            // can cancel it.
            mConnectionApi = new ConnectionApi(getContext(), mConnectionApiCallback);

            String yearString = (String) mYearSpinner.getSelectedItem();
            String[] years = yearString.split(" ");
            String monthString = (String) mMonthSpinner.getSelectedItem();
            String[] months = monthString.split(" ");
            int year = 0;
            int month = 0;
            try {
                year = Integer.parseInt(years[0], 10);
                month = Integer.parseInt(months[0], 10);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Months before April belong to the next calendar year
            if (month < FIRST_MONTH) {
                year++;
            }
            mCalendar.set(Calendar.YEAR, year);
            // Calendar months start at 0, so the label's 1-based month is shifted down by one.
            mCalendar.set(Calendar.MONTH, month - 1);

            // The format arguments are the default query, the branch id, the adjusted year and the
            // 1-based month, in the order the template expects.
            String url = String.format(ApiUtil.GET_SCHEDULE_MONTH, ApiUtil.getDefaultQuery(mPreference),
                    mPreference.branchId().get(), year, month);
            mConnectionApi.execute(url);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Finds the month_list entry whose leading number equals the current month, plus one because
     * Calendar.MONTH starts at 0. In May, MONTH is 4, so it looks for the entry starting with 5.
     * It returns 0 if no entry matches, and an entry that does not parse counts as 0.
     */
    private int getPosition() {
        String[] months = getResources().getStringArray(R.array.month_list);
        int position = 0;
        for (int num = 0; num < months.length; num++) {
            String month = months[num];
            String[] strings = month.split(" ");
            int monthNum = 0;
            try {
                monthNum = Integer.parseInt(strings[0], 10);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (monthNum == Calendar.getInstance().get(Calendar.MONTH) + 1) {
                position = num;
                break;
            }
        }
        return position;
    }

    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject item) {
            try {
                // Boolean.valueOf is true only for the text "true", in any case; any other value
                // leaves the screen unchanged.
                Boolean ret = Boolean.valueOf(item.getString("RETURN-VALUE"));
                // 応答より先に画面を離れた(ビューが無い)ときは描かない
                if (ret && mDailyArea != null) {
                    ArrayList<ScheduleData> scheduleDatas = new ArrayList<ScheduleData>();
                    // Each entry is wrapped with its index in the array. A JSONException at any
                    // point stops parsing and nothing is drawn.
                    JSONArray scheduleArray = item.getJSONArray("0");
                    for (int index = 0; index < scheduleArray.length(); index++) {
                        JSONObject jsonObject = scheduleArray.getJSONObject(index);
                        ScheduleData data = new ScheduleData(index, jsonObject);
                        scheduleDatas.add(data);
                    }
                    draw(scheduleDatas);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String s) {

        }
    };

    /**
     * Clears the day area and rebuilds it. Every type 1 entry fills the row that is waiting, adds
     * it and inflates the next one, so the last inflated row is never added. For types 2 and 3
     * only the first entry reaches its message view. Entries whose type or day does not parse are
     * skipped.
     */
    private void draw(final ArrayList<ScheduleData> datas) {
        mDailyArea.removeAllViews();
        LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.include_daily, null, false);
        boolean monthText = true;
        boolean agricultureText = true;
        boolean isTopLine = true;
        for (ScheduleData data : datas) {
            int type;
            int day;

            try {
                type = Integer.parseInt(data.getType(), 10);
                day = Integer.parseInt(data.getDay(), 10);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                continue;
            }

            // 1: daily plan, 2: month event, 3: agriculture event
            switch (type) {
                case 1:
                    // Works on a copy so that setting the day does not change the shared calendar.
                    Calendar calendar = (Calendar) mCalendar.clone();
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    TextView dayOfMonthTextView = linearLayout.findViewById(R.id.dailyTitleTextView);
                    dayOfMonthTextView.setText(String.format(getString(R.string.day_format), day));
                    TextView dayOfWeekTextView = linearLayout.findViewById(R.id.theDayOfTheWeekTextView);
                    dayOfWeekTextView.setText(DateUtil.getWeek(calendar, getContext()));
                    TextView dailyTextView = linearLayout.findViewById(R.id.dailyPlansTextView);
                    dailyTextView.setText(data.getSchedule());
                    if (isTopLine) {
                        isTopLine = false;
                    } else {
                        // Only the first added row keeps its top line; later rows hide it so rows
                        // don't draw a line twice.
                        linearLayout.findViewById(R.id.dailyTopLine).setVisibility(View.GONE);
                    }
                    mDailyArea.addView(linearLayout);
                    linearLayout = (LinearLayout) mInflater.inflate(R.layout.include_daily, null, false);
                    break;

                case 2:
                    if (monthText) {
                        mMonthEventMessage.setText(data.getSchedule());
                        monthText = false;
                    }
                    break;

                case 3:
                    if (agricultureText) {
                        mAgricultureEventMessage.setText(data.getSchedule());
                        agricultureText = false;
                    }
                    break;

                default:
                    break;
            }
        }

        // A month with no entry of this type clears the text, so the previous month's message is
        // not left on screen.
        if (monthText) {
            mMonthEventMessage.setText("");
        }
        if (agricultureText) {
            mAgricultureEventMessage.setText("");
        }
    }

    /**
     * Passes the enum's left button, right button and title to the activity listener.
     */
    public void setHeader(final DetailEnum detailEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
    }
}
