/*
 * Reports a scroll change as the current and previous positions, in four ints.
 */
package jp.co.torsavex.interfaces;

/**
 * スクロール位置の変化を受け取るリスナー
 */
public interface ScrollViewListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
