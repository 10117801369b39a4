/*
 * ScrollView that passes each scroll offset change, after its own handling, to at most one
 * ScrollListener, along with itself and the new and old offsets.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.torsavex.addf.listener.ScrollListener;

public class MyScrollView extends ScrollView {
    private ScrollListener scrollListener = null;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * A later call replaces the earlier listener, and null stops the callbacks.
     */
    public void setScrollViewListener(ScrollListener scrollViewListener) {
        scrollListener = scrollViewListener;
    }
}
