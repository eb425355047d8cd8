/*
 * The menu screen that every detail sub-screen pops back to. Each time the views are ready,
 * initDetailMenu makes the layout visible and walks every DetailMenuEnum index below MAX. For each
 * one it finds that button in the activity layout, sets its icon and click handler, and collects
 * it in mViews. For users whose stored permission is 1, the lunch menu and reservation buttons are
 * dimmed and left without a handler. A click maps the button id back to its enum. Logout opens a
 * non-cancelable dialog, four entries hand fixed addresses to startBrowser, and every other entry
 * sets the header and replaces the parent's managerHierarchy container with the matching screen.
 */
package jp.co.torsavex.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.torsavex.R;
import jp.co.torsavex.dialog.LogoutDialog;
import jp.co.torsavex.dialog.LogoutDialog_;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.enums.DetailMenuEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.FragmentManagerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailFragment extends BasisFragment {

    private int lastPupilId = 0;

    /**
     * This handler is bound to the main looper, so a network callback can rebuild the menu on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void globalButtonClick(View view, boolean doubleClick) {
        setHeader(DetailEnum.DETAIL);
    }

    @Override
    public void updateResume() {
        super.updateResume();
        // The header is reset whenever updateResume runs, so the header matches this screen again.
        setHeader(DetailEnum.DETAIL);
    }

    @Override
    public boolean backKey() {
        // Returning false leaves back handling to the caller, unlike the sub-screens, which pop
        // themselves.
        return false;
    }

    ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject json) {
            try {
                if (Boolean.valueOf(json.getString("RETURN-VALUE"))) {
                    // The flag only ever moves to true here, and only when DAKOKU_ENABLE in object
                    // "0" is exactly "1".
                    JSONObject privilege =json.getJSONObject("0");
                    if (privilege.getString("DAKOKU_ENABLE").equals("1")) {
                        mDakokuEnable = true;
                    }
                }
                // The menu is rebuilt after any reply that parses, whether or not RETURN-VALUE was
                // true. A JSONException skips the rebuild.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initDetailMenu();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String result) {
        }
    };

    protected void afterViews() {
        initDetailMenu();
    }

    protected void callPermissionApi() {
    }

    protected void hideView() {
        // These use alpha rather than visibility, so the layout keeps its size while hidden.
        getActivity().findViewById(R.id.detailMenuLayout).setAlpha(0f);
    }

    protected void showView() {
        getActivity().findViewById(R.id.detailMenuLayout).setAlpha(1f);
    }

    ArrayList<View> mViews = new ArrayList<View>();

    private Boolean mDakokuEnable = false;


    protected void initDetailMenu() {
        showView();
        // 作り直すたびに今のレイアウトのボタンだけを持つ
        mViews.clear();

        // MAX's index is the exclusive bound, so MAX itself is never looked up as a button.
        for (int i = 0; i < DetailMenuEnum.MAX.getIndex(); i++) {
            DetailMenuEnum detailMenuEnum = DetailMenuEnum.getMemberFromIndex(i);
            // Each enum's button id must be present in the current activity layout, or the next
            // line throws.
            View view = getActivity().findViewById(detailMenuEnum.getButtonId());
            // The handler is set before the permission check so that the check can remove it
            // again.
            view.setOnClickListener(clicked -> menuClick(clicked));
            ImageView iconView = view.findViewById(R.id.detailIcon);
            iconView.setImageResource(detailMenuEnum.getIconId());
            // Users with permission 1 see the lunch menu and reservation dimmed and disabled
            if (mPreference.userPermission().getOr(0) == 1) {
                if (detailMenuEnum == DetailMenuEnum.LUNCH_MENU) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // 40 * 255 / 100 is 102 out of 255, which is 40% opacity, the same value
                        // as the 0.4f view alpha used on older releases.
                        iconView.setImageAlpha(40 * 255 / 100);
                    } else {
                        iconView.setAlpha(0.4f);
                    }
                    // With no listener the tap does nothing, but the view is still added to
                    // mViews.
                    view.setOnClickListener(null);
                }
                if (detailMenuEnum == DetailMenuEnum.RESERVATION) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        iconView.setImageAlpha(40 * 255 / 100);
                    } else {
                        iconView.setAlpha(0.4f);
                    }
                    view.setOnClickListener(null);
                }
            }
            mViews.add(view);
        }
    }

    private void menuClick(final View view) {
        // The clicked view's id is mapped back to its enum, so only views registered in the loop
        // above can reach this switch.
        DetailMenuEnum detailMenuEnum = DetailMenuEnum.getMemberFromButtonId(view.getId());
        switch (detailMenuEnum) {
            case LOGOUT:
                LogoutDialog logoutDialog = LogoutDialog_.builder().build();
                // Being non-cancelable, the dialog cannot be dismissed by back or an outside tap;
                // it closes only through its own controls.
                logoutDialog.setCancelable(false);
                logoutDialog.show(getFragmentManager(), getString(R.string.logout_dialog_tag));
                break;
            case FREQUENTLY_ASKED_QUESTIONS:
                startBrowser(Uri.parse("http://www.nursery-operator.example/"));
                break;
            case PRIVACY_POLICY:
                startBrowser(Uri.parse("http://www.app-maker.example/privacy.html"));
                break;
            case RESERVATION:
                startBrowser(Uri.parse("https://booking-service.example/"));
                break;
            case COMMERCIAL_LAW:
                startBrowser(Uri.parse("http://app-maker.example/legal-tokusho.html"));
                break;
            default:
                // The header is set before the transaction, so it already matches the new screen.
                // The back-stack entry lets that screen's popBackStackImmediate return here.
                DetailEnum detailEnum = detailMenuEnum.getDetailEnum();
                setHeader(detailEnum);
                getParentFragment().getChildFragmentManager().beginTransaction()
                        .addToBackStack(getResources().getString(R.string.detail_tag))
                        .replace(R.id.managerHierarchy, FragmentManagerUtil.getDetail(detailEnum)).commit();
        }
    }

    public void setHeader(final DetailEnum detailEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
    }
}
