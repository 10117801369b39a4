// Stand-in for the PullToRefresh fork: pull-to-refresh around a header-capable GridView (GridViewWithHeader).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class PullToRefreshGridViewWithHeader extends PullToRefreshBase<GridViewWithHeader> {
    public PullToRefreshGridViewWithHeader(Context context) {
        super(context);
    }

    public PullToRefreshGridViewWithHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridViewWithHeader createRefreshableView(Context context, AttributeSet attrs) {
        return new GridViewWithHeader(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
