/*
 * Forwards every scroll position change to one optional listener after ScrollView has handled it.
 * Setting a new listener replaces the old one, and null stops the forwarding.
 */
package jp.co.torsavex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import jp.co.torsavex.interfaces.ScrollViewListener;

/**
 * スクロール位置の変化をScrollViewListenerに知らせるScrollView。
 */
public class ObservableScrollView extends ScrollView {

    private ScrollViewListener mScrollViewListener = null;

    /**
     * The three constructors match ScrollView's, so the view can be created in code or inflated
     * from layout XML.
     */
    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollViewListener != null) {
            // Values pass through in the same order: new x, new y, old x, old y.
            mScrollViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
