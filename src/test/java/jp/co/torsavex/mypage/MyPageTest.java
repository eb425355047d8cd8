/*
 * Checks what the my page shows: the child list and switching children, every section of the child
 * page, growth by fiscal year, the height and weight history, the subscription and stamp buttons,
 * and the relation id mapping. Tests that change the fixture call Backend.restart with an editing
 * function and restore it with restart(null) in finally, so later tests see the default data.
 * Chart values are read from the chart's private mData field by reflection. The read mark is read
 * from the backend's reads table.
 */
package jp.co.torsavex.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import jp.co.torsavex.Backend;
import jp.co.torsavex.R;
import jp.co.torsavex.activity.MainActivity_;
import jp.co.torsavex.entity.FamilyData;
import jp.co.torsavex.fragment.StampFragment;

/**
 * マイページの表示(M1〜M4, M8)と、それが拠る規則(年度の範囲、続柄ID)。
 */
public class MyPageTest extends MyPageTestBase {

    /** M1: 選択中の子どもが上に、ほかの子どもは下に。選ぶと入れ替わる。子どもが1人ならマイページが直に開く */
    @Test
    public void m1_childListPickChildAndOnlyChildOpensDirectly() throws Exception {
        // The selected child appears in the upper area and every other child in childSelectArea
        // below it.
        ViewGroup now = openChildList();
        ViewGroup others = mActivity.findViewById(R.id.childSelectArea);
        assertEquals("山田 さくら", text(now, R.id.selectChildName));
        assertEquals("ひまわり保育園", text(now, R.id.selectGardenName));
        assertEquals(View.VISIBLE, now.findViewById(R.id.selectChildCheck).getVisibility());
        assertEquals("山田 陽翔", text(others.getChildAt(0), R.id.selectChildName));

        // Picking another child swaps the two areas and writes that child's id (202) and name into
        // the preferences.
        others.getChildAt(0).findViewById(R.id.selectChildButton).performClick();
        assertEquals("山田 陽翔", text(now.getChildAt(0), R.id.selectChildName));
        assertEquals("山田 さくら", text(others.getChildAt(0), R.id.selectChildName));
        assertEquals("202", mPreference.pupilId().get());
        assertEquals("はると", mPreference.pupilName().get());

        // 子ども1人の家族: タブを押すとマイページが開き、戻るボタンは出ない
        Backend.restart(data -> data.getAsJsonArray("pupils").remove(1));
        try {
            mPreference.pupilId().put("201");
            openMyPageDirectly();
            assertTrue(mPreference.isOnlyChild().get());
            // With a single child, the page opens directly and shows no back button, so the
            // header's left button is invisible.
            assertShown(R.id.headerLeftButton, false);
        } finally {
            Backend.restart(null);
        }
    }

    private void openMyPageDirectly() throws Exception {
        // A fresh activity is built because the earlier one had already loaded the two-child data
        // before the restart.
        mActivity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        mActivity.findViewById(R.id.menu03).performClick();
        waitFor(() -> "さくら".equals(text(R.id.childNameText)));
    }

    /** M2: 子どものページ: プロフィール、成長グラフ、今月の記録、家族、病院、既往歴、健診、予防接種、緊急連絡先 */
    @Test
    public void m2_childPageShowsEverySection() throws Exception {
        openMyPage();
        assertEquals(mActivity.getString(R.string.my_page_title), header());
        assertEquals((TODAY.getYear() - 3) + "年6月12日生まれ", text(R.id.birthdayText));
        assertEquals("A型", text(R.id.bloodText));
        assertShown(R.id.headerRightButton, true);

        // グラフ: 今年度、今月の点(data の {month}-01)が身長の線に載る
        assertEquals(FY + "年度の成長記録", text(R.id.growthDataTitleText));
        LineChart chart = mActivity.findViewById(R.id.heightLineChart);
        // The chart's points start in April. Index (month + 8) % 12 maps a calendar month to its
        // slot: April gives 12 % 12 = 0, June gives 2, and March gives 11.
        assertEquals(95.2f, heights(chart)[(TODAY.getMonthValue() + 8) % 12], 0.01f);
        // 今月と先月の行(4月の「先月」は年度末の3月の枠)
        View thisMonth = thisMonthRow();
        assertEquals("95.2cm", text(thisMonth, R.id.moonDataHeight));
        assertEquals("14.1kg", text(thisMonth, R.id.moonDataWeight));

        // 家族(メールのある2人)、病院、既往歴、健診、予防接種、緊急連絡先
        ViewGroup family = mActivity.findViewById(R.id.familyAddArea);
        assertEquals(2, family.getChildCount());
        assertEquals("山田 太郎", text(family.getChildAt(1), R.id.familyName));
        assertEquals("(父)", text(family.getChildAt(1), R.id.familyRelation));
        assertEquals("一部", text(family.getChildAt(1), R.id.familyPermission));
        assertEquals("みどり小児科", text(((ViewGroup) mActivity.findViewById(R.id.hospitalAddArea)).getChildAt(0), R.id.hospitalNameText));
        assertEquals("小児ぜんそく", text(R.id.anamnesisText));
        assertEquals(date(TODAY.minusDays(40)), text(((ViewGroup) mActivity.findViewById(R.id.medicalCheckupAddArea)).getChildAt(0), R.id.check_date));
        ViewGroup prevention = mActivity.findViewById(R.id.preventionAddArea);
        assertEquals(2, prevention.getChildCount());
        assertEquals("ヒブ", text(prevention.getChildAt(0), R.id.contentText));
        assertEquals((TODAY.getYear() - 3) + "年8月20日", text(prevention.getChildAt(0), R.id.check_date));
        assertEquals("未入力", text(prevention.getChildAt(1), R.id.check_date));
        assertEquals("2回目", text(prevention.getChildAt(1), R.id.timesText));
        ViewGroup emergency = mActivity.findViewById(R.id.emergencyContactAddArea);
        assertEquals("山田花子", text(emergency.getChildAt(0), R.id.emergency_contact_name));
        assertEquals("0355556666", text(emergency.getChildAt(1), R.id.phone_no));

        // 見せた身長体重は既読になる
        assertNotNull(readMark("805"));
    }

    /** M3 と年度の範囲: 前の年度へ、次の年度へ。年度は4/1〜翌3/31(3月の記録は前の年度の最後の点)。最新の年度より先へは進まない */
    @Test
    public void m3_growthByFiscalYear() throws Exception {
        openMyPage();
        LineChart chart = mActivity.findViewById(R.id.heightLineChart);
        View left = mActivity.findViewById(R.id.growthLeftButton);
        View right = mActivity.findViewById(R.id.growthRightButton);
        // At the latest fiscal year, the right arrow is invisible.
        assertEquals(View.INVISIBLE, right.getVisibility());

        left.performClick();
        waitFor(() -> (FY - 1 + "年度の成長記録").equals(text(R.id.growthDataTitleText)));
        // Index 2 is June of fiscal year FY-1.
        assertEquals(88.4f, heights(chart)[2], 0.01f);
        // {fy-1}-03-01 はこの年度(fy-1 年4月〜)の前
        assertNotEquals(84.6f, heights(chart)[11], 0.01f);
        assertEquals(View.VISIBLE, right.getVisibility());

        left.performClick();
        waitFor(() -> (FY - 2 + "年度の成長記録").equals(text(R.id.growthDataTitleText)));
        assertEquals(84.6f, heights(chart)[11], 0.01f);

        // 記録のない年度: グラフなし。次の年度へは戻れる
        left.performClick();
        waitFor(() -> (FY - 3 + "年度の成長記録").equals(text(R.id.growthDataTitleText)));
        // For a year without records, no data is set on the chart, so mData stays null.
        assertNull(ReflectionHelpers.getField(chart, "mData"));
        assertEquals(View.VISIBLE, right.getVisibility());
        // back counts down 2, 1, 0, which steps forward one year at a time from FY-2 to FY.
        for (int back = 2; back >= 0; back--) {
            right.performClick();
            String title = FY - back + "年度の成長記録";
            waitFor(() -> title.equals(text(R.id.growthDataTitleText)));
        }
        assertEquals(View.INVISIBLE, right.getVisibility());
        // performClick calls the listener even on an invisible view. The title staying at FY shows
        // that the handler itself refuses to pass the latest year.
        right.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FY + "年度の成長記録", text(R.id.growthDataTitleText));
    }

    /** M3: 身長が空の記録(体重だけ)も出る。記録のない前の年度へ移ると、今年度の月の行は消える */
    @Test
    public void m3_blankHeightAndYearWithoutRecords() throws Exception {
        // 201 の記録は今月の体重だけ
        Backend.restart(data -> {
            // Only record 805 is kept, with its HEIGHT blanked, so the child has just this month's
            // weight.
            JsonArray rows = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("wt_ht")) {
                if (e.getAsJsonObject().get("HT_WT_ID").getAsString().equals("805")) {
                    e.getAsJsonObject().addProperty("HEIGHT", "");
                    rows.add(e);
                }
            }
            data.add("wt_ht", rows);
        });
        try {
            openMyPage();
            waitFor(() -> thisMonthRow() != null);
            // A blank height is shown as 0.0cm rather than dropping the row.
            assertEquals("0.0cm", text(thisMonthRow(), R.id.moonDataHeight));
            assertEquals("14.1kg", text(thisMonthRow(), R.id.moonDataWeight));

            mActivity.findViewById(R.id.growthLeftButton).performClick();
            waitFor(() -> (FY - 1 + "年度の成長記録").equals(text(R.id.growthDataTitleText)));
            // FY-1 has no records after the filter, so the month rows for that year are cleared.
            assertEquals(0, ((ViewGroup) mActivity.findViewById(R.id.growthAddArea)).getChildCount());
        } finally {
            Backend.restart(null);
        }
    }

    /** M4: 身長体重の履歴: 年度ごとの見出しと記録(新しい順)。閉じるとマイページ(権限が一部なら編集ボタンは隠れたまま) */
    @Test
    public void m4_heightWeightHistory() throws Exception {
        // ログインした taro(権限 一部)と同じ
        mPreference.userPermission().put(1);
        openMyPage();
        mActivity.findViewById(R.id.pastGrowthLinkTextView).performClick();
        // The wait needs more than two children, so at least a year header and two list items are
        // laid out.
        waitFor(() -> mActivity.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) mActivity.findViewById(R.id.recyclerView)).getChildCount() > 2);
        assertEquals(mActivity.getString(R.string.my_page_height_weight), header());
        RecyclerView list = mActivity.findViewById(R.id.recyclerView);
        // Item 0 is the current fiscal year's header, and item 1 is the newest month's record.
        assertEquals(FY + "年度", text(list.getChildAt(0), R.id.height_weight_date_textView));
        assertEquals(TODAY.getYear() + "年" + TODAY.getMonthValue() + "月", text(list.getChildAt(1), R.id.height_weight_date_textView));
        assertEquals("95.2cm", text(list.getChildAt(1), R.id.height_textView));
        // 201 のすべての記録と、その年度の数だけの見出し
        Set<Integer> years = new HashSet<>();
        int records = 0;
        for (JsonElement e : Backend.state().getAsJsonArray("wt_ht")) {
            if ("201".equals(e.getAsJsonObject().get("PUPIL_ID").getAsString())) {
                LocalDate d = LocalDate.parse(e.getAsJsonObject().get("DATE").getAsString());
                // A record from April onward counts toward that calendar year's fiscal year; a
                // January to March record counts toward the previous year.
                years.add(d.getMonthValue() >= 4 ? d.getYear() : d.getYear() - 1);
                records++;
            }
        }
        // The adapter holds one item per record plus one header per fiscal year. For example, 5
        // records spread over 2 fiscal years give 7 items.
        assertEquals(records + years.size(), list.getAdapter().getItemCount());

        mActivity.findViewById(R.id.headerLeftButton).performClick();
        waitFor(() -> mActivity.findViewById(R.id.recyclerView) == null);
        assertEquals(mActivity.getString(R.string.my_page_title), header());
        assertShown(R.id.headerRightButton, false);

        // 開いてすぐ閉じる: 履歴の応答は閉じた後に届き、何も描かない(マイページの読み直しも終わる)
        int dialogs = shown();
        // Closing right after opening means the history response arrives after the list is gone.
        // The my-page title must survive it.
        mActivity.findViewById(R.id.pastGrowthLinkTextView).performClick();
        mActivity.findViewById(R.id.headerLeftButton).performClick();
        answered(dialogs, 2);
        assertEquals(mActivity.getString(R.string.my_page_title), header());
    }

    /** M8: 定期購読はブラウザで開き、打刻ボタンは打刻画面へ */
    @Test
    public void m8_subscriptionLinkAndStampButton() throws Exception {
        openMyPage();
        mActivity.findViewById(R.id.subscriptionAccessButton).performClick();
        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://subscription.example/", browser.getDataString());

        mActivity.findViewById(R.id.stampButton).performClick();
        waitFor(() -> mActivity.getString(R.string.stamp_title).equals(header()));
        shadowOf(Looper.getMainLooper()).idle();
        boolean stamp = false;
        // The stamp fragment sits in some top-level fragment's child manager under
        // managerHierarchy, so every top-level fragment is checked.
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            stamp |= f.getChildFragmentManager().findFragmentById(R.id.managerHierarchy) instanceof StampFragment;
        }
        assertTrue(stamp);
    }

    /** 続柄ID: スピナーの位置 → サーバーの ID → 表示名と位置が、どの続柄でも元に戻る(M7 の追加と編集が使う) */
    @Test
    public void relationIdsRoundTrip() {
        String[] names = mApp.getResources().getStringArray(R.array.relation_list);
        // For each spinner position, the id it maps to must map back to the same display name and
        // the same position.
        for (int position = 0; position < names.length; position++) {
            int id = FamilyData.getRelationBySpinnerPosition(position);
            assertEquals(names[position], FamilyData.setRelation(mApp, id));
            assertEquals(position, FamilyData.getRelationSpinnerPosition(id));
        }
        // Positions are not the ids themselves: position 4 maps to 7, and position 8 maps to 99.
        assertEquals(7, FamilyData.getRelationBySpinnerPosition(4));
        assertEquals(99, FamilyData.getRelationBySpinnerPosition(8));
    }

    /** 今月の成長の行(無ければ null) */
    private View thisMonthRow() {
        ViewGroup months = mActivity.findViewById(R.id.growthAddArea);
        for (int i = 0; i < months.getChildCount(); i++) {
            // Rows are matched by their title text, the month number followed by 月, so a missing
            // row returns null.
            if (text(months.getChildAt(i), R.id.moonGrowthTitle).equals(TODAY.getMonthValue() + "月")) {
                return months.getChildAt(i);
            }
        }
        return null;
    }

    /** グラフの身長の線(1本目)の点の値 */
    private static float[] heights(LineChart chart) {
        // The first data set is the height line. This throws if the chart has no data.
        LineData data = ReflectionHelpers.getField(chart, "mData");
        List<Entry> entries = data.getDataSets().get(0).getEntries();
        float[] y = new float[entries.size()];
        for (int i = 0; i < y.length; i++) {
            y[i] = entries.get(i).getY();
        }
        return y;
    }

    /** グラフを描いたときに色 colorId の画素の数 */
    private static JsonObject readMark(String key) {
        // Returns the first read entry with KIND "3" for the given key and user 101, or null when
        // there is none.
        for (JsonElement e : Backend.state().getAsJsonArray("reads")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("KIND").getAsString().equals("3") && o.get("KEY").getAsString().equals(key)
                    && o.get("USER_ID").getAsString().equals("101")) {
                return o;
            }
        }
        return null;
    }
}
