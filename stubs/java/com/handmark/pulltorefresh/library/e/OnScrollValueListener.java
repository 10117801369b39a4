// Stand-in for the PullToRefresh fork's scroll-value listener: told the container's scroll offsets and refresh state.
package com.handmark.pulltorefresh.library.e;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public interface OnScrollValueListener {
    void onScrollValueChanged(int l, int t, int oldl, int oldt, PullToRefreshBase.State state);
}
