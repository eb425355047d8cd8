/*
 * Lets the user record one day's contact entry (condition, sleep and meal as good, usual or bad,
 * outdoor play yes or no, body temperature and a free message) and sends it as a query string
 * through ConnectionApi. Input is kept in ObjectStorage under a single key: onPause writes it
 * unless mStopCacheContacDataProcess is set, and onResume calls init, which restores it into the
 * widgets, preferring an mContactData already held. Leaving through the header left button, the
 * back key or a successful send calls the parent ContactFragment's update and then pops the child
 * back stack. Sending sets the stop flag first, and the API callback clears it again on failure so
 * that unsent input is cached on the next pause.
 */
package jp.co.torsavex.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.dialog.SelectSendDialog;
import jp.co.torsavex.dialog.SelectSendDialog_;
import jp.co.torsavex.entity.ContactData;
import jp.co.torsavex.enums.ContactEnum;
import jp.co.torsavex.enums.ContactKindEnum;
import jp.co.torsavex.enums.HeaderRightButtonEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.interfaces.OnClickDialogListener;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.DateUtil;
import jp.co.torsavex.util.FilterUtil;
import jp.co.torsavex.util.ObjectStorage;
import jp.co.torsavex.views.CustomAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登園状況登録・編集画面
 */
public class ContactRecordFragment extends BasisFragment {

    /* ===============
     * コンポーネントの参照
     * =============== */

    View mCondition;

    /**
     * Like mCondition and mMeal, an included block that holds a RadioGroup with id
     * contactRecordRadioGroup, a title text and an icon; getSelectPosition reads the group through
     * this root view.
     */
    View mSleep;

    View mMeal;

    RadioGroup mOutdoorActivitiesRadioGroup;

    EditText mNoticeMatterEdit;

    /**
     * Lists temperature_list, whose first entry is the no-entry choice that getTemperature turns
     * into an empty string.
     */
    Spinner mBodyTemperatureSpinner;

    /* ===============
     * 遷移元から取得・設定する値
     * =============== */

    Calendar mCalendar = Calendar.getInstance();

    /**
     * When true, init gives the spinner only the first temperature entry and makes it not
     * clickable, and the send dialog is built with mType false.
     */
    boolean mIsNextDate = false;

    /**
     * Set from the fragment arguments or taken from the cache in init; while non-null, init fills
     * every input from it, and cacheContactData replaces it on each pause that caches.
     */
    ContactData mContactData = null;

    /* ===============
     * インスタンス変数
     * =============== */

    /**
     * trueの場合、onPause()で入力内容をキャッシュしない
     **/
    boolean mStopCacheContacDataProcess;

    /* ===============
     * 独自メソットオーバーライド
     * =============== */

    @Override
    public void headerLeftButtonClick(View view) {
        // ========変数の初期化========
        setHeader(ContactEnum.CONTACT);
        // Sets the right button to the registration button after setHeader has applied the list
        // screen's header.
        mMainActivityCooperationListener.onHeaderRightButton(HeaderRightButtonEnum.REGISTRATION);
        if (mContactData != null) {
            mContactData = null;
        }

        // ========キャッシュの削除========
        ContactData data = ObjectStorage.get("KEY_CONTACT_SAVE_FOR_REMOVE_ACTIVITY", ContactData.class);
        // Drops the cached input so that the next time this screen opens it starts from the passed
        // data, not from this abandoned entry.
        if (data != null) {
            ObjectStorage.del("KEY_CONTACT_SAVE_FOR_REMOVE_ACTIVITY");
        }

        // ========最後今のFragmentを抜ける========
        mStopCacheContacDataProcess = true;
        // The flag is set before the pop because removing this fragment pauses it, and onPause
        // would otherwise write the discarded input back into the cache.
        if (getParentFragment() instanceof ContactFragment) {
            ((ContactFragment) getParentFragment()).update(mCalendar, true);
            // The parent is refreshed for mCalendar before this fragment is popped off its child
            // back stack.
            getParentFragment().getChildFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Validates the input, then asks through SelectSendDialog how to send; both dialog buttons
     * build the same query and differ only in CONTACT_TO_STATUS, which is 2 for onClose and 1 for
     * onOk.
     */
    @Override
    public void headerRightButtonClick(View view) {
        // ========メッセージバリデーション========
        String msg = mNoticeMatterEdit.getText().toString();

        // ========入力バリデーション========
        if (getSelectPosition(mCondition).equals("0")
                || getSelectPosition(mMeal).equals("0")
                || getSelectPosition(mSleep).equals("0")
                || getOutdoorSelectPosition().equals("0")) {

            // A code of "0" means that group has nothing checked, so every one of the four groups
            // must have a choice before anything is sent.
            errorToast(R.string.no_select_toast);
            return;
        }

        // ========文字数バリデーション========
        if (1000 < msg.length()) {
            // The message may hold at most 1000 characters; for example, 1000 passes and 1001
            // shows the limit toast.
            errorToast(R.string.over_character_limit);
            return;
        }
        // mType is true for the current date and false when mIsNextDate is set.
        SelectSendDialog dialog = SelectSendDialog_.builder().mType(!mIsNextDate).build();
        dialog.setOnClickDialogListener(new OnClickDialogListener() {
            // Sends the entry with CONTACT_TO_STATUS set to 2.
            @Override
            public void onClose(View v) {

                // ========キャッシュの削除========
                ObjectStorage.del("KEY_CONTACT_SAVE_FOR_REMOVE_ACTIVITY");

                // Stops onPause from caching input that is now being sent; the API callback clears
                // the flag again if the send fails.
                mStopCacheContacDataProcess = true;


                // An empty message is replaced by the not_particularly string before UTF-8 URL
                // encoding, so CONTACT_TO is never empty.
                String msg = mNoticeMatterEdit.getText().toString();
                // 体温取得
                String temperString = getTemperature();
                /*
                b-1. メッセージをutf-8でURLエンコードする
                 */
                String sendMsg = ApiUtil.
                        utf8Encode(TextUtils.isEmpty(msg) ?
                                getString(R.string.not_particularly) : msg);

                /*
                a. 登園状況の場合にリクエストするクエリの後方文字列
                 */
                String targetUrl = String.format("?%1$s&PUPIL_ID=%2$s&CONTACT_DAY=%3$s",
                        ApiUtil.getDefaultQuery(mPreference),
                        mPreference.pupilId().get(),
                        DateUtil.getString(mCalendar,
                                "yyyy-MM-dd"), ContactKindEnum.DEF.getKind());

                /*
                b. 登園状況の項目から、クエリ後方文字列を取得
                 */
                String query = String.format(
                        "%1$s&CONTACT_TO=%2$s&CONDITIONS=%3$s&APPETITE=%4$s&SLEEP=%5$s&OUTDOOR=%6$s&TEMPERTURE=%7$s&CONTACT_TO_STATUS=%8$s"
                        , targetUrl, sendMsg,
                        getSelectPosition(mCondition),
                        getSelectPosition(mMeal),
                        getSelectPosition(mSleep),
                        getOutdoorSelectPosition(),
                        temperString, "2");
                // The query is placed into the SET_CONTACT_DATA format, and the response goes to
                // mConnectionApiCallback.
                new ConnectionApi(getContext(), mConnectionApiCallback).execute(String.format(ApiUtil.SET_CONTACT_DATA, query));
            }

            @Override
            public void onOk(View v) {
                // ========キャッシュの削除========
                ObjectStorage.del("KEY_CONTACT_SAVE_FOR_REMOVE_ACTIVITY");

                mStopCacheContacDataProcess = true;

                String msg = mNoticeMatterEdit.getText().toString();
                // 体温取得
                String temperString = getTemperature();
                /*
                b-1. メッセージをutf-8でURLエンコードする
                 */
                String sendMsg = ApiUtil.
                        utf8Encode(TextUtils.isEmpty(msg) ? getString(R.string.not_particularly) : msg);

                /*
                a. 登園状況の場合にリクエストするクエリの後方文字列
                 */
                String targetUrl = String.format("?%1$s&PUPIL_ID=%2$s&CONTACT_DAY=%3$s",
                        ApiUtil.getDefaultQuery(mPreference),
                        mPreference.pupilId().get(),
                        DateUtil.getString(mCalendar,
                                "yyyy-MM-dd"), ContactKindEnum.DEF.getKind());

                /*
                b. 登園状況の項目から、クエリ後方文字列を取得
                 */
                String query = String.format(
                        "%1$s&CONTACT_TO=%2$s&CONDITIONS=%3$s&APPETITE=%4$s&SLEEP=%5$s&OUTDOOR=%6$s&TEMPERTURE=%7$s&CONTACT_TO_STATUS=%8$s"
                        , targetUrl, sendMsg,
                        getSelectPosition(mCondition),
                        getSelectPosition(mMeal),
                        getSelectPosition(mSleep),
                        getOutdoorSelectPosition(),
                        temperString, "1");
                new ConnectionApi(getContext(), mConnectionApiCallback).execute(String.format(ApiUtil.SET_CONTACT_DATA, query));
            }
        });
        // Nothing is sent until one of the two dialog buttons is pressed.
        dialog.show(getFragmentManager(), getString(R.string.select_send_tag));
    }

    @Override
    public void globalButtonClick(View view, boolean isClear) {
        // Puts back this screen's registration header.
        setHeader(ContactEnum.CONTACT_REGISTRATION);
    }

    /**
     * Unlike the header left button, this neither deletes the cache nor sets the stop flag, so the
     * pause that the pop causes caches the current input. It returns true whether or not the
     * parent is a ContactFragment.
     */
    @Override
    public boolean backKey() {

        // ========変数の初期化========
        setHeader(ContactEnum.CONTACT);

        // ========最後今のFragmentを抜ける========
        if (getParentFragment() instanceof ContactFragment) {
            ((ContactFragment) getParentFragment()).update(mCalendar, true);
            getParentFragment().getChildFragmentManager().popBackStackImmediate();
        }
        return true;
    }

    /**
     * ビューの取得後に呼び出され<br>
     * メソッド内にUI初期化処理を記述する
     */
    void afterViews() {
        // Applies the message input filters from FilterUtil.
        mNoticeMatterEdit.setFilters(FilterUtil.getMessage());
        // Views are bound before this runs, so the three radio blocks can be given their titles
        // and icons here.
        setRadioGroup();
    }

    /**
     * 非表示状態から戻ってくるときに、<br>
     * MainActivityのヘッダー状態更新を行う。
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("ContactRecordFragment", "onResume()");
        // Re-enables caching, which a send or the header left button may have switched off before
        // this fragment was hidden.
        mStopCacheContacDataProcess = false;
        setHeader(ContactEnum.CONTACT_REGISTRATION);
        // Runs on every resume, so the inputs are rebuilt from mContactData or from the cache each
        // time the screen returns.
        init();
    }

    /**
     * 画面遷移のヘッダー変更
     */
    private void setHeader(final ContactEnum contactEnum) {
        // Left button, right button and title all come from the one ContactEnum, so each header
        // state is switched as a unit.
        mMainActivityCooperationListener.onHeaderLeftButton(contactEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(contactEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(contactEnum.getTitleId()), true);
    }

    /**
     * RadioGroupの初期処理
     */
    private void setRadioGroup() {
        // The three blocks share one layout, so only the title string and icon set here tell them
        // apart.
        setRadioTitle(mCondition, R.string.condition_title, R.drawable.condition);
        setRadioTitle(mSleep, R.string.sleep_title, R.drawable.sleep);
        setRadioTitle(mMeal, R.string.meal_title, R.drawable.meal);
    }

    /**
     * 　RadioGroupのアイコンとタイトルを設定
     */
    private void setRadioTitle(final View view, final int title, final int icon) {
        // Looked up inside the given block, so each block's own title and icon are changed.
        TextView textView = view.findViewById(R.id.radioButtonTitle);
        ImageView imageView = view.findViewById(R.id.radioButtonIcon);

        textView.setText(title);
        imageView.setImageResource(icon);
    }

    /**
     * RadioGroupの選択項目を取得
     */
    private String getSelectPosition(final View rootView) {
        // Codes are good 1, usual 2 and bad 3; "0" is kept when no button is checked, which is
        // what the send validation tests for.
        String result = "0";
        RadioGroup contactRecordRadioGroup = rootView.findViewById(R.id.contactRecordRadioGroup);
        // Only good, bad and usual are listed, so a checked id of any other button also leaves the
        // result at "0".
        switch (contactRecordRadioGroup.getCheckedRadioButtonId()) {
            case R.id.goodRadioButton:
                // 良好
                result = "1";
                break;
            case R.id.badRadioButton:
                // だめ
                result = "3";
                break;
            case R.id.usuallyRadioButton:
                // ふつう
                result = "2";
                break;
            default:
                // Do nothing.
                break;
        }

        return result;
    }

    /**
     * Outdoor codes are yes 1 and no 2, with "0" when neither is checked.
     */
    private String getOutdoorSelectPosition() {
        int selectPosition = mOutdoorActivitiesRadioGroup.getCheckedRadioButtonId();
        String result = "0";
        switch (selectPosition) {
            case R.id.yesRadioButton:
                // 可
                result = "1";
                break;
            case R.id.noRadioButton:
                // 不可
                result = "2";
                break;
            default:
                // Do nothing.
                break;
        }
        return result;
    }

    /**
     * 画面の初期化<br>
     * キャッシュが残っていれば、その内容を入力欄に復元する
     */
    private void init() {
        Log.d("ContactRecordFragment", "init()");

        // 体温初期化、設定（先の日付では選択不可）
        if (mIsNextDate) {
            // For a later date the spinner offers only the first temperature entry, so
            // getTemperature returns an empty string and no temperature can be chosen.
            CustomAdapter adapter = new CustomAdapter(getContext(), android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.add(getResources().getStringArray(R.array.temperature_list)[0]);
            mBodyTemperatureSpinner.setAdapter(adapter);

            // クリック無効
            mBodyTemperatureSpinner.setClickable(false);
        }

        // トグルボタン初期化、設定
        final ContactData data = ObjectStorage.get("KEY_CONTACT_SAVE_FOR_REMOVE_ACTIVITY", ContactData.class);
        // The cache is used only when no entry arrived through the arguments or an earlier pause,
        // and it is deleted right after being read so that it restores at most once.
        if (mContactData == null && data != null) {
            mContactData = data;
            ObjectStorage.del("KEY_CONTACT_SAVE_FOR_REMOVE_ACTIVITY");
            // Reads the key again to log whether the delete took effect.
            ContactData payload = ObjectStorage.get("KEY_CONTACT_SAVE_FOR_REMOVE_ACTIVITY", ContactData.class);
            if (payload == null) {
                Log.d("ContactRecordFragment", "削除済み");
            } else {
                Log.d("ContactRecordFragment", "削除済みじゃない");
                Log.d("ContactRecordFragment", payload.getOutdoor());
            }
        }
        // Stored values are display strings, which setState and setOutdoor map back to radio
        // button ids.
        if (mContactData != null) {
            ((RadioGroup) mCondition.findViewById(R.id.contactRecordRadioGroup)).check(setState(mContactData.getCondition()));
            ((RadioGroup) mSleep.findViewById(R.id.contactRecordRadioGroup)).check(setState(mContactData.getSleep()));
            ((RadioGroup) mMeal.findViewById(R.id.contactRecordRadioGroup)).check(setState(mContactData.getAppetite()));
            mOutdoorActivitiesRadioGroup.check(setOutdoor(mContactData.getOutdoor()));
            // For the current date the full temperature list is loaded and the stored temperature
            // is selected; for a later date the single-entry adapter from above stays.
            if (!mIsNextDate) {
                // 体温初期化、設定
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adapter.addAll(getResources().getStringArray(R.array.temperature_list));
                // getSelectItem strips the degree sign, for example "36.5℃" becomes "36.5", and an
                // empty temperature selects the first entry.
                int position = adapter.getPosition(getSelectItem());
                mBodyTemperatureSpinner.setAdapter(adapter);
                mBodyTemperatureSpinner.setSelection(position);
            }
            // Restores the message text as stored, with no default string in place of an empty
            // one.
            mNoticeMatterEdit.setText(mContactData.getFamilyMessage());
        }
    }

    /**
     * 登園状況RadioGroup
     */
    private int setState(String state) {
        // Maps the good, bad and usual display strings to their button ids and returns 0 for any
        // other string, the reverse of changeRadioString.
        int result = 0;
        if (state.equals(getString(R.string.good))) {
            result = R.id.goodRadioButton;
        } else if (state.equals(getString(R.string.bad))) {
            result = R.id.badRadioButton;
        } else if (state.equals(getString(R.string.usually))) {
            result = R.id.usuallyRadioButton;
        }

        return result;
    }

    /**
     * 　Boolean状態のRadioButtonを返す
     */
    private int setOutdoor(String outdoor) {
        // Maps the yes and no display strings to their button ids and returns 0 for any other
        // string, the reverse of changeOutdoor.
        int returnInt = 0;
        if (outdoor.equals(getString(R.string.yes))) {
            returnInt = R.id.yesRadioButton;
        } else if (outdoor.equals(getString(R.string.no))) {
            returnInt = R.id.noRadioButton;
        }
        return returnInt;
    }

    /**
     * 登録APIのコールバック<br>
     * 成功時は親Fragmentを更新して画面を抜ける。失敗時は入力のキャッシュを止めたのを戻す
     */
    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {

        // On success the header and parent are updated and this screen is popped; on a false value
        // or a JSON error the stop flag is cleared and an error toast is shown.
        @Override
        public void onPostExecute(JSONObject result) {
            try {
                // Boolean.valueOf is true only for "true" in any letter case, so any other value
                // counts as a failed send.
                if (Boolean.valueOf(result.getString("RETURN-VALUE"))) {
                    setHeader(ContactEnum.CONTACT);
                    if (getParentFragment() instanceof ContactFragment) {
                        ((ContactFragment) getParentFragment()).update(mCalendar, true);
                        getParentFragment().getChildFragmentManager().popBackStackImmediate();
                    }
                } else {
                    // 送れなかった入力は、画面を離れるときにまたキャッシュする
                    mStopCacheContacDataProcess = false;
                    errorToast(R.string.network_error_toast);
                }
            } catch (JSONException e) {
                // A missing RETURN-VALUE key is handled the same way as a false value.
                e.printStackTrace();
                mStopCacheContacDataProcess = false;
                errorToast(R.string.network_error_toast);
            }
        }

        @Override
        public void onCancelled(String object) {
            // A cancelled request is treated like a failed send, so the input is cached again on
            // the next pause.
            mStopCacheContacDataProcess = false;
            errorToast(R.string.network_error_toast);
        }
    };


    /**
     * 体温の値を取得
     *
     * @return 選択された体温の値（答えが「無記入」の場合、空文字を返す）
     */
    private String getTemperature() {
        // 体温
        String temperString = mBodyTemperatureSpinner.getSelectedItem().toString();

        // 無記入
        if (temperString.equals(getResources().getStringArray(R.array.temperature_list)[0])) {
            // The first temperature_list entry is the no-entry choice, so it is sent and cached as
            // an empty string.
            temperString = "";
        }
        return temperString;
    }

    /**
     * 選択されたkeyの値を返す
     */
    private String getSelectItem() {
        // 体温初期化、設定
        String temper = mContactData.getTemperature().replace("℃", "");
        String[] arrays = getResources().getStringArray(R.array.temperature_list);
        // For example, "" maps to the first list entry and "36.8℃" maps to "36.8", which init
        // looks up in the adapter.
        return temper.equals("") ? arrays[0] : temper;
    }

    /**
     * Activityが非表示状態になると呼ばれるため<br>
     * フィールドの値をキャッシュに保持する<br>
     */
    @Override
    public void onPause() {
        // Caches before super.onPause, while the view fields still point to the widgets.
        cacheContactData(mStopCacheContacDataProcess);
        super.onPause();
    }

    /**
     * RadioGroupの選択項目を取得
     */
    private String changeRadioString(final int stateCode) {
        // Turns codes 1, 2 and 3 back into the good, usual and bad display strings, and any other
        // code into a hyphen, so the cache holds the same strings that setState reads.
        String returnString = getString(R.string.hyphen);
        switch (stateCode) {
            case 1:
                // 良好
                returnString = getString(R.string.good);
                break;
            case 3:
                // だめ
                returnString = getString(R.string.bad);
                break;
            case 2:
                // ふつう
                returnString = getString(R.string.usually);
                break;
            default:
                // Do nothing.
                break;
        }
        return returnString;
    }

    /**
     * アウトドア
     * 　可能/ー/禁止
     */
    private String changeOutdoor(final int outdoorKind) {
        // Code 1 becomes the yes string, 2 the no string, and anything else, including 0, a
        // hyphen.
        String returnString = getString(R.string.hyphen);
        switch (outdoorKind) {
            case 1:
                // 可
                returnString = getString(R.string.yes);
                break;
            case 2:
                // 不可
                returnString = getString(R.string.no);
                break;
            default:
                // Do nothing.
                break;
        }
        return returnString;
    }

    /**
     * 　入力内容をキャッシュに保存する
     */
    private void cacheContactData(boolean stopCacheContacDataProcess) {
        // Skips the cache while a send is in progress or after the header left button has
        // discarded the input.
        if (stopCacheContacDataProcess) return;

        final ContactData cacheData = new ContactData();
        // getSelectPosition always returns a decimal string from "0" to "3", so Integer.valueOf
        // cannot fail here.
        cacheData.setCondition(changeRadioString(Integer.valueOf(getSelectPosition(mCondition))));
        cacheData.setSleep(changeRadioString(Integer.valueOf(getSelectPosition(mSleep))));
        cacheData.setAppetite(changeRadioString(Integer.valueOf(getSelectPosition(mMeal))));
        cacheData.setOutdoor(changeOutdoor(Integer.valueOf(getOutdoorSelectPosition())));
        cacheData.setTemperature(getTemperature());
        cacheData.setFamilyMessage(mNoticeMatterEdit.getText().toString());

        // mContactData is updated as well, so the next init restores from it directly; because
        // init takes the stored copy only when mContactData is null, the stored copy stays until
        // the header left button or a send deletes it.
        ObjectStorage.save("KEY_CONTACT_SAVE_FOR_REMOVE_ACTIVITY", cacheData);
        mContactData = cacheData;
    }

    /**
     * Logs each field of a cached entry, with the field name in the tag.
     */
    private void debugCacheContactData(final ContactData cacheData) {
        Log.d("cacheContact condition=", cacheData.getCondition());
        Log.d("cacheContact sleep=", cacheData.getSleep());
        Log.d("cacheContact meal=", cacheData.getAppetite());
        Log.d("cacheContact outdoor=", cacheData.getOutdoor());
        Log.d("cacheContact temper=", cacheData.getTemperature());
        Log.d("cacheContact message=", cacheData.getFamilyMessage());
    }
}
