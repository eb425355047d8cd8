/*
 * Lists a pupil's reservations. afterViews requests the list for the stored pupil id, the callback
 * turns each array item into a ReservationData, and initReservationList rebuilds the container
 * with one inflated row per entry. A row whose reservation flag is 0 shows the server message in
 * place of the two times; any other row shows the start and end times. Header and back handling
 * switch between DETAIL and this screen's header and pop the parent's child back stack.
 */
package jp.co.torsavex.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.entity.ReservationData;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouenKouenReservationListFragment
    extends BasisFragment
{


    /**
     * Container the rows are added to; it is emptied each time the list is rebuilt.
     */
    ViewGroup mReservationList;
    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {


        @Override
        public void onPostExecute(final JSONObject response) {
            try {
                // Only a RETURN-VALUE of "true" in any letter case builds the list; otherwise the
                // list stays unchanged.
                if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    List<ReservationData> arrayList = new ArrayList<>();
                    JSONArray jsonArray = response.getJSONArray("0");
                    for (int i = 0; (i < jsonArray.length()); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ReservationData reservationData = new ReservationData(jsonObject);
                        arrayList.add(reservationData);
                    }
                    initReservationList(arrayList);
                }
            } catch (JSONException e) {
                // Rows are added only after the whole array has parsed, so a JSON error leaves the
                // previous list in place.
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(final String result) {


        }


    };

    protected void afterViews() {
        // 予約リスト取得
        new ConnectionApi(getActivity(), mConnectionApiCallback).execute(String.format(ApiUtil.GET_RESERVATION_LIST,
            ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get()));
    }

    private void initReservationList(final List<ReservationData> reservationDataList) {
        // Clearing first prevents duplicate rows when the list is loaded again.
        mReservationList.removeAllViews();
        LinearLayout itemLayout = (LinearLayout) mInflater.inflate(R.layout.include_touen_kouen_reservation_item, null,
            false);
        // A view can have only one parent, so each pass adds its item and then inflates a fresh
        // one for the next; adding the same instance twice would throw.
        for (int i = 0; i < reservationDataList.size(); i++) {

            ((TextView) itemLayout.findViewById(R.id.reservationDateTextView)).setText(reservationDataList.get(i)
                .getDate());

            // Flag 0 hides both time layouts and shows the message; each row is freshly inflated,
            // so these visibility changes don't carry over to the next row.
            if (reservationDataList.get(i).getReservationFlg() == 0) {
                itemLayout.findViewById(R.id.touen_layout).setVisibility(View.GONE);
                itemLayout.findViewById(R.id.kouen_layout).setVisibility(View.GONE);

                itemLayout.findViewById(R.id.message_layout).setVisibility(View.VISIBLE);
                ((TextView) itemLayout.findViewById(R.id.messageTextView)).setText(reservationDataList.get(i)
                    .getMessage());
            } else {
                ((TextView) itemLayout.findViewById(R.id.touenTimeTextView)).setText(reservationDataList.get(i)
                    .getReservationStartDate());
                ((TextView) itemLayout.findViewById(R.id.kouenTimeTextView)).setText(reservationDataList.get(i)
                    .getReservationEndDate());
            }

            // 実際に画面に表示させるレイアウトに追加する
            mReservationList.addView(itemLayout);
            // 次のViewを新しく作成する
            itemLayout = (LinearLayout) mInflater.inflate(R.layout.include_touen_kouen_reservation_item, null, false);
        }
    }

    @Override
    public void headerLeftButtonClick(View view) {
        setHeader(DetailEnum.DETAIL);
        // Requires a parent fragment; the pop removes this screen from the parent's child back
        // stack.
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public void globalButtonClick(final View view, final boolean isClear) {
        setHeader(DetailEnum.TOUEN_KOUEN_RESERVATION_LIST);
    }

    @Override
    public boolean backKey() {
        setHeader(DetailEnum.DETAIL);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
        // Always reports the back key as handled.
        return true;
    }

    public void setHeader(final DetailEnum detailEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
    }

}
