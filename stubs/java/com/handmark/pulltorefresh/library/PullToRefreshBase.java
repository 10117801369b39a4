// Stand-in for the Android-PullToRefresh fork: a vertical container around a scrollable view; pulling past its start/end (or setRefreshing()) starts a refresh and calls the listeners.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allows(boolean start) {
            return this == BOTH || this == (start ? PULL_FROM_START : PULL_FROM_END);
        }
    }

    /**
     * Only three states exist here, while the library also has RELEASE_TO_REFRESH,
     * MANUAL_REFRESHING and OVERSCROLLING, so those are never reported.
     */
    public enum State { RESET, PULL_TO_REFRESH, REFRESHING }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private com.handmark.pulltorefresh.library.e.OnScrollValueListener scrollValueListener;
    private boolean scrollingWhileRefreshing;
    private float lastY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(NO_ID);
        refreshableView.setVisibility(VISIBLE);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public State getState() {
        return state;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        listener2 = listener;
    }

    public void setOnScrollValueListener(com.handmark.pulltorefresh.library.e.OnScrollValueListener listener) {
        scrollValueListener = listener;
    }

    /**
     * Ignored in this stub, while the library stores this flag and consults it when the wrapped
     * view over-scrolls at its edge.
     */
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshing = enabled;
    }

    public void setRefreshing() {
        if (state != State.REFRESHING) refresh(mode != Mode.PULL_FROM_END);
    }

    public void onRefreshComplete() {
        state = State.RESET;
        scrollTo(0, 0);
    }

    public void stopLoading() {
        onRefreshComplete();
    }

    private void refresh(boolean fromStart) {
        state = State.REFRESHING;
        if (listener != null) listener.onRefresh(this);
        if (listener2 != null) {
            if (fromStart) listener2.onPullDownToRefresh(this);
            else listener2.onPullUpToRefresh(this);
        }
    }

    private boolean canPull(boolean fromStart) {
        return mode.allows(fromStart) && !refreshableView.canScrollVertically(fromStart ? -1 : 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (state == State.REFRESHING) return !scrollingWhileRefreshing;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - lastY;
            if (Math.abs(dy) > touchSlop && canPull(dy > 0)) {
                lastY = event.getY();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state == State.REFRESHING) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int offset = (int) (lastY - event.getY()) / 2;
                if (offset != 0 && !canPull(offset < 0)) offset = 0;
                state = offset == 0 ? State.RESET : State.PULL_TO_REFRESH;
                // No loading header or footer is drawn here, unlike the library's loading layouts;
                // the pull only shifts the content by half the finger's travel.
                scrollTo(0, offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int pulled = getScrollY();
                scrollTo(0, 0);
                if (Math.abs(pulled) >= 48 * getResources().getDisplayMetrics().density) refresh(pulled < 0);
                else state = State.RESET;
                break;
        }
        return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollValueListener != null) scrollValueListener.onScrollValueChanged(l, t, oldl, oldt, state);
    }
}
