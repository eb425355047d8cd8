/*
 * Hosts one child fragment chosen by mGlobalMenuEnum, HOME by default, inside the managerHierarchy
 * container. That child is placed on this fragment's child back stack under the enum's tag.
 */
package jp.co.torsavex.fragment;

import android.view.View;

import jp.co.torsavex.R;
import jp.co.torsavex.enums.GlobalMenuEnum;
import jp.co.torsavex.util.FragmentManagerUtil;

public class ManagerFragment extends BasisFragment {
    GlobalMenuEnum mGlobalMenuEnum = GlobalMenuEnum.HOME;

    /**
     * 処理開始処理完了トリガー
     */
    protected void afterViews() {
        // Adds the first child only when the child back stack is empty, so creating the view again
        // does not add a second copy.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            getChildFragmentManager().beginTransaction()
                    .addToBackStack(getString(mGlobalMenuEnum.getFragmentTag()))
                    .add(R.id.managerHierarchy, FragmentManagerUtil.getGlobal(mGlobalMenuEnum)).commit();
        }
    }

    @Override
    public void globalButtonClick(final View view, final boolean isClear) {

    }

    @Override
    public boolean backKey() {
        return true;
    }
}
