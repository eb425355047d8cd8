/*
 * Shows the pupils linked to the signed-in guardian and lets the user switch the current one.
 * globalButtonClick and afterViews both send the GET_PUPIL_LIST request to mConnectionApiCallback,
 * which parses the reply into PupilData and calls initChildList. A single-entry reply goes
 * straight to MyPageFragment while the global menu is MY_PAGE. Otherwise one row is inflated per
 * valid pupil into mChildList, and drawChildList puts the row whose id matches the stored pupilId
 * into mNowChildSelectArea and the rest into mChildSelectArea. The current selection lives in
 * mPreference; tapping a row writes that pupil's fields there and redraws.
 */
package jp.co.torsavex.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.torsavex.R;
import jp.co.torsavex.activity.SplashActivity_;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.apis.ImageApi;
import jp.co.torsavex.entity.PupilData;
import jp.co.torsavex.enums.GlobalMenuEnum;
import jp.co.torsavex.enums.MyPageEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildSelectFragment
    extends BasisFragment
{

    /**
     * Container for rows of pupils other than the selected one. It is null while no view exists,
     * which the callback checks before rebuilding.
     */
    ViewGroup mChildSelectArea;
    /**
     * Container that holds the row of the currently selected pupil.
     */
    ViewGroup mNowChildSelectArea;
    /**
     * 園児リスト
     */
    private ArrayList<PupilData> mPupilDataList = new ArrayList<PupilData>();
    /**
     * 園児リスト描画データ
     */
    private ArrayList<LinearLayout> mChildList = new ArrayList<LinearLayout>();
    /**
     * callback
     */
    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {

        @Override
        public void onPostExecute(JSONObject response) {
            try {
                // Only a RETURN-VALUE of "true" (any case) rebuilds the list, and only while the
                // list's view exists (the tab tap and afterViews both load it; a child may be
                // picked before the second reply). Any other response leaves the screen as it is.
                if (mChildSelectArea != null && Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    // Cleared before refilling, so a second reply replaces the list instead of
                    // appending to it.
                    mPupilDataList.clear();
                    // The pupils arrive as an array under key "0"; each element's index is passed
                    // to PupilData with it.
                    JSONArray pupilListArray = response.getJSONArray("0");
                    for (int i = 0; i < pupilListArray.length(); i ++) {
                        PupilData pupilData = new PupilData(i, pupilListArray.getJSONObject(i), getContext());
                        mPupilDataList.add(pupilData);
                    }
                    initChildList(mPupilDataList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String response) {
        }
    };

    /**
     * 初期化実行処理
     */
    @Override
    public void globalButtonClick(View view, boolean isClear) {
        // The child-select header is set first; the list itself is drawn only when the reply
        // arrives.
        setHeader(MyPageEnum.CHILD_SELECT);
        new ConnectionApi(getContext(), mConnectionApiCallback).execute(String.format(ApiUtil.GET_PUPIL_LIST, ApiUtil.getDefaultQuery(mPreference)));
    }

    /**
     * 初期化実行処理
     */
    protected void afterViews() {
        new ConnectionApi(getContext(), mConnectionApiCallback).executeOnExecutor(String.format(ApiUtil.GET_PUPIL_LIST, ApiUtil.getDefaultQuery(mPreference)));
    }

    /**
     * 園児一覧情報を一覧表示させる
     */
    private void initChildList(final ArrayList<PupilData> pupilDataList) {
        // 複数園児に紐付く保護者用処理
        boolean isOnlyChild = (pupilDataList.size() == 1) ? true : false;
        // The size counts placeholder entries too. For example, a reply with one real pupil and
        // one "NoData" entry has size 2, is stored as false and takes the list branch.
        mPreference.isOnlyChild().put(isOnlyChild);
        if (isOnlyChild) {
            // グローバルメニューがマイページの場合のみ自動遷移実行
            if (mMainActivityCooperationListener.displayMenu() != GlobalMenuEnum.MY_PAGE) return;
            // With exactly one entry, size minus one is index 0.
            PupilData pupilData = pupilDataList.get(pupilDataList.size() - 1);
            setHeader(MyPageEnum.MY_PAGE);
            MyPageFragment fragment = MyPageFragment_.builder().mPupilId(pupilData.getPupilId()).build();
            // Replaces the managerHierarchy container of the parent's child manager and pushes the
            // change under my_page_tag, so going back returns to this list.
            getParentFragment().getChildFragmentManager().beginTransaction() //
                .addToBackStack(getResources().getString(R.string.my_page_tag))//
                .replace(R.id.managerHierarchy, fragment) //
                .commit();
        } else {
            mChildList.clear();
            // A row is inflated in advance and a fresh one only after a valid pupil uses it, so
            // skipped entries consume no rows. The last inflated row is never added.
            LinearLayout selectChild = (LinearLayout) mInflater //
                    .inflate(R.layout.include_select_child_list, null, false);
            for (final PupilData pupilData : pupilDataList) {
                // Applies the same three-id test as drawChildList, so the nth valid pupil here
                // owns mChildList entry n there.
                if (!pupilData.getPupilId().equals("NoData") && !pupilData.getPupilId().equals("") && 
                        !pupilData.getPupilId().equals("null")) {
                    TextView selectGardenNameTextView = selectChild.findViewById(R.id.selectGardenName);
                    selectGardenNameTextView.setText(pupilData.getBranchName());
                    TextView selectChildNameTextView = selectChild.findViewById(R.id.selectChildName);
                    selectChildNameTextView.setText(pupilData.getPupilName());
                    final String imageUrl = pupilData.getImageUrl();
                    // When the URL is "null" or "NoData" no image is requested and the layout's
                    // icon stays.
                    if (!imageUrl.equals("null") && !imageUrl.equals("NoData")) {
                        ImageView imageView = selectChild.findViewById(R.id.selectChildIcon);
                        ImageApi imageApi = new ImageApi(imageView);
                        imageApi.setRound(true);
                        imageApi.execute(pupilData.getImageUrl());
                    }
                    mChildList.add(selectChild);
                    selectChild = (LinearLayout) mInflater.inflate(R.layout.include_select_child_list, null, false);
                }
            }
            drawChildList(pupilDataList);
        }
    }

    /**
     * 園児リストデータ再描画
     * @param pupilDataList
     */
    private void drawChildList(ArrayList<PupilData> pupilDataList) {
        // Starts at -1 and rises only for valid pupils. For ids ["NoData", "A", "B"], A uses row 0
        // and B uses row 1.
        int childIndex = -1;
        // Rows move between the two containers on each redraw. A view that still has a parent
        // cannot be added again, so both containers are emptied first.
        mChildSelectArea.removeAllViews();
        mNowChildSelectArea.removeAllViews();
        for (final PupilData pupilData : pupilDataList) {
            if (pupilData.getPupilId().equals("NoData") || pupilData.getPupilId().equals("") || 
                    pupilData.getPupilId().equals("null")) continue;
            // mChildListには有効な園児のみ格納されている
            childIndex ++;
            LinearLayout selectChild = mChildList.get(childIndex);
            // 最初に表示された園児データをPreferenceに保存
            if (mPreference.pupilId().getOr("NoData").equals("NoData")) {
                mPreference.pupilId().put(pupilData.getPupilId());
            }
            // The selected row shows the check, hides the divider and ignores row taps; its
            // three-point button only opens the page for the stored pupil.
            if (pupilData.getPupilId().equals(mPreference.pupilId().getOr("NoData"))) {
                selectChild.findViewById(R.id.selectChildCheck).setVisibility(View.VISIBLE);
                selectChild.findViewById(R.id.selectChildLine).setVisibility(View.GONE);
                selectChild.findViewById(R.id.selectChildButton).setOnClickListener(null);
                selectChild.findViewById(R.id.threePointReaderButton).setOnClickListener((view) -> {
                    onClickSelectNowThreePointReaderButton(view);
                });
                mNowChildSelectArea.addView(selectChild);
                continue;
            }
            // Unselected rows hide the check, show the divider and become selectable.
            selectChild.findViewById(R.id.selectChildCheck).setVisibility(View.INVISIBLE);
            selectChild.findViewById(R.id.selectChildLine).setVisibility(View.VISIBLE);
            selectChild.findViewById(R.id.selectChildButton).setOnClickListener((view) -> {
                // Stores this pupil's six fields as the new selection. The redraw that follows
                // moves its row into mNowChildSelectArea, reusing the existing rows.
                mPreference.pupilName().put(pupilData.getName());
                mPreference.pupilRealName().put(pupilData.getPupilName());
                mPreference.pupilId().put(pupilData.getPupilId());
                mPreference.classId().put(pupilData.getClassId());
                mPreference.branchId().put(pupilData.getBranchId());
                mPreference.branchName().put(pupilData.getBranchName());
                drawChildList(pupilDataList);
                if (getActivity().isFinishing() || getActivity() == null) {
                    SplashActivity_.intent(getContext().getApplicationContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                    getActivity().finish();
                } else {
                    mMainActivityCooperationListener.onUpdate(R.string.child_select_title);
                }
            });
            // Selects this pupil like a row tap but without redrawing, then opens its My Page with
            // the same back-stack entry as the single-pupil path.
            selectChild.findViewById(R.id.threePointReaderButton).setOnClickListener((view) -> {
                mPreference.pupilName().put(pupilData.getName());
                mPreference.pupilRealName().put(pupilData.getPupilName());
                mPreference.pupilId().put(pupilData.getPupilId());
                mPreference.classId().put(pupilData.getClassId());
                mPreference.branchId().put(pupilData.getBranchId());
                mPreference.branchName().put(pupilData.getBranchName());
                if (getActivity().isFinishing() || getActivity() == null) {
                    SplashActivity_.intent(getContext().getApplicationContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                    getActivity().finish();
                } else {
                    mMainActivityCooperationListener.onUpdate(R.string.child_select_title);
                }
                setHeader(MyPageEnum.MY_PAGE);
                MyPageFragment fragment = MyPageFragment_.builder().mPupilId(pupilData.getPupilId()).build();
                getParentFragment().getChildFragmentManager().beginTransaction() //
                    .addToBackStack(getResources().getString(R.string.my_page_tag))//
                    .replace(R.id.managerHierarchy, fragment) //
                    .commit();
            });
            mChildSelectArea.addView(selectChild);
        }
    }

    /**
     * 三点ボタン処理(現在選択されているもの用)
     * @param view
     */
    private void onClickSelectNowThreePointReaderButton(final View view) {
        setHeader(MyPageEnum.MY_PAGE);
        // Uses the stored pupilId, which drawChildList matched to the selected row.
        MyPageFragment fragment = MyPageFragment_.builder().mPupilId(mPreference.pupilId().getOr("NoData")).build();
        getParentFragment().getChildFragmentManager().beginTransaction() //
        .addToBackStack(getResources().getString(R.string.my_page_tag)) //
        .replace(R.id.managerHierarchy, fragment) //
        .commit();
    }

    /**
     * header設定
     * @param myPageEnum
     */
    private void setHeader(final MyPageEnum myPageEnum) {
        // Left and right header buttons and the title all come from the given enum value.
        mMainActivityCooperationListener.onHeaderLeftButton(myPageEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(myPageEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(myPageEnum.getTitleId()), true);
    }

    /**
     * backKeyイベント
     */
    @Override
    public boolean backKey() {
        // Reports the back key as not handled by this screen.
        return false;
    }
}
