/*
 * Shows a pupil's per-hour record table for the date in mCalendar. afterViews wires the update
 * button and calls update, which requests that day's data and shows a heading without a name. The
 * callback turns the response array into SundayRecordData entries, and draw rebuilds the grid one
 * row per hour from 7, mapping each record string to a drawable through getImageId. Header and
 * back handling restore the CONTACT header and, for a ContactFragment parent, refresh it with the
 * same calendar and pop this fragment.
 */
package jp.co.torsavex.fragment;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.entity.SundayRecordData;
import jp.co.torsavex.enums.ContactEnum;
import jp.co.torsavex.enums.HeaderLeftButtonEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SundayRecordFragment
    extends BasisFragment
{


    /**
     * Date being shown; it is the current date and time unless a Calendar argument replaces it
     * before the view is built.
     */
    Calendar mCalendar = Calendar.getInstance();
    View mUpdateButton;
    TextView mSundayRecordDay;
    GridLayout mTableGridView;
    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {


        @Override
        public void onPostExecute(JSONObject response) {
            try {
                // Boolean.valueOf is true only for the text "true" in any letter case; any other
                // value leaves the grid as it was.
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    ArrayList<SundayRecordData> recordDataArray = new ArrayList<>();
                    JSONArray pupilRecords = response.getJSONArray("0");
                    for (int i = 0; (i<pupilRecords.length()); i ++) {
                        JSONObject pupilRecordDataJson = pupilRecords.getJSONObject(i);
                        // Entries keep server order, which draw relies on when filling hour gaps;
                        // the array index is passed along with each item.
                        recordDataArray.add(new SundayRecordData(i, pupilRecordDataJson));
                    }
                    draw(recordDataArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String result) {


        }


    };

    @Override
    public void headerLeftButtonClick(View view) {
        setHeader(ContactEnum.CONTACT);
        // Only a ContactFragment parent is refreshed and popped; with any other parent the header
        // changes but this fragment stays shown.
        if (getParentFragment() instanceof ContactFragment) {
            ((ContactFragment) getParentFragment()).update(mCalendar, true);
            getParentFragment().getChildFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void globalButtonClick(final View view, final boolean isClear) {
        setHeader(ContactEnum.SUNDAY_RECORD);
    }

    @Override
    public boolean backKey() {
        setHeader(ContactEnum.CONTACT);
        if (getParentFragment() instanceof ContactFragment) {
            ((ContactFragment) getParentFragment()).update(mCalendar, true);
            getParentFragment().getChildFragmentManager().popBackStackImmediate();
        }
        // Returns true in every case, so the back key counts as handled even when nothing was
        // popped.
        return true;
    }

    void afterViews() {
        // Runs once the views are bound: the first request starts at once, and each update button
        // click repeats it.
        mMainActivityCooperationListener.onHeaderLeftButton(HeaderLeftButtonEnum.CLOSE);
        mUpdateButton.setOnClickListener( view -> onClickUpdate(view));
        update();

    }

    private void update() {

        // The request uses the date as yyyy-MM-dd, while the heading below splits the same
        // calendar into year, month and day fields.
        String date = DateUtil.getString(mCalendar,"yyyy-MM-dd");

        String url = String.format(ApiUtil.GET_NAP_DATA
            , ApiUtil.getDefaultQuery(mPreference)
            , mPreference.pupilId().get()
            , date);

        // List用データを取得
        new ConnectionApi(getContext(), mConnectionApiCallback).execute(url);

        // 項目表記
        String sundayRecordDayText = String.format(getString(R.string.default_sunday_record_day_text)
            , mCalendar.get(Calendar.YEAR)
            , mCalendar.get(Calendar.MONTH) + 1
            , mCalendar.get(Calendar.DAY_OF_MONTH)
            , DateUtil.getWeek(mCalendar, getContext()));

        // Calendar.MONTH is zero-based, so March is 2 and shows as 3. This heading is visible
        // until the response arrives, when draw replaces it with the format that includes the
        // name.
        mSundayRecordDay.setText(sundayRecordDayText);

    }

    /**
     * 1 ・・・・左側がテーブルの線
     * 2 ・・・・右側がテーブルの線
     * 3 ・・・・上側がテーブルの線
     * 4 ・・・・下側がテーブルの線
     * 5 ・・・・線
     * それ以外・・・・R.drawable.sunday_record_dummy
     *
     * @param pupilRecords
     */
    private void draw(final ArrayList<SundayRecordData> pupilRecords) {
        // Clearing first makes each update redraw from scratch instead of adding rows below the
        // old ones.
        mTableGridView.removeAllViews();

        // 7時から始まり、記録のない時間は空行で埋める
        int hour = 7;
        // Ends up holding the last record's name, which goes into the final heading.
        String name = "";
        // Grid row index; it advances once per filler hour and once per record, so it stays in
        // step with hour.
        int startY = 0;
        for (SundayRecordData pupilRecordData : pupilRecords) {

            name = pupilRecordData.getName();

            String[] records = pupilRecordData.getRecords();

            // Adds one blank row for each hour from the current one up to the record's hour. For
            // example, records at hours 7 and 9 give row 0 (hour 7), row 1 (blank hour 8) and row
            // 2 (hour 9). A record whose hour is not above the current one gets no filler and goes
            // on the next row.
            for (; hour < pupilRecordData.getHour(); hour++) {
                ImageView imageView = new ImageView(getActivity());
                // Filler cells pass a non-numeric id, so getImageId returns the dummy drawable;
                // each filler row has one cell, in column 0.
                imageView.setImageResource(getImageId(""));

                imageView.setScaleType(ImageView.ScaleType.CENTER);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.table_mass_width);
                params.height = getResources().getDimensionPixelSize(R.dimen.table_mass_height);

                params.columnSpec = GridLayout.spec(0);
                params.rowSpec = GridLayout.spec(startY);

                imageView.setLayoutParams(params);
                mTableGridView.addView(imageView);
                startY++;
            }

            for (int x = 0; (x < records.length); x++) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageResource(getImageId(records[x]));
                imageView.setScaleType(ImageView.ScaleType.CENTER);

                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.table_mass_width);
                params.height = getResources().getDimensionPixelSize(R.dimen.table_mass_height);

                // 3マスごとに右余白を入れる
                if ((x != 0) && ((2 == x % 3))) {
                    params.rightMargin = getResources().getDimensionPixelSize(R.dimen.table_mass_margin_right);
                }
                params.columnSpec = GridLayout.spec(x);
                params.rowSpec = GridLayout.spec(startY);

                imageView.setLayoutParams(params);
                mTableGridView.addView(imageView);
            }

            // Hour and row both move past this record, so the next filler loop starts from the
            // following hour.
            hour++;
            startY++;

        }

        // Uses a second format string that also takes the pupil name as its last argument.
        String sundayRecordDayText = String.format(getString(R.string.sunday_record_day_text)
            , mCalendar.get(Calendar.YEAR)
            , mCalendar.get(Calendar.MONTH) + 1
            , mCalendar.get(Calendar.DAY_OF_MONTH)
            , DateUtil.getWeek(mCalendar, getContext()),
            name);

        mSundayRecordDay.setText(sundayRecordDayText);

    }

    private int getImageId(final String sId) {
        int id = -1;
        try {
            // Parses in base 10; a non-numeric string is logged and leaves id at -1, which falls
            // to the dummy drawable like any value outside 1 to 5.
            id = Integer.parseInt(sId, 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        switch (id) {
            case 1:
                return R.drawable.sunday_record_left;
            case 2:
                return R.drawable.sunday_record_right;
            case 3:
                return R.drawable.sunday_record_top;
            case 4:
                return R.drawable.sunday_record_bottom;
            case 5:
                return R.drawable.sunday_record_line;
            default:
                return R.drawable.sunday_record_dummy;
        }
    }

    private void onClickUpdate(final View view) {
        update();
    }

    private void setHeader(final ContactEnum contactEnum) {
        // The left button is always CLOSE; only the right button and the title come from the enum.
        mMainActivityCooperationListener.onHeaderLeftButton(HeaderLeftButtonEnum.CLOSE);
        mMainActivityCooperationListener.onHeaderRightButton(contactEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(contactEnum.getTitleId()), true);
    }
}
