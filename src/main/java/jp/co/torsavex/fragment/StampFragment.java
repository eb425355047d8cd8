/*
 * Shows the pupil's stamp status: reservation times, recorded start and end stamps, a current-time
 * label and an error message. loadStampData fetches these from the server when the view is set up,
 * on resume and on a global button press. The response callback parses the first entry into a
 * StampData, and drawStampData fills the views and enables or disables the start and end buttons
 * from the stamp flags. The start and end buttons open a StampWebViewFragment with flag 1 or 2 on
 * the parent's child back stack. Going back reads the entry below this one on the back stack to
 * decide whether the next screen gets the my-page header or the detail header.
 */
package jp.co.torsavex.fragment;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.entity.StampData;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.enums.MyPageEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StampFragment extends BasisFragment {

  TextView currentTimeLabel;

  TextView reservationStartDateTextView;

  TextView reservationEndDateTextView;

  LinearLayout stampErrorLayout;

  TextView stampErrorTextView;

  TextView stampStartDateTextView;

  TextView stampEndDateTextView;

  Button stampButtonStartButton;

  Button stampButtonEndButton;

  /**
   * Holds the last parsed stamp data. It starts as an empty StampData and is replaced on each
   * successful response.
   */
  private StampData mStampData = new StampData();

  @Override
  public void globalButtonClick(final View v, final boolean isClear) {
    //遷移先でのUI整備
    setHeader(DetailEnum.STAMP);
    //データのリロード処理
    loadStampData();
  }

  /**
   * Called once the views are bound, and again by StampWebViewFragment when it closes, so both
   * listeners are set again and the data reloads each time.
   */
  protected void afterViews() {
    //データのリロード処理
    loadStampData();

    stampButtonStartButton.setOnClickListener(v -> {
      setHeader(DetailEnum.STAMP);
      // The web view is added on top of this fragment, not in place of it, inside the
      // managerHierarchy container. It is recorded on the back stack under the stamp web view tag,
      // so popping returns here.
      getParentFragment().getChildFragmentManager()
          .beginTransaction()
          .addToBackStack(getResources().getString(R.string.stamp_webview_tag))
          .add(R.id.managerHierarchy, StampWebViewFragment_.builder().mStampFlg(1).build())
          .commit();
    });

    stampButtonEndButton.setOnClickListener(v -> {
      setHeader(DetailEnum.STAMP);
      getParentFragment().getChildFragmentManager()
          .beginTransaction()
          .addToBackStack(getResources().getString(R.string.stamp_webview_tag))
          .add(R.id.managerHierarchy, StampWebViewFragment_.builder().mStampFlg(2).build())
          .commit();
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Together with afterViews this can send two requests when the screen first appears; each
    // response redraws the views.
    loadStampData();
  }

  private void loadStampData() {
    // The request URL fills the GET_STAMP template with the default query and the stored pupil id.
    new ConnectionApi(getActivity(), mConnectionApiCallback).execute(
        String.format(ApiUtil.GET_STAMP, ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get()));
  }

  private void initStampData(final StampData stampData) {
    drawStampData(stampData);
  }

  private void drawStampData(StampData stampData) {
    // Missing values show placeholders instead of null text.
    String reservationStartDate = stampData.getReservationStartDate() != null ? stampData.getReservationStartDate() : "--:--";
    reservationStartDateTextView.setText(reservationStartDate);

    String reservationEndDate = stampData.getReservationEndDate() != null ? stampData.getReservationEndDate() : "--:--";
    reservationEndDateTextView.setText(reservationEndDate);

    // Any non-null error message, even an empty one, shows the error layout. Otherwise the layout
    // is hidden and its text cleared.
    boolean stampErrorFlg = stampData.getErrMsg() != null ? true : false;

    if (stampErrorFlg) {
      stampErrorLayout.setVisibility(View.VISIBLE);
      stampErrorTextView.setText(stampData.getErrMsg());
    } else {
      stampErrorLayout.setVisibility(View.GONE);
      stampErrorTextView.setText("");
    }

    currentTimeLabel.setText(stampData.getCurrentTime() + "時点");

    String stampStartDate = stampData.getStampStartDate() != null ? stampData.getStampStartDate() : "打刻なし";
    stampStartDateTextView.setText(stampStartDate);
    String stampEndDate = stampData.getStampEndDate() != null ? stampData.getStampEndDate() : "打刻なし";
    stampEndDateTextView.setText(stampEndDate);

    // A flag of 0 makes a button clickable and any other value disables it. For example, start
    // flag 0 and end flag 1 enable the start button with its start drawable and disable the end
    // button with the disabled drawable.
    boolean clickableStampStartButtonFlg = stampData.getStampStartFlg() == 0 ? true : false;
    boolean clickableStampEndButtonFlg = stampData.getStampEndFlg() == 0 ? true : false;

    if (clickableStampStartButtonFlg) {
      // setBackground needs API 16, so older devices set the background by resource id instead.
      // Both paths set the same drawable and enabled state.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        stampButtonStartButton.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.stamp_start_button, null));
        stampButtonStartButton.setEnabled(true);
      } else {
        stampButtonStartButton.setBackgroundResource(R.drawable.stamp_start_button);
        stampButtonStartButton.setEnabled(true);
      }
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        stampButtonStartButton.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.stamp_disable_button, null));
        stampButtonStartButton.setEnabled(false);
      } else {
        stampButtonStartButton.setBackgroundResource(R.drawable.stamp_disable_button);
        stampButtonStartButton.setEnabled(false);
      }
    }

    if (clickableStampEndButtonFlg) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        stampButtonEndButton.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.stamp_end_button, null));
        stampButtonEndButton.setEnabled(true);
      } else {
        stampButtonEndButton.setBackgroundResource(R.drawable.stamp_end_button);
        stampButtonEndButton.setEnabled(true);
      }
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        stampButtonEndButton.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.stamp_disable_button, null));
        stampButtonEndButton.setEnabled(false);
      } else {
        stampButtonEndButton.setBackgroundResource(R.drawable.stamp_disable_button);
        stampButtonEndButton.setEnabled(false);
      }
    }
  }

  private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
    @Override
    public void onPostExecute(final JSONObject response) {
      try {
        // 応答より先に画面を離れた(ビューが無い)ときは描かない
        if (currentTimeLabel != null && Boolean.valueOf(response.getString("RETURN-VALUE"))) {
          // Only the object under key "0" is read.
          final JSONObject data = response.getJSONObject("0");
          mStampData = new StampData(data);
          initStampData(mStampData);
        }
      } catch (JSONException e) {
        e.printStackTrace();
        errorToast(R.string.data_error_toast);
      }
    }

    // Cancellation is ignored, leaving the last drawn data on screen.
    @Override
    public void onCancelled(final String reason) {
    }
  };

  //ヘッダーの出し入れ
  private void setHeader(final DetailEnum detailEnum) {
    mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
    mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
    mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
  }

  private void setMypageHeader(final MyPageEnum myPageEnum) {
    mMainActivityCooperationListener.onHeaderLeftButton(myPageEnum.getHeaderLeftButtonEnum());
    mMainActivityCooperationListener.onHeaderRightButton(myPageEnum.getHeaderRightButtonEnum());
    mMainActivityCooperationListener.onHeaderTitleRename(getString(myPageEnum.getTitleId()), true);
  }

  @Override
  public void headerLeftButtonClick(final View view) {
    //ひとつ後ろがマイページかどうか、Fragmentのバックスタックで判定
    int fragmentEntoryCount = getFragmentManager().getBackStackEntryCount();
    // Expects at least two back stack entries in the manager this fragment was added to. The entry
    // at count minus 2 is the screen under this one. For example, with entries "my_page" and then
    // this screen, the count is 2 and index 0 names "my_page".
    String prevPageName = getFragmentManager().getBackStackEntryAt(fragmentEntoryCount - 2).getName();

    // The header is set before popping so the screen shown next appears with its own buttons and
    // title.
    if (prevPageName.equals("my_page")) {
      //遷移先でのUI整備
      setMypageHeader(MyPageEnum.MY_PAGE);
    } else {
      //遷移先でのUI整備
      setHeader(DetailEnum.DETAIL);
    }
    getParentFragment().getChildFragmentManager().popBackStackImmediate();
  }

  /**
   * Same decision as headerLeftButtonClick. Returning true marks the back press as handled.
   */
  @Override
  public boolean backKey() {
    //ひとつ後ろがマイページかどうか、Fragmentのバックスタックで判定
    int fragmentEntoryCount = getFragmentManager().getBackStackEntryCount();
    String prevPageName = getFragmentManager().getBackStackEntryAt(fragmentEntoryCount - 2).getName();

    if (prevPageName.equals("my_page")) {
      //遷移先でのUI整備
      setMypageHeader(MyPageEnum.MY_PAGE);
    } else {
      //遷移先でのUI整備
      setHeader(DetailEnum.DETAIL);
    }
    getParentFragment().getChildFragmentManager().popBackStackImmediate();
    return true;
  }
}
