/*
 * Shows one notice in detail: once views are bound it requests the notice from the server, renders
 * title, date, body and image, then marks the notice read. Depending on the notice kind it shows
 * either yes/no attendance buttons or a single button that opens a PDF or records a check. The
 * attendance buttons send an answer and redraw from the reply. mNoticeData is shared state: the
 * fetch callback replaces it, and the answer handlers read its key and update its stored answer.
 * Leaving through the header button or the back key restores the header, posts a refresh event for
 * the notice list and pops this fragment.
 */
package jp.co.torsavex.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.apis.ImageApi;
import jp.co.torsavex.entity.NoticeData;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.enums.GlobalMenuEnum;
import jp.co.torsavex.eventbus.YearSelectedEvent;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.interfaces.ImageApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeSecondLevelFragment extends BasisFragment {
    /** 情報ID */
    String mInformationId = "NoData";

    /** お知らせデータ */
    NoticeData mNoticeData = new NoticeData();

    /** 知らせメッセージ見出しTextView */
    TextView mNoticeHeadMessage;

    /** 投稿日時TextView */
    TextView mPostedDateText;

    /** 冒頭メッセージTextView */
    TextView mTopMessage;

    /** 文末メッセージTextView */
    TextView mEndMessage;

    /** 画像ImageView */
    ImageView mImagePhoto;

    /** お知らせボタン */
    View mNoticeButton;

    /** アンケートボタン（はい、いいえ） */
    View mQuestionnaireButtons;

    /** クリックされたView */
    private View mClickedView = null;

    /** お知らせデータ取得API */
    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        // Handles the notice fetch; nothing is drawn when RETURN-VALUE is not "true"
        // (Boolean.valueOf ignores case and treats anything else as false) or when parsing throws.
        @Override
        public void onPostExecute(JSONObject result) {
            try {
                if (Boolean.valueOf(result.getString("RETURN-VALUE"))) {
                    JSONObject root = result.getJSONObject("0");
                    JSONArray urgentJsonArray = root.getJSONArray("URGENT");
                    // Each element overwrites mNoticeData, so the last URGENT entry is kept and
                    // any INFOMATION entry then replaces it; one urgent and two information items
                    // leave the second information item. With both arrays empty, the earlier
                    // mNoticeData is drawn.
                    for (int i = 0; i < urgentJsonArray.length(); i++) {
                        mNoticeData = new NoticeData(i, urgentJsonArray.getJSONObject(i));
                    }
                    JSONArray infoJsonArray = root.getJSONArray("INFOMATION");
                    for (int i = 0; i < infoJsonArray.length(); i++) {
                        mNoticeData = new NoticeData(i, infoJsonArray.getJSONObject(i));
                    }

                    // 画面描画
                    drawMessage(mNoticeData);
                    // Text is drawn first; the image loads asynchronously and its callback decides
                    // whether the view is shown.
                    drawImage(mNoticeData.getImageUrl());

                    // 既読化
                    String query = String.format("?%1$s&USER_ID=%2$s&PUPIL_ID=%3$s&KIND=%4$s",
                            ApiUtil.getDefaultQuery(mPreference),
                            mPreference.userId().get(),
                            mPreference.pupilId().get(),
                            "1");
                    // Adds INFORMATION_KEY to the query that already carries user, pupil and
                    // KIND=1; key 55 gives "...&KIND=1&INFOMATION_KEY=55".
                    String infoQuery = String.format("%1$s&INFOMATION_KEY=%2$s",
                            query,
                            mNoticeData.getInformationKey());

                    // Passes false as the third constructor argument, as the CHECK request does,
                    // unlike the fetch and yes/no/cancel requests.
                    new ConnectionApi(getContext(), mReadApiCallback, false)
                            .execute(String.format(ApiUtil.SET_READ, infoQuery));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String responce) {
        }
    };

    /** 既読化API */
    private ConnectionApiCallback mReadApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject result) {
            // Any reply triggers onUpdate with update_batch; the result JSON is never inspected.
            mMainActivityCooperationListener.onUpdate(R.string.update_batch);
        }

        @Override
        public void onCancelled(String responce) {
        }
    };

    private ImageApiCallback mImageApiCallback = new ImageApiCallback() {

        @Override
        public void onPostExecute(Bitmap result, View view) {
            // mImagePhoto is null once the view is destroyed, so an image reply arriving after
            // leaving the screen does nothing.
            if (mImagePhoto != null) {
                mImagePhoto.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCancelled(String responce, View view) {
            // A failed or cancelled load removes the image area from layout instead of leaving
            // empty space.
            if (mImagePhoto != null) {
                mImagePhoto.setVisibility(View.GONE);
            }
        }

    };


    /** 回答API */
    private ConnectionApiCallback mAnswerApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject result) {
            // Acts only on yes, no or cancel clicks; a null mClickedView or the notice button,
            // which sends CHECK, leaves the screen unchanged.
            if (mClickedView !=null && mClickedView.getId() != R.id.noticeButton) {
                try {
                    if (Boolean.valueOf(result.getString("RETURN-VALUE"))) {
                        JSONObject json = result.getJSONObject("0");
                        if (Boolean.valueOf(json.getString("RESULT"))) {
                            // Maps the clicked view to the stored answer: yes to 1, no to 2, any
                            // other ID (the cancel text) to 0; initAttend then redraws checkmarks
                            // and listeners from that value.
                            switch (mClickedView.getId()) {
                                case R.id.yesButton:
                                    mNoticeData.setAttendAns(1);
                                    break;
                                case R.id.noButton:
                                    mNoticeData.setAttendAns(2);
                                    break;
                                default:
                                    mNoticeData.setAttendAns(0);
                                    break;
                            }
                            initAttend(mNoticeData);
                        } else if (json.getString("STATUS").equals("OTHER_ANSWERED")) {
                            String name = json.getString("NAME");
                            String answer = json.getString("ANSWER").equals("YES") ? "はい":"いいえ";
                            errorToast(String.format(getString(R.string.answer_error_toast), name, answer));
                        } else {
                            errorToast(R.string.data_error_toast);
                        }
                    } else {
                        errorToast(R.string.data_error_toast);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCancelled(String responce) {
        }
    };

    /**
     * Header left button and back key share one exit sequence: set this screen's header, then pass
     * null for the left button after it, request a forced notice-list refresh, and pop the back
     * stack.
     */
    @Override
    public void headerLeftButtonClick(View view) {
        setHeader(DetailEnum.NOTICE_SECOND_LEVEL);
        mMainActivityCooperationListener.onHeaderLeftButton(null);

        requestForceUpdateToNoticeFragment();

        getFragmentManager().popBackStack();
    }

    /**
     * Only resets the header; unlike the exits below it neither refreshes nor pops.
     */
    @Override
    public void globalButtonClick(View view, boolean isClear) {
        setHeader(DetailEnum.NOTICE_SECOND_LEVEL);
    }

    @Override
    public boolean backKey() {
        setHeader(DetailEnum.NOTICE_SECOND_LEVEL);
        mMainActivityCooperationListener.onHeaderLeftButton(null);

        requestForceUpdateToNoticeFragment();

        getFragmentManager().popBackStack();
        // Reports the back key as handled.
        return true;
    }

    /***********************/
    /** 各種初期化メソッド **/
    /***********************/
    void afterViews() {
        // Runs from onViewChanged after all view fields are bound, so the fetch callback can draw
        // into them.
        mMainActivityCooperationListener.onUpdate(109);

        // お知らせ詳細情報取得・表示
        ConnectionApi connectionApi = new ConnectionApi(getContext(), mConnectionApiCallback);
        // The fetch query is the default query, the pupil ID and mInformationId; the reply goes to
        // mConnectionApiCallback.
        connectionApi.execute(String.format(ApiUtil.GET_INFORMATION,
                ApiUtil.getDefaultQuery(mPreference),
                mPreference.pupilId().get(),
                mInformationId));

    }

    /** ヘッダーを設定 */
    public void setHeader(DetailEnum detailEnum) {
        // Both header buttons and the title string resource come from the given DetailEnum.
        mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
    }

    /** メッセージを描画 */
    private void drawMessage(String headMessage, String postedDate, String topMessage, String endMessage) {
        mNoticeHeadMessage.setText(headMessage);
        mPostedDateText.setText(postedDate);
        mTopMessage.setText(topMessage);
        mEndMessage.setText(endMessage);
    }

    /** メッセージを描画 */
    private void drawMessage(NoticeData noticeData) {
        mNoticeHeadMessage.setText(noticeData.getTitle());
        // Calendar.MONTH is zero-based, hence the +1: a notice dated 5 March yields 2+1=3 and 5,
        // with the weekday text from DateUtil.
        mPostedDateText.setText(String.format(getString(R.string.days_plus_week_format), noticeData.getCalendar().get(Calendar.MONTH)+1, noticeData.getCalendar().get(Calendar.DATE), DateUtil.getWeek(noticeData.getCalendar(), getContext())));
        mTopMessage.setText(noticeData.getText());
        mTopMessage.setLinkTextColor(Color.BLUE);
        // Body URLs become tappable links; the link colour above must be set on the same TextView.
        Linkify.addLinks(mTopMessage, Linkify.WEB_URLS);
        // Kinds other than ATTEND, PDF and INFORMATION get no button setup, leaving both button
        // areas untouched.
        switch(noticeData.getInformationEnum()) {
            case ATTEND:
                initAttend(noticeData);
                break;
            case PDF:
                initPdf(noticeData);
                break;
            case INFORMATION:
                initInformation(noticeData);
                break;
            default: break;
        }
    }

    private void initAttend(NoticeData noticeData) {
        mQuestionnaireButtons.setVisibility(View.VISIBLE);
        View.OnClickListener yesAttendClickListener = view -> onClickYesAttend(view);
        View.OnClickListener noAttendClickListener = view -> onClickNoAttend(view);

        // attendAns 1 means yes chosen, 2 means no chosen, anything else unanswered; once answered
        // the yes/no listeners become null so only the cancel area stays active.
        switch (noticeData.getAttendAns()) {
            case 1:
                mQuestionnaireButtons.findViewById(R.id.yesCheckImage).setVisibility(View.VISIBLE);
                mQuestionnaireButtons.findViewById(R.id.noCheckImage).setVisibility(View.INVISIBLE);
                mQuestionnaireButtons.findViewById(R.id.cancelArea).setVisibility(View.VISIBLE);
                yesAttendClickListener = null;
                noAttendClickListener = null;
                break;
            case 2:
                mQuestionnaireButtons.findViewById(R.id.yesCheckImage).setVisibility(View.INVISIBLE);
                mQuestionnaireButtons.findViewById(R.id.noCheckImage).setVisibility(View.VISIBLE);
                mQuestionnaireButtons.findViewById(R.id.cancelArea).setVisibility(View.VISIBLE);
                yesAttendClickListener = null;
                noAttendClickListener = null;
                break;
            default:
                mQuestionnaireButtons.findViewById(R.id.yesCheckImage).setVisibility(View.INVISIBLE);
                mQuestionnaireButtons.findViewById(R.id.noCheckImage).setVisibility(View.INVISIBLE);
                mQuestionnaireButtons.findViewById(R.id.cancelArea).setVisibility(View.GONE);
                break;
        }

        // When another person answered, their name and answer are shown and the cancel area is
        // hidden even if case 1 or 2 showed it; the answer reads はい for attendAns 1, いいえ
        // otherwise.
        if (noticeData.isOtherAnswered()) {
            TextView answerOtherPeopleBox = mQuestionnaireButtons.findViewById(R.id.answerOtherPeopleTextView);
            answerOtherPeopleBox.setText(
                    String.format(getString(R.string.answer_other_people),
                            noticeData.getName(),
                            (noticeData.getAttendAns() == 1) ? "はい" : "いいえ"
                    )
            );
            answerOtherPeopleBox.setVisibility(View.VISIBLE);
            mQuestionnaireButtons.findViewById(R.id.cancelArea).setVisibility(View.GONE);
        } else {
            mQuestionnaireButtons.findViewById(R.id.answerOtherPeopleTextView).setVisibility(View.GONE);
        }

        // Setting null clears a listener from an earlier call, which matters because the answer
        // callback calls initAttend again after each answer.
        mQuestionnaireButtons.findViewById(R.id.yesButton).setOnClickListener(yesAttendClickListener);
        mQuestionnaireButtons.findViewById(R.id.noButton).setOnClickListener(noAttendClickListener);
        mQuestionnaireButtons.findViewById(R.id.cancelButtonText).setOnClickListener(view -> onClickCancelAttend(view));
    }

    /**
     * The notice button sends a CHECK answer and is labelled with the my-page text.
     */
    private void initInformation(NoticeData noticeData) {
        mNoticeButton.setOnClickListener(view -> onClickInformation(view));
        mNoticeButton.setVisibility(View.VISIBLE);
        ((TextView) mNoticeButton.findViewById(R.id.noticeButtonText)).setText(R.string.my_page_button);
    }

    /**
     * The notice button opens the option URL as a PDF and is labelled with the PDF text.
     */
    private void initPdf(NoticeData noticeData) {
        mNoticeButton.setOnClickListener(view -> onClickPdf(view));
        mNoticeButton.setVisibility(View.VISIBLE);
        ((TextView) mNoticeButton.findViewById(R.id.noticeButtonText)).setText(R.string.pdf_button);
    }

    /** 画像を描画 */
    private void drawImage(String imageUrl) {
        // ImageApi fills mImagePhoto asynchronously; mImageApiCallback shows or hides the view
        // when the load ends.
        ImageApi imageApi = new ImageApi(mImagePhoto);
        imageApi.setScale(true);
        imageApi.setImageApiCallback(mImageApiCallback);
        imageApi.execute(imageUrl);
    }

    /**
     * Sends YES with user ID and notice key; the no and cancel handlers send NO and DEL the same
     * way, all answered through mAnswerApiCallback.
     */
    private void onClickYesAttend(View view) {
        ConnectionApi connectionApi = new ConnectionApi(getContext(), mAnswerApiCallback);
        connectionApi.execute(String.format(ApiUtil.SET_ANSWER,
                ApiUtil.getDefaultQuery(mPreference),
                mPreference.userId().get(),
                mNoticeData.getInformationKey(),
                "YES"));
        // mAnswerApiCallback reads mClickedView to decide which answer to store, so this must stay set
        // until the response arrives.
        mClickedView = view;
    }

    private void onClickNoAttend(View view) {
        ConnectionApi connectionApi = new ConnectionApi(getContext(), mAnswerApiCallback);
        connectionApi.execute(String.format(ApiUtil.SET_ANSWER,
                ApiUtil.getDefaultQuery(mPreference),
                mPreference.userId().get(),
                mNoticeData.getInformationKey(),
                "NO"));
        mClickedView = view;
    }

    private void onClickCancelAttend(View view) {
        ConnectionApi connectionApi = new ConnectionApi(getContext(), mAnswerApiCallback);
        connectionApi.execute(String.format(ApiUtil.SET_ANSWER,
                ApiUtil.getDefaultQuery(mPreference),
                mPreference.userId().get(),
                mNoticeData.getInformationKey(),
                "DEL"));
        mClickedView = view;
    }

    private void onClickInformation(View view) {
        mMainActivityCooperationListener.onUpdate(DetailEnum.NOTICE_SECOND_LEVEL.getTitleId());

        // Records a CHECK answer. Its response is discarded because mClickedView becomes the notice
        // button.
        ConnectionApi connectionApi = new ConnectionApi(getContext(), mAnswerApiCallback, false);
        connectionApi.execute(String.format(ApiUtil.SET_ANSWER,
                ApiUtil.getDefaultQuery(mPreference),
                mPreference.userId().get(),
                mNoticeData.getInformationKey(),
                "CHECK"));
        mClickedView = view;
    }

    private void onClickPdf(View view) {
        // First asks for an app that handles application/pdf for the option URL; if none exists,
        // the catch retries with a plain VIEW intent on the same URI so any app that opens that
        // URI can take it.
        Uri uri;
        try {
            uri = Uri.parse(mNoticeData.getInformationOptionUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            startActivity(intent);
        } catch (ActivityNotFoundException ae) {
            ae.printStackTrace();
            uri = Uri.parse(mNoticeData.getInformationOptionUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Posts a YearSelectedEvent for GlobalMenuEnum.NOTICE with the forced-update flag set on the
     * default EventBus, just before the back stack is popped.
     */
    private void requestForceUpdateToNoticeFragment() {
        YearSelectedEvent yearSelectedEvent = new YearSelectedEvent(GlobalMenuEnum.NOTICE, "3000");
        yearSelectedEvent.setForcedUpdate(true);
        EventBus.getDefault().post(yearSelectedEvent);
    }
}
