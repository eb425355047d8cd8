/*
 * Runs the settings screen: it shows the stored login mail address, opens the mail and password
 * change screens, sends the two notification switches to the server and deletes all clips. The
 * view fields are bound before afterViews runs, and afterViews attaches every listener, so nothing
 * reacts to the user until it has run. Each switch toggle rewrites one of the mAlert and mContact
 * flags and then sends both. The preferences follow only after the server reports success. Clip
 * deletion is a chain of two requests: the clip list is fetched first, and its image IDs feed a
 * bulk request whose result shows a toast.
 */
package jp.co.torsavex.fragment;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.entity.ContentsData;
import jp.co.torsavex.enums.AlbumListKindEnum;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.FragmentManagerUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BasisFragment {
    /**
     * The view references are bound by the subclass and set back to null when the view is
     * destroyed, so they can only be used between view creation and destruction.
     */
    View mSettingMailAddlesChangeButton;
    TextView mCheckMailAddles;
    View mSettingPassWordChangeButton;
    Switch mNoticeSwitch;
    Switch mUrgentNoticeSwitch;
    View mPushArea;
    View mDeleteClipButton;
    /**
     * Both flags take the switches' states in afterViews and then change in their own switch
     * listener. Every request sends both values, so the one that was not toggled is sent as it is
     * held here.
     */
    private String mAlert = "1";
    private String mContact = "1";

    /**
     * Goes back to the detail screen. The header is switched to DETAIL first, then a new detail
     * fragment replaces this one in the parent's managerHierarchy container, with the transaction
     * on the back stack under the detail tag.
     */
    @Override
    public void headerLeftButtonClick(View v) {
        setHeader(DetailEnum.DETAIL);
        FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction()
                .addToBackStack(getResources().getString(R.string.detail_tag));
        fragmentTransaction.replace(R.id.managerHierarchy, DetailFragment_.builder().build()).commit();
    }

    /**
     * Only restores this screen's header; the fragment itself stays as it is.
     */
    @Override
    public void globalButtonClick(View view, boolean isClear) {
        setHeader(DetailEnum.SETTING);
    }

    /**
     * Callback of setNotifySetting. The preferences are written from the switches' current states,
     * not from the values sent, and only when RETURN-VALUE reads as "true" in any letter case.
     * Otherwise the switch keeps its new position on screen while the stored preference keeps the
     * old one. A missing RETURN-VALUE key throws JSONException, which is only printed.
     */
    ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    mPreference.isNotice().put(mNoticeSwitch.isChecked());
                    mPreference.isEmergencyNotice().put(mUrgentNoticeSwitch.isChecked());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A cancelled request leaves both the switch and the preference as they are.
        @Override
        public void onCancelled(String response) {
        }
    };

    /**
     * First step of the bulk clip delete; it receives the clip list requested in clickDeleteClip.
     */
    private ConnectionApiCallback mClipConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    // Each entry is wrapped in a ContentsData only to read its image ID. The IDs
                    // are appended as repeated query parameters; for example, IDs 10 and 11 give
                    // "&MULTIPLE_ID[]=10&MULTIPLE_ID[]=11". An empty array leaves the string
                    // empty, and the bulk request is still sent.
                    JSONArray contentArray = response.getJSONArray("0");
                    String multipleIdQuery = "";
                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject jsonObject = contentArray.getJSONObject(i);
                        ContentsData contentsData = new ContentsData(i, getContext(), jsonObject, AlbumListKindEnum.CLIP);

                        // 取得データ
                        Log.v("IMGID", contentsData.getImageId());
                        multipleIdQuery += "&MULTIPLE_ID[]=" + contentsData.getImageId();
                    }
                    // Second step: the ID string goes into the bulk request, whose result is
                    // handled by mClipDeleteConnectionApiCallback.
                    new ConnectionApi(getContext(), mClipDeleteConnectionApiCallback).execute(
                            String.format(ApiUtil.SET_USER_LIKES_CONTENT_BULK,
                                    ApiUtil.getDefaultQuery(mPreference),
                                    mPreference.userId().get(),
                                    2,
                                    multipleIdQuery
                            )
                    );
                } else {
                    // A false RETURN-VALUE ends the chain here, so no bulk request is sent.
                    Toast.makeText(getContext(), R.string.clip_not_found, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", e.toString());
            }
        }

        @Override
        public void onCancelled(String response) {
            Log.e("JSONException", response);
        }
    };

    /**
     * Final step of the chain. Only success gives feedback; a false RETURN-VALUE passes silently.
     */
    private ConnectionApiCallback mClipDeleteConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    Toast.makeText(getContext(), R.string.finish_delete_all_clip, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", e.toString());
            }
        }

        @Override
        public void onCancelled(String response) {
            Log.e("JSONException", response);
        }
    };

    /**
     * Same navigation as headerLeftButtonClick, so the back key and the header's left button both
     * lead to the same detail screen; it returns true after committing the transaction.
     */
    @Override
    public boolean backKey() {
        setHeader(DetailEnum.DETAIL);
        FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction()
                .addToBackStack(getResources().getString(R.string.detail_tag));
        fragmentTransaction.replace(R.id.managerHierarchy, DetailFragment_.builder().build()).commit();
        return true;
    }

    /**
     * Called by the subclass each time the views are bound.
     */
    protected void afterViews() {
        mCheckMailAddles.setText(mPreference.loginMailAddles().get());
        mSettingMailAddlesChangeButton.setOnClickListener(this::clickMailAddles);
        mSettingPassWordChangeButton.setOnClickListener(this::clickPassWord);
        // getOr(true) turns both switches on when no value has been stored yet. Each switch's
        // state is set before its listener is attached, so restoring the state sends no request.
        mNoticeSwitch.setChecked(mPreference.isNotice().getOr(true));
        mNoticeSwitch.setOnCheckedChangeListener(this::clickNotice);

        // 最初から1がついていること
        mUrgentNoticeSwitch.setChecked(mPreference.isEmergencyNotice().getOr(true));
        mUrgentNoticeSwitch.setOnCheckedChangeListener(this::clickUrgentNoticeSwitch);
        // The flags are taken from the switches after both states are restored. mContact follows
        // the notice switch and mAlert follows the urgent switch.
        mContact = mNoticeSwitch.isChecked() ? "1" : "0";
        mAlert = mUrgentNoticeSwitch.isChecked() ? "1" : "0";
        mDeleteClipButton.setOnClickListener(this::clickDeleteClip);
        // A missing permission reads as 0, which keeps the area visible.
        if (mPreference.userPermission().getOr(0) == 1) {
            // 権限が1の場合は通知設定を非表示にし、余白だけ残す
            mPushArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * メールアドレス変更ボタンクリック
     */
    private void clickMailAddles(View v) {
        // The header is set first, then the mail change fragment from FragmentManagerUtil replaces
        // this one in managerHierarchy, on the back stack under the detail tag.
        setHeader(DetailEnum.SETTING_MAIL_ADDLES);
        getParentFragment().getChildFragmentManager().beginTransaction()
                .addToBackStack(getResources().getString(R.string.detail_tag))
                .replace(R.id.managerHierarchy, FragmentManagerUtil.getDetail(DetailEnum.SETTING_MAIL_ADDLES))
                .commit();
    }

    /**
     * パスワード変更ボタンクリック
     */
    private void clickPassWord(View v) {
        // Same pattern as clickMailAddles, with the password change screen.
        setHeader(DetailEnum.SETTING_PASS_WORD);
        getParentFragment().getChildFragmentManager().beginTransaction()
                .addToBackStack(getResources().getString(R.string.detail_tag))
                .replace(R.id.managerHierarchy, FragmentManagerUtil.getDetail(DetailEnum.SETTING_PASS_WORD))
                .commit();
    }

    /**
     * お知らせの受け取りスイッチクリック
     */
    private void clickNotice(CompoundButton compoundButton, boolean isChecked) {
        // Only mContact changes; mAlert is sent as currently held. Example: with the urgent switch
        // on and the notice switch turned off, the request carries alert "1" and contact "0".
        mContact = isChecked ? "1" : "0";
        setNotifySetting(mAlert, mContact);
    }

    /**
     * 緊急時の連絡スイッチクリック
     */
    private void clickUrgentNoticeSwitch(CompoundButton compoundButton, boolean isChecked) {
        mAlert = isChecked ? "1" : "0";
        setNotifySetting(mAlert, mContact);
    }

    /**
     * Applies the header's left and right buttons and its title from the given DetailEnum, through
     * the activity listener.
     */
    public void setHeader(final DetailEnum detailEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
    }

    /**
     * 緊急時の連絡・お知らせの受け取りの設定を送信
     */
    private void setNotifySetting(final String alert, final String contact) {
        // The values fill the SET_NOTIFY_SETTING template after the default query, alert before
        // contact. Every call starts a new request, so quick toggles send one request each.
        new ConnectionApi(getContext(), mConnectionApiCallback).execute(
                String.format(ApiUtil.SET_NOTIFY_SETTING, ApiUtil.getDefaultQuery(mPreference), alert, contact)
        );
    }

    /**
     * クリップ一括削除クリック
     */
    private void clickDeleteClip(View v) {
        // The request starts only after the positive button is pressed; the negative button's
        // handler does nothing beyond the dialog closing.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.setting_delete_clip_button_confirm)
                .setPositiveButton(R.string.yes_button, (dialogInterface, i) -> {
                    // クリップのコンテンツデータを100件取得する
                    new ConnectionApi(getContext(), mClipConnectionApiCallback)
                            .execute(
                                    String.format(ApiUtil.GET_CONTENTS_LIST,
                                            ApiUtil.getDefaultQuery(mPreference),
                                            mPreference.userId().get(),
                                            mPreference.branchId().get(),
                                            mPreference.classId().get(),
                                            // クリップを取得(2)
                                            2,
                                            "0",
                                            0,
                                            100,
                                            mPreference.pupilId().get()
                                    )
                            );
                })
                .setNegativeButton(R.string.no_button, (dialogInterface, i) -> {
                }).show();
    }
}
