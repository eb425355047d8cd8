/*
 * Shows a paged timeline on the home screen: initTimeline requests the first page, the scroll
 * listener requests the next page after the last loaded post, and the callbacks parse each JSON
 * reply into TimeLineData and pass it to drawTimeLine, which builds one row per post and attaches
 * its click handlers. mClear serves both as the replace-or-append flag for the next reply and as
 * the guard against overlapping paging requests; only the scroll listener sets it false and every
 * callback sets it back to true. The selected year arrives as a YearSelectedEvent over EventBus
 * and filters both kinds of request.
 */
package jp.co.torsavex.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.entity.TimeLineData;
import jp.co.torsavex.enums.GlobalMenuEnum;
import jp.co.torsavex.enums.TimeLineLayoutEnum;
import jp.co.torsavex.eventbus.HeaderEvent;
import jp.co.torsavex.eventbus.YearSelectedEvent;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.interfaces.ScrollViewListener;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.FmUtil;
import jp.co.torsavex.util.GetBitmapFromUrlTask;
import jp.co.torsavex.views.ObservableScrollView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ホーム画面のタイムライン機能のクラス
 */
public class HomeFragment extends BasisFragment {

    /**
     * The first load asks for 5 posts starting at offset 0; each paging request asks for 3 more
     * and is anchored by the last post's timeline id instead of an offset.
     */
    private static final int     FIRST_COUNT               = 5;
    private static final int     ADD_COUNT                 = 3;
    private static final int     FIRST_OFFSET              = 0;

    ObservableScrollView         mHomeScroll;
    ViewGroup                    mHomeAddArea;

    private ProgressDialog       mProgressDialog;
    private String               mSelectedYear;
    /**
     * Rows currently on screen, kept so that their photo bitmaps can be recycled when the list is
     * replaced.
     */
    private ArrayList<LinearLayout> mLinearLayoutList                 = new ArrayList<>();
    /**
     * Every loaded post in display order; its last element supplies the TIMELINE_ID for the next
     * page, and while it is empty the scroll listener sends no paging request.
     */
    private ArrayList<TimeLineData> mTimeLineDataList                 = new ArrayList<>();
    private ConnectionApi        mUpdateApi                = null;
    private ConnectionApi        mConnectionApi            = null;
    /**
     * True when idle, meaning the next reply replaces the list; false only while a paging request
     * is outstanding, so that reply is appended.
     */
    private boolean              mClear                    = true;
    private boolean              mNewLunch = true;
    /**
     * Layout enums of drawn rows, gathered so cancelAllApiTasks can stop their image loads; it is
     * emptied only there and otherwise grows with each drawn batch.
     */
    private ArrayList<TimeLineLayoutEnum> mTimeLineLayoutEnumList = new ArrayList<>();

    private ConnectionApiCallback mInitConnectionApiCallback = new ConnectionApiCallback() {

        @Override
        public void onPostExecute(JSONObject result) {
            try {
                // Boolean.valueOf on the string is true only for "true" in any letter case, so a
                // value such as "1" takes the empty-result branch.
                if (Boolean.valueOf(result.getString("RETURN-VALUE"))) {
                    // mClear is true for a first-page reply, so the array under key "0" replaces
                    // whatever was shown.
                    setTimeLine(result.getJSONArray("0"), mClear);
                } else {
                    mHomeAddArea.removeAllViews();
                    mLinearLayoutList.clear();
                    // 前の年の投稿から続きを読まないように一覧も空にする
                    mTimeLineDataList.clear();
                    stopProgress();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reset even when parsing throws, so scrolling can trigger a request again.
            mClear = true;
        }

        @Override
        public void onCancelled(String result) {
            // A cancelled first load also closes the spinner that initTimeline opened.
            mClear = true;
            stopProgress();
        }
    };

    private ConnectionApiCallback mUpdateApiCallback = new ConnectionApiCallback() {

        @Override
        public void onPostExecute(JSONObject result) {

            try {

                if (Boolean.valueOf(result.getString("RETURN-VALUE"))) {
                    // mClear is still false from the scroll listener, so the new batch is appended
                    // below the existing rows.
                    setTimeLine(result.getJSONArray("0"), mClear);
                } else {
                    stopProgress();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mClear = true;
        }

        @Override
        public void onCancelled(String result) {
            // Paging never opens the spinner, so only the idle flag needs restoring here.
            mClear = true;
        }
    };

    /**
     * Shared by the three reaction buttons; the reply changes nothing on screen, so the heart
     * button updates its count locally.
     */
    private ConnectionApiCallback mButtonApiCallback = new ConnectionApiCallback() {

        @Override
        public void onPostExecute(JSONObject result) {

            try {

                if (Boolean.valueOf(result.getString("RETURN-VALUE"))) {
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onCancelled(String result) {
        }
    };

     void afterViews() {
        // EventBus rejects a second registration of the same subscriber, and afterViews runs again
        // each time the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Installs the scroll listener below that starts paging near the bottom.
        mHomeScroll.setScrollViewListener(mScrollViewListener);
    }


    /**
     * The full list keeps every post (emptied first when clear is true), while only this reply's
     * batch goes to drawTimeLine. The index i is the position inside this reply, so it restarts at
     * 0 for every page.
     */
    private void setTimeLine(JSONArray jsonArray, final boolean clear) throws JSONException {
        if (clear) {
            mTimeLineDataList.clear();
        }
        ArrayList<TimeLineData> timeLineDataList = new ArrayList<>();
        for (int i=0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            TimeLineData data = new TimeLineData(getContext(), i, jsonObject);
            mTimeLineDataList.add(data);
            timeLineDataList.add(data);
        }

        drawTimeLine(timeLineDataList, clear);
    }


    void drawTimeLine(final ArrayList<TimeLineData> timeLineDataList, final boolean clear) {

        // Replacing the list removes the old rows from the container first, then frees the bitmaps
        // their photo views hold, so recycled bitmaps are no longer on screen.
        if (clear) {
            mHomeAddArea.removeAllViews();
            for (LinearLayout linearLayout : mLinearLayoutList) {
                // 表示済みの画像のBitmapを解放する
                ImageView fileImage = linearLayout.findViewById(R.id.photoOnly).findViewById(R.id.photoView);
                if (fileImage.getDrawable() != null && fileImage.getDrawable() instanceof BitmapDrawable) {
                    BitmapDrawable drawable = (BitmapDrawable) fileImage.getDrawable();
                    drawable.getBitmap().recycle();
                }
            }
            mLinearLayoutList.clear();
        }

        // One include_time_line is inflated ahead of the loop and a fresh one after each row, so
        // every post gets its own view and none is added twice.
        LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.include_time_line, null, false);

        for (final TimeLineData data : timeLineDataList) {

            TimeLineLayoutEnum timeLineLayoutEnum = data.getTimeLineLayoutEnum();
            // The post's layout enum decides how the shared row template is filled for that post
            // type.
            final LinearLayout layout = timeLineLayoutEnum.setLayout(linearLayout, data);


            layout.findViewById(R.id.readMoreText).setOnClickListener(view -> {
                // readmoreボタンのタイムライン毎に行う処理を変える。
                timeLineLayoutEnum.onClickReadMore(layout);
            });
            mTimeLineLayoutEnumList.add(timeLineLayoutEnum);

            // LUNCH_MENU rows get no photo tap handler. For other posts a tap downloads the large
            // photo and passes it to the activity only when the download produced a bitmap.
            if (data.getTimeLineLayoutEnum() != TimeLineLayoutEnum.LUNCH_MENU) {
                if (data.getPhotoImageLarge() != "NoData") {
                    layout.findViewById(R.id.photoOnly).setOnClickListener(view -> {
                        GetBitmapFromUrlTask getBitmapFromUrlTask = new GetBitmapFromUrlTask() {
                            @Override
                            public void onPostExecute(Bitmap bitmap) {
                                if (bitmap != null) {
                                    mMainActivityCooperationListener.onSamplePhoto(bitmap);
                                }
                            }
                        };
                        getBitmapFromUrlTask.executeOnExecutor(data.getPhotoImageLarge());
                    });
                }
                layout.findViewById(R.id.photoOnly).setOnClickListener(view -> {
                    GetBitmapFromUrlTask getBitmapFromUrlTask = new GetBitmapFromUrlTask() {
                        @Override
                        public void onPostExecute(Bitmap bitmap) {
                            if (bitmap != null) {
                                mMainActivityCooperationListener.onSamplePhoto(bitmap);
                            }
                        }
                    };
                    getBitmapFromUrlTask.executeOnExecutor(data.getPhotoImageLarge());
                });
            } else if (data.getTimeLineLayoutEnum() == TimeLineLayoutEnum.LUNCH_MENU && mNewLunch) {
                mNewLunch = false;
            }

            // The three reaction buttons send the same SET_USER_LIKES request with the default
            // query, the user id and the post id, and differ only in the fixed type string.
            layout.findViewById(R.id.beneathLayout).findViewById(R.id.uchinocoButton).setOnClickListener(view -> {
                new ConnectionApi(getContext(), mButtonApiCallback).execute(
                        String.format(ApiUtil.SET_USER_LIKES,
                                ApiUtil.getDefaultQuery(mPreference),
                                "3",
                                mPreference.userId().get(),
                                data.getTimelineId()));
            });

            layout.findViewById(R.id.beneathLayout).findViewById(R.id.clipButton).setOnClickListener(view -> {
                new ConnectionApi(getContext(), mButtonApiCallback).execute(
                        String.format(ApiUtil.SET_USER_LIKES,
                                ApiUtil.getDefaultQuery(mPreference),
                                "2",
                                mPreference.userId().get(),
                                data.getTimelineId()));
            });

            layout.findViewById(R.id.beneathLayout).findViewById(R.id.heartButton).setOnClickListener(view -> {
                new ConnectionApi(getContext(), mButtonApiCallback).execute(
                        String.format(ApiUtil.SET_USER_LIKES,
                                ApiUtil.getDefaultQuery(mPreference),
                                "1",
                                mPreference.userId().get(),
                                data.getTimelineId()));
                if (view instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) view;
                    // The count is shown as two digits and counts the user's own tap locally: with
                    // getNiceNumber 7, checking shows "08" and unchecking shows "07" again.
                    if (checkBox.isChecked()) {
                        checkBox.setText(String.format("%1$02d", data.getNiceNumber() + 1));
                    } else {
                        checkBox.setText(String.format("%1$02d", data.getNiceNumber()));
                    }
                }
            });

            // Each row goes into both the container and mLinearLayoutList so that a later replace
            // can find it and free its bitmap.
            mHomeAddArea.addView(layout);
            mLinearLayoutList.add(layout);

            linearLayout = (LinearLayout) mInflater.inflate(R.layout.include_time_line, null, false);
        }
        // 投稿が0件の応答でも読み込み中を閉じる
        stopProgress();
    }


    /**
     * Cancels any paging request, scrolls to the top, shows the spinner and requests the first
     * page. With default query Q, user U and pupil P the query is
     * "?Q&COUNT=5&USER_ID=U&PUPIL_ID=P&OFFSET=0", followed by "&YEAR=n" when a year n is given; 0
     * means no filter.
     */
    void initTimeline(final int selectedYearInt) {
        if (mUpdateApi != null) {
            mUpdateApi.cancel(true);
        }
        // Posting the scroll defers it to the view's message queue, so it runs after pending
        // layout work instead of during it.
        mHomeScroll.post(() -> mHomeScroll.fullScroll(ScrollView.FOCUS_UP));
        // Forces the reply to replace the list, even if a cancelled paging request left the flag
        // false.
        mClear = true;
        startProgress();
        mConnectionApi = new ConnectionApi(getContext(), mInitConnectionApiCallback, false);
        String query = String.format("%1$s&OFFSET=%2$d", String.format(
                        "?%1$s&COUNT=%2$d&USER_ID=%3$s&PUPIL_ID=%4$s",
                        ApiUtil.getDefaultQuery(mPreference),
                        FIRST_COUNT,
                        mPreference.userId().get(),
                        mPreference.pupilId().get()),
                FIRST_OFFSET);

        // 0 is All
        if (selectedYearInt != 0) {
            query = String.format("%1$s&YEAR=%2$d",
                    query,
                    selectedYearInt);
            mConnectionApi.executeOnExecutor(String.format(ApiUtil.GET_TIMELINE, query));
        } else {
            mConnectionApi.executeOnExecutor(String.format(ApiUtil.GET_TIMELINE, query));
        }
    }

    /**
     * onStop時のApi停止
     */
    @Override
    public void onStop() {
        super.onStop();
        // Stops requests and image loads when the fragment leaves the screen, so their callbacks
        // do not touch views of a stopped fragment.
        cancelAllApiTasks();
    }

    /**
     * 全てのApi停止
     */
    public void cancelAllApiTasks() {
        if (mConnectionApi != null) {
            mConnectionApi.cancel(true);
        }
        if (mUpdateApi != null) {
            mUpdateApi.cancel(true);
        }
        // Each drawn row's enum cancels its own image load; clearing the list afterwards keeps
        // already-cancelled enums from being kept and cancelled again.
        for (TimeLineLayoutEnum timeLineLayoutEnum : mTimeLineLayoutEnumList) {
            timeLineLayoutEnum.cancelImageApiTask();
        }
        mTimeLineLayoutEnumList.clear();
    }

    /**
     * 戻ってきたときの処理
     */
    @Override
    public void updateResume() {
        super.updateResume();
        // Both header buttons are cleared and the title is the girl_name format filled with the
        // stored pupil name.
        mMainActivityCooperationListener.onHeaderLeftButton(null);
        mMainActivityCooperationListener.onHeaderRightButton(null);
        mMainActivityCooperationListener.onHeaderTitleRename(String.format(getString(R.string.girl_name), mPreference.pupilName().get()), false);
    }

    /**
     * backkey処理
     * @return true 処理をする false 処理をしない
     */
    @Override
    public boolean backKey() {
        // Always false, so this screen never handles the back key itself.
        return false;
    }

    /**
     * 選択された年のタイムラインの取得
     */
    @Subscribe
    public void updateTimeLine(YearSelectedEvent yearSelectedEvent) {
        // Events meant for other screens are ignored. A null year means all years and always
        // reloads. A named year reloads only when it differs from the current one, and its text
        // minus the year_text string must parse as an int, otherwise Integer.valueOf throws
        // NumberFormatException.
        if (yearSelectedEvent.getViewType() != GlobalMenuEnum.HOME) {
            return;
        }
        // 全て選択時（年別で選択されていない時）
        if (yearSelectedEvent.getSelectedYear() == null) {
            mSelectedYear = null;
            initTimeline(0);
            return;
        }
        if (!yearSelectedEvent.getSelectedYear().equals(mSelectedYear)) {
            mSelectedYear = yearSelectedEvent.getSelectedYear();
            initTimeline(Integer.valueOf(yearSelectedEvent.getSelectedYear().replace(getString(R.string.year_text), "")));
        }
    }

    /**
     * onDestroyViewメソッド
     */
    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away stops year events from reaching initTimeline
        // once the scroll view and container are released.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }


    private ScrollViewListener mScrollViewListener = (x, y, oldx, oldy) -> {
        FmUtil.debugLog(getTag(), String.format("%1$d,%2$d", y, oldy));
        FmUtil.debugLog(getTag(), String.format("%1$d", mHomeAddArea.getHeight()));
        FmUtil.debugLog(getTag(), String.format("%1$d", getResources().getDimensionPixelSize(R.dimen.timeline_update_position)));
        // Triggers when the scroll position plus the timeline_update_position offset reaches the
        // container height: with height 3000, offset 200 and y 2800 the difference is 0 and paging
        // starts, while y 2700 leaves 100 and does not.
        y += getResources().getDimensionPixelSize(R.dimen.timeline_update_position);
        if (mHomeAddArea.getHeight() - y <= 0) {
            // Skipped while a request is in flight, and while nothing is loaded to page after.
            if (mClear && !mTimeLineDataList.isEmpty()) {
                // Set before the request goes out, so further scroll events are ignored until a
                // callback resets it, and the reply is appended.
                mClear = false;
                mUpdateApi = new ConnectionApi(getContext(), mUpdateApiCallback, false);
                TimeLineData timeLineData = mTimeLineDataList.get(mTimeLineDataList.size() - 1);
                // With last post id T the query is
                // "?Q&COUNT=3&USER_ID=U&PUPIL_ID=P&TIMELINE_ID=T", plus the same YEAR suffix as
                // the first load when a year is selected.
                String query = String.format("%1$s&TIMELINE_ID=%2$s", String.format(
                                "?%1$s&COUNT=%2$d&USER_ID=%3$s&PUPIL_ID=%4$s",
                                ApiUtil.getDefaultQuery(mPreference),
                                ADD_COUNT,
                                mPreference.userId().get(),
                                mPreference.pupilId().get()),
                        timeLineData.getTimelineId());
                // Local copy, so the null check and the parse read the same value.
                String selectedYear = mSelectedYear;
                if (selectedYear != null) {
                    query = String.format(
                            "%1$s&YEAR=%2$d",
                            query,
                            Integer.valueOf(selectedYear.replace(getString(R.string.year_text), "")));
                    mUpdateApi.executeOnExecutor(String.format(ApiUtil.GET_TIMELINE, query));
                } else {
                    mUpdateApi.executeOnExecutor(String.format(ApiUtil.GET_TIMELINE, query));
                }
            }
        }
    };

    private void startProgress() {
        // A dialog that is already showing is reused, so repeated loads open only one; being
        // non-cancelable, it stays until stopProgress dismisses it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            Log.d("HomeFragment", "startProgress isShowing()");
        } else {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage(getString(R.string.progress_dialog));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    private void stopProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private boolean hasSelectedYear() {
        return mSelectedYear != null;
    }

    @Subscribe
    public void forceUpdateHeader(HeaderEvent headerEvent) {
        // Only HOME events apply; this title comes from the menu enum's string resource with true
        // as the second argument, unlike the pupil-name title set elsewhere.
        if (headerEvent.getGlobalMenuEnum() != GlobalMenuEnum.HOME) {
            return;
        }
        mMainActivityCooperationListener.onHeaderLeftButton(null);
        mMainActivityCooperationListener.onHeaderTitleRename(getString(headerEvent.getGlobalMenuEnum().getTitle()), true);
    }

    @Override
    public void globalButtonClick(View v, boolean isClear) {
        mMainActivityCooperationListener.onHeaderLeftButton(null);
        mMainActivityCooperationListener.onHeaderRightButton(null);
        mMainActivityCooperationListener.onHeaderTitleRename(String.format(getString(R.string.girl_name), mPreference.pupilName().get()), false);
        // mNewLunch is reset before the reload so the first lunch-menu post of the new list clears
        // it again.
        mNewLunch = true;
        // Reloads the year currently selected, or every year (0) when none is selected.
        initTimeline(hasSelectedYear() ? Integer.valueOf(mSelectedYear.replace(getString(R.string.year_text), "")) : 0);
    }

    @Override
    public void globalButtonClickOnLeave() {
        super.globalButtonClickOnLeave();
        // Leaving through the global menu stops requests just as onStop does.
        cancelAllApiTasks();
    }
}
