/*
 * Shows users in a pull-to-refresh grid whose column count comes from GlobalParams, with
 * subclasses supplying Volley requests. A pull-down stores createRefreshRequest's result in
 * refreshRequest. Scrolling to rest near the end stores createLoadMoreRequest's result in
 * loadMoreRequest, so the base onDestroy can cancel both. Responses come back through updateUsers
 * or appendUsers. cacheUsers and loadCachedUsers keep a response as a JSON string in preferences
 * under a key the caller gives. A weakly held receiver starts a refresh on the refresh-user,
 * logout, sign-up and login actions.
 */
package com.torsavex.addf.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.adapter.UserListAdapter;
import com.torsavex.addf.manager.FilterSettings;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.model.User;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.handmark.pulltorefresh.library.GridViewWithHeader;
import com.tool.common.utils.PreferenceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseUsersFragment extends BaseSupportFragment {

	protected PullToRefreshGridViewWithHeader gridView;

	protected RelativeLayout emptyView;
	protected TextView emptyTextView;
	protected UserListAdapter adapter;
	protected GridViewWithHeader refreshableGrid;

	/**
	 * Static and holding only a WeakReference, so the registered receiver keeps no strong link to
	 * the fragment. Once the fragment is collected, broadcasts do nothing.
	 */
	private static class UsersRefreshReceiver extends BroadcastReceiver {

		private WeakReference<BaseUsersFragment> ownerRef;
		private boolean registered = false;

		public UsersRefreshReceiver(BaseUsersFragment ownerFragment) {
			ownerRef = new WeakReference<BaseUsersFragment>(ownerFragment);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ownerRef != null) {
				final BaseUsersFragment fragment = ownerRef.get();
				if (fragment != null && fragment.gridView != null) {
					// The runnable holds the fragment strongly during its 300 ms delay, then sets
					// the grid refreshing.
					fragment.gridView.postDelayed(new Runnable() {

						@Override
						public void run() {
							fragment.gridView.setRefreshing();
						}
					}, 300);
				}
			}

		}

		public void register() {
			if (!registered) {
				registered = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.torsavex.addf.Refresh_User");
				filter.addAction("com.torsavex.addf.Logout");
				filter.addAction("com.torsavex.addf.Sign_Up");
				filter.addAction("com.torsavex.addf.Login");
				BaseApplication.registerLocalReceiver(this, filter);
			}
		}

		public void unregister() {
			if (registered) {
				registered = false;
				BaseApplication.unregisterLocalReceiver(this);
			}
		}
	}

	private UsersRefreshReceiver refreshReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		refreshReceiver = new UsersRefreshReceiver(this);
		refreshReceiver.register();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (refreshReceiver != null) {
			refreshReceiver.unregister();
			// Clearing the field makes a repeated onDestroy skip this block.
			refreshReceiver = null;
		}
	}

	/**
	 * Parses the "data" array of the response into a list of users.
	 * 
	 * @param response
	 * @return the parsed users, empty if parsing fails
	 */
	protected List<User> parseUsers(final JSONObject response) {
		// Users are added one at a time, so a failure at element 3 of 5 still returns the first
		// three. A null response or a missing "data" key gives an empty list.
		List<User> users = new ArrayList<User>();
		try {
			JSONArray userArray = response.getJSONArray("data");
			int len = userArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject object = userArray.getJSONObject(i);
				User user = new User(object);
				users.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * Replaces the whole content with the users of the response.
	 * 
	 * @param response
	 */
	protected List<User> updateUsers(JSONObject response) {
		List<User> users = parseUsers(response);
		// Only updateUsers completes the pull indicator, and it does so even for an empty result;
		// appendUsers leaves it as is.
		if (adapter != null) {
			adapter.replaceItems(users);
		}
		if (gridView != null) {
			gridView.onRefreshComplete();
		}

		return users;
	}

	/**
	 * append new users to the end of the content
	 * 
	 * @param response
	 */
	protected List<User> appendUsers(JSONObject response) {
		List<User> users = parseUsers(response);
		if (adapter != null) {
			adapter.appendItems(users);
		}
		return users;
	}

	/**
	 * Returns null when nothing, or an empty string, is stored under key, or when the stored text
	 * is not valid JSON. Otherwise it returns the parsed list, which is empty if "data" is
	 * missing.
	 */
	protected List<User> loadCachedUsers(String key) {
		String oldCachedUsers = PreferenceHelper.getInstance(activity)
				.getString(key, null);
		List<User> users = null;
		if (!TextUtils.isEmpty(oldCachedUsers)) {
			try {
				users = parseUsers(new JSONObject(oldCachedUsers));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return users;
	}

	/**
	 * Stores the whole response text, so loadCachedUsers later reads its "data" array back through
	 * parseUsers.
	 */
	protected void cacheUsers(String key, JSONObject response) {
		PreferenceHelper.getInstance(activity).putString(key,
				response.toString());
	}

	protected void showEmptyView() {
		emptyTextView.setVisibility(View.VISIBLE);
	}

	protected void hideEmptyView() {
		emptyTextView.setVisibility(View.INVISIBLE);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_user_gridview, container, false);

		emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
		emptyTextView = (TextView) view.findViewById(R.id.empty_textview);

		gridView = (PullToRefreshGridViewWithHeader) view.findViewById(R.id.gridview);
		gridView.setEmptyView(emptyView);
		gridView.setPullToRefreshOverScrollEnabled(false);
		gridView.setScrollingWhileRefreshingEnabled(true);
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		adapter = createAdapter();
		refreshableGrid = gridView.getRefreshableView();
		// The column count is read from GlobalParams each time the view is created.
		refreshableGrid.setNumColumns(GlobalParams
				.getInstance(activity).numberOfCell);
		refreshableGrid.setOnItemClickListener(adapter);
		// The spacing of 1 is in raw pixels, not dp.
		refreshableGrid.setVerticalSpacing(1);

		onInitViews();
		refreshableGrid.setAdapter(adapter);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeader>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeader> refreshView) {

			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeader> refreshView) {
				// Keeping the request in the field lets BaseSupportFragment.onDestroy cancel it.
				refreshRequest = createRefreshRequest();
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Take 30 items, first visible position 18 and 12 children: 18 + 12 = 30 >= 29, so a
			// load-more request is created.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load more once scrolling stops with the end of the list in view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& refreshableGrid.getFirstVisiblePosition()
								+ refreshableGrid.getChildCount() >= (refreshableGrid
								.getAdapter().getCount() - 1)) {
					loadMoreRequest = createLoadMoreRequest();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		hideEmptyView();
		onViewReady();
		return view;
	}

	protected StringRequest createRefreshRequest() {
		return null;
	}

	protected StringRequest createLoadMoreRequest() {
		return null;
	}

	/**
	 * The default is a plain UserListAdapter bound to the hosting context, not null.
	 */
	protected UserListAdapter createAdapter() {
		return new UserListAdapter(activity);
	}

	protected void onInitViews() {

	}

	protected void onViewReady() {

	}

	/**
	 * Returns the static FilterSettings.isFilterSet flag unchanged.
	 */
	protected boolean isCacheable() {
		return FilterSettings.isFilterSet;
	}
}
