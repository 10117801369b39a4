package com.torsavex.addf.view.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Bottom tab bar with one TabBadge per adapter tab. A tap on another tab asks onTabChecking, which
 * may refuse the switch; then the tapped tab is selected and onTabSwitched follows.
 */
public class TabView extends LinearLayout implements View.OnClickListener {

    public interface OnTabCheckListener {
        boolean onTabChecking(TabItem tabItem);

        void onTabSwitched(TabItem tabItem);
    }

    private OnTabCheckListener listener;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(TabAdapterBase adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.tabs.size(); i++) {
            TabBadge badge = adapter.createTab(i);
            badge.setTag(adapter.tabs.get(i));
            badge.setOnClickListener(this);
            addView(badge, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnTabCheckListener(OnTabCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Null when no tab has this tag.
     */
    public TabBadge getTabBadge(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            if (((TabItem) getChildAt(i).getTag()).tag.equals(tag)) {
                return (TabBadge) getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Only marks the tab selected; the listener is not told.
     */
    public void setCurrentTab(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(((TabItem) getChildAt(i).getTag()).tag.equals(tag));
        }
    }

    @Override
    public void onClick(View v) {
        TabItem item = (TabItem) v.getTag();
        if (v.isSelected() || (listener != null && !listener.onTabChecking(item))) {
            return;
        }
        setCurrentTab(item.tag);
        if (listener != null) {
            listener.onTabSwitched(item);
        }
    }
}
