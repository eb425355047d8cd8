/*
 * Provides the shared setup for the my-page tests. It keeps the activity under test and opens
 * screens in a fixed chain: child list, then my page, then editor. Each step waits, through
 * waitFor from AppTest, for a view condition that shows loading has finished. The lookup helpers
 * return null or an empty layout while views are missing, so those wait conditions can be polled
 * safely.
 */
package jp.co.torsavex.mypage;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import jp.co.torsavex.AppTest;
import jp.co.torsavex.Backend;
import jp.co.torsavex.R;
import jp.co.torsavex.activity.MainActivity_;

/**
 * マイページのテストの手助け: マイページのタブからお子さま選択、マイページ、編集画面を開く。
 * 画像(アイコン、グラフ、トリミング)を本物の画素で扱うため描画はネイティブ。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MyPageTestBase extends AppTest {

    /** 今日の年度(4月始まり) */
    protected static final LocalDate TODAY = LocalDate.now();
    /**
     * The fiscal year starts in April, so any date from January to March gives the previous
     * calendar year.
     */
    protected static final int FY = TODAY.getMonthValue() >= 4 ? TODAY.getYear() : TODAY.getYear() - 1;

    protected MainActivity_ mActivity;

    /** メイン画面を開き、マイページのタブを押してお子さま一覧が出るまで待つ */
    protected ViewGroup openChildList() throws Exception {
        mActivity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        mActivity.findViewById(R.id.menu03).performClick();
        ViewGroup now = mActivity.findViewById(R.id.selectNowChildArea);
        // The list counts as loaded once the selected-child area holds exactly one row.
        waitFor(() -> now.getChildCount() == 1);
        return now;
    }

    /** 選択中の子ども(201)のマイページを開き、読み込みを待つ */
    protected void openMyPage() throws Exception {
        openChildList().getChildAt(0).findViewById(R.id.threePointReaderButton).performClick();
        waitFor(() -> "さくら".equals(text(R.id.childNameText)));
    }

    /** マイページからヘッダー右(編集)で編集画面を開き、家族の行が出るまで待つ */
    protected void openEdit() throws Exception {
        openMyPage();
        mActivity.findViewById(R.id.headerRightButton).performClick();
        // The editor counts as ready when the family section shows its two fixture rows.
        waitFor(() -> rows(R.id.editFamily).getChildCount() == 2);
    }

    /** 編集画面の節(editFamily など)の表示済みの行 */
    protected ViewGroup rows(int section) {
        View v = mActivity.findViewById(section);
        // An empty FrameLayout stands in when the section is absent, so waits can call
        // getChildCount before the editor has loaded.
        return v == null ? new android.widget.FrameLayout(mApp) : v.findViewById(R.id.dataDisplayArea);
    }

    protected String text(int id) {
        View v = mActivity.findViewById(id);
        // Returns null when the view is missing, so equality checks inside waits stay false until
        // the view appears.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String header() {
        return text(R.id.headerTitleArea);
    }

    protected void assertShown(int id, boolean shown) {
        // A hidden view is expected to be INVISIBLE; GONE would fail the check.
        assertEquals(shown ? View.VISIBLE : View.INVISIBLE, mActivity.findViewById(id).getVisibility());
    }

    /** サーバーの表 name から key が value の行(無ければ null) */
    protected static JsonObject row(String table, String key, String value) {
        for (JsonElement e : Backend.state().getAsJsonArray(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            // Rows with the key missing or set to JSON null are skipped, and the first match wins.
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    protected static String date(LocalDate d) {
        // There is no zero padding, so June 5 is written as 6月5日 after the year.
        return d.getYear() + "年" + d.getMonthValue() + "月" + d.getDayOfMonth() + "日";
    }
}
