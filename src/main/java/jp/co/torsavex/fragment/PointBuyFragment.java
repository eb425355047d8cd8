/*
 * Fetches the user's point packages from the server and shows each one as a tappable row that
 * opens the purchase page in a browser. afterViews starts a ConnectionApi request. Its JSON reply
 * reaches the callback field, which rebuilds mPoint and hands it to drawPoint to fill
 * mPointListArea. The subclass assigns mPointListArea, the inflater and the preferences before
 * afterViews runs. The back key and the header's left button both leave by popping the parent
 * fragment's child back stack; the left button first restores the album header.
 */
package jp.co.torsavex.fragment;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.entity.PointData;
import jp.co.torsavex.enums.AlbumEnum;
import jp.co.torsavex.enums.PointEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.interfaces.MainActivityCooperationListener;
import jp.co.torsavex.util.ApiUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointBuyFragment extends BasisFragment {
    ViewGroup mPointListArea;

    /**
     * Holds the entries from the last successful reply, in server order; it is cleared and
     * refilled on each such reply.
     */
    private ArrayList<PointData> mPoint = new ArrayList<PointData>();
    /**
     * A reply replaces the list only if its RETURN-VALUE reads "true" in any case (via
     * Boolean.valueOf) and its entries sit under key "0". A malformed reply is logged and leaves
     * the rows on screen untouched.
     */
    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject result) {
            try {
                // 一覧のビューが無くなった(画面を離れた)後の応答は描かない
                if (mPointListArea != null && Boolean.valueOf(result.getString("RETURN-VALUE"))) {
                    JSONArray pointDataList = result.getJSONArray("0");

                    mPoint.clear();

                    for(int i = 0; i < pointDataList.length(); i++) {
                        // Each entry is built with its array position i.
                        PointData pointData = new PointData(i, pointDataList.getJSONObject(i));
                        mPoint.add(pointData);
                    }

                    drawPoint(mPoint, R.layout.include_point_line_list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A cancelled request changes nothing on screen.
        @Override
        public void onCancelled(String result) {
        }
    };

    /**
     * Global buttons are ignored on this screen.
     */
    @Override
    public void globalButtonClick(final View view, final boolean isClear) {

    }

    /**
     * Consumes the back key by returning true, and leaves at once by popping the parent fragment's
     * child back stack.
     */
    @Override
    public boolean backKey() {
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
        return true;
    }

    /**
     * Called once the list area is bound: sets the point header and starts the list request, whose
     * reply arrives in mConnectionApiCallback.
     */
    void afterViews() {
        setHeader(PointEnum.POINT);

        ConnectionApi connectionApi = new ConnectionApi(getContext(), mConnectionApiCallback);
        // The request URL is the GET_POINT_LIST template filled with the default query built from
        // the stored preferences.
        connectionApi.execute(String.format(ApiUtil.GET_POINT_LIST, ApiUtil.getDefaultQuery(mPreference)));
    }

    /**
     * Clears the list area first so that a repeated reply replaces rows instead of appending to
     * them; an empty list leaves the area blank.
     */
    private void drawPoint(final ArrayList<PointData> pointDataList, final int line_layout_id) {
        mPointListArea.removeAllViews();

        if(pointDataList.size() <= 0) {
            return;
        }

        LinearLayout linearLayoutLoop = (LinearLayout) mInflater.inflate(line_layout_id, null, false);

        for(final PointData pointData : pointDataList) {
            // Entries whose invalid flag is "1" get no row.
            if("1".equals(pointData.getmInvalidFlag())) {
                continue;
            }

            // The row is attached before its children are looked up, and every lookup stays within
            // this row.
            mPointListArea.addView(linearLayoutLoop);

            ImageView pointIconArea = (ImageView) linearLayoutLoop.findViewById(R.id.point_icon_area);
            TextView pointTextArea = (TextView) linearLayoutLoop.findViewById(R.id.point_text_area);
            TextView pointTextAreaYen = (TextView) linearLayoutLoop.findViewById(R.id.point_text_area_yen);
            TextView lostDate = (TextView) linearLayoutLoop.findViewById(R.id.lost_date);
            TextView pointDescription = (TextView) linearLayoutLoop.findViewById(R.id.point_description);

            // Indexes 0, 1 and 2 each get their own icon, and every later index shares the fourth;
            // for example, index 5 shows point_icon_4.
            switch (pointData.getmIndex()) {
                case 0:
                    pointIconArea.setBackgroundResource(R.drawable.point_icon_1);
                    break;
                case 1:
                    pointIconArea.setBackgroundResource(R.drawable.point_icon_2);
                    break;
                case 2:
                    pointIconArea.setBackgroundResource(R.drawable.point_icon_3);
                    break;
                default:
                    pointIconArea.setBackgroundResource(R.drawable.point_icon_4);
                    break;
            }
            // The point and price strings go through Integer.parseInt, so they must be plain
            // decimal integers; the caller catches only JSONException.
            pointTextArea.setText(String.format(getString(R.string.point_text), Integer.parseInt(pointData.getmPoint())));
            pointTextAreaYen.setText(String.format(getString(R.string.price_text), Integer.parseInt(pointData.getmPrice())));
            lostDate.setText(String.format(getString(R.string.point_lost_text), pointData.getmExpireDate()));

            // Tapping a row builds a get_order_id URL on the server named by the torsavex.server
            // system property, or on the built-in default. The URL carries the stored login mail,
            // both authentication codes, the user id and this entry's item id, and is opened in a
            // browser.
            linearLayoutLoop.setOnClickListener(view -> {
                Uri.Builder builder = Uri.parse(System.getProperty("torsavex.server", "https://app.pointshop.example")).buildUpon();
                builder.path("/api/get_order_id");
                builder.appendQueryParameter("EMAIL", mPreference.loginMailAddles().get());
                builder.appendQueryParameter("AUTH1", mPreference.authenticationCodeNumber1().get());
                builder.appendQueryParameter("AUTH2", mPreference.authenticationCodeNumber2().get());
                builder.appendQueryParameter("USER_ID", mPreference.userId().get());
                builder.appendQueryParameter("ITEM_ID", pointData.getmItemId());
                startBrowser(builder.build());
            });
            // A fresh row view is inflated for the next entry, because a view can have only one
            // parent.
            linearLayoutLoop = (LinearLayout) mInflater.inflate(line_layout_id, null, false);
        }
    }

    /**
     * Caches the activity as the header listener on first use; if the activity does not implement
     * MainActivityCooperationListener, the header is left unchanged. The point header takes its
     * left button and title from the enum and clears the right button.
     */
    public void setHeader(final PointEnum pointEnum) {
        if (mMainActivityCooperationListener == null) {
            if (!(getActivity() instanceof MainActivityCooperationListener)) {
                return;
            }
            mMainActivityCooperationListener = (MainActivityCooperationListener) getActivity();
        }

        mMainActivityCooperationListener.onHeaderLeftButton(pointEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(null);
        mMainActivityCooperationListener.onHeaderTitleRename(getString(pointEnum.getTitleId()), true);
    }

    /**
     * Uses the same first-use lookup as the PointEnum variant, but the album header also takes a
     * right button from the enum.
     */
    public void setHeader(final AlbumEnum albumEnum) {
        if (mMainActivityCooperationListener == null) {
            if (!(getActivity() instanceof MainActivityCooperationListener)) {
                return;
            }
            mMainActivityCooperationListener = (MainActivityCooperationListener) getActivity();
        }

        mMainActivityCooperationListener.onHeaderLeftButton(albumEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(albumEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(albumEnum.getTitleId()), true);
    }

    /**
     * Restores the album header before popping, so the header changes before this fragment leaves
     * the back stack.
     */
    @Override
    public void headerLeftButtonClick(View view) {
        super.headerLeftButtonClick(view);

        setHeader(AlbumEnum.ALBUM);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    /**
     * Reapplies the point header every time the screen resumes, after the base class's own resume
     * work.
     */
    @Override
    public void updateResume() {
        super.updateResume();

        setHeader(PointEnum.POINT);
    }
}
