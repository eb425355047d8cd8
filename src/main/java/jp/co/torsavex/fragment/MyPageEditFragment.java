/*
 * Builds the profile editing screen for one pupil, chosen by mPupilId: the pupil's icon, family
 * members, hospitals, medical history, checkup dates and vaccinations. afterViews starts a
 * GET_PUPIL request and meanwhile builds the spinner adapters and each section's hidden "add"
 * form; mPupilApiCallback then redraws every section from the JSON and keeps parallel lists of row
 * layouts and server records. Each section's add button sends one create request, and on success
 * its callback fetches the pupil again. The header's right button validates all rows, then sends
 * one update per row plus the medical history and the icon, and mAllApiCallback counts the replies
 * before popping back. Photo picking runs through a dialog, an activity result and the host's
 * trimming step, and ends in mIconView.
 */
package jp.co.torsavex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ByteConnectionApi;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.apis.ImageApi;
import jp.co.torsavex.dialog.SelectDateDialog;
import jp.co.torsavex.dialog.SelectDateDialog_;
import jp.co.torsavex.dialog.SelectPhotoDialog;
import jp.co.torsavex.dialog.SelectPhotoDialog_;
import jp.co.torsavex.entity.FamilyData;
import jp.co.torsavex.entity.HospitalData;
import jp.co.torsavex.entity.PupilData;
import jp.co.torsavex.entity.VaccinatedData;
import jp.co.torsavex.enums.MyPageEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.interfaces.ImageApiCallback;
import jp.co.torsavex.interfaces.OnClickDialogListener;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.DateUtil;
import jp.co.torsavex.util.ExternalAppUtil;
import jp.co.torsavex.util.FilterUtil;
import jp.co.torsavex.util.FmUtil;
import jp.co.torsavex.util.FragmentManagerUtil;
import jp.co.torsavex.views.CustomAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プロフィール編集.
 *
 */
@EFragment(R.layout.activity_my_page_edit)
public class MyPageEditFragment extends BasisFragment {

    /**
     * 未入力テキスト.
     */
    private final String NO_INPUT_TEXT = "未入力";

    /**
     * 1年の始まりの月.
     */
    private static final int MIN_MONTH = 1;

    /**
     * 1年の終わりの月.
     */
    private static final int MAX_MONTH = 12;

    /**
     * 記録を始める一番古い年.
     */
    private static final int MIN_YEAR = 2010;


    /**
     * 園児ID.
     */
    @FragmentArg
    String mPupilId = "NoData";

    /**
     * Section containers injected by AndroidAnnotations once the layout exists. The sections reuse
     * the same child IDs (addButtonArea, createDataArea, selectButtonArea, createData,
     * dataDisplayArea), so every lookup below goes through one of these views to reach the right
     * section.
     */
    @ViewById(R.id.editChildIconButton)
    View mEditChildIconButton;
    @ViewById(R.id.editFamily)
    View mEditFamily;
    @ViewById(R.id.editHospital)
    View mEditHospital;
    @ViewById(R.id.editAnamnesis)
    View mEditAnamnesis;
    @ViewById(R.id.editMedicalCheckup)
    View mEditMedicalCheckup;
    @ViewById(R.id.editPrevention)
    View mEditPrevention;

    /**
     * ヘッダ右ボタンのクリックカウント
     */
    int HeadRightButtonCount = 0;


    /**
     * 年の「ArrayAdapter」.
     */
    ArrayAdapter<String> mYearArrayAdapter = null;
    /**
     * 月の「ArrayAdapter」.
     */
    ArrayAdapter<String> mMonthArrayAdapter = null;
    /**
     * 種別の「ArrayAdapter」.
     */
    ArrayAdapter<String> mTypeArrayAdapter = null;
    /**
     * 回数の「ArrayAdapter」.
     */
    ArrayAdapter<String> mTimesArrayAdapter = null;
    /**
     * 送迎の「ArrayAdapter」.
     */
    ArrayAdapter<String> mTransfereeArrayAdapter = null;
    /**
     * 送迎のグレーの「ArrayAdapter」.
     */
    CustomAdapter mGrayTransfereeArrayAdapter = null;
    /**
     * 種別のグレーの「ArrayAdapter」.
     */
    CustomAdapter mGrayTypeArrayAdapter = null;
    /**
     * 回数のグレーの「ArrayAdapter」.
     */
    CustomAdapter mGrayTimesArrayAdapter = null;

    /**
     * コールバック最大数.
     */
    private int mMaxCallback = 0;
    /**
     * コールバック完了数.
     */
    private int mCallbackPosition = 0;
    /**
     * 基本情報レイアウト.
     */
    LinearLayout mChildLayout = null;
    /**
     * 家族情報レイアウトのリスト.
     */
    ArrayList<LinearLayout> mFamilyLayoutList = new ArrayList<>();
    /**
     * 新規のレイアウト.
     */
    LinearLayout mNewFamilyLayout = null;
    /**
     * かかりつけ病院情報レイアウトのリスト.
     */
    ArrayList<LinearLayout> mHospitalLayoutList = new ArrayList<>();
    /**
     * 新規のレイアウト.
     */
    LinearLayout mNewHospitalLayout = null;
    /**
     * 既往歴情報レイアウト.
     */
    LinearLayout mAnamesisLayout = null;
    /**
     * 医療受診情報レイアウトのリスト.
     */
    ArrayList<LinearLayout> mMedicalCheckupLayoutList = new ArrayList<>();
    /**
     * 新規のレイアウト.
     */
    LinearLayout mNewMedicalCheckupLayout = null;

    /**
     * 予防接種情報レイアウトのリスト.
     */
    ArrayList<LinearLayout> mPreventionLayoutList = new ArrayList<>();
    /**
     * 新規のレイアウト.
     */
    LinearLayout mNewPreventionLayout = null;

    /**
     * 写真の設定先アイコン.
     */
    ImageView mIconView = null;
    /**
     * 進捗ダイアログ.
     */
    private ProgressDialog mProgressDialog;

    /**
     * カメラで決めたい写真を使う時の「URI」.
     */
    private Uri mCameraUri;
    /**
     * Server records kept for the update pass. Each list is built from the same list as its
     * matching layout list (mFamilyLayoutList and so on), in the same order, so index i in one
     * matches index i in the other. headerRightButtonClick depends on this when it calls
     * get(position).
     */
    ArrayList<FamilyData> mFamilyDataList = new ArrayList<>();
    ArrayList<HospitalData> mHospitalDataList = new ArrayList<>();
    ArrayList<Calendar> mMedicalDataList = new ArrayList<>();
    ArrayList<VaccinatedData> mVaccinatedDataList = new ArrayList<>();
    /**
     * Scratch values that headerRightButtonClick overwrites on every pass of its family loop; no
     * other method in the class reads them.
     */
    private String mFamilyAddles;
    private String mNowLoginAddles;

    /**
     * Set in the family loop to the stored address of the row that belongs to the logged-in
     * account.
     */
    private String mNowAccount;


    /**
     * Request code 1 is the gallery, where the picked image's URI comes back in the result intent.
     * Request code 2 is the camera, whose output URI was saved in mCameraUri before launch because
     * the result carries none. In both cases the decoded, orientation-corrected bitmap goes to the
     * host activity's onTrimming, and the trimmed image comes back through trimming(). A result
     * other than RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            Bitmap bitmap = null;
            switch (requestCode) {
                case 1 :
                    // A gallery result can arrive without data or without a URI. In that case
                    // nothing is decoded and no trimming starts.
                    if (null != data && null != data.getData()) {
                        Uri uri = data.getData();
                        try {
                            bitmap = getCorrectlyRotatedImage(uri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (null != bitmap) {
                            mMainActivityCooperationListener.onTrimming(bitmap, false);
                        }
                    }
                    break;
                case 2 :
                    // The camera path reads mCameraUri as set in onClickSelectPhoto just before
                    // startActivityForResult(intent, 2).
                    FmUtil.debugLog("PhotoUrl : ", mCameraUri.toString());

                    try {
                        bitmap = getCorrectlyRotatedImage(mCameraUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (null != bitmap) {
                        mMainActivityCooperationListener.onTrimming(bitmap, false);
                    }
                    break;
            }
        }
    }

    /**
     * 全体で利用するコールバック処理.
     */
    private ConnectionApiCallback mAllApiCallback = new ConnectionApiCallback() {

        // Counts every reply from the bulk save, success or failure alike. RETURN-VALUE goes
        // through Boolean.valueOf, so only the text "true" (case ignored) counts as success, and
        // the result is only logged. When the count reaches mMaxCallback, the progress dialog
        // closes and the screen pops back. With 2 family rows, 1 hospital, 0 checkups and 3
        // vaccinations, mMaxCallback is 2+1+0+3+1 = 7, so the seventh reply closes the screen.
        @Override
        public void onPostExecute(JSONObject response) {
            mCallbackPosition++;
            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    FmUtil.log(Log.DEBUG, getTag(), "成功");
                } else {
                    FmUtil.log(Log.DEBUG, getTag(), "失敗");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            FmUtil.log(Log.DEBUG, "MyPageEditFragment success mMaxCallback=", "" + mMaxCallback);
            FmUtil.log(Log.DEBUG, "MyPageEditFragment success mCallbackPosition=", "" + mCallbackPosition);
            // Because of <= rather than ==, a count that goes past the total still triggers the
            // close. The icon upload uses mChildPicApiCallback and is not part of this count.
            if (mMaxCallback <= mCallbackPosition) {
                stopProgress();
                // MyPageFragmentへ
                setHeader(MyPageEnum.MY_PAGE);
                getParentFragment().getChildFragmentManager().popBackStackImmediate();
            }
        }

        // A cancelled request also advances the count. Without this, one failed request would
        // leave the non-cancelable progress dialog on screen for good.
        @Override
        public void onCancelled(String reason) {
            mCallbackPosition++;
            FmUtil.log(Log.DEBUG, "MyPageEditFragment onCancelled reason=", "" + reason);
            FmUtil.log(Log.DEBUG, "MyPageEditFragment onCancelled mMaxCallback=", "" + mMaxCallback);
            FmUtil.log(Log.DEBUG, "MyPageEditFragment onCancelled mCallbackPosition=", "" + mCallbackPosition);
            if (mMaxCallback <= mCallbackPosition) {
                stopProgress();
                // MyPageFragmentへ
                setHeader(MyPageEnum.MY_PAGE);
                getParentFragment().getChildFragmentManager().popBackStackImmediate();
            }
        }
    };

    /**
     * 子供アイコン更新コールバック処理.
     */
    private ConnectionApiCallback mChildPicApiCallback = new ConnectionApiCallback() {
        // Handles the icon upload started from headerRightButtonClick. It only logs, and it is not
        // counted, so the screen can pop back before this reply arrives.
        @Override
        public void onPostExecute(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    FmUtil.log(Log.DEBUG, getTag(), "成功");
                } else {
                    FmUtil.log(Log.DEBUG, getTag(), "失敗");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String reason) {

        }
    };

    /**
     * 園児情報コールバック処理.
     */
    private ConnectionApiCallback mPupilApiCallback = new ConnectionApiCallback() {

        // Hides the keyboard, then redraws every section only when RETURN-VALUE is true. On any
        // other value the screen keeps what it showed. Sections are filled in a fixed order, so a
        // JSONException in one, such as a missing HOSPITAL array, stops every section after it
        // from being redrawn.
        @Override
        public void onPostExecute(JSONObject response) {
            // キーボードの非表示処理
            hideSoftwareKeyboard(getView());

            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {

                    // The pupil record sits under the string key "0". PUPIL, FAMIRY, HOSPITAL,
                    // MEDICAL and VACCINATED are read from inside it.
                    JSONObject child = response.getJSONObject("0");
                    PupilData pupilData = new PupilData(child.getJSONObject("PUPIL"), getContext());

                    // Each setX call below both redraws its section and replaces the matching
                    // m…DataList, keeping the layout list and the data list the same length.
                    drawChildIcon(pupilData);   //アイコンを表示
                    setFamily(child.getJSONArray("FAMIRY"));    //家族を処理
                    setHospital(child.getJSONArray("HOSPITAL"));
                    drawAnamnesis(pupilData.getAnamnesis());
                    setMedicalCheckup(child.getJSONArray("MEDICAL"));
                    setPrevention(child.getJSONArray("VACCINATED"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String reason) {

        }
    };

    /**
     * 家族情報コールバック処理.
     */
    private ConnectionApiCallback mFamilyApiCallback = new ConnectionApiCallback() {
        // After a family member is added, the whole pupil is fetched again so the new row appears
        // among the editable rows with the record the server returns. Nothing happens on failure.
        @Override
        public void onPostExecute(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    // 成功の場合、表示更新
                    ConnectionApi api = new ConnectionApi(getContext(), mPupilApiCallback, false);
                    api.execute(String.format(ApiUtil.GET_PUPIL, ApiUtil.getDefaultQuery(mPreference), mPupilId));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String reason) {

        }
    };

    /**
     * Same reload-on-success flow as the family callback, used by the hospital add button.
     */
    private ConnectionApiCallback mHospitalApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    // 成功の場合、表示更新
                    ConnectionApi api = new ConnectionApi(getContext(), mPupilApiCallback, false);
                    api.execute(String.format(ApiUtil.GET_PUPIL, ApiUtil.getDefaultQuery(mPreference), mPupilId));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String reason) {

        }
    };

    /**
     * Same reload-on-success flow, built for medical history requests.
     */
    private ConnectionApiCallback mAnamnesisApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    // 成功の場合、表示更新
                    ConnectionApi api = new ConnectionApi(getContext(), mPupilApiCallback, false);
                    api.execute(String.format(ApiUtil.GET_PUPIL, ApiUtil.getDefaultQuery(mPreference), mPupilId));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String reason) {

        }
    };

    /**
     * Same reload-on-success flow, used by the checkup add button.
     */
    private ConnectionApiCallback mMedicalCheckupApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    // 成功の場合、表示更新
                    ConnectionApi api = new ConnectionApi(getContext(), mPupilApiCallback, false);
                    api.execute(String.format(ApiUtil.GET_PUPIL, ApiUtil.getDefaultQuery(mPreference), mPupilId));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String reason) {

        }
    };
    /**
     * Used by the vaccination add button. Unlike the other add flows, the add form stays open
     * until the server answers. On success the pupil is fetched again and the form is closed and
     * replaced. On failure a toast is shown and the form keeps what was entered.
     */
    private ConnectionApiCallback mPreventionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {


                    // 成功の場合、表示更新
                    FmUtil.log(Log.DEBUG, "Url", "get_pupil");
                    ConnectionApi api = new ConnectionApi(getContext(), mPupilApiCallback, false);
                    api.execute(String.format(ApiUtil.GET_PUPIL, ApiUtil.getDefaultQuery(mPreference), mPupilId));
                    // The three areas switch back to the collapsed state: only the "+ add" button
                    // is visible.
                    mEditPrevention.findViewById(R.id.addButtonArea).setVisibility(View.VISIBLE);
                    mEditPrevention.findViewById(R.id.createDataArea).setVisibility(View.GONE);
                    mEditPrevention.findViewById(R.id.selectButtonArea).setVisibility(View.GONE);
                    /*
                        追加領域の選択制限解除
                     */
                    ViewGroup createData = mEditPrevention.findViewById(R.id.createData);
                    // The form is replaced rather than cleared, so the date text and both spinners
                    // start blank again. getPreventionEdit keeps the blank first entry in the
                    // shared adapters.
                    LinearLayout preventionEdit;
                    createData.removeAllViews();
                    preventionEdit = getPreventionEdit();
                    createData.addView(preventionEdit);
                    mNewPreventionLayout = preventionEdit;
                } else {
                    // Any RETURN-VALUE other than "true" lands here.
                    errorToast(R.string.no_setting_toast);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String reason) {

        }
    };

    /**
     * Leaves without sending anything; edits in the rows are dropped along with the fragment.
     */
    @Override
    public void headerLeftButtonClick(View view) {
        // MyPageFragmentへ
        setHeader(MyPageEnum.MY_PAGE);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    /**
     * Runs in order: the double-tap guard, required-field checks, mail checks, then the progress
     * dialog, the icon upload, and one update request per row. Hospitals go first, then medical
     * history, checkups, vaccinations and family. Every update except the icon reports to
     * mAllApiCallback.
     */
    @Override
    public void headerRightButtonClick(View view) {

        /*
            連打防止処理
         */
        HeadRightButtonCount++;
        // The first tap raises the counter to 1 and passes. Later taps see 2 or more and return.
        // The counter goes back to 0 only when validation fails or afterViews runs, so after a
        // save has started, further taps do nothing.
        if(HeadRightButtonCount>1){
            return;
        }

        /*
            入力チェック
         */
        if ( familyCheck(mFamilyLayoutList) || hospitalCheck(mHospitalLayoutList)){
            // 必須項目に未入力がある為、更新を中止し適切な処理をユーザに促す
           errorToast(R.string.no_setting_toast);
            // 入力を直した後に再度登録できるようにする
            HeadRightButtonCount = 0;
            return;
        }

        /*
            家族情報のメール検証
         */
        if(familyCheckMail(mFamilyLayoutList)){
            // familyCheckMail has already shown its own toast, so only the guard is reset here.
            HeadRightButtonCount = 0;
            return;
        }

        /*
            登録処理
         */
        // 入力された情報を登録する
        // 次ProgressBarを表示しよう
        startProgress();

        // 子供アイコンを更新
        ImageView editChildIcon = mEditChildIconButton.findViewById(R.id.editChildIcon);
        // Skipped when the icon view is missing from the layout. Otherwise the current drawable is
        // uploaded on every save, edited or not.
        if (null != editChildIcon) {
            childImageUpdate(editChildIcon);
        }
        // MaxPosition 家族リスト + かかりつけ病院リスト + 医療受診リスト + 予防接種リスト + 既往歴
        mMaxCallback = mFamilyLayoutList.size() + mHospitalLayoutList.size() + mMedicalCheckupLayoutList.size()
                + mPreventionLayoutList.size() + 1;
        // Both counters are set before the first counted request is sent, so no reply is compared
        // against values from an earlier save.
        mCallbackPosition = 0;
        int familyListPosition = 0;     //family_list
        int hospitalListPosition = 0;   //hospital_list
        // かかりつけ病院リストを更新
        for (LinearLayout linearLayout : mHospitalLayoutList) {
            // Relies on mHospitalDataList matching mHospitalLayoutList by index. drawHospital and
            // setHospital build both from the same list, so the sizes agree.
            hospitalUpdate(linearLayout, mHospitalDataList.get(hospitalListPosition).getHospitalId());
            hospitalListPosition++;
        }
        // 既往歴リストを更新
        anamesisUpdate(mAnamesisLayout);
        int medicalListPosition = 0;    //medicalcheckup_list
        // 医療受診リストを更新
        for (LinearLayout linearLayout : mMedicalCheckupLayoutList) {
            // Passes the checkup's stored date. medicalCheckupUpdate sends it as the key of the
            // existing record, next to the date now shown in the row.
            medicalCheckupUpdate(linearLayout, mMedicalDataList.get(medicalListPosition));
            medicalListPosition++;
        }
        int preventionListPosition = 0; //prevention_list
        // 最新の予防接種リストを更新
        for (LinearLayout linearLayout : mPreventionLayoutList) {
            // Each row is paired with the VaccinatedData at the same index, which drawPrevention
            // created from the same list.
            preventionUpdate(linearLayout, mVaccinatedDataList.get(preventionListPosition).getVaccinatedId());
            preventionListPosition++;
        }

        // 家族リストを更新
        for (LinearLayout linearLayout : mFamilyLayoutList) {
            // familyListPosition advances once per row in both branches, so the row and its
            // FamilyData stay paired. Only the row whose stored mail equals the logged-in address
            // takes the first branch.
            mNowLoginAddles = mPreference.loginMailAddles().get();
            mFamilyAddles = mFamilyDataList.get(familyListPosition).getMail();
            if (mNowLoginAddles.equals(mFamilyAddles)) {
                mNowAccount = mFamilyAddles;

                String userId = mFamilyDataList.get(familyListPosition).getUserId();
                familyListPosition++;

                if (mNowLoginAddles.equals(mNowAccount)) {
                    EditText mailEdit = linearLayout.findViewById(R.id.setMailEdit);
                    String variableMailAddles = mailEdit.getText().toString();

                    // The update goes out before the stored login address is overwritten. Anything
                    // the request builder reads from mPreference therefore still sees the old
                    // address; later reads of loginMailAddles see the edited one.
                    familyUpdate(linearLayout, userId);

                    // ログイン情報更新
                    mPreference.loginMailAddles().put(variableMailAddles.toString());
                }
            }else{
                // Rows of other family members are sent as they are, with no change to the stored
                // login.
                String userId = mFamilyDataList.get(familyListPosition).getUserId();
                familyListPosition++;
                familyUpdate(linearLayout, userId);                //メールアドレスは関係ない
            }
        }
    }

    /**
     * Adds the child-select page over this one instead of replacing it, and records the step on
     * the back stack under my_page_tag. Returning from it shows this edit screen again. isClear is
     * not read.
     */
    @Override
    public void globalButtonClick(View view, boolean isClear) {
        setHeader(MyPageEnum.CHILD_SELECT);
        // MyPageEditFragmentとは別にして、園児を切り替えられるようにする
        getParentFragment().getChildFragmentManager().beginTransaction()
                .addToBackStack(getResources().getString(R.string.my_page_tag))
                .add(R.id.managerHierarchy, FragmentManagerUtil.getMyPage(MyPageEnum.CHILD_SELECT)).commit();
    }

    /**
     * Returning true marks the back key as handled, so the host does not run its own back action
     * after this pop.
     */
    @Override
    public boolean backKey() {
        // MyPageFragmentへ
        setHeader(MyPageEnum.MY_PAGE);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
        return true;
    }

    /**
     * Receives the trimmed bitmap from the host. It is ignored unless onClickSelectPhoto chose a
     * target first. The header is set back to the edit page because the trimming step changed it.
     */
    @Override
    public void trimming(Bitmap bitmap) {
        if (null != mIconView) {
            setHeader(MyPageEnum.MY_PAGE_EDIT);
            mIconView.setImageBitmap(bitmap);
        }
    }

    /**
     * The pupil request is asynchronous, so everything after it runs before its reply. The order
     * matters: setTypeArrayAdapter and setTimesItem must run before setPreventionLayout, because
     * getPreventionEdit reads item 0 of those adapters. setGrayTransfereeArrayAdapter must run
     * before setFamilyLayout, whose permission listener switches to that adapter.
     */
    @AfterViews
    void afterViews() {
        // 子供情報を取得して、childIconとchildProfileに表示
        ConnectionApi api = new ConnectionApi(getContext(), mPupilApiCallback);
        api.execute(String.format(ApiUtil.GET_PUPIL, ApiUtil.getDefaultQuery(mPreference), mPupilId));

        setYearItem();
        setMonthItem();
        setTypeArrayAdapter();
        setTimesItem();
        setTransfereeArrayAdapter();
        setGrayTransfereeArrayAdapter();
        setGrayTypeArrayAdapter();
        setGrayTimesItem();
        setFamilyLayout();
        setHospitalLayout();
        setAnamnesisLayout();
        setMedicalCheckupLayout();
        setPreventionLayout();

        // setClickListener
        mEditChildIconButton.setOnClickListener(view -> onClickSelectPhoto(view));
        // Clears the double-tap guard each time the views are built again.
        HeadRightButtonCount = 0;
    }

    /**
     * Sets the left button, right button and title text from one MyPageEnum entry.
     */
    public void setHeader(final MyPageEnum myPageEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(myPageEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(myPageEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(myPageEnum.getTitleId()), true);
    }

    /**
     * 家族情報のセッター.
     *
     * @param family
     * @throws JSONException
     */
    private void setFamily(JSONArray family) throws JSONException {
        // Each FamilyData gets its array index. The rows are drawn first and the list is stored
        // afterwards. If parsing throws part-way, neither the rows nor the stored list change.
        ArrayList<FamilyData> familyList = new ArrayList<>();
        for (int i = 0; i < family.length(); i++) {
            JSONObject jsonObject = family.getJSONObject(i);
            familyList.add(new FamilyData(i, jsonObject, getContext()));
        }
        drawFamily(familyList);
        // コールバックのためにデータ保持
        mFamilyDataList = familyList;
    }

    /**
     * 病院情報のセッター.
     *
     * @param hospital
     * @throws JSONException
     */
    private void setHospital(JSONArray hospital) throws JSONException {
        // Same pattern as setFamily, for hospital records.
        ArrayList<HospitalData> hospitalList = new ArrayList<>();
        for (int i = 0; i < hospital.length(); i++) {
            JSONObject jsonObject = hospital.getJSONObject(i);
            hospitalList.add(new HospitalData(i, jsonObject));
        }
        drawHospital(hospitalList);
        // コールバックのためにデータ保持
        mHospitalDataList = hospitalList;
    }

    /**
     * 定期健診のセッター.
     *
     * @param medicalCheckup
     * @throws JSONException
     */
    private void setMedicalCheckup(JSONArray medicalCheckup) throws JSONException {
        // A CHECK_DATE that fails to parse as yyyy-MM-dd is left out, so this list can be shorter
        // than the JSON array. The rows and mMedicalDataList are still built from the same
        // shortened list, so their indexes still line up.
        ArrayList<Calendar> medicalCheckUpList = new ArrayList<>();
        for (int i = 0; i < medicalCheckup.length(); i++) {
            JSONObject jsonObject = medicalCheckup.getJSONObject(i);
            try {
                medicalCheckUpList.add(DateUtil.getCalendar(jsonObject.getString("CHECK_DATE"), "yyyy-MM-dd"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Rows are drawn before the list is stored, the same order as the other setters.
        drawMedicalCheckup(medicalCheckUpList);
        // コールバックのためにデータ保持
        mMedicalDataList = medicalCheckUpList;
    }

    /**
     * 予防接種のセッター.
     *
     * @param vaccinatedList
     * @throws JSONException
     */
    private void setPrevention(JSONArray vaccinatedList) throws JSONException {
        // Same pattern as setFamily, for vaccination records.
        ArrayList<VaccinatedData> vaccinatedDataList = new ArrayList<>();
        for (int i = 0; i < vaccinatedList.length(); i++) {
            JSONObject jsonObject = vaccinatedList.getJSONObject(i);
            vaccinatedDataList.add(new VaccinatedData(i, jsonObject));
        }
        drawPrevention(vaccinatedDataList);
        // コールバックのためにデータ保持
        mVaccinatedDataList = vaccinatedDataList;
    }

    /**
     * 家族情報 必須チェック処理.
     *
     * @param familyList
     * @return
     */
    private boolean familyCheck(ArrayList<LinearLayout> familyList) {

        // Returns true at the first row with an empty name, mail or phone. Text made only of
        // spaces counts as filled. With no family rows it returns false.
        for(LinearLayout familyInfo : familyList){

            String mailAddles = ((EditText) familyInfo.findViewById(R.id.setMailEdit)).getText().toString();
            String name = ((EditText) familyInfo.findViewById(R.id.setNameEdit)).getText().toString();
            String phone = ((EditText) familyInfo.findViewById(R.id.setPhoneEdit)).getText().toString();

            if(name.equals("") || mailAddles.equals("") || phone.equals("") ){
                return true;
            }
        }
        return false;
    }

    /**
     * A bad format or disallowed symbols stop the check at once with their own toast. A duplicate
     * only sets isError and ends the inner loop, so every row is still checked. With two rows both
     * holding the same address, the duplicate toast is shown twice, once for each row.
     */
    private boolean familyCheckMail(ArrayList<LinearLayout> familyList) {

        boolean isError = false;
        for(LinearLayout familyInfo : familyList){

            String mailAddles = ((EditText) familyInfo.findViewById(R.id.setMailEdit)).getText().toString();

            if(!FilterUtil.isEffectivenessMail(mailAddles)){
                errorToast(R.string.invalid_mail_addles_toast);
                return true;
            }

            if(!FilterUtil.isSymbolMail(mailAddles)){
                errorToast(R.string.error_symbols_mail_toast);
                return true;
            }

            // 重複が見つかっても残りの家族のチェックは続ける
            for(LinearLayout inputMail : mFamilyLayoutList){

                // Skips the row itself by reference, since its own text would always match.
                if(inputMail == familyInfo){
                    continue;
                }

                String setMail = ((EditText) inputMail.findViewById(R.id.setMailEdit)).getText().toString();
                // Addresses are compared as exact strings, so a difference only in letter case is
                // not treated as a duplicate.
                if(mailAddles.equals(setMail)){
                    errorToast(R.string.invalid_mail_addles_toast);
                    isError = true;
                    break;
                }
            }
        }
        return isError;
    }

    /**
     * 既往歴 必須チェック処理.
     *
     * @param anamnesisEdit
     * @return
     */
    private boolean anamesisCheck(LinearLayout anamnesisEdit) {

        // Returns true when the medical history text is empty.
        String anamnesisList = ((EditText) anamnesisEdit.findViewById(R.id.anamnesisListEdit)).getText().toString();

        if (anamnesisList.equals("")) return true;
        return false;
    }

    /**
     * 園児アイコン更新処理.
     *
     * @param childIcon
     */
    private void childImageUpdate(ImageView childIcon) {
        // Only a BitmapDrawable gives a bitmap. Any other drawable, or none, leaves childBitmap
        // null, and it is still passed to getImageByte.
        Drawable drawable = childIcon.getDrawable();
        Bitmap childBitmap = null;
        // The parts are written in a fixed order: four text fields, the image part, then a closing
        // boundary. If any write throws, childUpdateBytes stays null and is still handed to
        // setBytes.
        if (null != drawable && childIcon.getDrawable() instanceof BitmapDrawable) {
            childBitmap = ((BitmapDrawable) childIcon.getDrawable()).getBitmap();
        }
        byte[] childUpdateBytes = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // EMAIL is taken from the stored login address when this method runs.
            // headerRightButtonClick calls it before the family loop changes that address.
            byteArrayOutputStream.write(ByteConnectionApi.getTextByte("EMAIL", mPreference.loginMailAddles().get()));
            byteArrayOutputStream.write(ByteConnectionApi.getTextByte("AUTH1", mPreference.authenticationCodeNumber1().get()));
            byteArrayOutputStream.write(ByteConnectionApi.getTextByte("AUTH2", mPreference.authenticationCodeNumber2().get()));
            byteArrayOutputStream.write(ByteConnectionApi.getTextByte("PUPIL_ID", mPupilId));
            byteArrayOutputStream.write(ByteConnectionApi.getImageByte(childBitmap, "pupil_image", "0"));
            byteArrayOutputStream.write(ByteConnectionApi.getBoundary());
            childUpdateBytes = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The ByteArrayOutputStream is closed in the finally block before the request is built.
        // toByteArray already made the copy that is sent.
        ByteConnectionApi api = new ByteConnectionApi(getContext(), mChildPicApiCallback, false);
        api.setBytes(childUpdateBytes);
        api.executeOnExecutor(ApiUtil.SET_PUPIL_IMAGE);
    }


    /**
     * 家族情報更新処理.
     *
     * @param familyLayout
     * @param familyId
     */
    private void familyUpdate(LinearLayout familyLayout, String familyId) {

        // Reads one existing family row and sends it with action "2" and the row's user id. The
        // date is today in year/month/day form with a four-digit year and two-digit month and day.
        // The month gets +1 because Calendar.MONTH counts from 0, so MONTH 0 becomes 01.
        String mailAddles = ((EditText) familyLayout.findViewById(R.id.setMailEdit)).getText().toString();
        String name = ((EditText) familyLayout.findViewById(R.id.setNameEdit)).getText().toString();
        String phone = ((EditText) familyLayout.findViewById(R.id.setPhoneEdit)).getText().toString();
        Calendar now = Calendar.getInstance();
        // Only the date the request is made is sent, not a date taken from the row.
        String date = String.format("%1$d/%2$02d/%3$02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));
        // The relation position is turned into an id by FamilyData. Permission is sent as the
        // spinner position plus 1. Pickup is true only when the first transferee item (position 0)
        // is selected.
        int relationId = FamilyData.getRelationBySpinnerPosition(((Spinner) familyLayout.findViewById(R.id.relationSpinner)).getSelectedItemPosition());
        int permission = ((Spinner) familyLayout.findViewById(R.id.permissionSpinner)).getSelectedItemPosition() + 1;
        boolean pickup = (((Spinner) familyLayout.findViewById(R.id.transfereeSpinner)).getSelectedItemPosition() + 1 == 1);
        Bitmap familyBitmap = null;
        ImageView icon = familyLayout.findViewById(R.id.profileIcon);
        if (null != icon.getDrawable() && icon.getDrawable() instanceof BitmapDrawable) {
            familyBitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            Log.d("edit_family_bitmap", familyBitmap + "");
        }
        // This request reports to mAllApiCallback and counts toward mMaxCallback.
        ByteConnectionApi api = new ByteConnectionApi(getContext(), mAllApiCallback, false);
        api.setBytes(FamilyData.getFamilyDataBytes("2", date, new FamilyData(familyId, name, phone, mailAddles,
                relationId, pickup, permission), mPreference, familyBitmap));
        api.executeOnExecutor(ApiUtil.SET_FAMILY);
    }

    /**
     * かかりつけ病院情報一覧 必須チェック処理.
     *
     * @param hospitalList
     * @return
     */
    private boolean hospitalCheck(ArrayList<LinearLayout> hospitalList) {

        // Name and address are encoded before the empty check, and a row fails as soon as either
        // one compares equal to "". The phone is not required.
        for(LinearLayout hospitalInfo : hospitalList){

            String hospitalName = ApiUtil.utf8Encode(((EditText) hospitalInfo.findViewById(R.id.hospitalNameEdit)).getText().toString());
            String address = ApiUtil.utf8Encode(((EditText) hospitalInfo.findViewById(R.id.streetAddressEdit)).getText().toString());

            if(hospitalName.equals("") || address.equals("")){
                return true;
            }

        }
        return false;
    }


    /**
     * かかりつけ病院情報更新処理.
     *
     * @param hospitalLayout
     * @param hospitalId
     */
    private void hospitalUpdate(LinearLayout hospitalLayout, String hospitalId) {
        // The query is built by string joining. Name and address are UTF-8 encoded; the phone is
        // sent as typed. ACTION 2 and PRIMARY_HOSPITAL_ID select the existing record to change.
        String hospitalName = ApiUtil.utf8Encode(((EditText) hospitalLayout.findViewById(R.id.hospitalNameEdit)).getText().toString());
        String address = ApiUtil.utf8Encode(((EditText) hospitalLayout.findViewById(R.id.streetAddressEdit)).getText().toString());
        String phone = ((EditText) hospitalLayout.findViewById(R.id.hospitalPhoneEdit)).getText().toString();
        // getDefaultQuery supplies the leading parameters, and the rest are added with "&".
        String param = "?" + ApiUtil.getDefaultQuery(mPreference) + "&PUPIL_ID=" + mPupilId + "&ACTION=" + "2";
        param += "&PRIMARY_HOSPITAL_ID=" + hospitalId;
        param += "&HOSPITAL_NAME=" + hospitalName;
        param += "&HOSPITAL_TEL=" + phone;
        param += "&HOSPITAL_TEXT=" + address;
        ConnectionApi api = new ConnectionApi(getContext(), mAllApiCallback, false);
        api.executeOnExecutor(String.format(ApiUtil.SET_HOSPITAL, param));
    }

    /**
     * 既往歴更新処理.
     *
     * @param anamnesisLayout
     */
    private void anamesisUpdate(LinearLayout anamnesisLayout) {

        // The text is encoded and placed into SET_ANAMNESIS after the default query and the pupil
        // id. An empty text is sent as it is; this method does not call anamesisCheck.
        String anamnesis = ((EditText) anamnesisLayout.findViewById(R.id.anamnesisListEdit)).getText().toString();
        anamnesis = ApiUtil.utf8Encode(anamnesis);
        ConnectionApi api = new ConnectionApi(getContext(), mAllApiCallback, false);
        api.executeOnExecutor(String.format(ApiUtil.SET_ANAMNESIS, ApiUtil.getDefaultQuery(mPreference),
                mPupilId, anamnesis));
    }

    /**
     * 医療受診更新処理.
     *
     * @param medicalCheckupLayout
     * @param calendar
     */
    private void medicalCheckupUpdate(LinearLayout medicalCheckupLayout, Calendar calendar) {

        // Turns the shown text back into numbers. For "2019年4月7日", replacing 年 and 月 with "/" and
        // removing 日 gives "2019/4/7", which splits into 2019, 4 and 7 and is sent as
        // "2019/04/07". Text in any other shape makes parseInt throw, and nothing here catches it.
        String nowStr = ((TextView) medicalCheckupLayout.findViewById(R.id.dayButton)).getText().toString();
        String[] split = nowStr.replaceAll("年", "/").replaceAll("月", "/").replaceAll("日", "").split("/", 0);
        int year = Integer.parseInt(split[0], 10);
        int month = Integer.parseInt(split[1], 10);
        int dayOfMonth = Integer.parseInt(split[2], 10);
        String nowStrApi = String.format("%1$d/%2$02d/%3$02d", year, month, dayOfMonth);

        // The stored date identifies the record on the server (MEDICAL_CHECK_DATE); the shown date
        // becomes NEW_MEDICAL_CHECK_DATE.
        String date = String.format("%1$d/%2$02d/%3$02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        ConnectionApi api = new ConnectionApi(getContext(), mAllApiCallback, false);
        String param = "?" + ApiUtil.getDefaultQuery(mPreference) + "&PUPIL_ID=" + mPupilId;
        param += "&MEDICAL_CHECK_DATE=" + date;
        param += "&ACTION=" + "2";
        param += "&NEW_MEDICAL_CHECK_DATE=" + nowStrApi;
        api.executeOnExecutor(String.format(ApiUtil.SET_MEDICAL_CHECK, param));
    }

    /**
     * 予防接種更新処理.
     *
     * @param preventionLayout
     * @param vaccinatedId
     */
    private void preventionUpdate(LinearLayout preventionLayout, String vaccinatedId) {

        // Reads one vaccination row. A row showing NO_INPUT_TEXT sends an empty VACCINATED_DATE;
        // any other text is parsed the same way as in medicalCheckupUpdate.
        TextView dayButton = preventionLayout.findViewById(R.id.preventionDayButton);
        String vaccinatedDate = "";
        // NO_INPUT_TEXT is what drawPrevention shows when a record has no date. In that case
        // VACCINATED_DATE is sent empty.
        if (!dayButton.getText().toString().equals(NO_INPUT_TEXT)) {
            String nowStr = dayButton.getText().toString();
            String[] split = nowStr.replaceAll("年", "/").replaceAll("月", "/").replaceAll("日", "").split("/", 0);
            int year = Integer.parseInt(split[0], 10);
            int month = Integer.parseInt(split[1], 10);
            int dayOfMonth = Integer.parseInt(split[2], 10);
            vaccinatedDate = String.format("%1$d/%2$02d/%3$02d", year, month, dayOfMonth);
        }


        // Existing rows use the gray adapters, which have no blank first item, so position 0 is
        // the first type and is sent as "1". The add form uses adapters with a blank at 0 and
        // sends the raw position, so the same first type is also "1" there.
        String typeApiText = String.valueOf(((Spinner) preventionLayout.findViewById(R.id.typeSpinner)).getSelectedItemPosition() + 1);

        Spinner timesSpinner = preventionLayout.findViewById(R.id.timesSpinner);
        String timesApiText = String.valueOf(timesSpinner.getSelectedItemPosition() + 1);


        // VACCINATED_ID carries the type number built above.
        String url = "?" + ApiUtil.getDefaultQuery(mPreference) + "&PUPIL_ID=" + mPupilId;
        url += "&ACTION=" + "2";
        url += "&VACCINATED_ID=" + typeApiText;
        url += "&VACCINATED_DATE=" + vaccinatedDate;
        url += "&VACCINATED_COUNT=" + timesApiText;


        ConnectionApi api = new ConnectionApi(getContext(), mAllApiCallback, false);
        api.executeOnExecutor(String.format(ApiUtil.SET_VACCINATED, url));
    }


    /**
     * 家族情報追加用On/Offと送迎項目変化したときの処理.
     */
    private void setFamilyLayout() {
        /*
          "＋追加"ボタン 初期値
         */
        ViewGroup createData = mEditFamily.findViewById(R.id.createData);
        // The first add form is built and placed in createData, still hidden. mNewFamilyLayout
        // always points at the form currently shown, and the add and cancel handlers read it.
        createData.removeAllViews();
        final LinearLayout finalAddLayout = inflateFamilyAddLayout();
        createData.addView(finalAddLayout);
        mNewFamilyLayout = finalAddLayout;
        // Opens the add area: the "+ add" button hides, and the form and its confirm/cancel
        // buttons show.
        mEditFamily.findViewById(R.id.addButton).setOnClickListener(view -> {
            mEditFamily.findViewById(R.id.addButtonArea).setVisibility(View.GONE);
            mEditFamily.findViewById(R.id.createDataArea).setVisibility(View.VISIBLE);
            mEditFamily.findViewById(R.id.selectButtonArea).setVisibility(View.VISIBLE);
        });
        /*
         "＋追加"ボタン をキャンセル
          */
        mEditFamily.findViewById(R.id.dataCancelButton).setOnClickListener(view -> {
            // Closes the add area and drops anything typed by swapping in a new form.
            mEditFamily.findViewById(R.id.addButtonArea).setVisibility(View.VISIBLE);
            mEditFamily.findViewById(R.id.createDataArea).setVisibility(View.GONE);
            mEditFamily.findViewById(R.id.selectButtonArea).setVisibility(View.GONE);
        /*
          入力した情報を削除
         */
            ViewGroup createData1 = mEditFamily.findViewById(R.id.createData);
            LinearLayout familyLayout;
            createData1.removeAllViews();
            // The form is replaced rather than cleared field by field, with the same set-up as the first.
            familyLayout = inflateFamilyAddLayout();
            createData1.addView(familyLayout);
            mNewFamilyLayout = familyLayout;
        });


        /*
          "＋追加"ボタン 登録した際の処理
         */
        mEditFamily.findViewById(R.id.dataAddButton).setOnClickListener(view -> {

            // Runs the same checks as the save path, in the same order: required fields, mail
            // format, mail symbols, then duplicates. Each failure shows its toast and keeps the
            // form open with its input.
            String mailAddles = ((EditText) mNewFamilyLayout.findViewById(R.id.setMailEdit)).getText().toString();
            String name = ((EditText) mNewFamilyLayout.findViewById(R.id.setNameEdit)).getText().toString();
            String phone = ((EditText) mNewFamilyLayout.findViewById(R.id.setPhoneEdit)).getText().toString();

            if(name.equals("") || mailAddles.equals("") || phone.equals("") ){
                errorToast(R.string.no_setting_toast);
                return;
            }

            if(!FilterUtil.isEffectivenessMail(mailAddles)){
                errorToast(R.string.invalid_mail_addles_toast);
                return;
            }

            if(!FilterUtil.isSymbolMail(mailAddles)){
                errorToast(R.string.error_symbols_mail_toast);
                return;
            }

            // The new address is compared with the address now typed in each existing row, not the
            // saved one.
            for(LinearLayout inputMail : mFamilyLayoutList){
                String setMail = ((EditText) inputMail.findViewById(R.id.setMailEdit)).getText().toString();
                if(mailAddles.equals(setMail)){
                    errorToast(R.string.invalid_mail_addles_toast);
                    return;
                }
            }

            /*
              入力した情報をとる
             */
            Calendar now = Calendar.getInstance();
            String date = String.format("%1$d/%2$02d/%3$02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));

            // A new member has no user id yet, so "0" is sent together with action "1".
            String familyId = "0";


            String paramUrl = "?" + ApiUtil.getDefaultQuery(mPreference);
            paramUrl += "&ADD_EMAIL=" + mailAddles;
            paramUrl += "&ACTION=" + "1";

            int relationId = FamilyData.getRelationBySpinnerPosition(((Spinner) mNewFamilyLayout.findViewById(R.id.relationSpinner)).getSelectedItemPosition());
            int permission = ((Spinner) mNewFamilyLayout.findViewById(R.id.permissionSpinner)).getSelectedItemPosition() + 1;
            boolean pickup = (((Spinner) mNewFamilyLayout.findViewById(R.id.transfereeSpinner)).getSelectedItemPosition() + 1 == 1);
            Bitmap familyBitmap = null;
            ImageView icon = mNewFamilyLayout.findViewById(R.id.profileIcon);
            // Only a BitmapDrawable is read as an uploadable picture.
            if (null != icon.getDrawable() && icon.getDrawable() instanceof BitmapDrawable) {
                familyBitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
                // If the icon is still the default_01 picture, checked pixel by pixel with sameAs
                // against a fresh decode of that resource, no image is sent. The resource is
                // decoded again on every tap.
                if (BitmapFactory.decodeResource(getResources(), R.drawable.default_01).sameAs(familyBitmap)) {
                    familyBitmap = null;
                }
            }

            // 読み取った内容を新しく家族情報を追加
            ByteConnectionApi api = new ByteConnectionApi(getContext(), mFamilyApiCallback, false);
            // mFamilyApiCallback fetches the pupil again on success, so the new member shows up as
            // a normal row.
            api.setBytes(FamilyData.getFamilyDataBytes("1", date, new FamilyData(familyId, name, phone, mailAddles,
                    relationId, pickup, permission), mPreference, familyBitmap));
            api.execute(ApiUtil.SET_FAMILY);


            // The form closes and is replaced right after the request starts, without waiting for
            // the reply, so a failed add loses what was entered.
            mEditFamily.findViewById(R.id.addButtonArea).setVisibility(View.VISIBLE);
            mEditFamily.findViewById(R.id.createDataArea).setVisibility(View.GONE);
            mEditFamily.findViewById(R.id.selectButtonArea).setVisibility(View.GONE);

            //リセット

            ViewGroup createData1 = mEditFamily.findViewById(R.id.createData);
            createData1.removeAllViews();
            LinearLayout familyLayout;
            familyLayout = inflateFamilyAddLayout();

            createData1.addView(familyLayout);
            mNewFamilyLayout = familyLayout;
        });
    }

    /**
     * 家族情報追加用の入力欄を作る(入力制限、写真ボタン、権限による送迎の固定).
     */
    private LinearLayout inflateFamilyAddLayout() {
        // Each call inflates a fresh family form and sets input filters on name and mail, the
        // photo button, and the permission listener. When permission position 0 is chosen, the
        // transferee spinner switches to the gray adapter, moves to its first item and stops
        // opening. Any other permission brings back the normal adapter and touch handling.
        final LinearLayout familyLayout = (LinearLayout) mInflater.inflate(R.layout.include_family_data_edit, null, false);
        ((EditText) familyLayout.findViewById(R.id.setNameEdit)).setFilters(FilterUtil.getMessage());
        ((EditText) familyLayout.findViewById(R.id.setMailEdit)).setFilters(FilterUtil.getMailAddles());
        familyLayout.findViewById(R.id.profileIconButton).setOnClickListener(view -> onClickSelectPhoto(view));

        // Spinner reports the initial selection through this listener once it is laid out, so a
        // new form starts in the gray state when permission position 0 is the default.
        Spinner permissionSpinner = familyLayout.findViewById(R.id.permissionSpinner);
        permissionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Spinner transfereeSpinner = familyLayout.findViewById(R.id.transfereeSpinner);
                if (position == 0) {
                    transfereeSpinner.setAdapter(mGrayTransfereeArrayAdapter);
                    transfereeSpinner.setSelection(0);
                    // Shows the toast only on ACTION_UP, so one tap gives one toast.
                    transfereeSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            errorToast(R.string.error_all_permission_toast);
                        }
                        // Returning true consumes every touch, so the spinner never opens its
                        // drop-down while the gray adapter is in place.
                        return true;
                    });
                } else {
                    transfereeSpinner.setAdapter(mTransfereeArrayAdapter);
                    transfereeSpinner.setOnTouchListener(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        return familyLayout;
    }

    /**
     * かかりつけ病院情報追加時のOn/Offの処理.
     */
    private void setHospitalLayout() {
        ((ImageView) mEditHospital.findViewById(R.id.editIcon)).setImageResource(R.drawable.my_page_01);
        ((ImageView) mEditHospital.findViewById(R.id.dataAddButton)).setImageResource(R.drawable.button_10);
        ((TextView) mEditHospital.findViewById(R.id.editText)).setText(R.string.family_doctor_title);
        ((TextView) mEditHospital.findViewById(R.id.createDataText)).setText(R.string.hospital_edit_button);
        ((TextView) mEditHospital.findViewById(R.id.addButtonText)).setText(R.string.hospital_edit_button);
        // デフォルトのデータを読み込む
        ViewGroup createData = mEditHospital.findViewById(R.id.createData);
        createData.removeAllViews();
        // Inflated with a null parent; it becomes part of the layout only through
        // createData.addView.
        LinearLayout hospitalLayout = (LinearLayout) mInflater.inflate(R.layout.include_hospital_data_edit, null, false);

        ((EditText) hospitalLayout.findViewById(R.id.hospitalNameEdit)).setFilters(FilterUtil.getMessage());
        ((EditText) hospitalLayout.findViewById(R.id.streetAddressEdit)).setFilters(FilterUtil.getMessage());
        createData.addView(hospitalLayout);
        mNewHospitalLayout = hospitalLayout;
        // Same open, cancel and add cycle as the family section, with mNewHospitalLayout as the
        // current form.
        mEditHospital.findViewById(R.id.addButton).setOnClickListener(view -> {
            mEditHospital.findViewById(R.id.addButtonArea).setVisibility(View.GONE);
            mEditHospital.findViewById(R.id.createDataArea).setVisibility(View.VISIBLE);
            mEditHospital.findViewById(R.id.selectButtonArea).setVisibility(View.VISIBLE);
        });
        /*
          "＋追加"ボタン をキャンセル
         */
        mEditHospital.findViewById(R.id.dataCancelButton).setOnClickListener(view -> {
            mEditHospital.findViewById(R.id.addButtonArea).setVisibility(View.VISIBLE);
            mEditHospital.findViewById(R.id.createDataArea).setVisibility(View.GONE);
            mEditHospital.findViewById(R.id.selectButtonArea).setVisibility(View.GONE);
        /*
          入力した情報を削除
         */
            ViewGroup createData1 = mEditHospital.findViewById(R.id.createData);
            LinearLayout hospitalLayout1;
            createData1.removeAllViews();
            // The replacement form gets the same filters as the first one.
            hospitalLayout1 = (LinearLayout) mInflater.inflate(R.layout.include_hospital_data_edit, null, false);
            ((EditText) hospitalLayout1.findViewById(R.id.hospitalNameEdit)).setFilters(FilterUtil.getMessage());
            ((EditText) hospitalLayout1.findViewById(R.id.streetAddressEdit)).setFilters(FilterUtil.getMessage());
            createData1.addView(hospitalLayout1);
            mNewHospitalLayout = hospitalLayout1;
        });

        /*
          "＋追加"ボタン 登録した際の処理
         */
        mEditHospital.findViewById(R.id.dataAddButton).setOnClickListener(view -> {

            // Name and address must not be empty; the phone is optional. Both are encoded before
            // being put into the query.
            String name = ApiUtil.utf8Encode(((EditText) mNewHospitalLayout.findViewById(R.id.hospitalNameEdit)).getText().toString());
            String address = ApiUtil.utf8Encode(((EditText) mNewHospitalLayout.findViewById(R.id.streetAddressEdit)).getText().toString());
            String phone = ((EditText) mNewHospitalLayout.findViewById(R.id.hospitalPhoneEdit)).getText().toString();
            // The check runs on the encoded text.
            if(name.equals("") || address.equals("") ){
                errorToast(R.string.no_setting_toast);
                return;
            }

        /*
          入力した情報で新しく病院情報を追加
         */
            String param = "?" + ApiUtil.getDefaultQuery(mPreference);
            param += "&PUPIL_ID=" + mPupilId + "&ACTION=" + "1" + "&HOSPITAL_NAME=" + name;
            param += "&HOSPITAL_TEL=" + phone + "&HOSPITAL_TEXT=" + address;
            // mHospitalApiCallback fetches the pupil again on success. As in the family flow, the
            // form is reset without waiting for the reply.
            ConnectionApi api = new ConnectionApi(getContext(), mHospitalApiCallback, false);
            api.execute(String.format(ApiUtil.SET_HOSPITAL, param));


            mEditHospital.findViewById(R.id.addButtonArea).setVisibility(View.VISIBLE);
            mEditHospital.findViewById(R.id.createDataArea).setVisibility(View.GONE);
            mEditHospital.findViewById(R.id.selectButtonArea).setVisibility(View.GONE);
            //リセット
            ViewGroup createData1 = mEditHospital.findViewById(R.id.createData);
            createData1.removeAllViews();
            LinearLayout hospitalLayout1;
            hospitalLayout1 = (LinearLayout) mInflater.inflate(R.layout.include_hospital_data_edit, null, false);
            createData1.addView(hospitalLayout1);
            mNewHospitalLayout = hospitalLayout1;
        });
    }

    /**
     * 既往歴情報の表示設定.
     */
    private void setAnamnesisLayout() {
        ((ImageView) mEditAnamnesis.findViewById(R.id.editIcon)).setImageResource(R.drawable.my_page_02);
        ((TextView) mEditAnamnesis.findViewById(R.id.editText)).setText(R.string.anamnesis_edit_title);
        /*
          "＋追加"ボタンを非表示
         */
        mEditAnamnesis.findViewById(R.id.addButtonArea).setVisibility(View.GONE);
    }

    /**
     * 定期健診情報追加時のOn/Offの処理.
     */
    private void setMedicalCheckupLayout() {
        ((ImageView) mEditMedicalCheckup.findViewById(R.id.editIcon)).setImageResource(R.drawable.my_page_04);
        ((ImageView) mEditMedicalCheckup.findViewById(R.id.dataAddButton)).setImageResource(R.drawable.button_09);
        ((TextView) mEditMedicalCheckup.findViewById(R.id.editText)).setText(R.string.medical_checkup_and_prevention_title);
        // The checkup section shows a subtitle that is hidden by default in the shared section
        // layout.
        TextView editSubTitleText = mEditMedicalCheckup.findViewById(R.id.editSubTitleText);
        editSubTitleText.setText(R.string.medical_checkup_sub_title_text);
        editSubTitleText.setVisibility(View.VISIBLE);
        ((TextView) mEditMedicalCheckup.findViewById(R.id.createDataText)).setText(R.string.anamnesis_edit_button);
        ((TextView) mEditMedicalCheckup.findViewById(R.id.addButtonText)).setText(R.string.anamnesis_edit_button);
        /*
          "＋追加"ボタン
         */
        ViewGroup createData = mEditMedicalCheckup.findViewById(R.id.createData);
        createData.removeAllViews();
        // Builds the first hidden checkup form, dated today.
        LinearLayout medicalCheckupEdit = getMedicalCheckupEdit();
        createData.addView(medicalCheckupEdit);
        mNewMedicalCheckupLayout = medicalCheckupEdit;

        // Same open and cancel cycle as the other sections. Cancel swaps in a new form dated
        // today.
        mEditMedicalCheckup.findViewById(R.id.addButton).setOnClickListener(view -> {
            mEditMedicalCheckup.findViewById(R.id.addButtonArea).setVisibility(View.GONE);
            mEditMedicalCheckup.findViewById(R.id.createDataArea).setVisibility(View.VISIBLE);
            mEditMedicalCheckup.findViewById(R.id.selectButtonArea).setVisibility(View.VISIBLE);
        });
        /*
          "＋追加"ボタン をキャンセル
         */
        mEditMedicalCheckup.findViewById(R.id.dataCancelButton).setOnClickListener(view -> {
            mEditMedicalCheckup.findViewById(R.id.addButtonArea).setVisibility(View.VISIBLE);
            mEditMedicalCheckup.findViewById(R.id.createDataArea).setVisibility(View.GONE);
            mEditMedicalCheckup.findViewById(R.id.selectButtonArea).setVisibility(View.GONE);

            ViewGroup createData1 = mEditMedicalCheckup.findViewById(R.id.createData);
            createData1.removeAllViews();
            LinearLayout medicalCheckupEdit1 = getMedicalCheckupEdit();
            createData1.addView(medicalCheckupEdit1);
            mNewMedicalCheckupLayout = medicalCheckupEdit1;
        });
        /*
          "＋追加"ボタン を登録した際の処理
         */
        mEditMedicalCheckup.findViewById(R.id.dataAddButton).setOnClickListener(view -> {

            /*
              入力した情報をとる
             */
            String nowStr = ((TextView) mNewMedicalCheckupLayout.findViewById(R.id.dayButton)).getText().toString();
            // Parses the form's date text as in medicalCheckupUpdate and sends it with action "1"
            // as a new checkup.
            String[] split = nowStr.replaceAll("年", "/").replaceAll("月", "/").replaceAll("日", "").split("/", 0);
            int year = Integer.parseInt(split[0], 10);
            int month = Integer.parseInt(split[1], 10);
            int dayOfMonth = Integer.parseInt(split[2], 10);
            String date = String.format("%1$d/%2$02d/%3$02d", year, month, dayOfMonth);

            /*
             入力した情報で新しく定期健診情報を追加
             */
            ConnectionApi api = new ConnectionApi(getContext(), mMedicalCheckupApiCallback, false);
            // Only the date is sent for a new checkup; it has no other fields.
            String param = "?" + ApiUtil.getDefaultQuery(mPreference) + "&PUPIL_ID=" + mPupilId;
            param += "&MEDICAL_CHECK_DATE=" + date;
            param += "&ACTION=" + "1";
            api.execute(String.format(ApiUtil.SET_MEDICAL_CHECK, param));
            // The form closes and resets at once; mMedicalCheckupApiCallback fetches the pupil
            // again once the server confirms.
            mEditMedicalCheckup.findViewById(R.id.addButtonArea).setVisibility(View.VISIBLE);
            mEditMedicalCheckup.findViewById(R.id.createDataArea).setVisibility(View.GONE);
            mEditMedicalCheckup.findViewById(R.id.selectButtonArea).setVisibility(View.GONE);

            //リセット
            ViewGroup createData1 = mEditMedicalCheckup.findViewById(R.id.createData);
            createData1.removeAllViews();
            LinearLayout medicalCheckupEdit1;
            medicalCheckupEdit1 = getMedicalCheckupEdit();
            medicalCheckupEdit1 = getMedicalCheckupEdit();
            createData1.addView(medicalCheckupEdit1);
            mNewMedicalCheckupLayout = medicalCheckupEdit1;
        });
    }

    /**
     * @return 定期健診情報レイアウト
     */
    private LinearLayout getMedicalCheckupEdit() {
        // The date text starts as today. The dialog always opens at the Calendar captured when
        // this form was built: onOk only rewrites the text, so reopening the dialog starts from
        // that same day, not from the last choice.
        final LinearLayout medicalCheckupEdit = (LinearLayout) mInflater.inflate(R.layout.include_medical_checkup_edit, null, false);
        final Calendar now = Calendar.getInstance();
        final TextView textView = medicalCheckupEdit.findViewById(R.id.dayButton);
        textView.setText(String.format(getString(R.string.date_format), now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE)));
        textView.setOnClickListener(view -> {
            // A new dialog is built on every tap.
            SelectDateDialog dateDialog = SelectDateDialog_.builder().mCalendar(now).build();
            // Non-cancelable, so the dialog closes only through its own OK or close handling, not
            // through back or an outside tap.
            dateDialog.setCancelable(false);
            dateDialog.setOnClickDialogListener(new OnClickDialogListener() {
                @Override
                public void onOk(View view) {
                    if (view instanceof DatePicker) {
                        DatePicker datePicker = (DatePicker) view;
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth() + 1;
                        int dayOfMonth = datePicker.getDayOfMonth();
                        textView.setText(String.format(getString(R.string.date_format), year, month, dayOfMonth));
                    }
                }

                @Override
                public void onClose(View view) {
                }
            });
            dateDialog.show(getFragmentManager(), getString(R.string.select_date_dialog));
        });
        return medicalCheckupEdit;
    }

    /**
     * 予防接種情報追加時のOn/Offの処理.
     */
    private void setPreventionLayout() {
        ((ImageView) mEditPrevention.findViewById(R.id.dataAddButton)).setImageResource(R.drawable.button_11);
        // This section shows only a subtitle; its main title is hidden.
        mEditPrevention.findViewById(R.id.editTitle).setVisibility(View.GONE);
        TextView editSubTitleText = mEditPrevention.findViewById(R.id.editSubTitleText);
        editSubTitleText.setText(R.string.prevention_sub_title_text);
        editSubTitleText.setVisibility(View.VISIBLE);
        ((TextView) mEditPrevention.findViewById(R.id.createDataText)).setText(R.string.prevention_edit_button);
        ((TextView) mEditPrevention.findViewById(R.id.addButtonText)).setText(R.string.prevention_edit_button);
        /*
          "＋追加"ボタン
         */
        ViewGroup createData = mEditPrevention.findViewById(R.id.createData);
        createData.removeAllViews();
        // Builds the first hidden vaccination form, with an empty date and blank spinners.
        LinearLayout preventionEdit = getPreventionEdit();
        createData.addView(preventionEdit);
        mNewPreventionLayout = preventionEdit;
        mEditPrevention.findViewById(R.id.addButton).setOnClickListener(view -> {
            mEditPrevention.findViewById(R.id.addButtonArea).setVisibility(View.GONE);
            mEditPrevention.findViewById(R.id.createDataArea).setVisibility(View.VISIBLE);
            mEditPrevention.findViewById(R.id.selectButtonArea).setVisibility(View.VISIBLE);
        });

        /*
          "＋追加"ボタン をキャンセル
         */
        mEditPrevention.findViewById(R.id.dataCancelButton).setOnClickListener(view -> {
            mEditPrevention.findViewById(R.id.addButtonArea).setVisibility(View.VISIBLE);
            mEditPrevention.findViewById(R.id.createDataArea).setVisibility(View.GONE);
            mEditPrevention.findViewById(R.id.selectButtonArea).setVisibility(View.GONE);

            ViewGroup createData1 = mEditPrevention.findViewById(R.id.createData);
            createData1.removeAllViews();
            LinearLayout preventionEdit1 = getPreventionEdit();
            createData1.addView(preventionEdit1);
            mNewPreventionLayout = preventionEdit1;
        });

        /*
          "＋追加"ボタン を登録した際の処理
         */
        mEditPrevention.findViewById(R.id.dataAddButton).setOnClickListener(view -> {

            /*
                バインド
             */
            String nowStr = ((TextView) mNewPreventionLayout.findViewById(R.id.preventionDayButton)).getText().toString().replaceAll("年", "/");
            // With the blank entry at position 0, position "0" means no type or no count was
            // chosen. An empty date means the date dialog was never confirmed. Any of these three
            // shows a toast and nothing is sent.
            String type = String.valueOf(((Spinner) mNewPreventionLayout.findViewById(R.id.typeSpinner)).getSelectedItemPosition());
            String times = String.valueOf(((Spinner) mNewPreventionLayout.findViewById(R.id.timesSpinner)).getSelectedItemPosition());

            /*
                入力チェック
             */
            if (nowStr.equals("") || type.equals("0") || times.equals("0")) {
                errorToast(R.string.no_setting_toast);
                return;
            }

            String vaccinatedDate;
            // 年 was already replaced when the text was read. For "2019/4月7日", this step gives
            // "2019/4/7", and then "2019/04/07".
            String[] split = nowStr.replaceAll("月", "/").replaceAll("日", "").split("/", 0);
            int year = Integer.parseInt(split[0], 10);
            int month = Integer.parseInt(split[1], 10);
            int dayOfMonth = Integer.parseInt(split[2], 10);
            vaccinatedDate = String.format("%1$d/%2$02d/%3$02d", year, month, dayOfMonth);

            FmUtil.log(Log.DEBUG, "Url", "set_vaccnated");
            //追加or編集(1or2)=1
            String url = "?" + ApiUtil.getDefaultQuery(mPreference) + "&PUPIL_ID=" + mPupilId + "&ACTION=" + "1";
            // The raw position is sent. With the blank at 0, the first real type is position 1, so
            // the value is 1-based.
            url += "&VACCINATED_ID=" + type;
            url += "&VACCINATED_DATE=" + vaccinatedDate;
            url += "&VACCINATED_COUNT=" + times;

            // Unlike the other add buttons, the form is closed only in mPreventionApiCallback,
            // after a successful reply.
            ConnectionApi api = new ConnectionApi(getContext(), mPreventionApiCallback, false);
            api.execute(String.format(ApiUtil.SET_VACCINATED, url));

        });
    }

    /**
     * Vaccination forms for the add area share mTypeArrayAdapter and mTimesArrayAdapter. A blank
     * entry is inserted at position 0 only when item 0 is not already blank, so building forms
     * again on cancel or reset does not stack blanks.
     */
    private LinearLayout getPreventionEdit() {
        final LinearLayout preventionEdit = (LinearLayout) mInflater.inflate(R.layout.include_prevention_edit, null, false);

        /*
          "日付"ボタンを表示
         */
        TextView textView = preventionEdit.findViewById(R.id.preventionDayButton);
        final Calendar now = Calendar.getInstance();
        // The empty date is what the add button treats as "not chosen".
        textView.setText("");
        textView.setOnClickListener(view -> {
            SelectDateDialog dateDialog = SelectDateDialog_.builder().mCalendar(now).build();
            dateDialog.setCancelable(false);
            dateDialog.setOnClickDialogListener(new OnClickDialogListener() {
                @Override
                public void onOk(View view) {
                    if (view instanceof DatePicker) {
                        DatePicker datePicker = (DatePicker) view;
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth() + 1;
                        int dayOfMonth = datePicker.getDayOfMonth();
                        textView.setText(String.format(getString(R.string.date_format), year, month, dayOfMonth));
                    }
                }

                @Override
                public void onClose(View view) {
                }
            });
            dateDialog.show(getFragmentManager(), getString(R.string.select_date_dialog));
        });
        // The adapter is shared, so this insert also affects every other spinner using it.
        if (!mTypeArrayAdapter.getItem(0).equals("")) {
            mTypeArrayAdapter.insert("", 0);
        }
        ((Spinner) preventionEdit.findViewById(R.id.typeSpinner)).setAdapter(mTypeArrayAdapter);
        if (!mTimesArrayAdapter.getItem(0).equals("")) {
            mTimesArrayAdapter.insert("", 0);
        }
        ((Spinner) preventionEdit.findViewById(R.id.timesSpinner)).setAdapter(mTimesArrayAdapter);
        return preventionEdit;
    }

    /**
     * 子アイコンの画像を表示.
     *
     * @param pupilData
     */
    private void drawChildIcon(final PupilData pupilData) {
        // ImageApi loads the pupil's image URL into the icon view with rounding. If loading is
        // cancelled, default_00 is shown instead.
        ImageView view = mEditChildIconButton.findViewById(R.id.editChildIcon);
        ImageApi api = new ImageApi(view);
        api.setImageApiCallback(new ImageApiCallback() {
            @Override
            public void onPostExecute(final Bitmap response, final View view) {
                // no-op
            }

            @Override
            public void onCancelled(final String reason, final View view) {
                // 表示エラー時、デフォルト画像を設定
                ((ImageView) view).setImageResource(R.drawable.default_00);
            }
        });
        // Rounding is set before execute, so it applies to this load.
        api.setRound(true);
        api.execute(pupilData.getImageUrl());
    }

    /**
     * 家族情報の更新前の表示.
     *
     * @param familyDataList
     */
    private void drawFamily(final ArrayList<FamilyData> familyDataList) {
        // Clears the display area and the layout list, then fills one inflated row per record,
        // adds it, and inflates the next one ahead of time. The last inflated row is never added.
        // Its permission listener keeps the same lock on the transferee spinner as new forms do.
        ViewGroup dataDisplayArea = mEditFamily.findViewById(R.id.dataDisplayArea);
        dataDisplayArea.removeAllViews();

        mFamilyLayoutList.clear();
        LinearLayout addLayout = (LinearLayout) mInflater.inflate(R.layout.include_family_data_edit, null, false);
        for (FamilyData familyData : familyDataList) {
            // Rows of existing members hide the icon caption.
            addLayout.findViewById(R.id.profileIconText).setVisibility(View.INVISIBLE);
            EditText name = addLayout.findViewById(R.id.setNameEdit);
            name.setText(familyData.getName());
            // The filters are set after the text, so a loaded name is not passed through them;
            // only later typing is.
            name.setFilters(FilterUtil.getMessage());
            ((Spinner) addLayout.findViewById(R.id.relationSpinner)).setSelection(FamilyData.getRelationSpinnerPosition(familyData.getRelationId()));
            ((EditText) addLayout.findViewById(R.id.setPhoneEdit)).setText(familyData.getPhone());
            EditText setMail = addLayout.findViewById(R.id.setMailEdit);
            setMail.setFilters(FilterUtil.getMailAddles());
            // Here the filters are set first, so TextView.setText runs the loaded address through
            // them as well.
            setMail.setText(familyData.getMail());
            ((Spinner) addLayout.findViewById(R.id.transfereeSpinner)).setSelection(FamilyData.getPickupPosition(familyData.isPickup()));
            Spinner permissionSpinner = addLayout.findViewById(R.id.permissionSpinner);
            // The stored permission is 1-based, and FamilyData maps value minus one to a spinner
            // position. familyUpdate sends position plus one.
            permissionSpinner.setSelection(FamilyData.getPermissionPosition(familyData.getPermission() - 1));
            // A final copy is needed for the listener because addLayout is reassigned at the end
            // of each pass.
            final LinearLayout finalAddLayout = addLayout;
            permissionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    Spinner transfereeSpinner = finalAddLayout.findViewById(R.id.transfereeSpinner);
                    // The current transferee choice is read before the adapter swap, so leaving
                    // permission position 0 brings that choice back instead of the first item.
                    final int transfereePosition = transfereeSpinner.getSelectedItemPosition();
                    if (position == 0) {
                        transfereeSpinner.setAdapter(mGrayTransfereeArrayAdapter);
                        transfereeSpinner.setSelection(0);
                        transfereeSpinner.setOnTouchListener((v, event) -> {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                errorToast(R.string.error_all_permission_toast);
                            }
                            return true;
                        });
                    } else {
                        transfereeSpinner.setAdapter(mTransfereeArrayAdapter);
                        transfereeSpinner.setSelection(transfereePosition);
                        transfereeSpinner.setOnTouchListener(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // Loads the member's icon URL; if loading is cancelled, default_01 is shown.
            ImageView view = addLayout.findViewById(R.id.profileIcon);
            ImageApi api = new ImageApi(view);
            api.setImageApiCallback(new ImageApiCallback() {
                @Override
                public void onPostExecute(final Bitmap response, final View view) {
                    // no-op
                }

                @Override
                public void onCancelled(final String reason, final View view) {
                    // 表示エラー時、デフォルト画像を設定
                    ((ImageView) view).setImageResource(R.drawable.default_01);
                }
            });
            api.setRound(true);
            api.execute(familyData.getIcon());
            Log.d("edit_family_icon", familyData.getIcon());
            addLayout.findViewById(R.id.profileIconButton).setOnClickListener(view1 -> onClickSelectPhoto(view1));
            dataDisplayArea.addView(addLayout);
            mFamilyLayoutList.add(addLayout);
            // The next row is inflated here and filled on the next pass.
            addLayout = (LinearLayout) mInflater.inflate(R.layout.include_family_data_edit, null, false);
        }
    }

    /**
     * 医療病院情報の更新前の表示.
     *
     * @param hospitalDataList
     */
    private void drawHospital(final ArrayList<HospitalData> hospitalDataList) {
        // Rebuilds the hospital rows and mHospitalLayoutList together, in record order, with the
        // same inflate-ahead pattern as drawFamily.
        ViewGroup dataDisplayArea = mEditHospital.findViewById(R.id.dataDisplayArea);
        dataDisplayArea.removeAllViews();
        mHospitalLayoutList.clear();
        LinearLayout addLayout = (LinearLayout) mInflater.inflate(R.layout.include_hospital_data_edit, null, false);
        for (HospitalData hospitalData : hospitalDataList) {
            EditText name = addLayout.findViewById(R.id.hospitalNameEdit);
            name.setText(hospitalData.getName());
            name.setFilters(FilterUtil.getMessage());
            EditText streetAddress = addLayout.findViewById(R.id.streetAddressEdit);
            streetAddress.setText(hospitalData.getStreetAddress());
            streetAddress.setFilters(FilterUtil.getMessage());
            ((EditText) addLayout.findViewById(R.id.hospitalPhoneEdit)).setText(hospitalData.getPhone());
            dataDisplayArea.addView(addLayout);
            mHospitalLayoutList.add(addLayout);
            addLayout = (LinearLayout) mInflater.inflate(R.layout.include_hospital_data_edit, null, false);
        }
    }

    /**
     * 既往歴情報の更新前の表示.
     *
     * @param anamnesis
     */
    private void drawAnamnesis(final String anamnesis) {
        // There is only one medical history row. It is stored in mAnamesisLayout, which
        // headerRightButtonClick reads to send the update.
        ViewGroup dataDisplayArea = mEditAnamnesis.findViewById(R.id.dataDisplayArea);
        dataDisplayArea.removeAllViews();
        LinearLayout addLayout = (LinearLayout) mInflater.inflate(R.layout.include_anamnesis_edit, null, false);
        EditText anamnesisListEdit = addLayout.findViewById(R.id.anamnesisListEdit);
        anamnesisListEdit.setText(anamnesis);
        anamnesisListEdit.setFilters(FilterUtil.getMessage());
        dataDisplayArea.addView(addLayout);
        mAnamesisLayout = addLayout;
    }

    /**
     * 医療受診情報の更新前の表示.
     *
     * @param medicalDataList
     */
    private void drawMedicalCheckup(final ArrayList<Calendar> medicalDataList) {
        // Each row shows its stored date, and its dialog opens at that stored Calendar, the same
        // object kept in mMedicalDataList.
        ViewGroup dataDisplayArea = mEditMedicalCheckup.findViewById(R.id.dataDisplayArea);
        dataDisplayArea.removeAllViews();
        mMedicalCheckupLayoutList.clear();
        LinearLayout addLayout = (LinearLayout) mInflater.inflate(R.layout.include_medical_checkup_edit, null, false);
        for (int i = 0; i < medicalDataList.size(); i++) {
            final Calendar medicalData = medicalDataList.get(i);
            final TextView textView = addLayout.findViewById(R.id.dayButton);
            textView.setText(String.format(getString(R.string.date_format), medicalData.get(Calendar.YEAR), medicalData.get(Calendar.MONTH) + 1, medicalData.get(Calendar.DATE)));
            textView.setOnClickListener(view -> {
                // Each row's listener holds its own Calendar and TextView through final locals, so
                // the rows are independent.
                SelectDateDialog dateDialog = SelectDateDialog_.builder().mCalendar(medicalData).build();
                dateDialog.setCancelable(false);
                dateDialog.setOnClickDialogListener(new OnClickDialogListener() {
                    @Override
                    public void onOk(View view) {
                        if (view instanceof DatePicker) {
                            DatePicker datePicker = (DatePicker) view;
                            int year = datePicker.getYear();
                            int month = datePicker.getMonth() + 1;
                            int dayOfMonth = datePicker.getDayOfMonth();
                            textView.setText(String.format(getString(R.string.date_format), year, month, dayOfMonth));
                        }
                    }

                    @Override
                    public void onClose(View view) {
                    }
                });
                dateDialog.show(getFragmentManager(), getString(R.string.select_date_dialog));
            });
            dataDisplayArea.addView(addLayout);
            mMedicalCheckupLayoutList.add(addLayout);
            addLayout = (LinearLayout) mInflater.inflate(R.layout.include_medical_checkup_edit, null, false);
        }
    }

    /**
     * 予防接種情報の更新前の表示.
     *
     * @param vaccinatedDataList
     */
    private void drawPrevention(final ArrayList<VaccinatedData> vaccinatedDataList) {
        // In the shown rows only the date can be changed. Type and count use the gray adapters and
        // refuse touches with a toast. A record without a date shows NO_INPUT_TEXT, which
        // preventionUpdate recognises.
        ViewGroup dataDisplayArea = mEditPrevention.findViewById(R.id.dataDisplayArea);
        dataDisplayArea.removeAllViews();
        mPreventionLayoutList.clear();
        LinearLayout addLayout = (LinearLayout) mInflater.inflate(R.layout.include_prevention_edit, null, false);
        for (VaccinatedData vaccinatedData : vaccinatedDataList) {
            TextView dayButton = addLayout.findViewById(R.id.preventionDayButton);
            // The text matched here must equal the text preventionUpdate compares with, so both
            // use the NO_INPUT_TEXT constant.
            if (null == vaccinatedData.getDate()) {
                dayButton.setText(NO_INPUT_TEXT);
            } else {
                dayButton.setText(String.format(getString(R.string.date_format),
                        vaccinatedData.getDate().get(Calendar.YEAR),
                        vaccinatedData.getDate().get(Calendar.MONTH) + 1,
                        vaccinatedData.getDate().get(Calendar.DATE)));
            }
            dayButton.setOnClickListener(view -> {
                SelectDateDialog dateDialog = SelectDateDialog_.builder().mCalendar(vaccinatedData.getDate()).build();
                dateDialog.setCancelable(false);
                dateDialog.setOnClickDialogListener(new OnClickDialogListener() {
                    @Override
                    public void onOk(View view) {
                        if (view instanceof DatePicker) {
                            DatePicker datePicker = (DatePicker) view;
                            int year = datePicker.getYear();
                            int month = datePicker.getMonth() + 1;
                            int dayOfMonth = datePicker.getDayOfMonth();
                            dayButton.setText(String.format(getString(R.string.date_format), year, month, dayOfMonth));
                        }
                    }

                    @Override
                    public void onClose(View view) {
                    }
                });
                dateDialog.show(getFragmentManager(), getString(R.string.select_date_dialog));
            });
            Spinner typeSpinner = addLayout.findViewById(R.id.typeSpinner);
            // The type is found by its display name within prevention_type_list. The gray adapter
            // has no blank entry, so positions start at the first real type.
            int position = mGrayTypeArrayAdapter.getPosition(vaccinatedData.getName());
            typeSpinner.setAdapter(mGrayTypeArrayAdapter);
            typeSpinner.setSelection(position);
            // The touch is consumed, so the spinner cannot open; a toast explains why on
            // ACTION_UP.
            typeSpinner.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    errorToast(R.string.error_setting_toast);
                }
                return true;
            });

            Spinner timesSpinner = addLayout.findViewById(R.id.timesSpinner);
            timesSpinner.setAdapter(mGrayTimesArrayAdapter);
            // The count is 1-based and the gray list starts at "1回目", so a count of 3 selects
            // position 2, which shows "3回目".
            timesSpinner.setSelection(vaccinatedData.getCount() - 1);
            timesSpinner.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    errorToast(R.string.error_setting_toast);
                }
                return true;
            });
            dataDisplayArea.addView(addLayout);
            mPreventionLayoutList.add(addLayout);
            addLayout = (LinearLayout) mInflater.inflate(R.layout.include_prevention_edit, null, false);
        }
    }

    /**
     * 年の「ArrayAdapter」の中身を入力.
     */
    private void setYearItem() {
        // Years run from MIN_YEAR up to and including the current year. The adapter is created
        // once and items are appended on every call.
        if (null == mYearArrayAdapter) {
            mYearArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        }
        Calendar now = Calendar.getInstance();
        mYearArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int position = MIN_YEAR; position <= now.get(Calendar.YEAR); position++) {
            mYearArrayAdapter.add(String.valueOf(position));
        }
    }

    /**
     * 月の「ArrayAdapter」の中身を入力.
     */
    private void setMonthItem() {
        // Adds "01" to "12", padded to two digits.
        if (null == mMonthArrayAdapter) {
            mMonthArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        }
        mMonthArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int position = MIN_MONTH; position <= MAX_MONTH; position++) {
            mMonthArrayAdapter.add(String.format("%1$02d", position));
        }
    }

    /**
     * 日にちの「ArrayAdapter」の中身を入力.
     *
     * @param year
     * @param month
     * @return
     */
    private ArrayAdapter<String> setDayItem(final int year, final int month) {
        // Builds a new adapter each time, with one two-digit entry per day. If DateUtil.days
        // returns 30, the entries are "01" to "30".
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int days = DateUtil.days(year, month);
        for (int day = 1; day <= days; day++) {
            arrayAdapter.add(String.format("%1$02d", day));
        }
        return arrayAdapter;
    }

    /**
     * 送迎の「ArrayAdapter」の中身を入力.
     */
    private void setTransfereeArrayAdapter() {
        // The normal transferee list, used while permission is not at position 0.
        if (null == mTransfereeArrayAdapter) {
            mTransfereeArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        }
        mTransfereeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTransfereeArrayAdapter.addAll(getResources().getStringArray(R.array.pickup_list));
    }

    /**
     * 送迎のグレーに中身を入力.
     */
    private void setGrayTransfereeArrayAdapter() {
        // The same pickup_list items, held in a CustomAdapter for the locked transferee spinner.
        if (null == mGrayTransfereeArrayAdapter) {
            mGrayTransfereeArrayAdapter = new CustomAdapter(getContext(), android.R.layout.simple_spinner_item);
        }
        mGrayTransfereeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGrayTransfereeArrayAdapter.addAll(getResources().getStringArray(R.array.pickup_list));
    }

    /**
     * 種別の「ArrayAdapter」の中身を入力.
     */
    private void setTypeArrayAdapter() {
        // The plain type list. getPreventionEdit later puts a blank at position 0.
        if (null == mTypeArrayAdapter) {
            mTypeArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        }
        mTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTypeArrayAdapter.addAll(getResources().getStringArray(R.array.prevention_type_list));
    }

    /**
     * 種別のグレーに中身を入力.
     */
    private void setGrayTypeArrayAdapter() {
        // The same prevention_type_list items, held in a CustomAdapter for rows already saved.
        // This adapter gets no blank.
        if (null == mGrayTypeArrayAdapter) {
            mGrayTypeArrayAdapter = new CustomAdapter(getContext(), android.R.layout.simple_spinner_item);
        }
        mGrayTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGrayTypeArrayAdapter.addAll(getResources().getStringArray(R.array.prevention_type_list));
    }

    /**
     * 回数の「ArrayAdapter」の中身を入力.
     */
    private void setTimesItem() {
        if (null == mTimesArrayAdapter) {
            mTimesArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        }
        mTimesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Ten entries, "1回目" to "10回目". A blank is put in front of them for the add forms.
        for (int position = 1; position <= 10; position++) {
            mTimesArrayAdapter.add(String.format("%1$d回目", position));
        }
    }

    /**
     * 回数のグレーに中身を入力.
     */
    private void setGrayTimesItem() {
        // The same ten entries for saved rows. With no blank, position = count - 1.
        if (null == mGrayTimesArrayAdapter) {
            mGrayTimesArrayAdapter = new CustomAdapter(getContext(), android.R.layout.simple_spinner_item);
        }
        mGrayTimesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int position = 1; position <= 10; position++) {
            mGrayTimesArrayAdapter.add(String.format("%1$d回目", position));
        }
    }

    /**
     * プロフィールアイコンをクリックした時の処理.
     *
     * @param view
     */
    private void onClickSelectPhoto(final View view) {
        // Chooses which ImageView will receive the photo, based on the clicked button. Any other
        // id returns without showing the dialog. mIconView is one shared field, so the last chosen
        // target gets the image when trimming() runs.
        switch (view.getId()) {
            case R.id.editChildIconButton:
                mIconView = view.findViewById(R.id.editChildIcon);
                break;
            case R.id.profileIconButton:
                /*
                    ID取得処理
                 */
                mIconView = view.findViewById(R.id.profileIcon);
                break;
            default:
                return;
        }
        SelectPhotoDialog dialog = SelectPhotoDialog_.builder().build();
        dialog.setOnClickDialogListener(new OnClickDialogListener() {
            @Override
            public void onOk(View view) {
                switch (view.getId()) {
                    case R.id.galleryButton:
                        // ギャラリーから写真を取得
                        Intent galleryIntent = ExternalAppUtil.openGallery();
                        // Request code 1 sends the result to the gallery branch of
                        // onActivityResult.
                        startActivityForResult(galleryIntent, 1);
                        break;
                    case R.id.cameraButton:
                        // The camera intent carries its output URI in the "URI" extra. The URI is
                        // kept in mCameraUri, and the extra is removed before launch; the request
                        // code is 2.
                        Intent intent = ExternalAppUtil.openCamera(getActivity());
                        mCameraUri = Uri.parse(intent.getStringExtra("URI"));
                        intent.removeExtra("URI");
                        startActivityForResult(intent, 2);
                        break;
                    case R.id.defaultPhotoButton:
                        // デフォルト画像を設定
                        mIconView.setImageResource(mIconView.getId() == R.id.editChildIcon ? R.drawable.default_00 : R.drawable.default_01);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onClose(View view) {

            }
        });
        // The dialog is shown through the fragment manager returned by getFragmentManager().
        dialog.show(getFragmentManager(), getString(R.string.select_photo_dialog));
    }

    /**
     * Puts the edit-page header back each time this fragment resumes.
     */
    @Override
    public void updateResume() {
        super.updateResume();

        setHeader(MyPageEnum.MY_PAGE_EDIT);
    }

    /**
     * Exifの向き情報に合わせて補正した画像を取得.
     *
     * @param uri
     * @return
     * @throws IOException
     */
    private Bitmap getCorrectlyRotatedImage(final Uri uri) throws IOException {
        // The Exif data is read from one stream, which is closed, and the bitmap is decoded from
        // the URI separately. A missing orientation tag reads as 0, which is
        // ORIENTATION_UNDEFINED, so the image is left as it is. Any Throwable returns whatever
        // bitmap was decoded so far, which is null if decoding was not reached.
        ExifInterface exifInterface;
        ContentResolver cr = getContext().getContentResolver();
        InputStream in;
        Bitmap bitmap = null;
        Bitmap rotate = null;
        try {
            in = cr.openInputStream(uri);
            // ExifInterface reads the whole header while it is built, so the stream can be closed
            // right after.
            exifInterface = new ExifInterface(in);
            in.close();
            boolean success = false;
            // On API 29 and later this value is overwritten below, so only older devices use it.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();

            // ImageDecoder exists only from API 29 and applies the Exif orientation itself, so
            // nothing is left to turn. Older devices use MediaStore.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ImageDecoder.Source source = ImageDecoder.createSource(cr, uri);
                bitmap = ImageDecoder.decodeBitmap(source);
                orientation = ExifInterface.ORIENTATION_UNDEFINED;
            } else {
                bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
            }

            // A null bitmap skips the transform, and null is returned.
            if (null != bitmap) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                    case ExifInterface.ORIENTATION_UNDEFINED: // 回転情報がない場合（0°）
                        break;

                    // Mirrors across the vertical axis by scaling x by -1.
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        matrix.postScale(-1, 1);
                        success = true;
                        break;

                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        matrix.postScale(1, -1);
                        success = true;
                        break;

                    // Rotates by 90 and then flips vertically; the Matrix applies the two steps in
                    // that order.
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        matrix.postRotate(90);
                        matrix.postScale(1, -1);
                        success = true;
                        break;

                    // Rotates by -90 and then flips vertically.
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        matrix.postRotate(-90);
                        matrix.postScale(1, -1);
                        success = true;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_90: // 90°
                        matrix.postRotate(90);
                        success = true;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180: // 180°
                        matrix.postRotate(180);
                        success = true;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270: // 270°
                        matrix.postRotate(-90);
                        success = true;
                        break;

                    // An unknown orientation value still counts as success, so a copy is made with
                    // the identity matrix.
                    default:
                        success = true;
                        break;
                }

                // createBitmap applies the matrix with filtering on. Without a transform, the
                // decoded bitmap is returned unchanged.
                if (success) {
                    rotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else {
                    rotate = bitmap;
                }
            }
        } catch (Throwable e) {
            // 失敗した場合は補正前の画像を返す
            return bitmap;
        }
        // rotate stays null only when the bitmap itself was null.
        return rotate;
    }


    /**
     * 次ProgressBarを開始.
     */
    private void startProgress() {
        // A new dialog is made on each call, and mProgressDialog holds the latest one. It is
        // non-cancelable, so only stopProgress closes it.
        mProgressDialog = new ProgressDialog(getContext());

        // 次ProgressBarが動いた時、文字表示
        mProgressDialog.setMessage(getString(R.string.progress_dialog));

        // 次ProgressBarを開始した時、戻るボタンは禁止をという
        mProgressDialog.setCancelable(false);

        // 次ProgressBarを表示しよう
        mProgressDialog.show();
    }

    /**
     * 次ProgressBarを終了.
     */
    private void stopProgress() {
        // Dismisses only a dialog that exists and is showing. Any exception from dismiss is
        // ignored, so the count-and-close path in mAllApiCallback goes on to pop back.
        try {
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                // 次ProgressBarを閉じる
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            // no-op
        }
    }
}
