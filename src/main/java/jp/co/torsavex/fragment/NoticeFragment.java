/*
 * Shows a child's notices in two tabs, urgent and ordinary, fetched from the information list API
 * for an optionally selected year. afterViews, year events, resume and menu actions all end in
 * doInfomationApi, whose callback refills mUrgent and mInformation and redraws the list that
 * mNowTag selects through drawNotice. When mNowTag is true, the urgent tab shows plain headline
 * rows; when it is false, the ordinary tab shows photo rows whose images load through ImageApi.
 * The fragment registers with EventBus once its views are ready and unregisters when they are
 * destroyed, and tapping a row opens NoticeSecondLevelFragment in the parent's child fragment
 * manager.
 */
package jp.co.torsavex.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.activity.SplashActivity_;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.apis.ImageApi;
import jp.co.torsavex.entity.NoticeData;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.enums.GlobalMenuEnum;
import jp.co.torsavex.eventbus.HeaderEvent;
import jp.co.torsavex.eventbus.YearSelectedEvent;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.interfaces.MainActivityCooperationListener;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.DateUtil;
import jp.co.torsavex.util.FmUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周知
 */
public class NoticeFragment extends BasisFragment {
    // 選択中の年
    private String mSelectedYear;
    // お知らせの種類を格納（緊急）
    private ArrayList<NoticeData> mUrgent = new ArrayList<>();
    // お知らせの種別を格納（緊急以外）
    private ArrayList<NoticeData> mInformation = new ArrayList<>();
    // 表示中のタグ(true：緊急のお知らせ、false：緊急以外のお知らせ)
    private boolean mNowTag = false;

    /**
     * These views are bound by the subclass once the view exists and set back to null when it is
     * destroyed; the API callback checks mNoticeListArea to detect that.
     */
    ImageView mEmergencyNoticeTag;
    ImageView mNurserySchoolNoticeTag;
    TextView mNoticeTitle;
    ViewGroup mNoticeListArea;

    @Override
    public void globalButtonClickOnNotification() {
        // Only the flag is reset and nothing is redrawn here, so the next successful fetch draws
        // the ordinary tab.
        mNowTag = false;
    }

    @Override
    public void globalButtonClick(View view, boolean isClear) {
        // ヘッダーを設定
        setHeader(DetailEnum.NOTICE_SECOND_LEVEL);
        // 左のﾎﾞﾀﾝは必要ないので削除
        mMainActivityCooperationListener.onHeaderLeftButton(null);
        Log.d("NoticeFragment", "globalButtonClick");
        // The year_text suffix is stripped before parsing, so a selection of 2021 followed by that
        // suffix sends YEAR=2021; with no selection, 0 asks for the latest list.
        doInfomationApi(mSelectedYear != null ? Integer.valueOf(mSelectedYear.replace(getString(R.string.year_text), "")) : 0);
    }

    void afterViews() {
        FmUtil.debugLog("NoticeFragment", "afterViews");

        // EventBus登録
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // タグの選択を反映
        mEmergencyNoticeTag.setOnClickListener(this::onClickEmergencyNoticeTag);
        // The images and title follow mNowTag, so a recreated view shows the tab that was last
        // chosen; the rows themselves appear only after the fetch below returns.
        mEmergencyNoticeTag.setImageResource(mNowTag ? R.drawable.tag_01_on : R.drawable.tag_01_off);
        mNurserySchoolNoticeTag.setOnClickListener(this::onClickNurserySchoolNoticeTag);
        mNurserySchoolNoticeTag.setImageResource(mNowTag ? R.drawable.tag_00_off : R.drawable.tag_00_on);

        // タグに合わせてタイトルを合わせる
        mNoticeTitle.setText(mNowTag ? R.string.emergency_notice : R.string.nursery_school_notice);
        doInfomationApi(getSelectedYear());
    }

    /**
     * 緊急のお知らせの表示
     *
     * @param view
     */
    private void onClickEmergencyNoticeTag(View view) {
        // Tapping the tab that is already active does nothing. Otherwise the handler flips to
        // urgent and redraws from the cached mUrgent without sending a new request.
        if (mNowTag)
            return;

        mNowTag = !mNowTag;
        mEmergencyNoticeTag.setImageResource(R.drawable.tag_01_on);
        mNurserySchoolNoticeTag.setImageResource(R.drawable.tag_00_off);
        mNoticeTitle.setText(R.string.emergency_notice);
        drawNotice(mUrgent, R.layout.include_head_line_list);

    }

    /**
     * 園からのお知らせの表示
     *
     * @param view
     */
    private void onClickNurserySchoolNoticeTag(View view) {
        // This mirrors the urgent handler: it acts only when leaving the urgent tab and draws the
        // cached ordinary notices with photo rows.
        if (!mNowTag)
            return;

        mNowTag = !mNowTag;
        mEmergencyNoticeTag.setImageResource(R.drawable.tag_01_off);
        mNurserySchoolNoticeTag.setImageResource(R.drawable.tag_00_on);
        mNoticeTitle.setText(R.string.nursery_school_notice);
        drawNotice(mInformation, R.layout.include_photo_head_line);
    }


    /**
     * お知らせリストの描画
     *
     * @param noticeDataList お知らせ情報のリスト
     * @param layout         使用するinclude
     */
    private void drawNotice(final ArrayList<NoticeData> noticeDataList, final int layout) {
        // お知らせ一覧に使用
        boolean isHeadLine = layout == R.layout.include_head_line_list;
        // 以下のIDをisHeadLineの値で出し分ける
        int headLineScreenId = isHeadLine ? R.id.headLine : R.id.photoHeadLine;
        // Any layout other than include_head_line_list is treated as a photo row.
        int dayTextScreenId = isHeadLine ? R.id.dayText : R.id.photoDayText;
        int unreadIconId = isHeadLine ? R.id.unreadIcon : R.id.photoUnreadIcon;

        // The area is cleared before the empty check, so an empty list leaves a blank area rather
        // than stale rows.
        mNoticeListArea.removeAllViews();
        if (noticeDataList.size() <= 0)
            return;

        // お知らせ1件分のレイアウト
        LinearLayout noticeRow = (LinearLayout) mInflater.inflate(layout, null, false);
        // One row is inflated before the loop and a fresh one at the end of each pass, so every
        // notice gets its own view. With three notices, four rows are inflated and the last one is
        // never added.
        for (final NoticeData data : noticeDataList) {
            mNoticeListArea.addView(noticeRow);

            // 既読フラグに応じてアイコンの表示を切り替える
            noticeRow.findViewById(unreadIconId).setVisibility(data.isReadFlag() ? View.VISIBLE : View.INVISIBLE);
            // タイトルの表示
            TextView textView = noticeRow.findViewById(headLineScreenId);
            textView.setText(data.getTitle());
            // 日付の表示
            TextView day = noticeRow.findViewById(dayTextScreenId);
            day.setText(String.format(getString(R.string.days_plus_week_format),
                    data.getCalendar().get(Calendar.MONTH) + 1,
                    data.getCalendar().get(Calendar.DATE),
                    DateUtil.getWeek(data.getCalendar(), getContext())));
            // 日付の色を変更
            day.setTextColor(Color.parseColor("gray"));
            // お知らせ一覧のレイアウトをクリック
            noticeRow.setOnClickListener((view) -> {
                // ヘッダーを設定
                setHeader(DetailEnum.NOTICE_SECOND_LEVEL);
                // お知らせ詳細へ遷移
                NoticeSecondLevelFragment fragment = NoticeSecondLevelFragment_.builder()
                        .mNoticeData(data)
                        .mInformationId(data.getInformationId())
                        .build();
                // Each click handler captures that pass's data, so every row opens its own notice.
                // The detail is added to the parent's managerHierarchy container and pushed on the
                // back stack under the detail_tag name.
                getParentFragment().getChildFragmentManager().beginTransaction()
                        .addToBackStack(getResources().getString(R.string.detail_tag))
                        .add(R.id.managerHierarchy, fragment)
                        .commit();
            });

            // 非同期で画像を読み込んでいる
            if (!isHeadLine) {
                // Only photo rows have an image view, so headline rows skip loading.
                drawImage(noticeRow.findViewById(R.id.photoImage), data.getImageUrl());
            }

            noticeRow = (LinearLayout) mInflater.inflate(layout, null, false);
        }
    }

    private void drawImage(ImageView imageView, final String url) {
        // 非同期で画像を取得
        ImageApi imageApi = new ImageApi(imageView);
        imageApi.setScale(true);
        imageApi.execute(url);
    }

    /**
     * headerの設定をする
     *
     * @param detailEnum
     */
    public void setHeader(final DetailEnum detailEnum) {
        // リスナーが未設定ならActivityから取得し、取得できなければ何もしない
        if (mMainActivityCooperationListener == null) {
            if (!(getActivity() instanceof MainActivityCooperationListener))
                return;
            mMainActivityCooperationListener = (MainActivityCooperationListener) getActivity();
        }
        // The left button, right button and title all come from the same DetailEnum entry; the
        // title text is looked up through its string resource id.
        mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
    }


    @Override
    public void action(int tabBackMenuId) {
        super.action(tabBackMenuId);
        // 緊急のお知らせタブに切り替える
        mNowTag = false;
        // Forcing the flag to false first lets onClickEmergencyNoticeTag pass its guard. The
        // fragment therefore always switches to the urgent tab and redraws it from the cached
        // list, even when urgent was already showing.
        onClickEmergencyNoticeTag(null);
    }

    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject results) {
            try {
                // Boolean.valueOf is true only for "true", ignoring case. Any other value, or a
                // reply after the view is gone (onDestroyView cleared mNoticeListArea), leaves
                // both lists and the screen as they were.
                Boolean isSuccess = Boolean.valueOf(results.getString("RETURN-VALUE"));
                if (isSuccess && mNoticeListArea != null) {
                    // The payload sits under the key "0" and holds the URGENT and INFOMATION
                    // arrays. If either array is missing, a JSONException is thrown after both
                    // lists were cleared, so they are left empty or partly filled.
                    JSONObject informationObject = results.getJSONObject("0");

                    // 一旦綺麗にする
                    mUrgent.clear();
                    mInformation.clear();

                    // 緊急
                    JSONArray urgentArray = informationObject.getJSONArray("URGENT");
                    // 緊急を格納
                    for (int i = 0; i < urgentArray.length(); i++) {
                        // The index passed is the position within its own array, so both lists
                        // number their entries from 0.
                        NoticeData noticeData = new NoticeData(i, urgentArray.getJSONObject(i));
                        mUrgent.add(noticeData);
                    }

                    // 緊急以外のお知らせ
                    JSONArray informationNotice = informationObject.getJSONArray("INFOMATION");
                    // 緊急以外を格納
                    for (int i = 0; i < informationNotice.length(); i++) {
                        NoticeData noticeData = new NoticeData(i, informationNotice.getJSONObject(i));
                        mInformation.add(noticeData);
                    }

                    // 指定したタブに切り替える
                    ArrayList<NoticeData> noticeDataList = mNowTag ? mUrgent : mInformation;
                    int layoutId = mNowTag ? R.layout.include_head_line_list : R.layout.include_photo_head_line;
                    drawNotice(noticeDataList, layoutId);

                }
            } catch (JSONException e) {
                // Parse failures are only logged, and the rows on screen stay as drawNotice last
                // drew them.
                e.printStackTrace();
            }
        }

        // A failed request is ignored, leaving both lists and the screen unchanged.
        @Override
        public void onCancelled(String errorCode) {
        }
    };

    /**
     * 再開時に最新のお知らせを取得する
     */
    @Override
    public void updateResume() {
        super.updateResume();
        setHeader(DetailEnum.NOTICE_SECOND_LEVEL);
        mMainActivityCooperationListener.onHeaderLeftButton(null);
        // Resume always fetches the latest list with 0 and ignores mSelectedYear. When the
        // fragment has no activity, the splash screen is started as a new task instead.
        if (getActivity() == null) {
            SplashActivity_.intent(getContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        } else {
            FmUtil.debugLog("NoticeFragment", "updateResume");
            doInfomationApi(0);
        }
    }

    /**
     * Events for other menus are ignored. A null year clears the selection and loads the latest
     * list, and a forced update refetches the current selection. Otherwise a fetch happens only
     * when the year differs from the stored one, so repeating the same year does nothing.
     */
    @Subscribe
    public void updateTimeLine(YearSelectedEvent yearSelectedEvent) {
        // お知らせ以外は処理なし
        if (yearSelectedEvent.getViewType() != GlobalMenuEnum.NOTICE)
            return;

        // 選択した年を反映
        if (yearSelectedEvent.getSelectedYear() == null) {
            // null の場合は最新を取得
            mSelectedYear = null;
            doInfomationApi(0);

        } else if (yearSelectedEvent.getForcedUpdate()) {
            // 強制更新の場合は選択中の年で再取得
            if (mSelectedYear == null) {
                doInfomationApi(0);
            } else {
                // Integer.valueOf throws NumberFormatException if anything other than digits
                // remains after the suffix is removed.
                doInfomationApi(Integer.valueOf(mSelectedYear.replace(getString(R.string.year_text), "")));
            }

        } else if (!yearSelectedEvent.getSelectedYear().equals(mSelectedYear)) {
            // 選択した年が変わった場合のみ再取得
            mSelectedYear = yearSelectedEvent.getSelectedYear();
            doInfomationApi(Integer.valueOf(yearSelectedEvent.getSelectedYear().replace(getString(R.string.year_text), "")));
        }
    }

    /**
     * 選択した年度を反映
     *
     * @return
     */
    private int getSelectedYear() {
        // 年の文字を除いた数値、未選択なら0
        return mSelectedYear != null ? Integer.valueOf(mSelectedYear.replace(getString(R.string.year_text), "")) : 0;
    }

    private void doInfomationApi(int selectYear) {
        // Each call creates a new ConnectionApi that shares mConnectionApiCallback, so overlapping
        // requests each overwrite the lists when their replies arrive.
        ConnectionApi connectionApi = new ConnectionApi(getContext(), mConnectionApiCallback);
        // The query always carries ApiUtil's default query and the stored pupil id. YEAR is
        // appended only for a non-zero year; 2021, for example, adds &YEAR=2021 before the query
        // fills the GET_INFORMATION_LIST format.
        String query = String.format("?%1$s&PUPIL_ID=%2$s",
                ApiUtil.getDefaultQuery(mPreference),
                mPreference.pupilId().get());
        if (selectYear != 0) {
            query = String.format("%1$s&YEAR=%2$d", query, selectYear);
            connectionApi.executeOnExecutor(String.format(ApiUtil.GET_INFORMATION_LIST, query));
        } else {
            connectionApi.executeOnExecutor(String.format(ApiUtil.GET_INFORMATION_LIST, query));
        }
    }

    /**
     * EventBusの登録解除
     */
    @Override
    public void onDestroyView() {
        // Unregistering before super stops year and header events from reaching a fragment whose
        // views the subclass then sets to null.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void forceUpdateHeader(HeaderEvent headerEvent) {
        // Only NOTICE events are handled, and the title comes from the event's menu entry rather
        // than from DetailEnum.
        if (headerEvent.getGlobalMenuEnum() != GlobalMenuEnum.NOTICE)
            return;

        // 左ボタンを消してタイトルを更新
        mMainActivityCooperationListener.onHeaderLeftButton(null);
        mMainActivityCooperationListener.onHeaderTitleRename(getString(headerEvent.getGlobalMenuEnum().getTitle()), true);
    }

    /**
     * 戻るキーは処理しない
     *
     * @return
     */
    @Override
    public boolean backKey() {
        // MainActivityに任せるためのfalse
        return false;
    }
}
