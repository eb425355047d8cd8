/*
 * Drives the main screen's "other" tab under Robolectric against the test backend and checks what
 * each menu item shows or opens. Each test builds a fresh MainActivity_ with open, which waits for
 * the header title to switch to the detail screen and then optionally clicks one menu item. Tests
 * wait on screen text, using idle to know that the progress dialogs raised since that click have
 * closed. The helpers texts and weekdayOf read the rows that the screens build. week formats an
 * expected weekday with DateUtil for comparison with those rows.
 */
package jp.co.torsavex.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import jp.co.torsavex.AppTest;
import jp.co.torsavex.Backend;
import jp.co.torsavex.R;
import jp.co.torsavex.activity.MainActivity_;
import jp.co.torsavex.util.DateUtil;

/**
 * その他タブの画面(O1〜O8): メニュー、給食、行事予定、登降園の打刻と予約、利用規約、外部リンク。
 */
public class OtherTabTest extends AppTest {

    /**
     * Replaced by each call to open; every helper below reads views through this activity.
     */
    private MainActivity_ mActivity;
    /** 画面を開く前に出た進捗ダイアログの数 */
    private int mDialogs;

    /** メイン画面を開いてその他タブへ移り、menuId(0 なら押さない)を押す */
    private void open(int menuId) throws Exception {
        // A non-empty header title is the first sign that the main screen has loaded.
        mActivity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TextView title = mActivity.findViewById(R.id.headerTitleArea);
        waitFor(() -> title.getText().length() > 0);
        mActivity.findViewById(R.id.menu04).performClick();
        waitFor(() -> title.getText().toString().equals(mActivity.getString(R.string.detail_title)));
        if (menuId != 0) {
            // Taken just before the menu click, so idle ignores dialogs raised while the main
            // screen loaded. When menuId is 0 it is not updated.
            mDialogs = ShadowDialog.getShownDialogs().size();
            mActivity.findViewById(menuId).performClick();
        }
    }

    /** view の下の文字すべて(改行区切り) */
    static String texts(View view) {
        // A TextView ends the walk and yields its text plus a newline. For example, a row holding
        // two labels "A" and "B" gives "A\nB\n". Tests can therefore match a line exactly by
        // appending "\n".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        // Only VISIBLE children are walked, so INVISIBLE or GONE parts are left out. The view
        // passed in is read whatever its own visibility. A view that is neither a TextView nor a
        // ViewGroup gives "".
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    sb.append(texts(child));
                }
            }
        }
        return sb.toString();
    }

    /** 日ごとの行(include_daily)の並び day の曜日(無ければ null) */
    private String weekdayOf(ViewGroup rows, int day) {
        // Assumes that every child row holds both dailyTitleTextView and theDayOfTheWeekTextView.
        // The first row whose title equals the day_format string for day wins.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.dailyTitleTextView)).getText().toString()
                    .equals(mActivity.getString(R.string.day_format, day))) {
                return ((TextView) row.findViewById(R.id.theDayOfTheWeekTextView)).getText().toString();
            }
        }
        return null;
    }

    /** 画面を開いてからの通信(進捗ダイアログ)がすべて終わった */
    private boolean idle() {
        // A dialog counts as finished once it is no longer showing. With no dialogs after the
        // snapshot, noneMatch is true at once.
        return ShadowDialog.getShownDialogs().stream().skip(mDialogs).noneMatch(Dialog::isShowing);
    }

    private String week(LocalDate d) {
        // getInstance starts from the current time, and only the date fields are overwritten.
        // Calendar months are zero-based, so April 2025 becomes set(2025, 3, …).
        Calendar c = Calendar.getInstance();
        c.set(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        return DateUtil.getWeek(c, mApp);
    }

    private TextView text(int id) {
        return mActivity.findViewById(id);
    }

    /** O1: 権限の限られた家族(太郎)には給食と予約サイトが薄く、押しても開かない。通知設定も出ない */
    @Test
    public void o1_restrictedUserSeesItemsDimmed() throws Exception {
        mPreference.loginMailAddles().put("taro@example.com");
        mPreference.authenticationCodeNumber1().put("a1taro");
        mPreference.authenticationCodeNumber2().put("a2taro");
        mPreference.userId().put("102");
        // ログインが PERMISSION 2 から置く値
        mPreference.userPermission().put(1);
        // Passing 0 stops on the menu itself without clicking anything.
        open(0);
        int[] menus = {R.id.detailMenu00, R.id.detailMenu03, R.id.detailMenu05, R.id.detailMenu07, R.id.detailMenu11};
        for (int id : menus) {
            View item = mActivity.findViewById(id);
            // Only detailMenu00 and detailMenu07 are expected to be restricted for this
            // permission. The other three stay fully opaque and clickable.
            boolean dimmed = id == R.id.detailMenu00 || id == R.id.detailMenu07;
            // 102 of 255 is about 40 percent opacity for the dimmed icon, against 255 (opaque) for
            // the others.
            assertEquals(dimmed ? 102 : 255, ((ImageView) item.findViewById(R.id.detailIcon)).getImageAlpha());
            assertEquals(!dimmed, item.hasOnClickListeners());
        }
        mActivity.findViewById(R.id.detailMenu00).performClick();
        mActivity.findViewById(R.id.detailMenu07).performClick();
        // Runs any posted work from the two clicks, so a screen change or activity start would
        // already show in the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mActivity.getString(R.string.detail_title), text(R.id.headerTitleArea).getText().toString());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        mActivity.findViewById(R.id.detailMenu05).performClick();
        waitFor(() -> text(R.id.headerTitleArea).getText().toString().equals(mActivity.getString(R.string.setting_title)));
        // The settings screen opens, but its notification area stays hidden for this user.
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.pushArea).getVisibility());
    }

    /** O2: 今月の昼食(誕生会・遠足の行つき)、翌月は翌月の曜日で。献立の無い夕食は準備中 */
    @Test
    public void o2_lunchMenuThisAndNextMonth() throws Exception {
        open(R.id.detailMenu00);
        waitFor(() -> mActivity.findViewById(R.id.lunchMenuArea) != null);
        ViewGroup rows = mActivity.findViewById(R.id.lunchMenuArea);
        // Both conditions matter: the text proves the list was filled, and idle proves that no
        // later response is still due to redraw it.
        waitFor(() -> idle() && texts(rows).contains("カレーライス"));
        assertTrue(texts(rows).contains("ちらし寿司") && texts(rows).contains("おにぎり"));
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        // The 10th is looked up in this month's rows, and its weekday must match the calendar's.
        assertEquals(week(month.withDayOfMonth(10)), weekdayOf(rows, 10));
        // 3日分と誕生会・遠足が1行ずつ
        assertEquals(5, rows.getChildCount());
        assertTrue(texts(rows).contains(mActivity.getString(R.string.birthday_party) + "\n"));
        assertTrue(texts(rows).contains(mActivity.getString(R.string.excursion) + "\n"));

        // Moving to the next month rebuilds the rows in place, so rows stays the same ViewGroup.
        mActivity.findViewById(R.id.moveToNextMonthContainer).performClick();
        waitFor(() -> idle() && texts(rows).contains("うどん"));
        assertTrue(texts(rows).contains("オムライス") && texts(rows).contains("サンドイッチ"));
        // Four rows next month against five this month, and no carry-over of this month's dishes.
        assertEquals(4, rows.getChildCount());
        assertFalse(texts(rows).contains("カレーライス"));
        // The header reads the month number followed by the select_monthly_lunch_menu text. For
        // example, December gives "12" plus that text.
        assertEquals(month.plusMonths(1).getMonthValue() + mActivity.getString(R.string.select_monthly_lunch_menu),
                text(R.id.currentMonthText).getText().toString());
        assertEquals(week(month.plusMonths(1).withDayOfMonth(11)), weekdayOf(rows, 11));

        ((Spinner) mActivity.findViewById(R.id.mealCategorySpinner)).setSelection(1);
        // Switching the meal category empties the list and shows notReadyText instead.
        waitFor(() -> text(R.id.notReadyText).getVisibility() == View.VISIBLE && rows.getChildCount() == 0);
        assertEquals(mActivity.getString(R.string.menu_not_ready), text(R.id.notReadyText).getText().toString());
    }

    /** O2: 乳児クラス(クラスID 1)は離乳食の区分と時期を選ぶ。時期を選ぶまで一覧は空 */
    @Test
    public void o2_babyClassChoosesPeriod() throws Exception {
        // The seed data is edited before the backend restarts, so every pupil belongs to class 1.
        // The finally block restarts it without a mutator, even when an assertion fails.
        Backend.restart(data -> {
            for (JsonElement p : data.getAsJsonArray("pupils")) {
                p.getAsJsonObject().addProperty("CLASS_ID", "1");
            }
        });
        try {
            // The stored class ID is set to match the edited pupils before the screen opens.
            mPreference.classId().put("1");
            open(R.id.detailMenu00);
            waitFor(() -> mActivity.findViewById(R.id.mealCategorySpinner) != null);
            Spinner meal = mActivity.findViewById(R.id.mealCategorySpinner);
            ViewGroup rows = mActivity.findViewById(R.id.lunchMenuArea);
            // Baby classes get four meal categories in the spinner.
            assertEquals(4, meal.getAdapter().getCount());
            waitFor(() -> idle() && texts(rows).contains("カレーライス"));

            // Choosing category 2 reveals periodContainer and leaves the list empty until a period
            // is picked.
            meal.setSelection(2);
            waitFor(() -> mActivity.findViewById(R.id.periodContainer).getVisibility() == View.VISIBLE);
            assertEquals(0, rows.getChildCount());
            ((Spinner) mActivity.findViewById(R.id.periodSpinner)).setSelection(2);
            // The single row lists the three dishes for period 2 as consecutive lines.
            waitFor(() -> texts(rows).contains("おかゆ\n白身魚の煮つけ\nにんじんペースト"));
            assertEquals(1, rows.getChildCount());
        } finally {
            Backend.restart(null);
        }
    }

    /** O3: 写真タブは今月の昼食を写真カードで見せる */
    @Test
    public void o3_lunchPhotoCards() throws Exception {
        open(R.id.detailMenu00);
        waitFor(() -> mActivity.findViewById(R.id.lunchMenuArea) != null);
        ViewGroup rows = mActivity.findViewById(R.id.lunchMenuArea);
        waitFor(() -> idle() && texts(rows).contains("カレーライス"));
        mActivity.findViewById(R.id.selectPicture).performClick();
        // The switch is complete once three cards exist and the first card holds lunchMenuMainText
        // rather than a daily row's views.
        waitFor(() -> rows.getChildCount() == 3 && rows.getChildAt(0).findViewById(R.id.lunchMenuMainText) != null);
        // The card at index 1 is expected to be the curry day. Its energy text is built from the
        // unit_kcal format with "512".
        View card = rows.getChildAt(1);
        assertEquals("カレーライス", ((TextView) card.findViewById(R.id.lunchMenuMainText)).getText().toString());
        assertEquals(mActivity.getString(R.string.unit_kcal, "512"), ((TextView) card.findViewById(R.id.energyText)).getText().toString());
        // Photo mode hides the month navigation.
        assertEquals(View.GONE, mActivity.findViewById(R.id.moveMonthLayout).getVisibility());
    }

    /** O4: 行事予定は今月から。1〜3月は年度の翌年として取る(年度の最初の年の1月) */
    @Test
    public void o4_eventScheduleByYearAndMonth() throws Exception {
        open(R.id.detailMenu10);
        waitFor(() -> mActivity.findViewById(R.id.dailyArea) != null);
        ViewGroup rows = mActivity.findViewById(R.id.dailyArea);
        // The event list is filled once the evacuation drill row appears.
        waitFor(() -> texts(rows).contains("避難訓練"));
        assertEquals(week(LocalDate.now().withDayOfMonth(8)), weekdayOf(rows, 8));
        assertEquals("遠足・誕生会", text(R.id.monthEventMessageTextView).getText().toString());
        assertEquals("さつまいもの苗植え", text(R.id.agricultureEventMessageTextView).getText().toString());

        Spinner year = mActivity.findViewById(R.id.yearSpinner);
        // The school year starts in April. In February 2025 fy is 2024, while in April 2025 it is
        // 2025.
        int fy = LocalDate.now().getMonthValue() >= 4 ? LocalDate.now().getYear() : LocalDate.now().getYear() - 1;
        // The first year entry is the current school year.
        assertEquals(fy + " " + mActivity.getString(R.string.year_text), year.getItemAtPosition(0));
        year.setSelection(0);
        ((Spinner) mActivity.findViewById(R.id.monthSpinner)).setSelection(9);
        waitFor(() -> texts(rows).contains("もちつき"));
        assertEquals(week(LocalDate.of(fy + 1, 1, 9)), weekdayOf(rows, 9));
    }

    /** O5: 打刻状況。登園・降園ページ(設定のホスト)をウェブビューで開き、ページのフォームで打刻すると状況に出る */
    @Test
    public void o5_stampThroughWebPages() throws Exception {
        open(R.id.detailMenu11);
        // The reservation time "08:30" arriving shows that the status request has answered, not
        // just that the layout exists.
        waitFor(() -> mActivity.findViewById(R.id.stamp_start_date_textView) != null
                && text(R.id.reservation_start_date_textView).getText().toString().equals("08:30"));
        // With no stamp yet, the start field reads "打刻なし" and the end button is disabled.
        assertEquals("打刻なし", text(R.id.stamp_start_date_textView).getText().toString());
        assertFalse(mActivity.findViewById(R.id.stamp_button_end_button).isEnabled());

        // 登園: 閉じるで戻る
        stamp(R.id.stamp_button_start_button, "/dakoku_touen");
        // Closing the web view through the header returns to the status screen, which reloads. The
        // start time then reads as HH:MM.
        mActivity.findViewById(R.id.headerLeftButton).performClick();
        waitFor(() -> text(R.id.stamp_start_date_textView).getText().toString().matches("\\d\\d:\\d\\d"));
        // After arrival is stamped, only the departure button stays enabled.
        assertFalse(mActivity.findViewById(R.id.stamp_button_start_button).isEnabled());
        assertTrue(mActivity.findViewById(R.id.stamp_button_end_button).isEnabled());

        // 降園: 戻るキーで戻る
        stamp(R.id.stamp_button_end_button, "/dakoku_kouen");
        // The back key must return to the status screen the same way the header's close button
        // does.
        mActivity.onBackPressed();
        waitFor(() -> text(R.id.stamp_end_date_textView).getText().toString().matches("\\d\\d:\\d\\d"));
        assertFalse(mActivity.findViewById(R.id.stamp_button_end_button).isEnabled());
    }

    /** O5: 打刻状況の応答より先に戻っても、応答はもう無い画面に描かれない(メニューに戻る) */
    @Test
    public void o5_backBeforeStatusAnswers() throws Exception {
        open(R.id.detailMenu11);
        // Runs at most 50 main-looper tasks, stopping as soon as the status layout exists. This
        // leaves the network reply still pending when back is pressed.
        for (int i = 0; i < 50 && mActivity.findViewById(R.id.stamp_start_date_textView) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        mActivity.onBackPressed();
        // Waits at least two seconds and until every dialog opened from the menu click has closed.
        // A late status reply then has time to arrive before the checks.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end && idle());
        // The status view must be gone and the header back on the detail menu. The late reply must
        // not have redrawn the screen.
        assertNull(mActivity.findViewById(R.id.stamp_start_date_textView));
        assertEquals(mActivity.getString(R.string.detail_title), text(R.id.headerTitleArea).getText().toString());
    }

    /** 打刻ボタンでウェブビューに開くページ(path)のフォームを、ウェブビューと同じく送る */
    private void stamp(int buttonId, String path) throws Exception {
        mActivity.findViewById(buttonId).performClick();
        // Waits for the web view to exist and to have been given a URL.
        waitFor(() -> mActivity.findViewById(R.id.stamp_webView) != null
                && shadowOf((WebView) mActivity.findViewById(R.id.stamp_webView)).getLastLoadedUrl() != null);
        String url = shadowOf((WebView) mActivity.findViewById(R.id.stamp_webView)).getLastLoadedUrl();
        // The page URL is the backend base plus path, the shared query and the child ID 201.
        assertEquals(Backend.start() + path + "?" + DEFAULT_QUERY + "&PUPIL_ID=201", url);
        // Fetches the page itself and takes the action of the first POST form. Only a form written
        // exactly as `<form method="post" action="...">` matches.
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(fetch("GET", url));
        assertTrue(form.find());
        // The action is read from raw HTML, so "&amp;" in it must become "&" before it can be used
        // as a URL. The reply confirms the stamp with "の打刻: ".
        assertTrue(fetch("POST", Backend.start() + form.group(1).replace("&amp;", "&")).contains("の打刻: "));
    }

    /**
     * Opens a plain HTTP request outside the app. getInputStream throws for error status codes, so
     * a failing backend call fails the test. The body is read whole and decoded as UTF-8.
     */
    private static String fetch(String method, String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** O6: 登降園予約の一覧(今日から)。休園の日はお知らせを出す */
    @Test
    public void o6_reservationList() throws Exception {
        open(R.id.detailMenu12);
        waitFor(() -> mActivity.findViewById(R.id.reservationList) != null);
        ViewGroup rows = mActivity.findViewById(R.id.reservationList);
        // Five reservation rows are expected, starting from today.
        waitFor(() -> rows.getChildCount() == 5);
        LocalDate today = LocalDate.now();
        String first = texts(rows.getChildAt(0));
        // The first row starts with today's date as month/day and an opening parenthesis, for
        // example "3/7(". The row's full text is passed as the failure message.
        assertTrue(first, first.startsWith(today.getMonthValue() + "/" + today.getDayOfMonth() + "("));
        assertTrue(first, first.contains("08:30") && first.contains("17:30"));
        // The fourth row carries the closure notice.
        assertTrue(texts(rows.getChildAt(3)).contains("園行事のため休園"));
    }

    /** O7: 利用規約は assets のファイル(terms_of_service_file)の文 */
    @Test
    public void o7_termsOfService() throws Exception {
        open(R.id.detailMenu03);
        waitFor(() -> mActivity.findViewById(R.id.termsOfServiceText) != null);
        StringBuilder expected = new StringBuilder();
        // Reads the same asset from the source tree. readAllLines drops line endings, so a "\n" is
        // added after every line, including the last. The text view must then match character for
        // character.
        for (String line : Files.readAllLines(Paths.get("src/main/assets", mActivity.getString(R.string.terms_of_service_file)))) {
            expected.append(line).append('\n');
        }
        assertEquals(expected.toString(), text(R.id.termsOfServiceText).getText().toString());
    }

    /** O8: プライバシー、予約サイト、特商法はブラウザで開く */
    @Test
    public void o8_linksOpenBrowser() throws Exception {
        // Nothing is clicked inside open here, so each link is clicked from the menu below.
        open(0);
        int[] menus = {R.id.detailMenu04, R.id.detailMenu07, R.id.detailMenu08};
        // Each index pairs a menu item with the URL its browser intent must carry.
        String[] urls = {"http://www.app-maker.example/privacy.html", "https://booking-service.example/",
                "http://app-maker.example/legal-tokusho.html"};
        for (int i = 0; i < menus.length; i++) {
            mActivity.findViewById(menus[i]).performClick();
            // Each click must start a VIEW intent at once. getNextStartedActivity consumes it, so
            // the next iteration sees only the next click's intent.
            Intent intent = shadowOf(mActivity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
        }
    }
}
