/*
 * Shows a numbered list built from the cure_proof_list string array, with one inflated
 * include_cure_proof_item row per entry. Leaving by the header left button or the back key resets
 * the header to DETAIL and pops the parent's child back stack. A tap on the global button resets
 * the header to CURE_PROOF.
 */
package jp.co.torsavex.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.torsavex.R;
import jp.co.torsavex.enums.DetailEnum;

public class CureProofFragment extends BasisFragment {

    ViewGroup mCureProofList;

    protected void afterViews() {
        initCureProofList();
    }

    private void initCureProofList() {
        // Clearing first means rows are not duplicated if afterViews runs again on the same
        // container.
        mCureProofList.removeAllViews();

        String[] list = getResources().getStringArray(R.array.cure_proof_list);
        // A view can have only one parent, so each row needs its own inflated view; after each
        // add, a fresh one is inflated for the next entry.
        LinearLayout item = (LinearLayout) mInflater.inflate(R.layout.include_cure_proof_item, null, false);
        for (int index=0; index < list.length; index++) {
            ((TextView)item.findViewById(R.id.cureProofIndex)).setText(String.valueOf(index+1));
            ((TextView)item.findViewById(R.id.cureProofName)).setText(list[index]);
            mCureProofList.addView(item);
            item = (LinearLayout) mInflater.inflate(R.layout.include_cure_proof_item, null, false);
        }
    }

    @Override
    public void headerLeftButtonClick(View view) {
        setHeader(DetailEnum.DETAIL);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public void globalButtonClick(View view, boolean doubleClick) {
        setHeader(DetailEnum.CURE_PROOF);
    }

    @Override
    public boolean backKey() {
        setHeader(DetailEnum.DETAIL);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
        // Returning true tells the caller that back was handled here.
        return true;
    }

    /**
     * Sends the enum's header buttons and title to the activity listener.
     */
    public void setHeader(final DetailEnum detailEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
    }
}
