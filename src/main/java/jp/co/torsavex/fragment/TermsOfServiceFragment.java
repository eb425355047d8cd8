/*
 * Terms of service screen: once its view is bound, it fills the text view from an asset file named
 * by a string resource. Its header and back handling switch between the DETAIL and
 * TERMS_OF_SERVICE header settings. Leaving pops the parent's child back stack, so it must be
 * shown as a child fragment.
 */
package jp.co.torsavex.fragment;

import android.view.View;
import android.widget.TextView;

import jp.co.torsavex.R;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.util.FileUtil;

/**
 * ご利用規約のフラグメントクラス
 *
 */
public class TermsOfServiceFragment
    extends BasisFragment
{


    TextView mTermsOfService;

    @Override
    public void headerLeftButtonClick(View view) {
        setHeader(DetailEnum.DETAIL);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public void globalButtonClick(final View view, final boolean isClear) {
        setHeader(DetailEnum.TERMS_OF_SERVICE);
    }

    @Override
    public boolean backKey() {
        setHeader(DetailEnum.DETAIL);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
        // Always reports the back key as handled.
        return true;
    }

    protected void afterViews() {
        mTermsOfService.setText(FileUtil.getAssetsFile(getContext(), R.string.terms_of_service_file));
    }

    public void setHeader(final DetailEnum detailEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
    }
}
