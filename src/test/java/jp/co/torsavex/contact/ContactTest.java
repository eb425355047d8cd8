/*
 * Drives the contact-book tab end to end on Robolectric. Each test opens MainActivity_ through
 * openContact, switches to the contact tab and waits until the title and post area are filled,
 * then clicks views and waits on shows or on server state. Results are checked both on screen and
 * in Backend.state, the JSON the fake backend keeps. Tests seed that JSON with post or reshape it
 * with Backend.restart, and reset it in finally. Helpers at the end locate views, pick spinner
 * items, close the reminder dialog and compute dates relative to today so they line up with the
 * reservation days in the data file.
 */
package jp.co.torsavex.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.torsavex.AppTest;
import jp.co.torsavex.Backend;
import jp.co.torsavex.R;
import jp.co.torsavex.activity.MainActivity_;
import jp.co.torsavex.views.CustomAdapter;

/**
 * 連絡帳タブ(C1〜C11)。ログイン済み(hanako、子ども 201)で MainActivity_ を開き、連絡帳タブを押して操作する。
 * データファイルでは今日・明日・明後日・7日後が登園予約日、昨日には送信済みの記入と先生の返事とお迎え連絡がある。
 */
public class ContactTest extends AppTest {

    /**
     * Kept so pushContact can pause and resume the same activity; openContact replaces both fields
     * in each test that calls it.
     */
    private ActivityController<MainActivity_> mController;
    private MainActivity_ mActivity;

    /** C1: 1日分の表示: 送信済みの記入(体調などは表示名)、延長の伝達、予約日なので欠席ボタン。催促は出ない */
    @Test
    public void c1_dayViewShowsEntryMessagesAndReservation() throws Exception {
        // Seeds today's sent entry (status 2) before the screen opens; CONDITIONS 1, APPETITE 3,
        // SLEEP 2 and OUTDOOR 2 are expected as good, bad, usually and no.
        post("/api/set_contact_data?" + DEFAULT_QUERY + "&PUPIL_ID=201&CONTACT_DAY=" + day(0) + "&CONTACT_TO=" + enc("熱はありません")
                + "&CONDITIONS=1&APPETITE=3&SLEEP=2&OUTDOOR=2&TEMPERTURE=36.5&CONTACT_TO_STATUS=2");
        // Kind 4 is the extended-care message, shown with extend_format.
        post("/api/set_message?" + DEFAULT_QUERY + "&PUPIL_ID=201&MESSAGE_DATE=" + day(0) + "&MESSAGE_KIND=4&SCHEDULE_TIME=18:30");
        openContact();
        waitFor(() -> shows("熱はありません"));
        assertEquals(mActivity.getString(R.string.good), text(R.id.conditionText));
        assertEquals(mActivity.getString(R.string.bad), text(R.id.mealText));
        assertEquals(mActivity.getString(R.string.usually), text(R.id.sleepText));
        assertEquals(mActivity.getString(R.string.no), text(R.id.sunText));
        assertEquals("36.5℃", text(R.id.postTemperatureText));
        assertTrue(shows(mActivity.getString(R.string.extend_format, "18:30")));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.absenceContactArea).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.otherPostButtonArea).getVisibility());
        // Today's entry is already sent, so the entry button is hidden, INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.headerRightButton).getVisibility());
        // With today's entry sent, any dialog that was shown must be closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("さくら", text(R.id.contactChildName));

        // マイページで別の子どもを選ぶと、連絡帳の名前もその子
        click(R.id.menu03);
        ViewGroup others = mActivity.findViewById(R.id.childSelectArea);
        // The other child appears as the only row in the selection area.
        waitFor(() -> others.getChildCount() == 1);
        others.getChildAt(0).findViewById(R.id.selectChildButton).performClick();
        click(R.id.menu02);
        waitFor(() -> "はると".equals(text(R.id.contactChildName)));
    }

    /** C2: 前の日(記入、先生の返事と測定、お迎え連絡)と次の日(予約日の明日は記入ボタンと欠席ボタン) */
    @Test
    public void c2_previousAndNextDay() throws Exception {
        openContact();
        closeReminder();
        // Goes back to yesterday, which the data file fills with a sent entry, a teacher's reply
        // and a pickup message.
        click(R.id.contactArrowLeftButton);
        waitFor(() -> shows("今日も元気いっぱいでした。お昼寝もよく眠れました。"));
        assertTrue(text(R.id.contactAreaTitle).startsWith(dateText(-1)));
        assertTrue(shows("昨夜は早く寝ました。朝ごはんも完食です。"));
        assertTrue(shows("佐藤 先生"));
        assertTrue(shows("36.7℃"));
        assertTrue(shows(mActivity.getString(R.string.time_minute_format, 1, 30)));
        assertTrue(shows(mActivity.getString(R.string.pickup_parents_format)));
        assertTrue(shows(mActivity.getString(R.string.pickup_family_name_format, "山田 太郎")));
        assertTrue(shows(mActivity.getString(R.string.pickup_relation_format, "父")));
        // A past day offers neither the message buttons nor the absence button.
        assertEquals(View.GONE, mActivity.findViewById(R.id.otherPostButtonArea).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.absenceContactArea).getVisibility());

        // Two steps right: first back to today, where the reminder shows again and is closed, then
        // on to tomorrow.
        click(R.id.contactArrowRightButton);
        waitFor(() -> mActivity.findViewById(R.id.headerRightButton).getVisibility() == View.VISIBLE);
        closeReminder();
        click(R.id.contactArrowRightButton);
        waitFor(() -> text(R.id.contactAreaTitle).startsWith(dateText(1))
                && mActivity.findViewById(R.id.absenceContactArea).getVisibility() == View.VISIBLE);
        // Tomorrow is a reservation day with no entry, so the entry button shows.
        waitFor(() -> mActivity.findViewById(R.id.headerRightButton).getVisibility() == View.VISIBLE);
        assertFalse(shows("今日も元気いっぱいでした。お昼寝もよく眠れました。"));
        assertEquals(View.GONE, mActivity.findViewById(R.id.otherPostButtonArea).getVisibility());
    }

    /** C2: 日を移したときに読み込みが失敗しても、前の日の記入と伝達は新しい日付の下に出ない */
    @Test
    public void c2_failedLoadShowsNothingOfThePreviousDay() throws Exception {
        openContact();
        closeReminder();
        click(R.id.contactArrowLeftButton);
        String pickup = mActivity.getString(R.string.pickup_family_name_format, "山田 太郎");
        waitFor(() -> shows("昨夜は早く寝ました。朝ごはんも完食です。") && shows(pickup));
        // Stops the fake backend so the next day's load fails; the restart in finally keeps later
        // tests working.
        Backend.stop();
        try {
            click(R.id.contactArrowRightButton);
            ViewGroup post = mActivity.findViewById(R.id.postArea);
            // Waits for the post area to be rebuilt, then checks that yesterday's entry and pickup
            // message were cleared rather than left under today's date.
            waitFor(() -> post.getChildCount() > 0);
            assertTrue(text(R.id.contactAreaTitle).startsWith(dateText(0)));
            assertFalse(shows("昨夜は早く寝ました。朝ごはんも完食です。"));
            assertFalse(shows(pickup));
        } finally {
            Backend.restart(null);
        }
    }

    /** C3: 今日が予約日で未送信なら、閉じられない催促ダイアログが出て、自分のボタンで閉じる。記入ボタンが出る */
    @Test
    public void c3_reminderClosesWithItsOwnButton() throws Exception {
        openContact();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A back press must not dismiss the reminder.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.okButton).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.headerRightButton).getVisibility());
        assertTrue(shows(mActivity.getString(R.string.contact_title)));
    }

    /** C4: 一覧(未読の印、もっと見る、最後のページ)から過去の日を開くと、その日の記入と伝達が出て既読になる */
    @Test
    public void c4_historyListPagesAndOpensPastDay() throws Exception {
        openContact();
        closeReminder();
        click(R.id.contactListButton);
        // The first page holds 5 rows; more adds the remaining 2 for 7 in total, after which the
        // button hides.
        waitFor(() -> rows() != null && rows().getChildCount() == 5);
        // 3001 は返事あり未読、3002・3003 は既読、3004 は返事なし、3005 は返事あり未読
        boolean[] unread = {true, false, false, false, true};
        for (int i = 0; i < unread.length; i++) {
            assertEquals(unread[i], rows().getChildAt(i).findViewById(R.id.unreadIcon).getVisibility() == View.VISIBLE);
        }
        assertEquals("昨夜は早く寝ました。朝ごはんも完食です。", ((TextView) rows().getChildAt(0).findViewById(R.id.headLine)).getText().toString());
        View more = mActivity.findViewById(R.id.seeMoreButton);
        waitFor(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        waitFor(() -> rows().getChildCount() == 7);
        waitFor(() -> more.getVisibility() == View.GONE);
        assertEquals("朝は少し眠そうでした。", ((TextView) rows().getChildAt(6).findViewById(R.id.headLine)).getText().toString());

        // Row 0 is yesterday's contact 3001.
        rows().getChildAt(0).performClick();
        waitFor(() -> shows("今日も元気いっぱいでした。お昼寝もよく眠れました。"));
        assertTrue(text(R.id.contactAreaTitle).startsWith(dateText(-1)));
        // その日のお迎え連絡(別の日の伝達ではない)
        waitFor(() -> shows(mActivity.getString(R.string.pickup_family_name_format, "山田 太郎")));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.headerLeftButton).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.contactListButton).getVisibility());
        // Opening the day must record a read of contact 3001 on the server, checked through
        // hasRead.
        waitFor(() -> hasRead("3001"));

        // 戻ると一覧。開いた日は未読でなくなる
        click(R.id.headerLeftButton);
        waitFor(() -> rows() != null && rows().getChildCount() == 5);
        assertEquals(View.INVISIBLE, rows().getChildAt(0).findViewById(R.id.unreadIcon).getVisibility());
    }

    /** C4: 明日を見てから一覧を開いて閉じると今日に戻り、送信済みの今日に明日用の記入ボタンは出ない */
    @Test
    public void c4_listClosesToTodayNotTomorrowsEntry() throws Exception {
        // Seeds a sent entry for today so the entry button starts hidden.
        post("/api/set_contact_data?" + DEFAULT_QUERY + "&PUPIL_ID=201&CONTACT_DAY=" + day(0) + "&CONTACT_TO=" + enc("元気です")
                + "&CONDITIONS=1&APPETITE=1&SLEEP=1&OUTDOOR=1&TEMPERTURE=&CONTACT_TO_STATUS=2");
        openContact();
        waitFor(() -> shows("元気です"));
        View right = mActivity.findViewById(R.id.headerRightButton);
        assertEquals(View.INVISIBLE, right.getVisibility());
        // Moving to tomorrow shows its entry button; closing the list must go back to today with
        // that button hidden again.
        click(R.id.contactArrowRightButton);
        waitFor(() -> right.getVisibility() == View.VISIBLE);
        click(R.id.contactListButton);
        waitFor(() -> rows() != null && rows().getChildCount() == 5);
        click(R.id.headerLeftButton);
        waitFor(() -> text(R.id.contactAreaTitle).startsWith(dateText(0)) && shows("元気です"));
        assertEquals(View.INVISIBLE, right.getVisibility());
    }

    /** C4, C7, C8: 遅刻・延長の画面や一覧の上に通知から一覧を開いて戻ると、前の画面の時刻と行は1回ずつ */
    @Test
    public void c4_pushedListOverKeptScreens() throws Exception {
        openContact();
        closeReminder();
        click(R.id.lateButton);
        // Records the number of late-time choices so a spinner filled twice after returning shows
        // up as a larger count.
        int late = ((Spinner) waitForView(R.id.lateSpinner)).getAdapter().getCount();
        // Two pushes stack two new lists over the late screen; after one back press the list
        // underneath must still hold exactly 5 rows.
        pushContact();
        pushContact();
        mActivity.onBackPressed();
        waitFor(() -> rows() != null && rows().getChildCount() > 0);
        assertEquals(5, rows().getChildCount());
        // The next back press returns to the late screen, whose time choices must be unchanged.
        mActivity.onBackPressed();
        assertEquals(late, ((Spinner) waitForView(R.id.lateSpinner)).getAdapter().getCount());

        // Leaves the late screen and repeats the check for the extension screen with a single
        // push.
        mActivity.onBackPressed();
        click(R.id.extensionButton);
        int extension = ((Spinner) waitForView(R.id.pickupTimeSpinner)).getAdapter().getCount();
        pushContact();
        mActivity.onBackPressed();
        assertEquals(extension, ((Spinner) waitForView(R.id.pickupTimeSpinner)).getAdapter().getCount());
    }

    /** C5: 今日の記入: 未選択はトースト、下書き保存(状態 1)、下書きを開き直して今すぐ送信(同じ日の同じ記入が状態 2) */
    @Test
    public void c5_todayDraftThenSend() throws Exception {
        openContact();
        closeReminder();
        // The first click opens the entry form; the second submits it empty and must be refused
        // with no_select_toast.
        click(R.id.headerRightButton);
        waitFor(() -> mActivity.findViewById(R.id.noticeMatterEdit) != null);
        click(R.id.headerRightButton);
        waitFor(() -> mActivity.getString(R.string.no_select_toast).equals(ShadowToast.getTextOfLatestToast()));

        fill("鼻水が少し出ています");
        Spinner temperature = mActivity.findViewById(R.id.bodyTemperatureSpinner);
        temperature.setSelection(position(temperature, "36.5"));
        click(R.id.headerRightButton);
        // Draft save stores the entry with status 1.
        dialogButton(R.id.draftSaveButton);
        waitFor(() -> contact(day(0)) != null);
        JsonObject draft = contact(day(0));
        assertEquals("1", draft.get("CONTACT_TO_STATUS").getAsString());
        assertEquals("鼻水が少し出ています", draft.get("CONTACT_TO").getAsString());
        // fill's good, usually, bad and yes choices arrive as CONDITIONS 1, SLEEP 2, APPETITE 3
        // and OUTDOOR 1.
        assertEquals("1", draft.get("CONDITIONS").getAsString());
        assertEquals("2", draft.get("SLEEP").getAsString());
        assertEquals("3", draft.get("APPETITE").getAsString());
        assertEquals("1", draft.get("OUTDOOR").getAsString());
        assertEquals("36.5", draft.get("TEMPERTURE").getAsString());
        waitFor(() -> mActivity.findViewById(R.id.draftSaveMessage) != null
                && mActivity.findViewById(R.id.draftSaveMessage).isShown());
        // Closes the reminder if it shows again after the draft save.
        closeReminder();

        click(R.id.headerRightButton);
        waitFor(() -> mActivity.findViewById(R.id.noticeMatterEdit) != null);
        assertEquals("鼻水が少し出ています", ((EditText) mActivity.findViewById(R.id.noticeMatterEdit)).getText().toString());
        assertTrue(((RadioButton) mActivity.findViewById(R.id.condition).findViewById(R.id.goodRadioButton)).isChecked());
        click(R.id.headerRightButton);
        dialogButton(R.id.nowPostButton);
        waitFor(() -> "2".equals(contact(day(0)).get("CONTACT_TO_STATUS").getAsString()));
        // Sending updates the draft's record: the CONTACT_ID stays the same instead of a second
        // record appearing for the day.
        assertEquals(draft.get("CONTACT_ID"), contact(day(0)).get("CONTACT_ID"));
        waitFor(() -> shows("鼻水が少し出ています"));
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.headerRightButton).getVisibility());
    }

    /** C5: 明日の記入は体温を選べず(灰色の固定スピナー)、ボタン1つで下書きだけ保存する */
    @Test
    public void c5_tomorrowSavesOnlyDraft() throws Exception {
        openContact();
        closeReminder();
        click(R.id.contactArrowRightButton);
        waitFor(() -> text(R.id.contactAreaTitle).startsWith(dateText(1))
                && mActivity.findViewById(R.id.headerRightButton).getVisibility() == View.VISIBLE);
        click(R.id.headerRightButton);
        waitFor(() -> mActivity.findViewById(R.id.noticeMatterEdit) != null);
        Spinner temperature = mActivity.findViewById(R.id.bodyTemperatureSpinner);
        assertTrue(temperature.getAdapter() instanceof CustomAdapter);
        assertEquals(1, temperature.getAdapter().getCount());
        assertFalse(temperature.isClickable());
        fill("明日はお弁当です");
        click(R.id.headerRightButton);
        // On tomorrow only the single select-send button is offered, and the group of send choices
        // inside the dialog stays GONE.
        dialogButton(R.id.selectSendButton);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.selectSendButtons).getVisibility());
        waitFor(() -> contact(day(1)) != null);
        assertEquals("1", contact(day(1)).get("CONTACT_TO_STATUS").getAsString());
        // The temperature cannot be set for a future day, so the saved TEMPERTURE is empty.
        assertEquals("", contact(day(1)).get("TEMPERTURE").getAsString());
        waitFor(() -> mActivity.findViewById(R.id.draftSaveMessage) != null
                && mActivity.findViewById(R.id.draftSaveMessage).isShown());
    }

    /** C5: 書きかけの記入は戻るキーで画面を離れても残り、開き直すと入力欄に戻る */
    @Test
    public void c5_inputSurvivesLeavingTheScreen() throws Exception {
        openContact();
        closeReminder();
        click(R.id.headerRightButton);
        waitFor(() -> mActivity.findViewById(R.id.noticeMatterEdit) != null);
        fill("書きかけ");
        // The back press leaves the form; reopening must restore the text and each radio choice
        // that fill made.
        mActivity.onBackPressed();
        waitFor(() -> mActivity.findViewById(R.id.noticeMatterEdit) == null);
        closeReminder();
        click(R.id.headerRightButton);
        waitFor(() -> mActivity.findViewById(R.id.noticeMatterEdit) != null);
        assertEquals("書きかけ", ((EditText) mActivity.findViewById(R.id.noticeMatterEdit)).getText().toString());
        assertTrue(((RadioButton) mActivity.findViewById(R.id.meal).findViewById(R.id.badRadioButton)).isChecked());
        assertTrue(((RadioButton) mActivity.findViewById(R.id.yesRadioButton)).isChecked());

        // 送信に失敗してから戻るキーで離れても残る
        Backend.stop();
        try {
            // Clears earlier toasts so the wait sees only the one from this save.
            ShadowToast.reset();
            click(R.id.headerRightButton);
            dialogButton(R.id.draftSaveButton);
            waitFor(() -> mActivity.getString(R.string.network_error_toast).equals(ShadowToast.getTextOfLatestToast()));
            mActivity.onBackPressed();
            waitFor(() -> mActivity.findViewById(R.id.noticeMatterEdit) == null);
        } finally {
            Backend.restart(null);
        }
        closeReminder();
        click(R.id.headerRightButton);
        waitFor(() -> mActivity.findViewById(R.id.noticeMatterEdit) != null);
        assertEquals("書きかけ", ((EditText) mActivity.findViewById(R.id.noticeMatterEdit)).getText().toString());
    }

    /** C6: 病欠(下痢あり)を今日に送ると、今日は欠席の表示になり伝達欄が消える。症状はアプリの表示名で返る */
    @Test
    public void c6_sickAbsenceToday() throws Exception {
        openContact();
        closeReminder();
        click(R.id.absenceContactButton);
        Spinner dates = waitForView(R.id.absenceDateSpinner);
        // 4 dates: today, tomorrow, the day after and 7 days ahead, the reservation days in the
        // data file.
        waitFor(() -> dates.getAdapter() != null && dates.getAdapter().getCount() == 4);
        ((Spinner) mActivity.findViewById(R.id.diarrheaSpinner)).setSelection(1);
        // The section stays at index 0, sick absence; diarrhea was set to symptom index 1 and
        // vomiting keeps index 0, and both come back as those labels.
        click(R.id.headerRightButton);
        waitFor(() -> shows(mActivity.getString(R.string.absence_message,
                mActivity.getResources().getStringArray(R.array.absence_section_list)[0])));
        String[] symptoms = mActivity.getResources().getStringArray(R.array.absence_symptom_list);
        assertTrue(shows(mActivity.getString(R.string.colon_join, mActivity.getString(R.string.diarrhea), symptoms[1])));
        assertTrue(shows(mActivity.getString(R.string.colon_join, mActivity.getString(R.string.vomiting), symptoms[0])));
        assertEquals(View.GONE, mActivity.findViewById(R.id.contactOtherArea).getVisibility());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.headerRightButton).getVisibility());
    }

    /** C6: 家庭都合を後の予約日(明日)に送ると、明日の表示に理由がアプリの表示名で出る */
    @Test
    public void c6_familyReasonForTomorrow() throws Exception {
        openContact();
        closeReminder();
        click(R.id.absenceContactButton);
        Spinner dates = waitForView(R.id.absenceDateSpinner);
        waitFor(() -> dates.getAdapter() != null && dates.getAdapter().getCount() == 4);
        // Index 1 is tomorrow; section 1 is the family reason, with domestic reason 2 chosen next.
        dates.setSelection(1);
        ((Spinner) mActivity.findViewById(R.id.sectionSpinner)).setSelection(1);
        ((Spinner) mActivity.findViewById(R.id.domesticConvenienceSpinner)).setSelection(2);
        click(R.id.headerRightButton);
        // The form closes once the send succeeds.
        waitFor(() -> mActivity.findViewById(R.id.absenceDateSpinner) == null);
        closeReminder();
        click(R.id.contactArrowRightButton);
        String reason = mActivity.getResources().getStringArray(R.array.domestic_convenience_list)[2];
        waitFor(() -> shows(mActivity.getString(R.string.colon_join, mActivity.getString(R.string.reason), reason)));
        assertTrue(shows(mActivity.getString(R.string.absence_message,
                mActivity.getResources().getStringArray(R.array.absence_section_list)[1])));
    }

    /** C6: 送れる日が1つも無い(予約が取り消された)ときは、病欠も家庭都合も送らずトースト */
    @Test
    public void c6_noDateToSend() throws Exception {
        openContact();
        closeReminder();
        // Clears every reservation flag so no date can be chosen; restart(null) in finally
        // restores the data file.
        Backend.restart(json -> json.getAsJsonArray("reservations").forEach(r -> r.getAsJsonObject().addProperty("RESERVATION_FLAG", "0")));
        try {
            click(R.id.absenceContactButton);
            Spinner dates = waitForView(R.id.absenceDateSpinner);
            waitFor(() -> dates.getAdapter() != null);
            assertEquals(0, dates.getAdapter().getCount());
            // Both sections, 0 and 1, must be refused with the toast, and the form must stay open
            // afterwards.
            for (int section = 0; section < 2; section++) {
                ((Spinner) mActivity.findViewById(R.id.sectionSpinner)).setSelection(section);
                ShadowToast.reset();
                click(R.id.headerRightButton);
                waitFor(() -> mActivity.getString(R.string.no_select_toast).equals(ShadowToast.getTextOfLatestToast()));
            }
            assertTrue(mActivity.findViewById(R.id.absenceDateSpinner) != null);
        } finally {
            Backend.restart(null);
        }
    }

    /** C7: 遅刻の時刻を選んで送ると、今日の伝達に出る(サーバーには HH:mm:ss) */
    @Test
    public void c7_lateArrival() throws Exception {
        openContact();
        closeReminder();
        click(R.id.lateButton);
        Spinner times = waitForView(R.id.lateSpinner);
        // position throws if 08:30 is not among the choices.
        times.setSelection(position(times, "08:30"));
        click(R.id.headerRightButton);
        waitFor(() -> shows(mActivity.getString(R.string.late_format, "08:30")));
        // The screen shows HH:mm, while the server receives the time with seconds appended.
        assertEquals("08:30:00", lastMessage().get("SCHEDULE_TIME").getAsString());
    }

    /** C8: 延長の時刻を選んで送ると、今日の伝達に出る */
    @Test
    public void c8_extendedCare() throws Exception {
        openContact();
        closeReminder();
        click(R.id.extensionButton);
        Spinner times = waitForView(R.id.pickupTimeSpinner);
        times.setSelection(position(times, "19:10"));
        click(R.id.headerRightButton);
        waitFor(() -> shows(mActivity.getString(R.string.extend_format, "19:10")));
        // Extended care is message kind 4.
        assertEquals("4", lastMessage().get("MESSAGE_KIND").getAsString());
    }

    /** C9: お迎えの人: 最初の家族が選ばれている。祖母を選んで送ると「保護者以外」と名前・続柄が出る */
    @Test
    public void c9_pickUpPerson() throws Exception {
        openContact();
        closeReminder();
        click(R.id.transfereeButton);
        ViewGroup now = waitForView(R.id.selectNowTransfereeArea);
        ViewGroup others = mActivity.findViewById(R.id.transfereeSelectArea);
        // The current pick holds the first family member and two others are listed; index 1 is the
        // one chosen below.
        waitFor(() -> now.getChildCount() == 1 && others.getChildCount() == 2);
        assertEquals("山田 花子", ((TextView) now.getChildAt(0).findViewById(R.id.selectTransfereeName)).getText().toString());
        others.getChildAt(1).findViewById(R.id.selectTransfereeButton).performClick();
        assertEquals("山田 和子", ((TextView) now.getChildAt(0).findViewById(R.id.selectTransfereeName)).getText().toString());
        click(R.id.headerRightButton);
        waitFor(() -> shows(mActivity.getString(R.string.pickup_other_format)));
        assertTrue(shows(mActivity.getString(R.string.pickup_family_name_format, "山田 和子")));
        assertTrue(shows(mActivity.getString(R.string.pickup_relation_format, "祖母")));
        // 103 is the id the server must receive for the chosen family member.
        assertEquals("103", lastMessage().get("PICKUP_USER_ID").getAsString());
    }

    /** C10: 午睡記録(0〜2歳のクラス): 7時から空行、記録のある時間は12マス、見出しに名前 */
    @Test
    public void c10_napRecordGrid() throws Exception {
        // Moves child 202 into class 1, and the preferences below switch the app to that child, so
        // the nap record is offered.
        Backend.restart(json -> {
            for (JsonElement p : json.getAsJsonArray("pupils")) {
                if (p.getAsJsonObject().get("PUPIL_ID").getAsString().equals("202")) {
                    p.getAsJsonObject().addProperty("CLASS_ID", "1");
                }
            }
        });
        try {
            mPreference.pupilId().put("202");
            mPreference.pupilName().put("はると");
            mPreference.classId().put("1");
            openContact();
            closeReminder();
            // The nap record button shows for this class.
            assertTrue(mActivity.findViewById(R.id.sundayRecordButton).isShown());
            click(R.id.contactArrowLeftButton);
            waitFor(() -> shows("おむつを多めに入れています。"));
            click(R.id.sundayRecordButton);
            ViewGroup grid = waitForView(R.id.tableGridView);
            // 7〜11時の空行 5 マスと 12〜14時の 3 行 × 12 マス
            waitFor(() -> grid.getChildCount() == 5 + 3 * 12);
            assertTrue(text(R.id.sundayRecordDayTextView).endsWith(" はると"));
            // Refreshing must rebuild the same grid rather than append to it.
            mActivity.findViewById(R.id.updateButton).performClick();
            waitFor(() -> grid.getChildCount() == 5 + 3 * 12 && text(R.id.sundayRecordDayTextView).endsWith(" はると"));
        } finally {
            Backend.restart(null);
        }
    }

    /** C11: その他タブの治癒証明書が必要な病気: 番号付きの一覧 */
    @Test
    public void c11_cureProofList() throws Exception {
        // Opens the main screen without switching to the contact tab.
        mActivity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitFor(() -> ((TextView) mActivity.findViewById(R.id.headerTitleArea)).getText().length() > 0);
        click(R.id.menu04);
        waitFor(() -> mActivity.findViewById(R.id.detailMenu09) != null && mActivity.findViewById(R.id.detailMenu09).isShown());
        click(R.id.detailMenu09);
        ViewGroup list = waitForView(R.id.cureProofList);
        String[] names = mActivity.getResources().getStringArray(R.array.cure_proof_list);
        assertEquals(names.length, list.getChildCount());
        View last = list.getChildAt(names.length - 1);
        assertEquals(String.valueOf(names.length), ((TextView) last.findViewById(R.id.cureProofIndex)).getText().toString());
        assertEquals(names[names.length - 1], ((TextView) last.findViewById(R.id.cureProofName)).getText().toString());
    }

    // ---- 手助け ----

    private void openContact() throws Exception {
        // setup takes the activity through create, start and resume; the waits ensure the header
        // title and the first posts are loaded before a test clicks.
        mController = Robolectric.buildActivity(MainActivity_.class).setup();
        mActivity = mController.get();
        TextView title = mActivity.findViewById(R.id.headerTitleArea);
        waitFor(() -> title.getText().length() > 0);
        click(R.id.menu02);
        ViewGroup post = mActivity.findViewById(R.id.postArea);
        waitFor(() -> title.getText().toString().equals(mActivity.getString(R.string.contact_title)) && post.getChildCount() > 0);
    }

    /** ホームのタブへ移ってから連絡帳のプッシュ通知をタップする(今の画面の上に新しい連絡帳一覧) */
    private void pushContact() throws Exception {
        // Keeps the current list so the wait can tell a newly opened list from the old one.
        ViewGroup before = rows();
        click(R.id.menu00);
        // Setting pushKind and then cycling pause and resume makes the activity handle a contact
        // push.
        mPreference.pushKind().put("CONTACT");
        mController.pause().resume();
        waitFor(() -> rows() != null && rows() != before && rows().getChildCount() == 5);
    }

    /** 催促ダイアログが出ていれば閉じる */
    private void closeReminder() throws Exception {
        waitFor(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that has an okButton is treated as the reminder; other dialogs are
        // left open.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.okButton) != null) {
            dialog.findViewById(R.id.okButton).performClick();
            waitFor(() -> !dialog.isShowing());
        }
    }

    private void dialogButton(int id) throws Exception {
        // Waits until the latest dialog contains the button, since the dialog may appear some time
        // after the click that opens it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** 体調 良い、睡眠 普通、食事 悪い、外遊び あり、連絡事項 */
    private void fill(String message) {
        mActivity.findViewById(R.id.condition).findViewById(R.id.goodRadioButton).performClick();
        mActivity.findViewById(R.id.sleep).findViewById(R.id.usuallyRadioButton).performClick();
        mActivity.findViewById(R.id.meal).findViewById(R.id.badRadioButton).performClick();
        mActivity.findViewById(R.id.yesRadioButton).performClick();
        ((EditText) mActivity.findViewById(R.id.noticeMatterEdit)).setText(message);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    private <T extends View> T waitForView(int id) throws Exception {
        waitFor(() -> mActivity.findViewById(id) != null);
        return mActivity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private ViewGroup rows() {
        return mActivity.findViewById(R.id.contactListArea);
    }

    private boolean shows(String text) {
        return shows(mActivity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search over visible views: a hidden parent ends the search for its whole
     * subtree, and a match needs the full text, not a substring.
     */
    private static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first index whose item text equals item; throws an AssertionError naming the
     * missing item so the test fails at once.
     */
    private static int position(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i).toString())) {
                return i;
            }
        }
        throw new AssertionError(item);
    }

    /**
     * ISO yyyy-MM-dd, the form these tests use for CONTACT_DAY and MESSAGE_DATE.
     */
    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    /**
     * The title's leading text for that day, built with the app's date_format.
     */
    private String dateText(int offset) {
        LocalDate d = LocalDate.now().plusDays(offset);
        return mActivity.getString(R.string.date_format, d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    private static String enc(String s) {
        // Encodes Japanese text for use in a query string.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** サーバーにある子ども 201 のその日の記入 */
    private static JsonObject contact(String day) {
        // Returns the first record for child 201 on that day, or null when none has been saved
        // yet.
        for (JsonElement e : Backend.state().getAsJsonArray("contacts")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("PUPIL_ID").getAsString().equals("201") && c.get("CONTACT_DAY").getAsString().equals(day)) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject lastMessage() {
        List<JsonElement> messages = new ArrayList<>();
        Backend.state().getAsJsonArray("messages").forEach(messages::add);
        // The last element of messages is the one just sent; this throws if the list is empty.
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    private static boolean hasRead(String contactId) {
        for (JsonElement e : Backend.state().getAsJsonArray("reads")) {
            JsonObject o = e.getAsJsonObject();
            // Only a read of KIND 2 by user 101 for this contact counts.
            if (o.get("KIND").getAsString().equals("2") && o.get("KEY").getAsString().equals(contactId)
                    && o.get("USER_ID").getAsString().equals("101")) {
                return true;
            }
        }
        return false;
    }
}
