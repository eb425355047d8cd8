/*
 * Both touch methods return false. ViewPager therefore never intercepts or consumes a touch, so
 * drags do not turn pages and the events go to child and parent views instead.
 */
package jp.co.torsavex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * スワイプでページを切り替えないViewPager。ページはsetCurrentItemでのみ切り替わる。
 */
public class NonSwipeViewPager extends ViewPager {

    public NonSwipeViewPager(Context context) {
        super(context);
    }

    public NonSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
