/*
 * Builds a child's profile page: the child's details, a growth chart for one April-to-March year
 * with rows for recent months, family members, hospitals, checkups and vaccinations, and emergency
 * contacts. afterViews wires the buttons, works out the starting year and calls getPupil. getPupil
 * requests the pupil's data for mPupilId and mGrowthCurrentMapYear, and mConnectionApiCallback
 * passes each part of the reply to setChildData, setGrowth, setFamily, setHospital and
 * setEmergencyContact. Each of these builds entity lists and hands them to a draw method that
 * clears and refills its container. mGrowthCurrentMapYear is the shared state: the growth arrows
 * change it and fetch again, and setGrowth, checkLatestYear and showGrowthData read it. Each
 * navigation calls setHeader first, then replaces or adds content in the parent fragment's
 * managerHierarchy container.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.apis.ImageApi;
import jp.co.torsavex.entity.EmergencyContactData;
import jp.co.torsavex.entity.FamilyData;
import jp.co.torsavex.entity.GrowthData;
import jp.co.torsavex.entity.HospitalData;
import jp.co.torsavex.entity.PupilData;
import jp.co.torsavex.entity.VaccinatedData;
import jp.co.torsavex.enums.GlobalMenuEnum;
import jp.co.torsavex.enums.MyPageEnum;
import jp.co.torsavex.eventbus.HeaderEvent;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.interfaces.ImageApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.DateUtil;
import jp.co.torsavex.util.FmUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(resName = "fragment_my_page")
public class MyPageFragment extends BasisFragment {

    /**
     * Each area view is a container of an included layout; the draw methods look up their target
     * views inside it with findViewById, so these ids must exist in that included layout.
     */
    @ViewById(resName = "childDataArea")
    View mChildDataArea;
    @ViewById(resName = "growthDataArea")
    View mGrowthDataArea;
    @ViewById(resName = "familyDataArea")
    View mFamilyDataArea;
    @ViewById(resName = "hospitalDataArea")
    View mHospitalDataArea;
    @ViewById(resName = "emergencyContactDataArea")
    View mEmergencyContactDataArea;

    @ViewById(resName = "barcodeArea")
    View mBarcodeArea;

    @ViewById
    ImageView stampButton;

    /**
     * First calendar year of the April-to-March year being shown. It stays 0 until afterViews sets
     * it. The arrow buttons change it by one, and each change triggers a new request through
     * getPupil.
     */
    private int mGrowthCurrentMapYear = 0;

    /**
     * Twelve monthly GrowthData slots of the shown year, replaced as a whole by setGrowth and
     * cleared when the reply has no records. drawGrowthData reads it, and showGrowthData sorts it
     * in place.
     */
    private ArrayList<GrowthData> mGrowthDataArray = new ArrayList<>();
    /**
     * Axis ceilings passed to drawChart: the height line on the left axis runs 0–140 and the
     * weight line on the right axis runs 0–40.
     */
    private final float HEIGHT_LINE_CHART_MAX_WIDTH = 140F;
    private final float WEIGHT_LINE_CHART_MAX_WIDTH = 40F;
    private final float LINE_CHART_MIN_WIDTH = 0F;
    /**
     * Number of grid steps on the left axis: 140 / 4 gives a label every 35.
     */
    private final float LINE_CHART_GRID = 4F;
    private final int DRAW_GROWTH_DATA = 2;

    /**
     * Set through the generated builder by the screen that opens this page; it is placed in the
     * request URL, so the default is sent as the id if no argument was given.
     */
    @FragmentArg
    String mPupilId = "NoData";
    @FragmentArg
    boolean mIsOnlyChild = false;

    /**
     * The header is switched to the child-select state before backScreen swaps in
     * ChildSelectFragment, so the header already matches the new screen when it appears.
     */
    @Override
    public void headerLeftButtonClick(View view) {

        setHeader(MyPageEnum.CHILD_SELECT);

        backScreen();

    }

    /**
     * Opens the editor for the same pupil id. It replaces this fragment and records the change on
     * the back stack under my_page_tag, so popping the back stack returns to this page.
     */
    @Override
    public void headerRightButtonClick(View view) {

        setHeader(MyPageEnum.MY_PAGE_EDIT);

        MyPageEditFragment myPageEditFragment = MyPageEditFragment_.builder().mPupilId(mPupilId).build();

        /* コンテンツ内の遷移 */
        getParentFragment().getChildFragmentManager().beginTransaction()
                .addToBackStack(getResources().getString(R.string.my_page_tag))
                .replace(R.id.managerHierarchy, myPageEditFragment)
                .commit();
    }

    /**
     * The activity listener is told about the click with a fixed code, then the page returns to
     * child selection in the same way as the header's left button.
     */
    @Override
    public void globalButtonClick(View view, boolean isClear) {
        /* 親画面のグローバルナビボタンがクリックされた時の処理 */
        mMainActivityCooperationListener.onUpdate(109);

        setHeader(MyPageEnum.CHILD_SELECT);

        backScreen();
    }

    /**
     * Returning false leaves the key unhandled and makes no transition when the stored preference
     * marks a single child. Otherwise it goes to child selection and returns true to mark the key
     * as consumed.
     */
    @Override
    public boolean backKey() {
        /* バックキーの動作 */

        if (mPreference.isOnlyChild().getOr(false)) {
            /* 遷移しない */
            return false;
        }

        /* 子供選択画面に戻す */
        setHeader(MyPageEnum.CHILD_SELECT);

        /* コンテンツ内の遷移 */
        backScreen();
        /* 遷移した */
        return true;
    }

    /**
     * Runs after injection. Registration is guarded because EventBus throws when the same
     * subscriber registers twice; onDestroyView unregisters, so a recreated view registers again
     * here.
     */
    @AfterViews
    void afterViews() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);


        // Both arrow buttons live inside the included growth layout; method references route their
        // clicks to onGrowthLeftButton and onGrowthRightButton.
        View growthLeftButton = mGrowthDataArea.findViewById(R.id.growthLeftButton);
        View growthRightButton = mGrowthDataArea.findViewById(R.id.growthRightButton);

        growthLeftButton.setOnClickListener(this::onGrowthLeftButton);
        growthRightButton.setOnClickListener(this::onGrowthRightButton);
        mBarcodeArea.findViewById(R.id.subscriptionAccessButton).setOnClickListener(this::onSubscriptionAccessButton);
        stampButton.setOnClickListener(this::onClickStampButton);

        // Calendar.MONTH counts from 0, so the check below moves January to March (0–2) into the
        // year that started the previous April. For example, a month in March of year Y gives
        // MONTH 2, and the starting year becomes Y-1.
        Calendar calendar = Calendar.getInstance();
        /* (年の振る舞い)毎年 4/1になったら、表示年は新年度に切り替わる */
        mGrowthCurrentMapYear = calendar.get(Calendar.YEAR);
        if (calendar.get(Calendar.MONTH) < 3) {
            mGrowthCurrentMapYear -= 1;
        }

        /* 身長、体重の推移画面に遷移するためのリンク */
        TextView pastLinkTextView = mGrowthDataArea.findViewById(R.id.pastGrowthLinkTextView);
        // The history screen is added on top rather than replacing this fragment, so this page
        // stays underneath, and back returns to it with its views intact.
        pastLinkTextView.setOnClickListener(v -> {
            /* 新しい遷移 */
            setHeader(MyPageEnum.MY_PAGE_HEIGHT_WEIGHT);
            /* 遷移*/
            getParentFragment().getChildFragmentManager().beginTransaction()
                    .addToBackStack(getResources().getString(R.string.my_page_tag))
                    .add(R.id.managerHierarchy, MyPageHeightWeightHistoryFragment_.builder().build())
                    .commit();
        });

        /* データを取る */
        getPupil();

        // Passing null to the listener hides a header button. A stored permission of 1 hides the
        // right (edit) button, and a single-child preference hides the left button, which
        // otherwise leads back to child selection.
        if (mPreference.userPermission().getOr(0) == 1) {
            //隠す
            mMainActivityCooperationListener.onHeaderRightButton(null);
        }
        if (mPreference.isOnlyChild().getOr(false)) {
            //隠す
            mMainActivityCooperationListener.onHeaderLeftButton(null);
        }
    }

    /**
     * Each call makes a new ConnectionApi, so every request gets its own instance. The arguments
     * must match the placeholder order of GET_PUPIL_WITH_YEAR: default query, pupil id, then year.
     * The reply arrives later in mConnectionApiCallback, which redraws every section.
     */
    void getPupil() {
        String url = String.format(ApiUtil.GET_PUPIL_WITH_YEAR, ApiUtil.getDefaultQuery(mPreference), mPupilId, mGrowthCurrentMapYear);
        FmUtil.log(Log.DEBUG, "Url", "get_pupil");

        ConnectionApi connectionWithDialogApi = new ConnectionApi(getContext(), mConnectionApiCallback);

        Log.d("yearyear", mGrowthCurrentMapYear + "");
        Log.d("mPupilId", mPupilId + "");

        /* API処理開始 */
        connectionWithDialogApi.execute(url);
    }

    /**
     * Only forwards to drawChildData; the parsed PupilData is drawn as it is.
     */
    private void setChildData(final PupilData pupilData) {
        /* 子供のデータをセットする */
        drawChildData(pupilData);
    }

    /**
     * Returns true when no later year can be shown, which hides the right arrow and blocks
     * onGrowthRightButton. With today in year Y, from April on only Y qualifies. In January to
     * March both Y-1 (the running year) and Y qualify. For example, nowMonth 2 and year Y-1
     * satisfy the first clause.
     */
    private boolean checkLatestYear(int year){
        int nowYear=Calendar.getInstance().get(Calendar.YEAR);
        int nowMonth=Calendar.getInstance().get(Calendar.MONTH)+1;
        //今年の4月から12月じゃない場合は来年のデータはない
        return (nowYear-1==year&&nowMonth<4)||nowYear==year;
    }


    /**
     * 成長レビュー
     * <p>
     * 自動的に一年間だけデータ捕れる
     *
     * @param wtHt 成長レビュー
     */
    /* GrowthList設定 */
    private void setGrowth(final JSONArray wtHt) throws JSONException {

        // Builds twelve slots, April of mGrowthCurrentMapYear to March of the next year, all
        // starting at 0. It then writes each record's HEIGHT and WEIGHT into the matching slot:
        // chart entries match the exact yyyy-MM-dd day, while the GrowthData rows match the month
        // alone. The chart receives the two entry lists, and the monthly rows receive
        // growthDataArray.
        FrameLayout growthLeftButton = mGrowthDataArea.findViewById(R.id.growthLeftButton);
        FrameLayout growthRightButton = mGrowthDataArea.findViewById(R.id.growthRightButton);
        LineChart heightLineChart = mGrowthDataArea.findViewById(R.id.heightLineChart);

        // With no records the monthly rows are emptied too, so the rows of the year shown
        // before do not stay under the new title.
        if (wtHt.length() == 0) {

            /* データがない時 */
            drawGrowthTitle(mGrowthCurrentMapYear);

            /* グラフを初期化する*/
            heightLineChart.clear();

            // clear() removes the previous year's data, so the chart draws this no-data text.
            // invalidate forces the redraw, because nothing else refreshes the chart on this path.
            heightLineChart.setNoDataText("No Chart data available.");
            heightLineChart.setNoDataTextColor(Color.BLACK);
            heightLineChart.invalidate();

            //時間の制限の機能
            growthRightButton.setVisibility(checkLatestYear(mGrowthCurrentMapYear) ? View.INVISIBLE : View.VISIBLE);

            mGrowthDataArray.clear();
            drawGrowthData();
            return;
        }
        /* データをケースした時 */
        ArrayList<Entry> heightEntrys = new ArrayList<>();
        ArrayList<Entry> weightEntrys = new ArrayList<>();
        ArrayList<GrowthData> growthDataArray = new ArrayList<>();

        // Keyed by the shown year, but each map only ever holds the single year put below, and it
        // is read back with that same key.
        Map<Integer, ArrayList<Entry>> heightEntrysList = new HashMap<>();
        Map<Integer, ArrayList<Entry>> weightEntrysList = new HashMap<>();

        for (int index = 0; index < wtHt.length(); index++) {
            JSONObject growthDataJson = wtHt.getJSONObject(index);
            GrowthData growthData = new GrowthData(growthDataJson);

            Log.d("checker", "index1=" + index);

            // The slots are created once, on the first record, so every later record in the loop
            // finds them in place. If the first DATE fails to parse, ParseException skips the
            // whole block, the lists stay empty, and no record can be placed.
            if (index == 0) {

                try {
                    Calendar checkCalendar = DateUtil.getCalendar(growthDataJson.getString("DATE"), "yyyy-MM-dd");

                    Calendar sd = Calendar.getInstance();
                    // Calendar.set takes a zero-based month, so 3 is April. The x index 0..11 runs
                    // April to March: index 9 onward use the following year, for example year Y
                    // gives index 0 = Y-04-01 and index 9 = (Y+1)-01-01. The time of day stays as
                    // it was, but only the formatted date is compared.
                    sd.set(mGrowthCurrentMapYear, 3, 1);
                    heightEntrys.add(new Entry(0, 0, sd));
                    weightEntrys.add(new Entry(0, 0, sd));
                    growthDataArray.add(new GrowthData(0, sd));

                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.set(mGrowthCurrentMapYear, 4, 1);
                    heightEntrys.add(new Entry(1, 0, calendar1));
                    weightEntrys.add(new Entry(1, 0, calendar1));
                    growthDataArray.add(new GrowthData(1, calendar1));

                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.set(mGrowthCurrentMapYear, 5, 1);
                    heightEntrys.add(new Entry(2, 0, calendar2));
                    weightEntrys.add(new Entry(2, 0, calendar2));
                    growthDataArray.add(new GrowthData(2, calendar2));

                    Calendar calendar3 = Calendar.getInstance();
                    calendar3.set(mGrowthCurrentMapYear, 6, 1);
                    heightEntrys.add(new Entry(3, 0, calendar3));
                    weightEntrys.add(new Entry(3, 0, calendar3));
                    growthDataArray.add(new GrowthData(3, calendar3));

                    Calendar calendar4 = Calendar.getInstance();
                    calendar4.set(mGrowthCurrentMapYear, 7, 1);
                    heightEntrys.add(new Entry(4, 0, calendar4));
                    weightEntrys.add(new Entry(4, 0, calendar4));
                    growthDataArray.add(new GrowthData(4, calendar4));

                    Calendar calendar5 = Calendar.getInstance();
                    calendar5.set(mGrowthCurrentMapYear, 8, 1);
                    heightEntrys.add(new Entry(5, 0, calendar5));
                    weightEntrys.add(new Entry(5, 0, calendar5));
                    growthDataArray.add(new GrowthData(5, calendar5));

                    Calendar calendar6 = Calendar.getInstance();
                    calendar6.set(mGrowthCurrentMapYear, 9, 1);
                    heightEntrys.add(new Entry(6, 0, calendar6));
                    weightEntrys.add(new Entry(6, 0, calendar6));
                    growthDataArray.add(new GrowthData(6, calendar6));

                    Calendar calendar7 = Calendar.getInstance();
                    calendar7.set(mGrowthCurrentMapYear, 10, 1);
                    heightEntrys.add(new Entry(7, 0, calendar7));
                    weightEntrys.add(new Entry(7, 0, calendar7));
                    growthDataArray.add(new GrowthData(7, calendar7));

                    Calendar calendar8 = Calendar.getInstance();
                    calendar8.set(mGrowthCurrentMapYear, 11, 1);
                    heightEntrys.add(new Entry(8, 0, calendar8));
                    weightEntrys.add(new Entry(8, 0, calendar8));
                    growthDataArray.add(new GrowthData(8, calendar8));

                    Calendar calendar9 = Calendar.getInstance();
                    // January to March belong to the next calendar year, hence the +1 here and in
                    // the two slots after it.
                    calendar9.set(mGrowthCurrentMapYear + 1, 0, 1);
                    heightEntrys.add(new Entry(9, 0, calendar9));
                    weightEntrys.add(new Entry(9, 0, calendar9));
                    growthDataArray.add(new GrowthData(9, calendar9));

                    Calendar calendar10 = Calendar.getInstance();
                    calendar10.set(mGrowthCurrentMapYear + 1, 1, 1);
                    heightEntrys.add(new Entry(10, 0, calendar10));
                    weightEntrys.add(new Entry(10, 0, calendar10));
                    growthDataArray.add(new GrowthData(10, calendar10));

                    Calendar calendar11 = Calendar.getInstance();
                    calendar11.set(mGrowthCurrentMapYear + 1, 2, 1);
                    heightEntrys.add(new Entry(11, 0, calendar11));
                    weightEntrys.add(new Entry(11, 0, calendar11));
                    growthDataArray.add(new GrowthData(11, calendar11));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            /* 月毎にデータを設置する */
            String inputDate = wtHt.getJSONObject(index).getString("DATE");
            // An empty string becomes 0 below, the same value an untouched slot holds, so a
            // missing measurement and no record look alike on the chart.
            String heightData = wtHt.getJSONObject(index).getString("HEIGHT");
            String weightData = wtHt.getJSONObject(index).getString("WEIGHT");

            /* データをcastする(空の値は記録なしの0) */
            float setHeightData = TextUtils.isEmpty(heightData) ? 0F : Float.parseFloat(heightData);
            float setWeightData = TextUtils.isEmpty(weightData) ? 0F : Float.parseFloat(weightData);

            // A record lands on the chart only if its DATE text equals a slot's first-of-month
            // date. For example, a record dated the first of May sets slot 1, but one dated the
            // fifteenth of May matches no entry and leaves the chart at 0. The monthly rows below
            // still take it.
            for (Entry heightEntryIndex : heightEntrys) {
                Calendar baseline= (Calendar) heightEntryIndex.getData();

                String dateTime = new SimpleDateFormat("yyyy-MM-dd").format(baseline.getTime());
                if (dateTime.equals(inputDate)) {
                    //キーはマッチ
                    heightEntryIndex.setY(setHeightData);
                    // Slot dates are all different, so at most one entry can match; break ends the
                    // scan there. A later record with the same date overwrites the value.
                    break;
                }
            }

            // Same exact-date matching as the height loop, applied to the weight line.
            for (Entry weightEntryIndex : weightEntrys) {
                Calendar baseline= (Calendar) weightEntryIndex.getData();

                String dateTime = new SimpleDateFormat("yyyy-MM-dd").format(baseline.getTime());
                if (dateTime.equals(inputDate)) {
                    //キーはマッチ
                    weightEntryIndex.setY(setWeightData);
                    break;
                }
            }

            /*成長データArrayListに月のデータを設置 */
            for (GrowthData growthDataIndex : growthDataArray) {
                try {
                    // DATE is parsed again for every slot, so a bad DATE is reported once per slot
                    // by the catch below and sets nothing.
                    Calendar checkCalendar = DateUtil.getCalendar(wtHt.getJSONObject(index).getString("DATE"), "yyyy-MM-dd");

                    int currentCheckDataMonth = growthDataIndex.getCalendar().get(Calendar.MONTH) + 1;
                    if (currentCheckDataMonth == checkCalendar.get(Calendar.MONTH) + 1) {
                        growthDataIndex.setHeight(setHeightData);
                        growthDataIndex.setWeight(setWeightData);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // The lists are stored under the shown year and read back right away for drawChart.
        heightEntrysList.put(mGrowthCurrentMapYear, heightEntrys);
        weightEntrysList.put(mGrowthCurrentMapYear, weightEntrys);

        /* 成長レビュー */
        this.mGrowthDataArray = growthDataArray;

        /*year(timeline)*/
        drawGrowthTitle(mGrowthCurrentMapYear);

        //時間の制限の機能
        if (checkLatestYear(mGrowthCurrentMapYear)) {
            // In the latest allowed year only the left arrow stays visible; the left arrow is
            // shown in both branches, so earlier years can always be requested.
            growthRightButton.setVisibility(View.INVISIBLE);
            growthLeftButton.setVisibility(View.VISIBLE);
        } else {
            growthRightButton.setVisibility(View.VISIBLE);
            growthLeftButton.setVisibility(View.VISIBLE);

        }

        /* グラフを設置する*/
        drawChart(heightLineChart, heightEntrysList.get(mGrowthCurrentMapYear), weightEntrysList.get(mGrowthCurrentMapYear), HEIGHT_LINE_CHART_MAX_WIDTH, WEIGHT_LINE_CHART_MAX_WIDTH, true);

        // Runs after mGrowthDataArray was replaced above, so the monthly rows come from the same
        // slots as the chart.
        drawGrowthData();

    }

    /**
     * 保護者情報
     *
     * @param jArray 保護者情報
     */
    /* 保護者情報設定 */
    private void setFamily(final JSONArray jArray) throws JSONException {
        // Each array element becomes one FamilyData with its position as index; the Context is
        // passed along for the entity to use.
        ArrayList<FamilyData> familyDataArray = new ArrayList<>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jsonObject = jArray.getJSONObject(i);
            familyDataArray.add(new FamilyData(i, jsonObject, getContext()));
        }
        drawFamily(familyDataArray);
    }

    /**
     * 緊急連絡先
     *
     * @param emergency 緊急連絡先
     */
    /* 緊急連絡先設定 */
    private void setEmergencyContact(final JSONArray emergency) throws JSONException {
        // A contact is kept only when both first and last name are non-empty. For example, an
        // entry with a last name but an empty first name is dropped. The kept element is a second
        // object built from the same JSON.
        List<EmergencyContactData> emergencyContactDataArray = new ArrayList<>();
        for (int i = 0; i < emergency.length(); i++) {
            JSONObject jsonObject = emergency.getJSONObject(i);
            EmergencyContactData emergencyContactData = new EmergencyContactData(i, jsonObject);
            if (!TextUtils.isEmpty(emergencyContactData.getFirstName()) && !TextUtils.isEmpty(emergencyContactData.getLastName())) {
                emergencyContactDataArray.add(new EmergencyContactData(i, jsonObject));
            }
        }
        drawEmergency(emergencyContactDataArray);
    }

    /**
     * 病院
     *
     * @param hospital  病院
     * @param medical   健康診査
     * @param vaccinate 予防事業
     * @param pupilData 園児データ
     */
    /* 健康診査設定 */
    private void setHospital(final JSONArray hospital, final JSONArray medical, final JSONArray vaccinate, PupilData pupilData) throws JSONException {
        // Collects hospitals, formatted checkup dates and vaccinations, then draws hospitals, the
        // anamnesis text from pupilData, and the two dated lists, in that order.
        ArrayList<HospitalData> hospitalDataArray = new ArrayList<>();
        ArrayList<VaccinatedData> vaccinatedDataArray = new ArrayList<>();
        ArrayList<String> medicalOnlyDataArray = new ArrayList<>();

        for (int index = 0; index < hospital.length(); index++) {
            JSONObject hospitalDataJson = hospital.getJSONObject(index);
            HospitalData hospitalData = new HospitalData(index, hospitalDataJson);
            hospitalDataArray.add(hospitalData);
        }
        for (int index = 0; index < medical.length(); index++) {
            JSONObject medicalDataJson = medical.getJSONObject(index);
            // CHECK_DATE is split on "-"; a limit of 0 drops trailing empty parts. The three
            // numeric parts are parsed in base 10 and re-formatted through date_format. Any
            // non-numeric part sends the entry to the catch, which formats 0, 0, 0 instead, so
            // every checkup still gets a row.
            String checkTimeString = medicalDataJson.getString("CHECK_DATE");
            try {
                String[] checkTime = checkTimeString.split("-", 0);
                int year = Integer.parseInt(checkTime[0], 10);
                int month = Integer.parseInt(checkTime[1], 10);
                int day = Integer.parseInt(checkTime[2], 10);

                String dateFormat = String.format(getString(R.string.date_format), year, month, day);
                medicalOnlyDataArray.add(dateFormat);
            } catch (NumberFormatException numberFormatException) {
                String dateFormat = String.format(getString(R.string.date_format), 0, 0, 0);
                medicalOnlyDataArray.add(dateFormat);
            }
        }
        for (int index = 0; index < vaccinate.length(); index++) {
            JSONObject vaccinatedDataJson = vaccinate.getJSONObject(index);
            VaccinatedData vaccinatedData = new VaccinatedData(index, vaccinatedDataJson);
            vaccinatedDataArray.add(vaccinatedData);
        }

        /* 病院 */
        drawHospital(hospitalDataArray);

        /* 既往歴 (Anamnesis) */
        drawAnamnesis(pupilData.getAnamnesis());

        /* メディカルチェックアップ/予防事業 */
        drawMedicalCheckupAndPrevention(medicalOnlyDataArray, vaccinatedDataArray);
    }

    /* 子供情報設定 */
    /**
     * 子供情報、保護者情報
     */
    void drawChildData(final PupilData pupilData) {
        //UI get()
        TextView childNameText = mChildDataArea.findViewById(R.id.childNameText);
        // All views are looked up inside the included child layout held by mChildDataArea.
        TextView childbirthdayText = mChildDataArea.findViewById(R.id.birthdayText);
        TextView childBloodText = mChildDataArea.findViewById(R.id.bloodText);
        TextView childGenderText = mChildDataArea.findViewById(R.id.childGenderText);
        ImageView childIconImageView = mChildDataArea.findViewById(R.id.childIcon);
        //childDataset
        String childName = pupilData.getName();
        String childBlood = pupilData.getBloodType();
        // Wraps the gender text in the brackets format from resources.
        String childGender = String.format(getString(R.string.brackets), pupilData.getGender());
        //childDataDraw
        childNameText.setText(childName);
        // Calendar.MONTH counts from 0, so 1 is added to show the month as written on a calendar.
        childbirthdayText.setText(String.format(getString(R.string.birthday), pupilData.getBirthDay().get(Calendar.YEAR), (pupilData.getBirthDay().get(Calendar.MONTH) + 1), pupilData.getBirthDay().get(Calendar.DAY_OF_MONTH)));
        // The blood type is compared with the localized "unknown" string, which picks the
        // blood_unknown format instead of the normal blood format.
        if (!childBlood.equals(getString(R.string.blood_type_unknown))) {
            childBloodText.setText(String.format(getString(R.string.blood), childBlood));
        } else {
            childBloodText.setText(String.format(getString(R.string.blood_unknown), childBlood));
        }
        childGenderText.setText(childGender);
        //pictureDraw
        ImageApi imageApi = new ImageApi(childIconImageView);
        imageApi.setImageApiCallback(new ImageApiCallback() {
            @Override
            public void onPostExecute(Bitmap response, View v) {
            }

            @Override
            public void onCancelled(String tag, View v) {
                // 接続失敗時はデフォルト画像を表示
                ((ImageView) v).setImageResource(R.drawable.default_01);
            }
        });
        imageApi.setRound(true);
        imageApi.execute(pupilData.getImageUrl());
    }

    /**
     * 成長レビュー：年タイトル
     */
    void drawGrowthTitle(int currentYear) {
        // -1 selects the no-data title; any other value is put into the year title format. The
        // callers in this class pass mGrowthCurrentMapYear.
        TextView growthDataTitleText = mGrowthDataArea.findViewById(R.id.growthDataTitleText);
        String growthDataTitle;
        if (currentYear == -1) {
            growthDataTitle = getString(R.string.growth_no_data_title);
        } else {
            growthDataTitle = String.format(getString(R.string.growth_data_area_title), currentYear);
        }
        growthDataTitleText.setText(growthDataTitle);
    }

    /**
     * 成長レビュー：グラフ描画
     */
    void drawChart(LineChart lineChart, ArrayList<Entry> heightEntrys, ArrayList<Entry> weightEntrys, float heightMax, float weightMax, boolean scaleEnabled) {

        // Draws height on the left axis and weight on the right axis. The x values are the slot
        // indexes 0–11, and months without a record plot at 0. The scaleEnabled argument is not
        // read; scaling and dragging are switched off below in every case.
        String height = getString(R.string.height_line_chart_tag);
        String weight = getString(R.string.weight_line_chart_tag);

        // 身長（needx, needy）
        LineDataSet heightLineDataSet = new LineDataSet(heightEntrys, height);
        // setLabel replaces the resource label given to the constructor; the legend is disabled
        // later, so neither label is drawn.
        heightLineDataSet.setDrawHighlightIndicators(false);
        //set data
        heightLineDataSet.setLabel("身長");

        heightLineDataSet.setLineWidth(2F);
        heightLineDataSet.setCircleRadius(4F);
        heightLineDataSet.setCircleHoleRadius(2F);
        // HeightData
        heightLineDataSet.setColor(ContextCompat.getColor(getContext(), R.color.colorChartHeightFont));
        heightLineDataSet.setCircleColor(ContextCompat.getColor(getContext(), R.color.colorChartHeightFont));
        heightLineDataSet.setHighLightColor(ContextCompat.getColor(getContext(), R.color.colorChartHeightFont));
        heightLineDataSet.setCircleColorHole(ContextCompat.getColor(getContext(), R.color.colorCircleHole));
        heightLineDataSet.setDrawFilled(false);

        // 体重（needx, needy）
        LineDataSet weightLineDataSet = new LineDataSet(weightEntrys, weight);
        // Styled like the height line with its own colour, so the two lines are told apart by
        // colour alone.
        weightLineDataSet.setDrawHighlightIndicators(false);
        //setlabel
        weightLineDataSet.setLabel("体重");
        weightLineDataSet.setLineWidth(2F);
        weightLineDataSet.setCircleRadius(4F);
        weightLineDataSet.setCircleHoleRadius(2F);
        // weightData
        weightLineDataSet.setColor(ContextCompat.getColor(getContext(), R.color.colorChartWeightFont));
        weightLineDataSet.setCircleColor(ContextCompat.getColor(getContext(), R.color.colorChartWeightFont));
        weightLineDataSet.setHighLightColor(ContextCompat.getColor(getContext(), R.color.colorChartWeightFont));
        weightLineDataSet.setCircleColorHole(ContextCompat.getColor(getContext(), R.color.colorCircleHole));
        weightLineDataSet.setDrawFilled(false);

        // 値は表示しない
        heightLineDataSet.setDrawValues(false);
        weightLineDataSet.setDrawValues(false);

        // 体重用にAxisDependencyを設定
        heightLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // This binding is what makes weight use the right axis's 0–40 range while height uses the
        // left axis's 0–140 range.
        weightLineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        // lineChart（left y axis）
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextSize(13);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.colorChartHeightFont));
        leftAxis.setAxisMaximum(heightMax);
        leftAxis.setAxisMinimum(LINE_CHART_MIN_WIDTH);
        leftAxis.setGranularity(heightMax / LINE_CHART_GRID); //for height 140/4=35 cm
        leftAxis.setGridColor(ContextCompat.getColor(getContext(), R.color.colorChartFont));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        // lineChart（right y axis）
        YAxis rightAxis = lineChart.getAxisRight();
        // Unlike the left axis, no granularity is set here, so the chart library picks the label
        // steps for weight.
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(true);
        rightAxis.setDrawTopYLabelEntry(true);
        rightAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.colorChartWeightFont));
        rightAxis.setAxisMaximum(weightMax);
        rightAxis.setAxisMinimum(LINE_CHART_MIN_WIDTH);
        rightAxis.setTextSize(13);
        rightAxis.setGridColor(ContextCompat.getColor(getContext(), R.color.colorChartFont));
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        // lineChart（x axis）
        XAxis xAxis = lineChart.getXAxis();
        // The x axis is hidden because its values are only slot indexes, not months.
        xAxis.setEnabled(false);

        // グラフの設定
        lineChart.setBackgroundColor(Color.TRANSPARENT);
        lineChart.getDescription().setEnabled(false);
        lineChart.setDrawGridBackground(false);
        // ドラッグ・拡大縮小は常に無効
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);

        // 身長、体重のデータ構築
        List<ILineDataSet> dataLineset = new ArrayList<>();
        dataLineset.add(heightLineDataSet);
        dataLineset.add(weightLineDataSet);

        LineData lineData = new LineData(dataLineset);
        // setData replaces whatever data the chart held before, so each fetch redraws from the new
        // lists.
        lineChart.setData(lineData);

        // legendを見えないようにする
        Legend legend = lineChart.getLegend();
        //非表示
        legend.setEnabled(false);
        // グラフをアニメーション表示する
        lineChart.animateX(1000);
        // グラフ（凡例）
        legend.setWordWrapEnabled(true);
        // Fixed offsets in pixels for left, top, right and bottom; setting them turns off the
        // chart's automatic offset calculation, leaving room for the axis labels drawn outside the
        // chart.
        lineChart.setViewPortOffsets(100, 50, 100, 40);
        // drawData
        lineChart.invalidate();
    }

    /**
     * 成長レビュー：データ追加
     */
    void drawGrowthData() {
        // Rows are removed first, so an empty mGrowthDataArray leaves the area blank instead of
        // keeping the previous year's rows.
        ViewGroup growthAddArea = mGrowthDataArea.findViewById(R.id.growthAddArea);

        //全てのviewをdelate()
        growthAddArea.removeAllViews();

        if (mGrowthDataArray.size() <= 0) {

            return;

        }

        showGrowthData(growthAddArea, mGrowthDataArray);

    }

    /**
     * 保護者情報：データ追加
     */
    void drawFamily(final ArrayList<FamilyData> familyDataArray) {
        // One row layout is inflated before the loop and a fresh one after each addView, because a
        // view already attached to a parent cannot be added again.
        ViewGroup familyAddArea = mFamilyDataArea.findViewById(R.id.familyAddArea);
        //UIcrear()
        familyAddArea.removeAllViews();
        // The row is inflated with no parent and not attached; it joins the container only through
        // addView inside the loop.
        LinearLayout familyDataAddArea = (LinearLayout) mInflater.inflate(R.layout.include_family_data_add_area, null, false);
        for (final FamilyData familyDataIndex : familyDataArray) {
            //UI
            TextView familyName = familyDataAddArea.findViewById(R.id.familyName);
            TextView familyPhoneNumber = familyDataAddArea.findViewById(R.id.familyPhoneNumber);
            TextView familyMailAddles = familyDataAddArea.findViewById(R.id.familyMailAddles);
            TextView familyRelation = familyDataAddArea.findViewById(R.id.familyRelation);
            TextView familyPermission = familyDataAddArea.findViewById(R.id.familyPermission);
            TextView familyPickup = familyDataAddArea.findViewById(R.id.familyPickup);
            ImageView familyIcon = familyDataAddArea.findViewById(R.id.familyIcon);
            //set data
            familyName.setText(familyDataIndex.getName());
            familyPhoneNumber.setText(familyDataIndex.getPhone());
            familyMailAddles.setText(familyDataIndex.getMail());
            familyRelation.setText(String.format(getString(R.string.brackets), familyDataIndex.getRelation()));
            // Permission and pickup values are turned into display text by static FamilyData
            // helpers that take the Context.
            familyPermission.setText(FamilyData.getPermissionName(getContext(), familyDataIndex.getPermission()));
            familyPickup.setText(FamilyData.getPickupName(getContext(), familyDataIndex.isPickup()));

            // Each row starts its own ImageApi for its icon; a failed or cancelled load falls back
            // to default_01 in that row's view.
            ImageApi imageApi = new ImageApi(familyIcon);
            imageApi.setImageApiCallback(new ImageApiCallback() {
                @Override
                public void onPostExecute(Bitmap response, View v) {
                    Log.d("edit_family_executed", "true");
                }

                @Override
                public void onCancelled(String tag, View v) {
                    Log.d("edit_family_canceled", "true");
                    // 接続失敗時はデフォルト画像を表示
                    ((ImageView) v).setImageResource(R.drawable.default_01);
                }
            });
            imageApi.setRound(true);
            imageApi.execute(familyDataIndex.getIcon());

            //draw(set)
            familyAddArea.addView(familyDataAddArea);
            //delate()
            familyDataAddArea = (LinearLayout) mInflater.inflate(R.layout.include_family_data_add_area, null, false);
        }
    }

    /**
     * 緊急連絡先：データ追加
     */
    void drawEmergency(List<EmergencyContactData> emergencyContactDataArray) {
        // Same clear, fill and re-inflate pattern as drawFamily, one row per contact.
        ViewGroup emergencyContactAddArea = mEmergencyContactDataArea.findViewById(R.id.emergencyContactAddArea);
        //UI clear()
        emergencyContactAddArea.removeAllViews();
        //getxml
        LinearLayout emergencyContactDataAddArea = (LinearLayout) mInflater.inflate(R.layout.include_emergency_contact_add_area, null, false);
        for (final EmergencyContactData emergencyContactData : emergencyContactDataArray) {
            //UI
            TextView emergencyContactName = emergencyContactDataAddArea.findViewById(R.id.emergency_contact_name);
            TextView phoneTypeText = emergencyContactDataAddArea.findViewById(R.id.phone_type);
            TextView emergencyContactPhoneNumber = emergencyContactDataAddArea.findViewById(R.id.phone_no);
            //set data
            emergencyContactName.setText(emergencyContactData.getLastName() + emergencyContactData.getFirstName());
            emergencyContactPhoneNumber.setText(emergencyContactData.getPhone());
            phoneTypeText.setText(emergencyContactData.getPhoneType());

            //draw(set)
            emergencyContactAddArea.addView(emergencyContactDataAddArea);
            //delate()
            emergencyContactDataAddArea = (LinearLayout) mInflater.inflate(R.layout.include_emergency_contact_add_area, null, false);
        }
    }

    /**
     * 健康診査: 病院データ追加
     */
    void drawHospital(final ArrayList<HospitalData> hospitalDataArray) {
        // One row per hospital showing only its name, with the same re-inflation after each
        // addView.
        ViewGroup hospitalAddArea = mHospitalDataArea.findViewById(R.id.hospitalAddArea);
        //UI clear()
        hospitalAddArea.removeAllViews();
        //getxml
        LinearLayout hospitalDataAddArea = (LinearLayout) mInflater.inflate(R.layout.include_hospital_data_add_area, null, false);
        for (final HospitalData hospitalDataIndex : hospitalDataArray) {
            //UI
            TextView hospitalNameText = hospitalDataAddArea.findViewById(R.id.hospitalNameText);
            //set data
            hospitalNameText.setText(hospitalDataIndex.getName());

            //draw(set)
            hospitalAddArea.addView(hospitalDataAddArea);
            //delate()
            hospitalDataAddArea = (LinearLayout) mInflater.inflate(R.layout.include_hospital_data_add_area, null, false);
        }
    }

    /**
     * 健康診査: 既往歴 (Anamnesis)
     */
    void drawAnamnesis(final String anamnesis) {
        // Sets the anamnesis string from PupilData directly on the text view.
        TextView anamnesisText = mHospitalDataArea.findViewById(R.id.anamnesisText);
        anamnesisText.setText(anamnesis);
    }

    /**
     * 健康診査: 健康診査/予防事業 日付/名称
     */
    void drawMedicalCheckupAndPrevention(final ArrayList<String> medicalOnlyDays, final ArrayList<VaccinatedData> vaccinatedDays) {
        // Both lists use the same row layout but go into separate containers, and both containers
        // are cleared first.
        ViewGroup medicalCheckupAddArea = mHospitalDataArea.findViewById(R.id.medicalCheckupAddArea);
        ViewGroup preventionAddArea = mHospitalDataArea.findViewById(R.id.preventionAddArea);
        //UI clear()
        medicalCheckupAddArea.removeAllViews();
        preventionAddArea.removeAllViews();
        //getxml
        LinearLayout medicalCheckupAndPreventionAddArea = (LinearLayout) mInflater.inflate(R.layout.include_medical_checkup_and_prevention_add_area, null, false);

        // Checkup rows fill only check_date; the row's contentText and timesText keep whatever the
        // layout defines.
        for (final String medicalDataIndex : medicalOnlyDays) {
            //UI
            TextView checkDateText = medicalCheckupAndPreventionAddArea.findViewById(R.id.check_date);
            //set data
            checkDateText.setText(medicalDataIndex);

            //draw(set)
            medicalCheckupAddArea.addView(medicalCheckupAndPreventionAddArea);
            //delate()
            medicalCheckupAndPreventionAddArea = (LinearLayout) mInflater.inflate(R.layout.include_medical_checkup_and_prevention_add_area, null, false);
        }


        // The vaccination loop starts from a newly inflated row, separate from the checkup rows
        // above.
        medicalCheckupAndPreventionAddArea = (LinearLayout) mInflater.inflate(R.layout.include_medical_checkup_and_prevention_add_area, null, false);

        for (final VaccinatedData vaccinatedDataIndex : vaccinatedDays) {
            //UI
            TextView checkDateText = medicalCheckupAndPreventionAddArea.findViewById(R.id.check_date);
            TextView contentText = medicalCheckupAndPreventionAddArea.findViewById(R.id.contentText);
            //set data
            if (vaccinatedDataIndex.getDate() == null) {
                checkDateText.setText("未入力");
            } else {
                checkDateText.setText(String.format(getString(R.string.date_format), vaccinatedDataIndex.getDate().get(Calendar.YEAR), (vaccinatedDataIndex.getDate().get(Calendar.MONTH) + 1), vaccinatedDataIndex.getDate().get(Calendar.DAY_OF_MONTH)));
            }

            contentText.setText(vaccinatedDataIndex.getName());
            TextView timesText = medicalCheckupAndPreventionAddArea.findViewById(R.id.timesText);
            //予防接種回数
            timesText.setText(vaccinatedDataIndex.getCount() + "回目");

            //draw(set)
            preventionAddArea.addView(medicalCheckupAndPreventionAddArea);
            //delate()
            medicalCheckupAndPreventionAddArea = (LinearLayout) mInflater.inflate(R.layout.include_medical_checkup_and_prevention_add_area, null, false);
        }
    }

    /**
     * 成長レビュー：左ボタン
     */
    void onGrowthLeftButton(View view) {
        /* (年の振る舞い)growthcurrentmapyear--*/
        mGrowthCurrentMapYear--;

        /*データを捕れる*/
        getPupil();
    }

    /**
     * 成長レビュー：右ボタン。
     */
    void onGrowthRightButton(View view) {
        //時間の制限
        if (checkLatestYear(mGrowthCurrentMapYear))return;
        /* (年の振る舞い)growthcurrentmapyear++*/
        mGrowthCurrentMapYear++;

        /*データを捕れる*/
        getPupil();
    }

    /**
     * 定期購読のアクセス
     */
    void onSubscriptionAccessButton(View view) {
        // Hands a fixed address to startBrowser; no pupil data is added to it.
        startBrowser(Uri.parse("https://subscription.example/"));
    }

    /**
     * Sets the stamp header, then replaces this page with StampFragment on the back stack under
     * my_page_tag, like the edit transition.
     */
    void onClickStampButton(View view) {
        setHeader(MyPageEnum.STAMP);
        //遷移する
        StampFragment stampFragment = StampFragment_.builder().build();
        getParentFragment().getChildFragmentManager().beginTransaction()
                .addToBackStack(getResources().getString(R.string.my_page_tag))
                .replace(R.id.managerHierarchy, stampFragment)
                .commit();
    }


    /**
     * ヘッダー更新
     *
     * @param myPageEnum ヘッダー情報Enum
     */
    public void setHeader(final MyPageEnum myPageEnum) {
        // Each MyPageEnum value supplies the left button, right button and title resource; the
        // true flag goes to the listener with the title.
        mMainActivityCooperationListener.onHeaderLeftButton(myPageEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(myPageEnum.getHeaderRightButtonEnum());
        // ヘッダータイトル指定があれば同時にセットされる
        mMainActivityCooperationListener.onHeaderTitleRename(getString(myPageEnum.getTitleId()), true);
    }

    /**
     * setHeader runs first and the hiding checks run after it, because setHeader puts both header
     * buttons back. Reversing the order would show buttons that should be hidden.
     */
    @Override
    public void updateResume() {
        super.updateResume();

        /* 入ってき時のステータス */
        setHeader(MyPageEnum.MY_PAGE);

        if (mPreference.userPermission().getOr(0) == 1) {
            //隠す
            mMainActivityCooperationListener.onHeaderRightButton(null);
        }
        if (mPreference.isOnlyChild().getOr(false)) {
            //隠す
            mMainActivityCooperationListener.onHeaderLeftButton(null);
        }
        // Fetches again on every resume, so all sections are redrawn from the server reply for the
        // current year.
        getPupil();

    }


    /* コンテンツ内の遷移処理、MyPageSelect画面に戻る */
    private void backScreen() {
        /* ChildSelect */
        ChildSelectFragment childSelectFragment = ChildSelectFragment_.builder().build();
        /* コンテンツ内の遷移 */
        getParentFragment().getChildFragmentManager().beginTransaction()
                .addToBackStack(getResources().getString(R.string.my_page_tag))
                .replace(R.id.managerHierarchy, childSelectFragment)
                .commit();
    }

    /**
     * 成長レビュー：展開部分設置。
     *
     * @param growthAddArea  growthData
     * @param growthDataList 生データで、成長レビュー
     */
    /* 成長レビュー */
    private void showGrowthData(ViewGroup growthAddArea, ArrayList<GrowthData> growthDataList) {

        /* 保存データがない場合 */
        if (growthDataList.size() <= 0) {
            // Nothing is drawn without slots; drawGrowthData has already emptied the area.
            return;
        }

        // Rows are listed only while the shown year is the running one: the calendar year from
        // April on, or the previous one in January to March. For example, in May of year Y viewing
        // Y lists May and April, while viewing Y-1 lists nothing.
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;

        /* nowMapYearがnowYear || (nowMapYear+1)とnowYearの場合 */
        if ((nowYear == mGrowthCurrentMapYear && nowMonth >= 4) || ((nowYear - 1) == mGrowthCurrentMapYear && nowMonth < 4)) {
            /* 保存データがある場合 */

            Collections.sort(growthDataList, (o1, o2) -> timeCompareTo(o1,o2));

            // Both this month and the previous one are listed; in January the previous one is
            // December.
            int pastNowMonth=nowMonth==1?12:nowMonth-1;
            /*今の月比較→グラフと同期*/
            for (GrowthData growthData : growthDataList) {

                // After the descending sort the current month's row is added above the previous
                // month's. In April pastNowMonth is 3, so the March slot at the end of the shown
                // year is listed with April.
                Calendar growthDataCalendar = growthData.getCalendar();
                int growthDataMonth = growthDataCalendar.get(Calendar.MONTH) + 1;
                if (nowMonth == growthDataMonth||pastNowMonth == growthDataMonth) {
                    /* 同月のデータがある場合 */

                    /* 成長レビュー認定 */
                    setGrowthDataArea(growthAddArea, growthData);
                }

            }
        }
    }

    /**
     * 成長レビュー：月データ表示
     *
     * @param growthAddArea growthDataset
     */
    private void setGrowthDataArea(ViewGroup growthAddArea, GrowthData growthData) {
        //xml
        LinearLayout growthDataManageArea = (LinearLayout) mInflater.inflate(R.layout.include_growth_data_add_area, null, false);
        //UI get()
        TextView moonGrowthTitle = growthDataManageArea.findViewById(R.id.moonGrowthTitle);
        // A new row is inflated for each call, so rows can be added repeatedly without reusing an
        // attached view.
        TextView moonDataHeight = growthDataManageArea.findViewById(R.id.moonDataHeight);
        TextView moonDataWeight = growthDataManageArea.findViewById(R.id.moonDataWeight);
        //set data
        moonGrowthTitle.setText(String.format(getString(R.string.moon_title), growthData.getCalendar().get(Calendar.MONTH) + 1));
        moonDataHeight.setText(String.format(getString(R.string.unit_cm), growthData.getHeight()));
        moonDataWeight.setText(String.format(getString(R.string.unit_kg), growthData.getWeight()));

        growthAddArea.addView(growthDataManageArea);
    }

    /* GrowthDataSet SortSet */
    private int timeCompareTo(GrowthData o1, GrowthData o2) {

        // Both times are copied into UTC calendars; Calendar.compareTo compares the millisecond
        // instants, so the zone does not change the order. Comparing cal2 with cal1 reverses the
        // natural order, giving the newest first: a May slot sorts before an April slot.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal1.setTimeInMillis(o1.getCalendar().getTimeInMillis());
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal2.setTimeInMillis(o2.getCalendar().getTimeInMillis());
        return cal2.compareTo(cal1);
    }

    /**
     * Unregistering here matches the registration in afterViews, so events stop reaching this
     * fragment once its views are gone.
     */
    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Without a thread mode, EventBus delivers on the posting thread. Events for any other menu
     * are ignored, and a MY_PAGE event only restores the MY_PAGE header.
     */
    @Subscribe
    public void forceUpdateHeader(HeaderEvent headerEvent) {
        if (headerEvent.getGlobalMenuEnum() != GlobalMenuEnum.MY_PAGE) {
            return;
        }

        setHeader(MyPageEnum.MY_PAGE);
    }

    /**
     * The edit button is hidden when VALID_STATUS is "0", or when reading it throws JSONException
     * (for example, when the key is absent). A NullPointerException is only logged, and the button
     * is left as it was.
     */
    private void hideEditIfInValidStatus(JSONObject datas) {
        try {
            String validStatus = datas.getString("VALID_STATUS");
            if (validStatus == null || validStatus.equals("0")) {
                mMainActivityCooperationListener.onHeaderRightButton(null);
            }
        } catch (JSONException jx) {
            mMainActivityCooperationListener.onHeaderRightButton(null);
        } catch (NullPointerException nx) {
            FmUtil.debugLog("MyPageFragment NullPointerException", nx.getMessage());
        }
    }

    /**
     * Gives the chart's legend text size and spacing and replaces its entries with a single circle
     * entry with an empty label and the platform white colour.
     */
    private void setTransparentLegend(LineChart chart, Context context) {
        Legend l = chart.getLegend();
        l.setTextSize(12);
        l.setYEntrySpace(5f);
        l.setXEntrySpace(5f);
        // The arguments are label, form, form size, form line width, dash effect and colour; the
        // null dash effect leaves the line undashed.
        LegendEntry entry = new LegendEntry("", Legend.LegendForm.CIRCLE, 12, 1, null, ContextCompat.getColor(getContext(), android.R.color.white));
        List<LegendEntry> entries = new ArrayList<>();
        entries.add(entry);
        l.setCustom(entries);
    }

    /**
     * ConnectionApiコールバック
     */
    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {

        // Runs when the request finishes. The sections are filled in a fixed order; a
        // JSONException in any step stops the remaining sections, which keep what they showed
        // before.
        @Override
        public void onPostExecute(JSONObject result) {
            JSONObject pupilDataJson;
            try {
                // Boolean.valueOf is true only for the text "true" in any letter case; any other
                // value skips the whole update, and the page keeps its earlier content.
                if (Boolean.valueOf(result.getString("RETURN-VALUE"))) {

                    // The pupil's data sits under the key "0" of the reply.
                    pupilDataJson = result.getJSONObject("0");
                    Log.d("===============", "===========");
                    Log.d("data", pupilDataJson.toString());
                    Log.d("===============2", "===========");

                    // The reply can arrive after the fragment has left its activity; returning
                    // here keeps the code below from touching views or getActivity() without a
                    // host.
                    if (getActivity() == null) {
                        return;
                    }
                    /* Enable / Disable MyPage Editor Button Control */
                    hideEditIfInValidStatus(pupilDataJson);

                    /* 子供情報 */
                    PupilData pupilData = new PupilData(pupilDataJson.getJSONObject("PUPIL"), getActivity().getApplicationContext());
                    // The same PupilData is passed on to setHospital, which takes the anamnesis
                    // text from it.
                    setChildData(pupilData);

                    /* 成長レビュー */
                    setGrowth(pupilDataJson.getJSONArray("WT_HT"));

                    /* 保護者情報 */
                    setFamily(pupilDataJson.getJSONArray("FAMIRY"));

                    /* 病院情報 */
                    setHospital(pupilDataJson.getJSONArray("HOSPITAL"), pupilDataJson.getJSONArray("MEDICAL"), pupilDataJson.getJSONArray("VACCINATED"), pupilData);

                    /* 緊急連絡先 */
                    setEmergencyContact(pupilDataJson.getJSONArray("EMERGENCY"));
                }
            } catch (JSONException jx) {
                // The error is only printed; sections drawn before the failing step stay updated,
                // and the rest keep their old content.
                jx.printStackTrace();
            }
        }

        // A cancelled request changes nothing on the page.
        @Override
        public void onCancelled(String tag) {

        }
    };
}
