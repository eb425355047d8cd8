/*
 * Each test builds MainActivity_ with the login state from AppTest, clicks menu views, and polls
 * with waitFor until the header title shows the expected screen before asserting. Expected unread
 * counts come from asking the server directly with the same session. Tabs are identified by the
 * ViewPager index and by comparing each menu icon's drawable.
 */
package jp.co.torsavex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import jp.co.torsavex.AppTest;
import jp.co.torsavex.R;
import jp.co.torsavex.enums.GlobalMenuEnum;

/**
 * メイン画面のタブ、ヘッダー、未読数、戻るキー(H1, H10)。ログイン済みの状態から MainActivity_ を開く。
 */
public class MainActivityTest extends AppTest {

    /** H1: 下部メニューでタブが切り替わり、ヘッダー(タイトル、ボタン、年度)がついてくる。未読数がメニューに出る */
    @Test
    public void h1_tabsSwitchHeaderFollowsAndUnreadCounts() throws Exception {
        // setup() brings the activity to the resumed and visible state.
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TextView title = activity.findViewById(R.id.headerTitleArea);
        View left = activity.findViewById(R.id.headerLeftButton);
        View year = activity.findViewById(R.id.headerRightYearButton);

        // 初回はホーム: 子どもの名前、ボタンなし、年度ボタンあり
        waitFor(() -> title.getText().toString().equals(activity.getString(R.string.girl_name, "さくら")));
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, year.getVisibility());

        // 未読数はサーバーの get_unread のとおり
        JSONObject unread = new JSONObject(post("/api/get_unread?" + DEFAULT_QUERY
                + "&PUPIL_ID=201&USER_ID=101")).getJSONObject("0");
        // The response holds key "0" with the arrays INFOMATION, CONTACT and WT_HT, and each
        // array's first element carries CNT as a string.
        String notices = unread.getJSONArray("INFOMATION").getJSONObject(0).getString("CNT");
        // Waits because the badge is filled in only later. badge() reads "0" while the badge is
        // hidden.
        waitFor(() -> badge(activity, R.id.menuBadge01).equals(notices));
        // データファイルには未読のお知らせがある
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuBadge01).getVisibility());
        // Badges 02 and 03 are checked without waiting, relying on their being set by the time
        // badge 01 matches.
        assertEquals(unread.getJSONArray("CONTACT").getJSONObject(0).getString("CNT"), badge(activity, R.id.menuBadge02));
        assertEquals(unread.getJSONArray("WT_HT").getJSONObject(0).getString("CNT"), badge(activity, R.id.menuBadge03));

        // お知らせ: タイトルが変わり、年度ボタンは残る
        activity.findViewById(R.id.menu01).performClick();
        waitFor(() -> title.getText().toString().equals(activity.getString(R.string.notice_title)));
        assertEquals(GlobalMenuEnum.NOTICE, activity.displayMenu());
        // Expected pages: home is 0, notices 1, and the "other" tab 4.
        assertEquals(1, activity.mViewPager.getCurrentItem());
        // The selected tab shows its "on" icon, and home falls back to its plain icon.
        assertTrue(showsIcon(activity, R.id.menu01, R.drawable.menu_on_01));
        assertTrue(showsIcon(activity, R.id.menu00, R.drawable.menu_00));
        assertEquals(View.VISIBLE, year.getVisibility());

        // その他: 年度ボタンは消える
        activity.findViewById(R.id.menu04).performClick();
        waitFor(() -> title.getText().toString().equals(activity.getString(R.string.detail_title)));
        assertEquals(4, activity.mViewPager.getCurrentItem());
        assertEquals(View.GONE, year.getVisibility());

        // ホームへ戻る
        activity.findViewById(R.id.menu00).performClick();
        waitFor(() -> title.getText().toString().equals(activity.getString(R.string.girl_name, "さくら")));
        assertEquals(0, activity.mViewPager.getCurrentItem());
        assertEquals(View.VISIBLE, year.getVisibility());
    }

    /** H1: サーバーが知らないセッション(USER AUTH NOTHING)では認証エラーダイアログが出る */
    @Test
    public void h1_unknownSessionOpensAuthErrorDialog() throws Exception {
        // Changing only the second auth code gives a session the server does not know.
        mPreference.authenticationCodeNumber2().put("expired");
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        String tag = activity.getString(R.string.auth_error_tag);
        // Passes once the error dialog fragment is added under its tag. Otherwise waitFor times
        // out and fails.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
    }

    /** H10: 戻るキーはサブ画面からタブの最初の画面へ戻り、最初の画面では閉じる */
    @Test
    public void h10_backKeyThroughSubScreensToTabRoot() throws Exception {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TextView title = activity.findViewById(R.id.headerTitleArea);
        View left = activity.findViewById(R.id.headerLeftButton);
        // Waits for any title, so the home screen is ready before the first click.
        waitFor(() -> title.getText().length() > 0);

        // その他 → 設定
        activity.findViewById(R.id.menu04).performClick();
        waitFor(() -> title.getText().toString().equals(activity.getString(R.string.detail_title)));
        activity.findViewById(R.id.detailMenu05).performClick();
        waitFor(() -> title.getText().toString().equals(activity.getString(R.string.setting_title)));
        // The left header button appears only on the sub screen.
        assertEquals(View.VISIBLE, left.getVisibility());

        // 戻る → その他の最初の画面
        activity.onBackPressed();
        waitFor(() -> title.getText().toString().equals(activity.getString(R.string.detail_title)));
        assertEquals(View.INVISIBLE, left.getVisibility());
        // Finding detailMenu05 again shows that the tab's first screen is back in the view tree.
        assertNotNull(activity.findViewById(R.id.detailMenu05));
        assertTrue(!activity.isFinishing());

        // 最初の画面で戻る → 閉じる
        activity.onBackPressed();
        // Checked without waiting, because the second back press finishes the activity at once.
        assertTrue(activity.isFinishing());
    }

    private static String badge(MainActivity_ activity, int id) {
        TextView badge = activity.findViewById(id);
        // A hidden badge counts as "0".
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "0";
    }

    private static boolean showsIcon(MainActivity_ activity, int id, int drawableId) {
        // Drawables loaded from one resource share a ConstantState, so comparing identity shows
        // which resource the ImageView holds without comparing pixels.
        return ((ImageView) activity.findViewById(id)).getDrawable().getConstantState()
                == activity.getDrawable(drawableId).getConstantState();
    }
}
