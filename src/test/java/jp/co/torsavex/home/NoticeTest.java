/*
 * Drives the notice tab of MainActivity_ against the test Backend. It covers the list, the urgent
 * tag, detail screens that mark notices read, attendance answers, the PDF and my-page buttons, and
 * the year filter. openNotices must run first in every test: it builds the activity, waits for
 * home to load, switches to the notice tab and fills the shared fields the other helpers read.
 * Rows come in two layouts, so title and unread look for either set of ids. Server effects are
 * checked by scanning the reads and answers arrays of Backend.state().
 */
package jp.co.torsavex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import jp.co.torsavex.AppTest;
import jp.co.torsavex.Backend;
import jp.co.torsavex.R;
import jp.co.torsavex.activity.MainActivity_;
import jp.co.torsavex.enums.GlobalMenuEnum;

/**
 * お知らせのタブ(H3, H6-H9)。ログイン済みの状態から MainActivity_ を開き、お知らせのタブへ。
 */
public class NoticeTest extends AppTest {

    /**
     * Kept so tests can drive lifecycle steps after setup.
     */
    private ActivityController<MainActivity_> mController;
    private MainActivity_ mActivity;
    /**
     * The notice list container; its children are the rows in display order.
     */
    private ViewGroup mList;

    /** H6: 園からのお知らせ(新しい順、未読の印)と、タグで緊急のお知らせ */
    @Test
    public void h6_noticeListUrgentAndUnreadMarks() throws Exception {
        openNotices();
        // Five nursery notices, newest first.
        assertEquals(List.of("献立表(PDF)", "身体測定の結果", "保護者会の出欠", "今月の園だより", "クリスマス会のお知らせ"), titles());
        assertTrue(unread("保護者会の出欠"));
        assertFalse(unread("今月の園だより"));

        // The urgent tag changes the list title and shows only urgent notices; switching back to
        // the nursery tag restores all five.
        mActivity.findViewById(R.id.emergencyNoticeTag).performClick();
        assertEquals(mActivity.getString(R.string.emergency_notice), shown(R.id.noticeTitle));
        assertEquals(List.of("【緊急】台風による休園"), titles());
        assertTrue(unread("【緊急】台風による休園"));
        mActivity.findViewById(R.id.nurserySchoolNoticeTag).performClick();
        assertEquals(5, mList.getChildCount());
    }

    /** H6: 一覧の読み込み中にアクティビティが閉じても(画面の回転など)、後から届く応答は何も描かず落ちない */
    @Test
    public void h6_replyAfterActivityClosed() throws Exception {
        openNotices();
        int dialogs = shown();
        // Re-selecting the notice tab starts a new list load.
        mActivity.findViewById(R.id.menu01).performClick();
        // The activity is destroyed while that load is pending, so the reply arrives with nothing
        // left to draw into.
        mController.pause().stop().destroy();
        answered(dialogs, 1);
    }

    /** H7: 詳細を開くと本文が出て既読になり、メニューの未読数が減る。戻ると一覧の印も消える */
    @Test
    public void h7_noticeDetailMarksReadAndUnreadDrops() throws Exception {
        openNotices();
        TextView badge = mActivity.findViewById(R.id.menuBadge01);
        // The unread badge appears only after the counts load, so it is polled before being
        // parsed.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        int before = Integer.parseInt(badge.getText().toString());

        mActivity.findViewById(R.id.emergencyNoticeTag).performClick();
        openDetail("【緊急】台風による休園");
        assertEquals("台風のため明日は休園とします。", shown(R.id.topMessage));
        // Opening the unread urgent notice must lower the badge by exactly one.
        waitFor(() -> badge.getText().toString().equals(String.valueOf(before - 1)));
        assertTrue(reads().contains("505-201"));

        mActivity.findViewById(R.id.headerLeftButton).performClick();
        // Going back reloads the urgent list with that row marked read and hides the back button.
        waitFor(() -> mList.getChildCount() == 1 && !unread("【緊急】台風による休園"));
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.headerLeftButton).getVisibility());
    }

    /** H8: 出欠の「はい」→取り消し→別の家族が先に答えていればその旨のトースト、開き直すと家族の回答が出る */
    @Test
    public void h8_attendanceAnswerCancelAndOtherFamilyAnswer() throws Exception {
        openNotices();
        openDetail("保護者会の出欠");
        View yesCheck = mActivity.findViewById(R.id.yesCheckImage);

        mActivity.findViewById(R.id.yesButton).performClick();
        // The answer goes to the server first; the check mark appears after the server replies.
        waitFor(() -> yesCheck.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.cancelArea).getVisibility());
        assertEquals("YES", answer("502-201", "101"));

        mActivity.findViewById(R.id.cancelButtonText).performClick();
        waitFor(() -> yesCheck.getVisibility() == View.INVISIBLE);
        // Cancelling deletes the stored answer, so the lookup returns null.
        assertEquals(null, answer("502-201", "101"));

        // 画面を開いたまま、太郎が「はい」と答える
        post("/api/set_answer?EMAIL=taro@example.com&AUTH1=a1taro&AUTH2=a2taro&USER_ID=102&INFOMATION_KEY=502-201&ANSWER=YES");
        // Answering no is refused because a family member has already answered. A toast names that
        // person and their answer, and nothing is stored for user 101.
        mActivity.findViewById(R.id.noButton).performClick();
        String refused = mActivity.getString(R.string.answer_error_toast, "山田 太郎", "はい");
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, answer("502-201", "101"));

        back();
        // After reopening, the detail loads the family's answer, shows it, and hides the cancel
        // area.
        openDetail("保護者会の出欠");
        TextView other = mActivity.findViewById(R.id.answerOtherPeopleTextView);
        waitFor(() -> other.getVisibility() == View.VISIBLE);
        assertEquals(mActivity.getString(R.string.answer_other_people, "山田 太郎", "はい"), other.getText().toString());
        assertEquals(View.GONE, mActivity.findViewById(R.id.cancelArea).getVisibility());
    }

    /** H9: PDF のお知らせはビューアーを開き、マイページへのお知らせは確認を送ってマイページのタブへ */
    @Test
    public void h9_pdfAndToMyPageButtons() throws Exception {
        openNotices();
        openDetail("献立表(PDF)");
        TextView label = mActivity.findViewById(R.id.noticeButtonText);
        // The label is set once the detail loads; the PDF label marks a button that opens a
        // viewer.
        waitFor(() -> label.getText().toString().equals(mActivity.getString(R.string.pdf_button)));
        mActivity.findViewById(R.id.noticeButton).performClick();
        // Robolectric does not launch the viewer; getNextStartedActivity returns the intent the
        // click tried to start.
        Intent viewer = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The expected URL is built from Backend.start() plus the file path.
        assertEquals(Backend.start() + "/files/menu.pdf", viewer.getDataString());

        back();
        openDetail("身体測定の結果");
        waitFor(() -> shown(R.id.noticeButtonText).equals(mActivity.getString(R.string.my_page_button)));
        mActivity.findViewById(R.id.noticeButton).performClick();
        // The tab switches synchronously, while the confirmation reaches the server later as a
        // CHECK answer.
        assertEquals(GlobalMenuEnum.MY_PAGE, mActivity.displayMenu());
        waitFor(() -> "CHECK".equals(answer("503-201", "101")));
    }

    /**
     * H3: 年度で前年度のお知らせに絞り(今日の緊急のお知らせは消える)、「すべて」に戻した後は
     * 詳細から戻っても「すべて」のまま
     */
    @Test
    public void h3_yearFilterOnNoticeKeptAfterDetail() throws Exception {
        openNotices();
        Spinner years = mActivity.findViewById(R.id.yearPullDownSpinner);
        // The years load asynchronously into three entries, where 0 means all and 2 the previous
        // year.
        waitFor(() -> years.getCount() == 3);
        mActivity.findViewById(R.id.emergencyNoticeTag).performClick();
        assertEquals(1, mList.getChildCount());
        mActivity.findViewById(R.id.headerRightYearButton).performClick();
        years.setSelection(2);
        // The only urgent notice is dated today, so the previous year leaves the urgent list
        // empty.
        waitFor(() -> mList.getChildCount() == 0);
        mActivity.findViewById(R.id.nurserySchoolNoticeTag).performClick();
        // The nursery tag keeps the year filter, so the previous-year notice is listed.
        assertTrue(titles().contains("クリスマス会のお知らせ"));

        years.setSelection(0);
        waitFor(() -> mList.getChildCount() == 5);
        openDetail("献立表(PDF)");
        back();
        // Returning from the detail must keep "all". Waiting for the read mark ensures the list
        // has been redrawn before the five rows are counted.
        waitFor(() -> !unread("献立表(PDF)"));
        assertEquals(5, mList.getChildCount());
    }

    /** H3: お知らせの一覧でアプリに戻ってきても、戻るボタンは出ず年度ボタンが残る */
    @Test
    public void h3_yearButtonStaysWhenResumedOnNotices() throws Exception {
        openNotices();
        // Runs a full background-to-foreground cycle. Idling the main looper then runs the posted
        // resume work before the header is checked.
        mController.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.headerLeftButton).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.headerRightYearButton).getVisibility());
    }

    private void openNotices() throws Exception {
        // setup runs create, start and resume.
        mController = Robolectric.buildActivity(MainActivity_.class).setup();
        mActivity = mController.get();
        // Home must finish loading before the tab is switched.
        waitFor(() -> ((ViewGroup) mActivity.findViewById(R.id.homeAddArea)).getChildCount() > 0);
        mActivity.findViewById(R.id.menu01).performClick();
        mList = mActivity.findViewById(R.id.noticeListArea);
        waitFor(() -> mList.getChildCount() == 5);
    }

    private void openDetail(String title) throws Exception {
        row(title).performClick();
        // The detail view does not exist until its fragment is shown, so the null check comes
        // before its text is read.
        waitFor(() -> mActivity.findViewById(R.id.noticeHeadMessage) != null && title.equals(shown(R.id.noticeHeadMessage)));
    }

    /** 戻るキーで詳細を閉じる */
    private void back() throws Exception {
        mActivity.onBackPressed();
        // The detail counts as closed once its head message view is gone.
        waitFor(() -> mActivity.findViewById(R.id.noticeHeadMessage) == null);
    }

    private String shown(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first row whose title matches, and throws with the title so a missing row fails
     * clearly.
     */
    private View row(String title) {
        for (int i = 0; i < mList.getChildCount(); i++) {
            if (title.equals(title(mList.getChildAt(i)))) {
                return mList.getChildAt(i);
            }
        }
        throw new AssertionError("no notice " + title);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < mList.getChildCount(); i++) {
            titles.add(title(mList.getChildAt(i)));
        }
        return titles;
    }

    private static String title(View row) {
        // Plain rows use headLine and photo rows use photoHeadLine; headLine is tried first and
        // photoHeadLine is used if it is absent.
        TextView title = row.findViewById(row.findViewById(R.id.headLine) != null ? R.id.headLine : R.id.photoHeadLine);
        return title.getText().toString();
    }

    private boolean unread(String title) {
        View row = row(title);
        View icon = row.findViewById(row.findViewById(R.id.unreadIcon) != null ? R.id.unreadIcon : R.id.photoUnreadIcon);
        return icon.getVisibility() == View.VISIBLE;
    }

    /** サーバーの既読(KIND 1)のうち hanako のもの */
    private static List<String> reads() {
        List<String> keys = new ArrayList<>();
        for (JsonElement e : Backend.state().getAsJsonArray("reads")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("KIND").getAsString().equals("1") && r.get("USER_ID").getAsString().equals("101")) {
                keys.add(r.get("KEY").getAsString());
            }
        }
        return keys;
    }

    /** サーバーに残る回答(無ければ null) */
    private static String answer(String key, String userId) {
        for (JsonElement e : Backend.state().getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("INFOMATION_KEY").getAsString().equals(key) && a.get("USER_ID").getAsString().equals(userId)) {
                return a.get("ANSWER").getAsString();
            }
        }
        return null;
    }
}
