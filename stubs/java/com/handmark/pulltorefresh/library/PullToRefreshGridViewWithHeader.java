// Stand-in for the PullToRefresh fork: pull-to-refresh around a header-capable GridView (a_2).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class PullToRefreshGridViewWithHeader extends PullToRefreshBase<a_2> {
    public PullToRefreshGridViewWithHeader(Context context) {
        super(context);
    }

    public PullToRefreshGridViewWithHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected a_2 createRefreshableView(Context context, AttributeSet attrs) {
        return new a_2(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
