/*
 * Shows a child's contact book for one day and routes header, back-key and menu events to itself
 * or to a nested screen in the contactHierarchy container. update, the arrows and
 * forceUpdateHeader send parallel requests for the day's entries, its notices and, except from the
 * arrows, the reservation dates; each callback refills its list and calls result, which draws once
 * all expected replies are in. mDisplayCalendar, mTodayDate, isSecond and isNextDate, shared by
 * these paths, choose the shown areas and header buttons. While a nested screen exists, isChild
 * makes the handlers delegate to it.
 */
package jp.co.torsavex.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.activity.SplashActivity_;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.apis.ImageApi;
import jp.co.torsavex.dialog.ConfirmationDialog;
import jp.co.torsavex.dialog.ConfirmationDialog_;
import jp.co.torsavex.entity.ContactData;
import jp.co.torsavex.enums.ContactEnum;
import jp.co.torsavex.enums.ContactKindEnum;
import jp.co.torsavex.enums.GlobalMenuEnum;
import jp.co.torsavex.enums.HeaderLeftButtonEnum;
import jp.co.torsavex.enums.HeaderRightButtonEnum;
import jp.co.torsavex.eventbus.HeaderEvent;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.interfaces.MainActivityCooperationListener;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.DateUtil;
import jp.co.torsavex.util.FmUtil;
import jp.co.torsavex.util.FragmentManagerUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【園児】連絡帳画面
 */
public class ContactFragment extends BasisFragment {
    /**
     * Container views that afterViews and every draw method search for child views; they must be
     * non-null before afterViews runs, or each findViewById call on them fails.
     */
    View mTitle;
    View mOtherArea;
    View mAbsenceContactArea;
    View mPostArea;
    /**
     * The arrow buttons, the Sunday record button and the day title are looked up inside mPostArea
     * by afterViews and then reused by update and arrowButton, so neither may run before
     * afterViews.
     */
    View mContactArrowLeftButton;
    View mContactArrowRightButton;
    TextView mDayTitle;
    View mSundayRecordButton;

    /**
     * Both dates start on the same moment because mDisplayCalendar is a copy of mTodayDate;
     * mTodayDate is refreshed by updateCalender and initTime, while mDisplayCalendar is moved by
     * the arrows or replaced by a clone in update, and DateUtil.diff between the two picks the
     * today-only behaviour.
     */
    Calendar mTodayDate = Calendar.getInstance();
    Calendar mDisplayCalendar = (Calendar) mTodayDate.clone();
    /**
     * Each list is cleared by its own callback before refilling, so a failed or negative reply
     * leaves it empty; mDraftData is set by setPost to a sent DEF entry with status "1" (else
     * null) and is handed to the record screen by headerRightButtonClick.
     */
    ArrayList<ContactData> mContactDataList = new ArrayList<>();
    ArrayList<ContactData> mOtherContactDataList = new ArrayList<>();
    ContactData mDraftData = null;
    /**
     * result compares the reply counter with this value: starting from 0 it returns early twice
     * and draws on the third reply, so three requests are expected; starting from 1 two requests
     * are enough.
     */
    private static final int TRANSMISSIONS_NUMBER_MAX = 2;              // 送信回数最大値
    /**
     * isNextDate is true only when the displayed day is tomorrow and a reservation day, which lets
     * result offer the REGISTRATION header button; isSecond is true when update was called with
     * isButton false and hides the absence area and the navigation buttons.
     */
    private boolean isNextDate = false;
    private boolean isSecond = false;
    /**
     * Reservation dates filled by mDateApiCallback; arrowButton does not request them again, so
     * the list from the last update or forceUpdateHeader is reused while paging between days.
     */
    private ArrayList<Calendar> mCalendars = new ArrayList<>();
    /**
     * Reset to 0 by update and forceUpdateHeader and to 1 by arrowButton; after a draw it stays at
     * the maximum until one of these resets it again.
     */
    private int mReturnTransmissions = 0;                               // 戻ってきた送信回数

    // 連絡帳取得
    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        // Today is refreshed before anything else so that result compares the displayed day
        // against the current date, even when the screen stayed open into the next day.
        @Override
        public void onPostExecute(JSONObject result) {
            // 日付をリフレッシュする
            updateCalender();

            // Cleared first so that a reply with a false RETURN-VALUE or an empty array leaves
            // nothing from the previous day to draw.
            mContactDataList.clear();
            try {
                // Boolean.valueOf yields true only for the text "true" in any letter case; any
                // other value skips parsing. Entries are read from the array under key "0", each
                // wrapped with its index and ContactEnum.CONTACT.
                if (Boolean.valueOf(result.getString("RETURN-VALUE"))) {
                    // 通信処理
                    JSONArray array = result.getJSONArray("0");
                    for (int i = 0; i < array.length(); i++) {
                        mContactDataList.add(new ContactData(
                                getContext(), i, array.getJSONObject(i), ContactEnum.CONTACT));
                    }
                }
            } catch (JSONException e) {
                // A JSONException stops the loop, but entries already added stay in the list and
                // result still runs, so the reply is always counted.
                e.printStackTrace();
            }
            // Called exactly once per reply on success or failure; skipping it on any path would
            // leave the counter short and nothing would be drawn.
            result();
        }

        @Override
        public void onCancelled(String message) {
            // Only the contact request shows an error toast. The other two fail silently but still
            // count. The list is emptied too, so the previous day's entries are not drawn.
            mContactDataList.clear();
            errorToast(message);
            result();
        }
    };

    // 伝達系取得
    private ConnectionApiCallback mOtherConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject result) {
            // Same refill pattern as the contact callback, but the notice entries are built with
            // ContactEnum.MAX.
            mOtherContactDataList.clear();
            try {
                if (Boolean.valueOf(result.getString("RETURN-VALUE"))) {
                    // 通信処理
                    JSONArray array = result.getJSONArray("0");
                    for (int i = 0; i < array.length(); i++) {
                        mOtherContactDataList.add(new ContactData(
                                getContext(), i, array.getJSONObject(i), ContactEnum.MAX));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Counts this reply towards the draw even if parsing failed part way.
            result();
        }

        @Override
        public void onCancelled(String message) {
            // 失敗でも前の日の伝達を残さない
            mOtherContactDataList.clear();
            // No toast here, but the reply still counts so the draw is not held back.
            result();
        }
    };

    // 登園予約情報取得
    private ConnectionApiCallback mDateApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject result) {
            // The reservation list is rebuilt from scratch on each successful reply; each "DATE"
            // is parsed with the "yyyy-MM-dd" pattern, for example "2024-05-03" becomes a Calendar
            // on that day.
            mCalendars.clear();
            try {
                if (Boolean.valueOf(result.getString("RETURN-VALUE"))) {
                    // 通信処理
                    JSONArray array = result.getJSONArray("0");
                    for (int i = 0; i < array.length(); i++) {
                        mCalendars.add(DateUtil.getCalendar(
                                array.getJSONObject(i).getString("DATE"), "yyyy-MM-dd"));
                    }
                }
            } catch (JSONException e) {
                // A JSONException or ParseException ends the loop; dates parsed before it remain
                // and the reply is still counted.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            result();
        }

        @Override
        public void onCancelled(String message) {
            // Unlike the other two callbacks, a failure keeps the previous reservation list
            // instead of clearing it, and only advances the counter.
            result();
        }
    };

    /**
     * Receives the reply to the read registration sent by setPost; both success and failure are
     * ignored, and this callback never calls result, so it never affects drawing.
     */
    private ConnectionApiCallback mReadApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject result) {

        }

        @Override
        public void onCancelled(String message) {
        }
    };

    @Override
    public void onResume() {
        // Only today's date is refreshed on resume; no request is sent and the shown day stays as
        // it was.
        super.onResume();
        updateCalender();
    }

    /**
     * 通信結果がすべて揃ったら描画する
     */
    private void result() {
        // Worked example: after update sets the counter to 0, the first reply raises it to 1, the
        // second to 2 and the third passes the check and draws; after arrowButton sets 1, the
        // first reply raises it to 2 and the second draws. setPost then draws the DEF entry,
        // setOtherPost the absence or problem entry plus the notices.
        if (mReturnTransmissions < TRANSMISSIONS_NUMBER_MAX) {
            mReturnTransmissions++;
            return;
        }
        // 最後に戻ってきたStringの連絡帳通信結果から描画
        // 連絡帳の描画
        boolean isDef = setPost(mContactDataList);
        // 伝達系の描画
        boolean isOther = setOtherPost(mOtherContactDataList, isDef);
        // 伝達系はデフォルト情報がある（本日）ときに表示
        if (DateUtil.diff(mTodayDate, mDisplayCalendar) == DateUtil.SAME) {
            // On today the notice area is shown unless the notice list holds an absence or problem
            // entry; this overrides the visibility drawOtherPost just set, so today keeps the
            // notice buttons visible even with no notices.
            boolean hasAbsence = false;
            for (ContactData data : mOtherContactDataList) {
                if (data.getContactKindEnum() == ContactKindEnum.ABSENCE
                        || data.getContactKindEnum() == ContactKindEnum.PROBLEM) {
                    hasAbsence = true;
                    break;
                }
            }
            mOtherArea.setVisibility(hasAbsence ? View.GONE : View.VISIBLE);
        }
        // 欠席連絡
        boolean isCalender = setAbsenceContactArea();
        // setAbsenceContactArea has already set the area's visibility and returned whether the day
        // is reserved; on the second layer the area is then forced hidden while isCalender is
        // still used below.
        if (isSecond) {
            mAbsenceContactArea.setVisibility(View.GONE);
        }
        // ボタン
        if (DateUtil.diff(mTodayDate, mDisplayCalendar) == DateUtil.FAST
                || isCalender || isOther) {
            // The outer test holds when the diff is FAST, the day is reserved or a sent DEF,
            // absence or problem entry exists. Example: today reserved with no sent entry gives
            // isCalender true and isOther false, so on the first layer drawDefault runs; a
            // reserved tomorrow with isNextDate true gets REGISTRATION.
            if (DateUtil.diff(mTodayDate, mDisplayCalendar) == DateUtil.SAME && !isOther && !isSecond) {
                // 本日で何もない場合
                drawDefault();
            } else if (isNextDate) {
                mMainActivityCooperationListener.onHeaderRightButton(HeaderRightButtonEnum.REGISTRATION);
            } else {
                // Any other day that passes the outer test shows no right header button, for
                // example a past day with a sent entry.
                mMainActivityCooperationListener.onHeaderRightButton(null);
            }
        } else {
            // カレンダーに予約がなく、任意送信情報もない（伝達事項もなし）
            drawNoReservation();
            // Reached when the diff is not FAST, the day is not reserved and nothing was sent: the
            // post area shows the no-reservation message, and the notice area is hidden even on
            // today.
            mMainActivityCooperationListener.onHeaderRightButton(null);
            // 伝達事項を非表示にする
            mOtherArea.setVisibility(View.GONE);
        }
    }

    /**
     * 戻るボタン押して戻ってきた時の処理
     */
    @Override
    public void headerLeftButtonClick(final View view) {
        // The cast is valid because isChild has just confirmed that the fragment in
        // contactHierarchy is a BasisFragment.
        if (isChild()) {
            // 連絡帳系の処理がある場合は、子供のヘッダーに処理を任せる
            ((BasisFragment) getChildFragmentManager()
                    .findFragmentById(R.id.contactHierarchy))
                    .headerLeftButtonClick(view);
        } else {
            // 連絡帳のトップなのでリスト画面に遷移
            transition(ContactEnum.CONTACT_LIST);
        }
    }

    /**
     * 完了を押した時の挙動
     */
    @Override
    public void headerRightButtonClick(final View view) {
        // Same delegation as the left button; only without a nested screen does the right button
        // open the record screen.
        if (isChild()) {
            // 連絡帳系の処理がある場合は、子供のヘッダーに処理を任せる
            ((BasisFragment) getChildFragmentManager()
                    .findFragmentById(R.id.contactHierarchy))
                    .headerRightButtonClick(view);
        } else {
            // 連絡帳への完了ボタン
            ContactRecordFragment contactRecordFragment = ContactRecordFragment_.builder()
                    .mIsNextDate(isNextDate).mCalendar(mDisplayCalendar).mContactData(mDraftData).build();
            // The record screen gets whether the day is the reserved tomorrow, the displayed day
            // and the saved draft, which is null when setPost found no sent DEF entry with status
            // "1".
            transition(ContactEnum.CONTACT_REGISTRATION, contactRecordFragment);
        }
    }

    /**
     * 別メニューにジャンプするときの処理
     *
     * @param isClear 次に遷移する際のスタックのクリアするかどうか
     */
    @Override
    public void globalButtonClick(final View view, final boolean isClear) {
        // With a nested screen open, a clearing jump resets this screen's header and pops the
        // whole child back stack; a non-clearing one is handed to the nested screen, and nothing
        // is reloaded here in either case.
        if (isChild()) {
            if (isClear) {
                // 親階層の遷移も合わせて行う
                setHeader(ContactEnum.CONTACT);
                // A null name with POP_BACK_STACK_INCLUSIVE pops every child entry at once, so the
                // container becomes empty and isChild is false afterwards.
                getChildFragmentManager().popBackStackImmediate(
                        null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                // 連絡帳系の処理がある場合は、子供のヘッダーに処理を任せる
                ((BasisFragment) getChildFragmentManager()
                        .findFragmentById(R.id.contactHierarchy))
                        .globalButtonClick(view, false);
            }
        } else {
            // サンデーレコード情報の取得
            initSundayRecord();
            // 完全新規の場合
            if (isClear) {
                // 第1階層に戻す
                isSecond = false;
                // initTime puts both dates back on today and clears isNextDate, so the following
                // update loads today on the first layer.
                initTime();
                // ボタンオプションを戻す
                mOtherArea.findViewById(R.id.otherPostButtonArea).setVisibility(View.VISIBLE);
                mOtherArea.setVisibility(View.VISIBLE);
                isNextDate = false;
            } else if (!isSecond) {
                // A non-clearing jump on the first layer keeps the displayed day; the notice
                // buttons stay only when that day is today.
                if (DateUtil.diff(mTodayDate, mDisplayCalendar) != DateUtil.SAME) {
                    // 本日以外は伝達ボタンを非表示
                    mOtherArea.findViewById(R.id.otherPostButtonArea).setVisibility(View.GONE);
                }
                setHeader(ContactEnum.CONTACT);
            } else {
                // 第2階層以降
                setHeader(ContactEnum.CONTACT);
                // The second layer keeps its BACK button instead of the header that setHeader just
                // set, and is not reloaded below.
                mMainActivityCooperationListener.onHeaderLeftButton(HeaderLeftButtonEnum.BACK);
            }
            // ContactFragment階層に戻る
            if (!isSecond) {
                // isButton true keeps isSecond false and reloads the displayed day with all three
                // requests.
                update(mDisplayCalendar, true);
            }
        }
    }

    /**
     * プッシュ通知から遷移してきたときの処理
     */
    @Override
    public void globalButtonClickOnNotification() {
        // A push notification always opens the contact list, whatever screen is currently nested.
        transition(ContactEnum.CONTACT_LIST);
    }

    /**
     * 戻るボタン処理が実装されているので
     * 本来ならここでガードすべきだが
     * ログアウト処理が怖いのでそれ以外は親クラスに処理を任せる
     *
     * @return true : この階層で処理完了
     * false : 処理する権利を譲る
     */
    @Override
    public boolean backKey() {
        // Returning the nested screen's result lets it decide whether the key is consumed.
        if (isChild()) {
            // 連絡帳系の処理がある場合は、子供のヘッダーに処理は任せて自身は処理しない
            return ((BasisFragment) getChildFragmentManager()
                    .findFragmentById(R.id.contactHierarchy)).backKey();
        } else if (isSecond) {
            // On the second layer the back key opens the list and is consumed here.
            transition(ContactEnum.CONTACT_LIST);
            return true;
        }
        // False on the first layer passes the key on to the caller.
        return false;
    }

    /**
     * ビュー生成後の初期化処理
     */
    void afterViews() {
        // Must run after the container views are bound, since every following line searches inside
        // them.
        Log.d("ContactFragment", "afterViews");
        // The check keeps the fragment from being registered twice when views are built again;
        // onDestroyView removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // タイトル横の表示
        mTitle.findViewById(R.id.contactListButton).setOnClickListener(this::onClickContactList);
        ((TextView) mTitle.findViewById(R.id.contactChildName)).setText(mPreference.pupilName().get());
        // 伝達系ボタン
        mOtherArea.findViewById(R.id.lateButton).setOnClickListener(this::onClickLate);
        mOtherArea.findViewById(R.id.extensionButton).setOnClickListener(this::onClickExtension);
        mOtherArea.findViewById(R.id.transfereeButton).setOnClickListener(this::onClickTransferee);
        // 欠席連絡帳エリアの一部
        mAbsenceContactArea.findViewById(R.id.absenceContactButton).setOnClickListener(this::onAbsenceContactLeave);
        // 日付切り替えボタン
        mContactArrowLeftButton = mPostArea.findViewById(R.id.contactArrowLeftButton);
        mContactArrowLeftButton.setOnClickListener(this::onClickContactArrowLeftButton);
        mContactArrowRightButton = mPostArea.findViewById(R.id.contactArrowRightButton);
        mContactArrowRightButton.setOnClickListener(this::onClickContactArrowRightButton);
        mSundayRecordButton = mPostArea.findViewById(R.id.sundayRecordButton);
        mSundayRecordButton.setOnClickListener(this::onClickSundayRecord);
        mDayTitle = mPostArea.findViewById(R.id.contactAreaTitle);
        // The title starts on the current date; Calendar.MONTH counts from 0, so a January date is
        // passed as 1 to the format.
        Calendar calendar = Calendar.getInstance();
        String date = String.format(getString(R.string.date_format),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        String week = String.format(getString(R.string.brackets), DateUtil.getWeek(calendar, getContext()));
        mDayTitle.setText(String.format(getString(R.string.space_join), date, week));
    }

    void onClickContactList(final View view) {
        transition(ContactEnum.CONTACT_LIST);
    }

    /**
     * Calendar.add crosses month and year ends, so stepping back from the 1st lands on the last
     * day of the previous month.
     */
    void onClickContactArrowLeftButton(final View view) {
        mDisplayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        arrowButton();
    }

    /**
     * Moves the displayed day forward one day, with the same month and year roll-over as the left
     * arrow, then reloads through arrowButton.
     */
    void onClickContactArrowRightButton(final View view) {
        mDisplayCalendar.add(Calendar.DAY_OF_MONTH, 1);
        arrowButton();
    }

    /**
     * The Sunday record screen receives the displayed day, not today.
     */
    void onClickSundayRecord(final View view) {
        SundayRecordFragment fragment = SundayRecordFragment_.builder()
                .mCalendar(mDisplayCalendar).build();
        transition(ContactEnum.SUNDAY_RECORD, fragment);
    }

    /**
     * 矢印ボタンを押した際の挙動
     */
    private void arrowButton() {
        ((ViewGroup) mOtherArea.findViewById(R.id.otherPostArea)).removeAllViews();
        ((ViewGroup) mPostArea.findViewById(R.id.postArea)).removeAllViews();
        // 今日との比較
        boolean isToday = DateUtil.diff(mTodayDate, mDisplayCalendar) == DateUtil.SAME;
        // Both post areas were emptied above so the previous day's posts vanish before the new
        // replies arrive; the notice buttons are shown only on today.
        mOtherArea.findViewById(R.id.otherPostButtonArea).setVisibility(isToday ? View.VISIBLE : View.GONE);
        String date = String.format(getString(R.string.date_format),
                mDisplayCalendar.get(Calendar.YEAR), mDisplayCalendar.get(Calendar.MONTH) + 1,
                mDisplayCalendar.get(Calendar.DAY_OF_MONTH));
        String week = String.format(getString(R.string.brackets), DateUtil.getWeek(mDisplayCalendar, getContext()));
        mDayTitle.setText(String.format(getString(R.string.space_join), date, week));
        // Tomorrow is built on a clone so mTodayDate itself is not moved.
        Calendar tomorrow = (Calendar) mTodayDate.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        boolean isTomorrow = DateUtil.diff(tomorrow, mDisplayCalendar) == DateUtil.SAME;
        // 欠席連絡エリアの表示更新は常に行う
        isTomorrow = setAbsenceContactArea() && isTomorrow;
        // setAbsenceContactArea is called before the && so the area is refreshed even when the day
        // is not tomorrow. Example: today the 10th, displayed day the 11th and the 11th in
        // mCalendars give isNextDate true.
        isNextDate = isTomorrow;
        // 連絡帳の取得
        mReturnTransmissions = 1;
        // The counter was set to 1 because the reservation dates are not requested again, so the
        // two replies below are enough for result to draw.
        new ConnectionApi(getContext(), mConnectionApiCallback)
                .executeOnExecutor(String.format(ApiUtil.GET_CONTACT_DATA,
                        ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get(),
                        DateUtil.getString(mDisplayCalendar, "yyyy-MM-dd")));
        // 伝達系の取得
        new ConnectionApi(getContext(), mOtherConnectionApiCallback)
                .executeOnExecutor(String.format(ApiUtil.GET_MESSAGE,
                        ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get(),
                        DateUtil.getString(mDisplayCalendar, "yyyy-MM-dd")));
    }

    /**
     * 【欠席連絡】ボタンを押したときの挙動
     */
    void onAbsenceContactLeave(final View view) {
        // The absence screen receives the displayed day rather than today.
        AbsenceContactFragment fragment = AbsenceContactFragment_.builder()
                .mDisplayDay(mDisplayCalendar).build();
        transition(ContactEnum.ABSENCE_CONTACT, fragment);
    }

    /**
     * 【遅刻連絡】を選択したときの処理
     */
    void onClickLate(final View view) {
        // The nested screen for each notice type is resolved from its ContactEnum by
        // FragmentManagerUtil.getContact.
        transition(ContactEnum.LATE);
    }

    /**
     * 【延長連絡】を選択したときの処理
     */
    void onClickExtension(final View view) {
        transition(ContactEnum.EXTENSION);
    }

    /**
     * 【お迎え連絡】を選択したときの処理
     */
    void onClickTransferee(final View view) {
        transition(ContactEnum.TRANSFEREE);
    }

    /**
     * 次のフラグメントに遷移する。
     *
     * @param contactEnum 遷移先フラグメント
     */
    public void transition(final ContactEnum contactEnum) {
        // Resolves the fragment for the enum through FragmentManagerUtil.getContact and pushes it
        // with the two-argument overload.
        transition(contactEnum, FragmentManagerUtil.getContact(contactEnum));
    }

    /**
     * 次のフラグメントに遷移
     *
     * @param contactEnum       遷移先フラグメント
     * @param contactBasisFragment 遷移先フラグメントのインスタンス
     */
    private void transition(
            final ContactEnum contactEnum,
            final BasisFragment contactBasisFragment) {
        // The header is set before the transaction so it already matches the new screen; each push
        // goes on the child back stack under the contact tag, which lets globalButtonClick pop
        // back to this screen.
        FmUtil.debugLog("Notification", "" + isAdded());
        setHeader(contactEnum);
        getChildFragmentManager().beginTransaction()
                .addToBackStack(getResources().getString(R.string.contact_tag))
                .replace(R.id.contactHierarchy, contactBasisFragment)
                .commit();
    }

    /**
     * 遷移先のヘッダー部表示
     *
     * @param contactEnum 遷移先フラグメント
     */
    private void setHeader(final ContactEnum contactEnum) {
        // The listener is resolved lazily from the activity; if the activity does not implement
        // the interface, the header is left unchanged and nothing is called.
        if (mMainActivityCooperationListener == null) {
            if (!(getActivity() instanceof MainActivityCooperationListener)) {
                return;
            }
            mMainActivityCooperationListener = (MainActivityCooperationListener) getActivity();
        }
        // All three header parts come from the enum: left button, right button and title text
        // resource.
        mMainActivityCooperationListener.onHeaderLeftButton(contactEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(contactEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(contactEnum.getTitleId()), true);
    }

    /**
     * 欠席連絡帳の領域の表示非表示
     *
     * @return true : 表示されている ／ false : 隠されている
     */
    private boolean setAbsenceContactArea() {
        // Visible only when a reservation date equals the displayed day and its diff from today is
        // not FAST. An empty reservation list always hides the area.
        boolean isCalender = false;
        // Example: mCalendars holding only the 12th and a displayed day of the 12th pass the first
        // test, and the area is shown unless DateUtil.diff from today to the 12th is FAST.
        for (Calendar calendar : mCalendars) {
            if (DateUtil.diff(calendar, mDisplayCalendar) == DateUtil.SAME) {
                int diff = DateUtil.diff(mTodayDate, calendar);
                if (diff != DateUtil.FAST) {
                    isCalender = true;
                    break;
                }
            }
        }
        // Visibility is set on every call, so callers can use this both to refresh the area and to
        // ask whether the day is reserved.
        mAbsenceContactArea.setVisibility(isCalender ? View.VISIBLE : View.GONE);
        return isCalender;
    }

    /**
     * isButton true opens the first layer with list button and arrows; false opens a second layer
     * for the given day with a BACK button and no navigation.
     */
    public void update(final Calendar calendar, final boolean isButton) {
        ContactEnum contactEnum = ContactEnum.CONTACT;
        // The calendar is cloned so later arrow moves do not change the caller's object.
        isSecond = !isButton;
        // 開く日を表示日にする(伝達系の取得と result() の日付判定もこの日)。第2階層は明日の入力にならない
        mDisplayCalendar = (Calendar) calendar.clone();
        // isNextDate survives only on the first layer; the second layer always clears it, so it
        // never offers tomorrow's entry.
        isNextDate &= isButton;
        // ヘッダーの処理をこの階層で行う
        mMainActivityCooperationListener.onHeaderLeftButton(
                isButton ? contactEnum.getHeaderLeftButtonEnum() : HeaderLeftButtonEnum.BACK);
        mMainActivityCooperationListener.onHeaderRightButton(contactEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(contactEnum.getTitleId()), true);

        // 準備(名前は読み込む日の子ども)
        ((TextView) mTitle.findViewById(R.id.contactChildName)).setText(mPreference.pupilName().get());
        // The list button disappears fully on the second layer, while the left arrow becomes
        // INVISIBLE and keeps its space in the layout.
        mTitle.findViewById(R.id.contactListButton).setVisibility(isButton ? View.VISIBLE : View.GONE);
        mContactArrowLeftButton.setVisibility(isButton ? View.VISIBLE : View.INVISIBLE);
        // 今日のときのみ伝達ボタンを表示し、右矢印は常に表示
        if (DateUtil.diff(mTodayDate, calendar) == DateUtil.SAME) {
            // On today the right arrow always stays visible; on other days it follows isButton
            // like the left arrow.
            mOtherArea.findViewById(R.id.otherPostButtonArea).setVisibility(
                    isButton ? View.VISIBLE : View.GONE);
            mContactArrowRightButton.setVisibility(View.VISIBLE);
        } else {
            mOtherArea.findViewById(R.id.otherPostButtonArea).setVisibility(View.GONE);
            mContactArrowRightButton.setVisibility(isButton ? View.VISIBLE : View.INVISIBLE);
        }
        // The title view is looked up again inside mPostArea rather than relying on the one stored
        // by afterViews.
        mDayTitle = mPostArea.findViewById(R.id.contactAreaTitle);
        String date = String.format(getString(R.string.date_format),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        String week = String.format(getString(R.string.brackets), DateUtil.getWeek(calendar, getContext()));
        // After the title, the counter is reset to 0 and three requests for contact entries,
        // notices and reservation dates are sent, so result draws on the third reply.
        mDayTitle.setText(String.format(getString(R.string.space_join), date, week));
        // 処理開始
        mReturnTransmissions = 0;
        // 連絡帳の取得
        new ConnectionApi(getContext(), mConnectionApiCallback)
                .executeOnExecutor(String.format(ApiUtil.GET_CONTACT_DATA,
                        ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get(),
                        DateUtil.getString(calendar, "yyyy-MM-dd")));
        // 伝達系の取得
        new ConnectionApi(getContext(), mOtherConnectionApiCallback)
                .executeOnExecutor(String.format(ApiUtil.GET_MESSAGE,
                        ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get(),
                        DateUtil.getString(mDisplayCalendar, "yyyy-MM-dd")));
        // 予約日時の取得
        new ConnectionApi(getContext(), mDateApiCallback)
                .executeOnExecutor(String.format(ApiUtil.GET_RESERVATION_CALENDAR, ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get()));
    }

    /**
     * 連絡帳関係の階層が子に存在するか
     */
    private boolean isChild() {
        // A fragment in contactHierarchy counts only when it is a BasisFragment, which is what
        // makes the casts in the delegating handlers valid.
        Fragment fragment =
                getChildFragmentManager().findFragmentById(R.id.contactHierarchy);
        return fragment != null && fragment instanceof BasisFragment;
    }

    /**
     * 連絡帳の描画と既読登録
     */
    private boolean setPost(final ArrayList<ContactData> contactDataArrayList) {
        // Every DEF entry overwrites isDef and mDraftData and redraws the post area, so with
        // several DEF entries the last one decides; each one is also marked as read.
        boolean isDef = false;
        for (ContactData data : contactDataArrayList) {
            if (data.getContactKindEnum() == ContactKindEnum.DEF) {
                // isDef needs a sent entry with status "2"; a sent entry with status "1" becomes
                // the draft instead.
                isDef = data.isSend() && data.getContactToStatus().equals("2");
                mDraftData = data.isSend()
                        && data.getContactToStatus().equals("1") ? data : null;
                drawPost(data);
                // The query carries the user, pupil and KIND "2"; for an entry with id 15 the
                // request ends with "&KIND=2&CONTACT_DETAIL_ID=15".
                String query = String.format(
                        "?%1$s&USER_ID=%2$s&PUPIL_ID=%3$s&KIND=%4$s",
                        ApiUtil.getDefaultQuery(mPreference),
                        mPreference.userId().get(),
                        mPreference.pupilId().get(),
                        "2");
                // Sent with mReadApiCallback, whose reply is ignored and never counted by result.
                new ConnectionApi(getContext(), mReadApiCallback, false)
                        .executeOnExecutor(String.format(ApiUtil.SET_READ,
                                String.format("%1$s&CONTACT_DETAIL_ID=%2$s",
                                        query, data.getContactId())));
            }
        }
        return isDef;
    }

    /**
     * 伝達系の描画
     */
    private boolean setOtherPost(
            final ArrayList<ContactData> contactDataArrayList,
            final boolean isDef) {
        // Starts from isDef; only the first absence or problem entry is drawn, and since drawPost
        // clears the post area it replaces any DEF drawing from setPost.
        boolean isOther = isDef;
        for (ContactData data : contactDataArrayList) {
            if (data.getContactKindEnum() == ContactKindEnum.ABSENCE
                    || data.getContactKindEnum() == ContactKindEnum.PROBLEM) {
                isOther = true;
                drawPost(data);
                break;
            }
        }
        // All other notice kinds are drawn into the notice area regardless of the absence check
        // above.
        drawOtherPost(contactDataArrayList);
        return isOther;
    }

    /**
     * 連絡帳描画
     */
    private void drawDefault() {
        // On a reserved day the REGISTRATION button is offered and a confirmation dialog opens;
        // setCancelable(false) keeps the back key or an outside tap from dismissing it.
        boolean isReservationDay = setAbsenceContactArea();
        if (isReservationDay) {
            mMainActivityCooperationListener.onHeaderRightButton(HeaderRightButtonEnum.REGISTRATION);
            ConfirmationDialog dialog = ConfirmationDialog_.builder().build();
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), getString(R.string.confirmation_dialog_tag));
        }
        ViewGroup viewGroup = mPostArea.findViewById(R.id.postArea);
        viewGroup.removeAllViews();
        // Only the first DEF entry is used here, unlike setPost, where the last one wins.
        ContactData defData = null;
        for (ContactData data : mContactDataList) {
            if (data.getContactKindEnum() == ContactKindEnum.DEF) {
                defData = data;
                break;
            }
        }
        // Inflated with no parent and then added, so the layout starts with its default message
        // visible.
        LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.include_post_format, null, false);
        // 下書き保存済み、またはカレンダーにない
        if (defData != null && defData.getContactToStatus().equals("1")) {
            // A status "1" entry shows the draft message without checking isSend; the family image
            // is loaded through executeOnExecutor.
            linearLayout.findViewById(R.id.defaultMessage).setVisibility(View.GONE);
            linearLayout.findViewById(R.id.draftSaveMessage).setVisibility(View.VISIBLE);
            ImageView imageView = linearLayout.findViewById(R.id.postIcon);
            ImageApi imageApi = new ImageApi(imageView);
            imageApi.setRound(true);
            imageApi.executeOnExecutor(defData.getFamilyImageUrl());
        } else if (!isReservationDay) {
            // An unreserved day shows the no-reservation message; a reserved day with no draft
            // keeps the layout's default message.
            linearLayout.findViewById(R.id.defaultMessage).setVisibility(View.GONE);
            linearLayout.findViewById(R.id.noReservationMessage).setVisibility(View.VISIBLE);
        }
        viewGroup.addView(linearLayout);
    }

    /**
     * 連絡帳描画
     */
    private void drawNoReservation() {
        // Replaces whatever the post area held with a single no-reservation layout.
        ViewGroup viewGroup = mPostArea.findViewById(R.id.postArea);
        viewGroup.removeAllViews();
        LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.include_post_format, null, false);
        linearLayout.findViewById(R.id.defaultMessage).setVisibility(View.GONE);
        linearLayout.findViewById(R.id.noReservationMessage).setVisibility(View.VISIBLE);
        viewGroup.addView(linearLayout);
    }

    /**
     * 連絡帳描画
     */
    private void drawPost(final ContactData data) {
        // The area is emptied first, so only the entry from the latest call stays visible.
        ViewGroup viewGroup = mPostArea.findViewById(R.id.postArea);
        viewGroup.removeAllViews();
        // 家庭からの問題報告
        LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.include_post_format, null, false);
        // Any kind other than DEF is treated as absence or problem, which is how setOtherPost
        // calls it.
        if (data.getContactKindEnum() != ContactKindEnum.DEF) {
            // 通常と欠席で分ける
            boolean isAbsence = data.getContactKindEnum() == ContactKindEnum.ABSENCE;
            // Index 0 of absence_section_list is used for an absence and 1 for any other kind,
            // such as a problem report.
            int reasonIndex = isAbsence ? 0 : 1;
            String[] reason = getResources().getStringArray(R.array.absence_section_list);
            linearLayout.findViewById(R.id.defaultMessage).setVisibility(View.GONE);
            linearLayout.findViewById(R.id.absenceSickLeaveMessageArea).setVisibility(
                    isAbsence ? View.VISIBLE : View.GONE);
            linearLayout.findViewById(R.id.absenceMessage).setVisibility(View.VISIBLE);
            ((TextView) linearLayout.findViewById(R.id.absenceMessageText)).setText(String.format(
                    getString(R.string.absence_message), reason[reasonIndex]));
            ((TextView) linearLayout.findViewById(R.id.absenceSubMessageText)).setText(String.format(
                    getString(R.string.colon_join), getString(isAbsence ? R.string.diarrhea : R.string.reason),
                    isAbsence ? data.getDiarrhea() : data.getDomesticConvenience()));
            // Only an absence adds the vomiting and infection lines; a problem report shows just
            // the reason line.
            if (isAbsence) {
                ((TextView) linearLayout.findViewById(R.id.absenceVomitingText)).setText(String.format(
                        getString(R.string.colon_join), getString(R.string.vomiting), data.getVomiting()));
                ((TextView) linearLayout.findViewById(R.id.absenceInfectionCureProofText)).setText(String.format(
                        getString(R.string.colon_join), getString(R.string.infection_cure_proof), data.getInfectionNeedCert()));
                ((TextView) linearLayout.findViewById(R.id.absenceInfectionNotCureProofText)).setText(String.format(
                        getString(R.string.colon_join), getString(R.string.infection_not_cure_proof), data.getInfection()));
            }
            ImageView imageView = linearLayout.findViewById(R.id.postIcon);
            ImageApi imageApi = new ImageApi(imageView);
            imageApi.setRound(true);
            imageApi.execute(data.getFamilyImageUrl());
            viewGroup.addView(linearLayout);
        } else if (data.isSend() && data.getContactToStatus().equals("2")) {
            // A sent DEF entry with status "2" shows the family's full post with message,
            // condition, sleep, meal, outdoor time and temperature.
            linearLayout.findViewById(R.id.defaultMessage).setVisibility(View.GONE);
            linearLayout.findViewById(R.id.postMessage).setVisibility(View.VISIBLE);
            ((TextView) linearLayout.findViewById(R.id.postMessageText)).setText(data.getFamilyMessage());
            ((TextView) linearLayout.findViewById(R.id.conditionText)).setText(data.getCondition());
            ((TextView) linearLayout.findViewById(R.id.sleepText)).setText(data.getSleep());
            ((TextView) linearLayout.findViewById(R.id.mealText)).setText(data.getAppetite());
            ((TextView) linearLayout.findViewById(R.id.sunText)).setText(data.getOutdoor());
            ((TextView) linearLayout.findViewById(R.id.postTemperatureText)).setText(data.getTemperature());
            ImageView imageView = linearLayout.findViewById(R.id.postIcon);
            ImageApi imageApi = new ImageApi(imageView);
            imageApi.setRound(true);
            imageApi.execute(data.getFamilyImageUrl());
            viewGroup.addView(linearLayout);
        } else if (data.getContactToStatus().equals("1")) {
            // Status "1" shows only the draft notice with the family image, without checking
            // isSend; any other status adds no family layout.
            linearLayout.findViewById(R.id.defaultMessage).setVisibility(View.GONE);
            linearLayout.findViewById(R.id.draftSaveMessage).setVisibility(View.VISIBLE);
            ImageView imageView = linearLayout.findViewById(R.id.postIcon);
            ImageApi imageApi = new ImageApi(imageView);
            imageApi.setRound(true);
            imageApi.execute(data.getFamilyImageUrl());
            viewGroup.addView(linearLayout);
        }
        // 保育士からの返答
        if (data.isReply()) {
            // A staff reply goes into a second layout added after the family one, so it shows
            // below it.
            LinearLayout staffArea = (LinearLayout) mInflater.inflate(R.layout.include_post_format, null, false);
            staffArea.findViewById(R.id.defaultMessage).setVisibility(View.GONE);
            staffArea.findViewById(R.id.staffMessageArea).setVisibility(View.VISIBLE);
            TextView staffMessageText = staffArea.findViewById(R.id.staffMessageText);
            switch (data.getContactKindEnum()) {
                // Only DEF replies fill the measurement fields: temperature, sleep time, toilet,
                // milk and diapers.
                case DEF:
                    staffMessageText.setText(data.getStaffMessage());
                    ((TextView) staffArea.findViewById(R.id.temperatureText)).setText(data.getThermometry());
                    ((TextView) staffArea.findViewById(R.id.sleepTimeText)).setText(data.getSleepTime());
                    ((TextView) staffArea.findViewById(R.id.toiletText)).setText(data.getToilet());
                    ((TextView) staffArea.findViewById(R.id.milkText)).setText(data.getMilk());
                    ((TextView) staffArea.findViewById(R.id.diapersText)).setText(data.getDiapers());
                    break;

                // ABSENCE has no break and falls through, so it is handled like PROBLEM: the
                // measurement area is hidden and only the message is shown.
                case ABSENCE:
                    // do nothing.

                case PROBLEM:
                default:
                    staffArea.findViewById(R.id.staffMeasurementArea).setVisibility(View.GONE);
                    staffMessageText.setText(data.getStaffMessage());
                    break;
            }
            ((TextView) staffArea.findViewById(R.id.staffName)).setText(data.getStaffName());
            // The staff image comes from getStaffImageUrl, separate from the family image above.
            ImageView imageView = staffArea.findViewById(R.id.postIcon);
            ImageApi imageApi = new ImageApi(imageView);
            imageApi.setRound(true);
            imageApi.execute(data.getStaffImageUrl());
            viewGroup.addView(staffArea);
        }
    }

    /**
     * 連絡帳以外の描画
     */
    private void drawOtherPost(final ArrayList<ContactData> contactDataArrayList) {
        // The notice area is rebuilt on every draw, so entries from the previous day do not
        // remain.
        ViewGroup viewGroup = mOtherArea.findViewById(R.id.otherPostArea);
        viewGroup.removeAllViews();
        LinearLayout postArea = (LinearLayout) mInflater.inflate(R.layout.include_other_post_format, null, false);
        boolean hasOtherPost = false;
        for (ContactData data : contactDataArrayList) {
            // DEF, absence and problem entries are drawn by setPost and setOtherPost instead of
            // here.
            if (!isOtherPostKind(data.getContactKindEnum())) {
                continue;
            }
            hasOtherPost = true;
            ((ImageView) postArea.findViewById(R.id.postTitleIcon)).setImageResource(data.getContactKindEnum().getIconId());
            ((TextView) postArea.findViewById(R.id.postOtherMessageText)).setText(getFormat(data));
            // setSubText returns the same layout, so adding its result adds postArea itself.
            viewGroup.addView(setSubText(postArea, data));
            // 保育士からの返答
            if (data.isReply()) {
                // A staff reply gets its own layout with the family part hidden and the staff part
                // shown.
                LinearLayout staffArea = (LinearLayout) mInflater.inflate(R.layout.include_other_post_format, null, false);
                staffArea.findViewById(R.id.postOtherMessageArea).setVisibility(View.GONE);
                staffArea.findViewById(R.id.staffOtherMessageArea).setVisibility(View.VISIBLE);
                ((TextView) staffArea.findViewById(R.id.staffOtherMessageText)).setText(data.getStaffMessage());
                ((TextView) staffArea.findViewById(R.id.staffOtherName)).setText(data.getStaffName());
                viewGroup.addView(staffArea);
            }
            // A fresh layout is inflated for the next entry because a view already added to a
            // parent cannot be added to one again.
            postArea = (LinearLayout) mInflater.inflate(R.layout.include_other_post_format, null, false);
        }
        // With no notice kinds in the list the whole notice area is hidden; result may show it
        // again for today.
        mOtherArea.setVisibility(hasOtherPost ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns false only for DEF, ABSENCE and PROBLEM; every other kind counts as a notice.
     */
    private boolean isOtherPostKind(final ContactKindEnum contactKindEnum) {
        //　連絡帳・欠席・家庭都合の種別はここでは表示させない
        switch (contactKindEnum) {
            case DEF:
            case ABSENCE:
            case PROBLEM:
                return false;

            default:
                return true;
        }
    }

    /**
     * For LATE and EXTEND the time format gets the 24-hour hour and the minute, so 9:05 passes 9
     * and 5 before the text is wrapped in its kind's format.
     */
    private String getFormat(ContactData data) {
        String str = getString(R.string.time_colon_format);
        switch (data.getContactKindEnum()) {
            case ABSENCE:
                return getString(R.string.sick_leave_format);

            case PROBLEM:
                return getString(R.string.domestic_convenience_format);

            case LATE:
                str = String.format(str,
                        data.getFromCalendar().get(Calendar.HOUR_OF_DAY),
                        data.getFromCalendar().get(Calendar.MINUTE));
                return String.format(getString(R.string.late_format), str);

            case EXTEND:
                str = String.format(str,
                        data.getFromCalendar().get(Calendar.HOUR_OF_DAY),
                        data.getFromCalendar().get(Calendar.MINUTE));
                return String.format(getString(R.string.extend_format), str);

            case PICKUP:
                // A relation id of 2 or less uses the parents text, for example 1 or 2; any higher
                // id, such as 3, uses the text for other people.
                boolean isParent = data.getRelationId() <= 2;
                return getString(isParent ? R.string.pickup_parents_format : R.string.pickup_other_format);

            default:
                // Any kind without its own case gets this fixed literal text.
                return "ここに定型文が入ります。";

        }
    }

    /**
     * Only PICKUP changes the layout: the first sub line shows the family name, the second is
     * filled from getFamilyMessage through the relation format, and the third is hidden.
     */
    private LinearLayout setSubText(LinearLayout linearLayout, final ContactData data) {
        switch (data.getContactKindEnum()) {
            case PICKUP:
                linearLayout.findViewById(R.id.postSubMessageArea).setVisibility(View.VISIBLE);
                ((TextView) linearLayout.findViewById(R.id.postSubMessageText00)).setText(
                        String.format(getString(R.string.pickup_family_name_format), data.getFamilyName()));
                ((TextView) linearLayout.findViewById(R.id.postSubMessageText01)).setText(
                        String.format(getString(R.string.pickup_relation_format), data.getFamilyMessage()));
                linearLayout.findViewById(R.id.postSubMessageText02).setVisibility(View.GONE);
                break;

            default:
                break;
        }
        return linearLayout;
    }

    private void updateCalender() {
        // Only today moves; the displayed day stays unchanged.
        mTodayDate = Calendar.getInstance();
    }

    /**
     * Resets both dates together, so the displayed day becomes today (and not tomorrow's entry).
     */
    public void initTime() {
        mTodayDate = Calendar.getInstance();
        mDisplayCalendar = (Calendar) mTodayDate.clone();
        isNextDate = false;
    }

    /**
     * アクション時の処理
     */
    @Override
    public void action(int action) {
        // After the base handling, every action ends on the contact list.
        super.action(action);
        // 連絡帳一覧に遷移する
        transition(ContactEnum.CONTACT_LIST);
    }

    /**
     * 更新してリジューム
     */
    @Override
    public void updateResume() {
        super.updateResume();
        Log.d("ContactFragment", "updateResume");
        // Without an activity the app restarts from the splash screen; FLAG_ACTIVITY_NEW_TASK is
        // required when starting an activity from a non-activity context.
        if (getActivity() == null) {
            // スプラッシュ画面からやり直す
            SplashActivity_.intent(getContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        } else if (isChild()) {
            ((BasisFragment) getChildFragmentManager().findFragmentById(R.id.contactHierarchy)).updateResume();
        } else {
            // On the first layer the header is reset and REGISTRATION is offered when the
            // displayed day is a reservation day.
            setHeader(ContactEnum.CONTACT);
            if (setAbsenceContactArea()) {
                mMainActivityCooperationListener.onHeaderRightButton(HeaderRightButtonEnum.REGISTRATION);
            }
        }
    }

    /**
     * クラスに応じてサンデーレコード欄の表示を切り替える
     */
    private void initSundayRecord() {
        int classId;
        try {
            // A missing class id falls back to "5" and is parsed as base 10, so the default hides
            // the Sunday record space.
            classId = Integer.parseInt(mPreference.classId().getOr("5"), 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // An unparsable class id becomes 0, which shows the space.
            classId = 0;
        }
        // Example: class id "2" shows the Sunday record space, while "3" or higher hides it.
        mPostArea.findViewById(R.id.sundayRecordSpace).setVisibility(classId >= 3 ? View.GONE : View.VISIBLE);
    }

    @Subscribe
    public void forceUpdateHeader(HeaderEvent event) {
        // Events for any menu other than the contact menu are ignored.
        if (event.getGlobalMenuEnum() != GlobalMenuEnum.CONTACT) {
            return;
        }
        mMainActivityCooperationListener.onHeaderLeftButton(null);
        // The left button is cleared and the title comes from the menu enum; the counter is then
        // reset to 0 and the displayed day is reloaded with all three requests, leaving isSecond
        // unchanged.
        mMainActivityCooperationListener.onHeaderTitleRename(getString(event.getGlobalMenuEnum().getTitle()), true);
        // 以下読み込み
        mReturnTransmissions = 0;
        // 連絡帳の取得
        new ConnectionApi(getContext(), mConnectionApiCallback)
                .execute(String.format(ApiUtil.GET_CONTACT_DATA,
                        ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get(),
                        DateUtil.getString(mDisplayCalendar, "yyyy-MM-dd")));
        // 伝達系の取得
        new ConnectionApi(getContext(), mOtherConnectionApiCallback)
                .execute(String.format(ApiUtil.GET_MESSAGE,
                        ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get(),
                        DateUtil.getString(mDisplayCalendar, "yyyy-MM-dd")));
        // 予約日時の取得
        new ConnectionApi(getContext(), mDateApiCallback)
                .execute(String.format(ApiUtil.GET_RESERVATION_CALENDAR, ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get()));

    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, mirroring the registration in afterViews so no
        // event reaches a fragment without views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
