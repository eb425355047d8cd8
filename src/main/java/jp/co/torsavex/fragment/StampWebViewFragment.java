/*
 * Shows a stamp page in a WebView. afterViews picks the start or end URL from mStampFlg. Closing
 * through the header or the back key pops this screen and reloads the StampFragment underneath.
 */
package jp.co.torsavex.fragment;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.util.List;

import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.util.ApiUtil;

public class StampWebViewFragment extends BasisFragment {

    WebView stampWebView;

    /**
     * A value of 1 loads the start page and 2 the end page. It is set through the builder when
     * StampFragment opens this screen.
     */
    int mStampFlg;

    @Override
    public void headerLeftButtonClick(View view) {
        //遷移先でのUI整備
        setHeader(DetailEnum.STAMP);

        getParentFragment().getChildFragmentManager().popBackStackImmediate();
        // Popping immediately first makes the last fragment in the list the one now exposed.
        List<Fragment> fragmentList = getParentFragment().getChildFragmentManager().getFragments();

        //リロードする
        Fragment fragment = fragmentList.get(fragmentList.size() - 1);
        // Re-running afterViews reloads the stamp data and sets the button listeners again.
        if(fragment instanceof StampFragment) {
            ((StampFragment) fragment).afterViews();
        }
    }

    @Override
    public void globalButtonClick(final View v, final boolean isClear) {
        //遷移先でのUI整備
        setHeader(DetailEnum.STAMP);
    }

    /**
     * Passes a null view, which headerLeftButtonClick never reads.
     */
    @Override
    public boolean backKey() {
        //閉じると同じく、戻った打刻状況をリロードする
        headerLeftButtonClick(null);
        return true;
    }

    protected void afterViews() {
        //WebViewのクライアントをセット
        stampWebView.setWebViewClient(new WebViewClient());

        //APIレベル２１の場合の設定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings settings = stampWebView.getSettings();
            // On API 21 and above, mixed content is allowed in compatibility mode.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (mStampFlg == 1) {
            stampWebView.loadUrl(String.format(ApiUtil.STAMP_TOUEN_WEBVIEW, ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get()));

        } else if (mStampFlg == 2) {
            stampWebView.loadUrl(String.format(ApiUtil.STAMP_KOUEN_WEBVIEW, ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get()));
        } else {
            // Any other flag value returns before JavaScript is enabled, leaving the WebView with
            // nothing loaded.
            return;
        }

        WebSettings webSettings = stampWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    public void setHeader(final DetailEnum detailEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
    }
}
