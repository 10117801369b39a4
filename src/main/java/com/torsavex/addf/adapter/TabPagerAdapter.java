/*
 * Builds each tab's fragment by passing the tab item at that position, together with the stored
 * context, to the application's configuration object.
 */
package com.torsavex.addf.adapter;

import android.content.Context;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.view.tab.TabAdapterBase;
import com.torsavex.addf.view.tab.TabBadge;
import com.torsavex.addf.view.tab.TabItem;

import java.util.List;

public class TabPagerAdapter extends TabAdapterBase {

	private Context context;

	public TabPagerAdapter(Context context, List<TabItem> tabs) {
		super(tabs);
		this.context = context;
	}

	@Override
	public TabBadge createTab(int position) {
		TabItem tabItem = tabs.get(position);
		return BaseApplication.getInstance().getConfig().createTabFragment(this.context, tabItem);
	}
}
