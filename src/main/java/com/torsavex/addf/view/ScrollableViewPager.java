/*
 * ViewPager whose swiping can be turned off with setScrollable, and which reports page events only
 * through its own PageScrollListener. The two standard listener methods are final no-ops. One
 * internal listener, registered in the constructor, translates pager events. It tracks the
 * previous and current page, so it can report a switch when a page is selected and a settle once
 * scrolling comes to rest on it.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollableViewPager extends ViewPager {
    private boolean scrollable = true;
    private PageScrollListener scrollListener;
    /**
     * Starts at -1, so the first settle reports a move from -1 to page 0.
     */
    private int previousPage = -1;
    private int currentPage = 0;

    public interface PageScrollListener {
        void onScrollStateChanged(int state);
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSwitched(int previous, int current);
        void onPageSettled(int from, int to);
    }

    public ScrollableViewPager(Context context) {
        this(context, null);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super directly because this class's own addOnPageChangeListener does nothing.
        super.addOnPageChangeListener(internalListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off, this returns false without calling super, so the pager never starts
        // a drag.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    public void setScrollable(boolean param) {
        scrollable = param;
    }
    /**
     * Final no-ops: standard listeners passed in are dropped, which leaves the internal one as the
     * only registered listener.
     */
    @Override
    public final void setOnPageChangeListener(OnPageChangeListener listener) {
    }

    @Override
    public final void addOnPageChangeListener(OnPageChangeListener listener) {
    }

    public void setOnPageChangeListener(PageScrollListener listener) {
        scrollListener = listener;
    }
    private final OnPageChangeListener internalListener = new OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(state);
            }
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (scrollListener != null) {
                scrollListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            // Settle fires once per page change: selecting page 2 from 0 reports a switch (0, 2),
            // and the next scroll event with zero pixel offset reports a settle (0, 2) and sets
            // previousPage to 2, so later scroll events do not repeat it.
            if (positionOffsetPixels == 0 && previousPage != currentPage && scrollListener != null) {
                scrollListener.onPageSettled(previousPage, currentPage);
                previousPage = currentPage;
            }
        }
        @Override
        public void onPageSelected(int position) {
            // Overwriting previousPage here is what makes the settle check in onPageScrolled see a
            // pending change.
            previousPage = currentPage;
            currentPage = position;
            if (scrollListener != null) {
                scrollListener.onPageSwitched(previousPage, currentPage);
            }
        }
    };
}
