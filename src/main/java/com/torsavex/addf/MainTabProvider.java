/*
 * Tab factory for the main screen. It lists five tabs in a fixed order (home, random chat, search,
 * messages, mine), each tagged with its fragment class name. It builds each tab's badge by
 * matching that class, and it supplies ChatMessageView as the view that createView hands out.
 */
package com.torsavex.addf;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.torsavex.addf.factory.TabViewFactory;
import com.torsavex.addf.library.chat.ui.TabRandomChat;
import com.torsavex.addf.library.chat.view.ChatMessageView;
import com.torsavex.addf.ui.TabHomeFragment;
import com.torsavex.addf.ui.TabMessagesFragment;
import com.torsavex.addf.ui.TabMineFragment;
import com.torsavex.addf.ui.TabSearchFragment;
import com.torsavex.addf.view.tab.TabBadge;
import com.torsavex.addf.view.tab.TabItem;

import java.util.ArrayList;
import java.util.List;

public class MainTabProvider extends TabViewFactory {

	@Override
	public View createView(Context context, Handler handler) {
		return new ChatMessageView(context, handler);
	}

	@Override
	public List<TabItem> getTabItems() {
		// List order sets tab order. Each TabItem gets its class, a null second argument and the
		// class name as its tag.
		List<TabItem> items = new ArrayList<TabItem>();
		items.add(new TabItem(TabHomeFragment.class, null, TabHomeFragment.class.getName()));
		items.add(new TabItem(TabRandomChat.class, null, TabRandomChat.class.getName()));
		items.add(new TabItem(TabSearchFragment.class, null, TabSearchFragment.class.getName()));
		items.add(new TabItem(TabMessagesFragment.class, null, TabMessagesFragment.class.getName()));
		items.add(new TabItem(TabMineFragment.class, null, TabMineFragment.class.getName()));
		return items;
	}

	@Override
	public TabBadge createTabFragment(Context context, TabItem item) {
		// Matches by exact class; item.clazz must be non-null or equals throws.
		if (item.clazz.equals(TabHomeFragment.class)) {
			return new TabBadge(context, R.drawable.ic_tab_home, R.string.tab_home);
		} else if (item.clazz.equals(TabRandomChat.class)) {
			return new TabBadge(context, R.drawable.ic_tab_chat, R.string.tab_chat);
		} else if (item.clazz.equals(TabSearchFragment.class)) {
			return new TabBadge(context, R.drawable.ic_tab_search,
					R.string.tab_search);
		} else if (item.clazz.equals(TabMessagesFragment.class)) {
			return new TabBadge(context, R.drawable.ic_tab_messages,
					R.string.tab_messages);
		} else {
			return new TabBadge(context, R.drawable.ic_tab_me, R.string.tab_mine);
		}
	}
}
