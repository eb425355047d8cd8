/*
 * Lets the user pick which family member will collect the pupil and posts that choice as a pickup
 * message. afterViews requests the family list; its callback turns the JSON array into FamilyData,
 * initFamilyList builds one row per eligible member, and drawFamilyList puts the chosen row in the
 * upper area and the rest in the lower one, redrawing on each tap. mUserId holds the choice,
 * starting at the "NoData" sentinel and defaulting to the first eligible member. The header right
 * button sends it, and on success the parent ContactFragment is refreshed and this screen popped.
 */
package jp.co.torsavex.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.apis.ImageApi;
import jp.co.torsavex.entity.FamilyData;
import jp.co.torsavex.enums.ContactEnum;
import jp.co.torsavex.enums.ContactKindEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransfereeFragment extends BasisFragment {

    /**
     * Upper container holds the chosen member's row, the one below holds the others; both become
     * null once the view is destroyed.
     */
    ViewGroup mNowTransfereeSelectArea;
    ViewGroup mTransfereeSelectArea;

    private ArrayList<FamilyData> mFamilyDataList = new ArrayList<>();
    /**
     * Rows kept in the same order as the eligible entries of mFamilyDataList; drawFamilyList
     * indexes this list by counting eligible entries, so both methods must use the same
     * eligibility test.
     */
    private ArrayList<LinearLayout> mFamilyList = new ArrayList<>();
    /**
     * Selected member's user id; "NoData" means nothing chosen yet and blocks sending.
     */
    private String mUserId = "NoData";

    /**
     * 連絡帳投稿(お迎え設定)のコールバック
     */
    private ConnectionApiCallback mSetContentDataCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject response) {
            try {
                // RETURN-VALUE is read as a string and parsed with Boolean.valueOf, so only "true"
                // in any letter case counts as success.
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    setHeader(ContactEnum.CONTACT);
                    // The refresh and pop happen only when hosted inside ContactFragment;
                    // otherwise just the header is reset.
                    if (getParentFragment() instanceof ContactFragment) {
                        ((ContactFragment) getParentFragment()).update(Calendar.getInstance(), true);
                        getParentFragment().getChildFragmentManager().popBackStackImmediate();
                    }
                } else {
                    errorToast(R.string.network_error_toast);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorToast(R.string.network_error_toast);
            }
        }

        @Override
        public void onCancelled(String reason) {
            errorToast(R.string.network_error_toast);
        }
    };

    @Override
    public void headerLeftButtonClick(View view) {
        // The header is set back to the contact screen's buttons and title before the pop returns
        // to it.
        setHeader(ContactEnum.CONTACT);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public void headerRightButtonClick(View view) {
        // お迎えできる家族が選べていない(一覧が無い・読めない)ときは送らない
        if (mUserId.equals("NoData")) {
            errorToast(R.string.no_select_toast);
            return;
        }
        // Parameters are appended to the default query; with mUserId "u1" the string ends in
        // "&PICKUP_USER_ID=u1", and today's date in yyyy-MM-dd form dates the message.
        String contentQuery = "?" + ApiUtil.getDefaultQuery(mPreference);
        contentQuery += "&PUPIL_ID=" + mPreference.pupilId().get();
        contentQuery += "&MESSAGE_DATE=" + DateUtil.getString(Calendar.getInstance(), "yyyy-MM-dd");
        contentQuery += "&MESSAGE_KIND=" + ContactKindEnum.PICKUP.getKind();
        contentQuery += "&PICKUP_USER_ID=" + mUserId;

        // The result arrives in mSetContentDataCallback.
        new ConnectionApi(getContext(), mSetContentDataCallback).execute(String.format(ApiUtil.SET_MESSAGE, contentQuery));
    }

    @Override
    public void globalButtonClick(View view, boolean isClear) {
        // Any global button only restores this screen's header; isClear is not used.
        setHeader(ContactEnum.TRANSFEREE);
    }

    @Override
    public boolean backKey() {
        setHeader(ContactEnum.CONTACT);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
        // Returning true reports the back key as handled after popping back to the parent screen.
        return true;
    }

    /**
     * おむかえ取得
     */
    void afterViews() {
        // Called once the view fields are bound; only the default query is sent and
        // mGetFamilyListCallback handles the reply.
        String query = ApiUtil.getDefaultQuery(mPreference);

        //おむかえ取得
        new ConnectionApi(getContext(), mGetFamilyListCallback, false).execute(String.format(ApiUtil.GET_FAMILY_LIST, query));
    }

    /**
     * おむかえ取得コールバック
     */
    private ConnectionApiCallback mGetFamilyListCallback = new ConnectionApiCallback() {

        @Override
        public void onPostExecute(JSONObject response) {
            try {
                // 応答より先に画面を離れた(ビューが無い)ときは描かない
                if (mNowTransfereeSelectArea != null && Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    // jsonArray内のデータをFamilyDataに突っ込む
                    mFamilyDataList.clear();
                    // Members are listed under the key "0"; each FamilyData is given its index in
                    // that array.
                    JSONArray jsonArray = response.getJSONArray("0");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        FamilyData data = new FamilyData(i, jsonArray.getJSONObject(i), getContext());
                        mFamilyDataList.add(data);
                    }
                    // おむかえリストを初期化
                    initFamilyList(mFamilyDataList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorToast("");
            }
        }

        // A cancelled family request is ignored, leaving both areas as they were.
        @Override
        public void onCancelled(String reason) {
        }
    };

    /**
     * おむかえリスト初期化
     */
    private void initFamilyList(final ArrayList<FamilyData> familyDataList) {
        // Earlier rows are dropped so a repeated response does not duplicate them.
        mFamilyList.clear();
        LinearLayout familyLayout = (LinearLayout) mInflater.inflate(R.layout.include_select_transferee_list, null, false);
        for (FamilyData data : familyDataList) {
            // Eligible means marked for pickup with a user id other than "NoData", "null" or
            // empty; only such entries get a row.
            if(data.isPickup() && !(data.getUserId().equals("NoData") || data.getUserId().equals("null") || data.getUserId().equals(""))) {
                ((TextView)familyLayout.findViewById(R.id.selectTransfereeName)).setText(data.getName());
                ImageView iconImageView = familyLayout.findViewById(R.id.selectTransfereeIcon);
                ImageApi imageApi = new ImageApi(iconImageView);
                imageApi.setRound(true);
                imageApi.execute(data.getIcon());
                mFamilyList.add(familyLayout);
                // A fresh row is inflated after each use, so every stored row is a separate view.
                familyLayout = (LinearLayout) mInflater.inflate(R.layout.include_select_transferee_list, null, false);
            }
        }
        drawFamilyList(familyDataList);
    }

    /**
     * おむかえリスト更新
     */
    private void drawFamilyList(final ArrayList<FamilyData> familyDataList) {
        // Both areas are emptied first because the same row views are re-added on every redraw and
        // a view can have only one parent.
        mNowTransfereeSelectArea.removeAllViews();
        mTransfereeSelectArea.removeAllViews();
        int familyIndex = 0;
        for (FamilyData data : familyDataList) {
            if(data.isPickup() && !(data.getUserId().equals("NoData") || data.getUserId().equals("null") || data.getUserId().equals(""))) {
                LinearLayout familyLayout = mFamilyList.get(familyIndex);
                // With no choice yet the first eligible member is selected: eligible ids A, B, C
                // with mUserId "NoData" put A in the upper area and B, C below.
                if(mUserId.equals("NoData")) {
                    mUserId = data.getUserId();
                }
                if(data.getUserId().equals(mUserId)) {
                    familyLayout.findViewById(R.id.selectTransfereeCheck).setVisibility(View.VISIBLE);
                    familyLayout.findViewById(R.id.selectTransfereeLine).setVisibility(View.GONE);
                    // The chosen row gets no click handler; tapping any other row sets mUserId and
                    // redraws from the same list, moving rows between the areas.
                    familyLayout.findViewById(R.id.selectTransfereeButton).setOnClickListener(null);
                    mNowTransfereeSelectArea.addView(familyLayout);
                } else {
                    familyLayout.findViewById(R.id.selectTransfereeCheck).setVisibility(View.INVISIBLE);
                    familyLayout.findViewById(R.id.selectTransfereeLine).setVisibility(View.VISIBLE);
                    familyLayout.findViewById(R.id.selectTransfereeButton).setOnClickListener((view) -> {
                        mUserId = data.getUserId();
                        drawFamilyList(familyDataList);
                    });
                    mTransfereeSelectArea.addView(familyLayout);
                }
                // Counts eligible entries only, keeping the index aligned with mFamilyList.
                familyIndex++;
            }
        }
    }

    /**
     * ヘッダー設定
     */
    private void setHeader(final ContactEnum contactEnum) {
        // 左ボタン
        mMainActivityCooperationListener.onHeaderLeftButton(contactEnum.getHeaderLeftButtonEnum());
        // 右ボタン
        mMainActivityCooperationListener.onHeaderRightButton(contactEnum.getHeaderRightButtonEnum());
        // タイトル
        mMainActivityCooperationListener.onHeaderTitleRename(getString(contactEnum.getTitleId()), true);
    }
}
