package com.torsavex.addf.view.tab;

import java.util.List;

/**
 * Supplies TabView with its tabs and one badge view per tab.
 */
public abstract class TabAdapterBase {
    protected List<TabItem> tabs;

    public TabAdapterBase(List<TabItem> tabs) {
        this.tabs = tabs;
    }

    public abstract TabBadge createTab(int position);
}
