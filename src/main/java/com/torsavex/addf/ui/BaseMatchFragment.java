/*
 * Shows users in a three-column pull-to-refresh grid and leaves loading to subclasses through
 * hooks. createAdapter supplies the adapter, onInitViews and onViewReady run during view creation,
 * onRefresh runs on pull-down, and onLoadMore runs when scrolling stops near the end. Subclasses
 * pass server responses back through updateUsers, which replaces the items and ends the refresh
 * indicator, or through appendUsers, which adds to them. A receiver registered from onCreate to
 * onDestroy starts a refresh on the refresh-user, logout, sign-up and login actions.
 */
package com.torsavex.addf.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.adapter.UserListAdapter;
import com.torsavex.addf.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.handmark.pulltorefresh.library.GridViewWithHeader;
import com.tool.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseMatchFragment extends BaseSupportFragment {

	protected RelativeLayout emptyView;
	protected TextView emptyTextView;
	protected UserListAdapter adapter;
	protected PullToRefreshGridViewWithHeader gridView;
	protected GridViewWithHeader refreshableGrid;

	private MatchRefreshReceiver refreshReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		refreshReceiver = new MatchRefreshReceiver();
		refreshReceiver.register();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (refreshReceiver != null) {
			refreshReceiver.unregister();
		}
	}

	/**
	 * Parses the "data" array of the response into a list of users.
	 * 
	 * @param response
	 * @return the parsed users, empty if parsing fails
	 */
	protected List<User> parseUsers(final JSONObject response) {
		// Users are added one at a time, so if element 3 of 5 throws, the catch below returns the
		// three already parsed. A null response or a missing "data" key gives an empty list.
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
		// The null checks let this run before createView has wired the views. The refresh
		// indicator is completed even when the response held no users.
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
		// Unlike updateUsers, this leaves the pull-to-refresh state alone, since loading more
		// starts from scrolling, not from a pull.
		List<User> users = parseUsers(response);
		if (adapter != null) {
			adapter.appendItems(users);
		}

		return users;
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
		View view = inflater.inflate(R.layout.fg_match_gridview, container, false);

		emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
		emptyTextView = (TextView) view.findViewById(R.id.empty_textview);

		gridView = (PullToRefreshGridViewWithHeader) view.findViewById(R.id.gridview);
		gridView.setEmptyView(emptyView);
		gridView.setPullToRefreshOverScrollEnabled(false);
		gridView.setScrollingWhileRefreshingEnabled(true);
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// The adapter is also the grid's item click listener, so createAdapter runs before both
		// are wired below.
		adapter = createAdapter();

		refreshableGrid = gridView.getRefreshableView();
		refreshableGrid.setNumColumns(3);
		refreshableGrid.setHorizontalSpacing(DensityUtils.dpToPx(activity, 1));
		refreshableGrid.setVerticalSpacing(DensityUtils.dpToPx(activity, 1));
		refreshableGrid.setOnItemClickListener(adapter);

		// Runs after the grid is configured but before the adapter is attached, so subclass setup
		// sees a grid with no adapter yet.
		onInitViews();
		refreshableGrid.setAdapter(adapter);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeader>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeader> refreshView) {

			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeader> refreshView) {
				onRefresh();
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Take 22 items, first visible position 9 and 12 visible children: 9 + 12 = 21 >= 22 -
			// 1, so onLoadMore runs. With 23 items it does not.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load more once scrolling stops with the end of the list in view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& refreshableGrid.getFirstVisiblePosition()
								+ refreshableGrid.getChildCount() >= (refreshableGrid
								.getAdapter().getCount() - 1)) {
					onLoadMore();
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

	protected UserListAdapter createAdapter() {
		return null;
	}

	/**
	 * This is a non-static inner class, so it reads the fragment's current gridView each time a
	 * broadcast arrives.
	 */
	private class MatchRefreshReceiver extends BroadcastReceiver {
		
		/**
		 * Makes register and unregister idempotent, so repeated calls neither double-register nor
		 * unregister twice.
		 */
		private boolean registered = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (gridView != null) {
				// Any of the four actions leads to gridView.setRefreshing being called 300 ms later on the
				// view's thread. Nothing happens before the first createView.
				gridView.postDelayed(new Runnable() {

					@Override
					public void run() {
						gridView.setRefreshing();
					}
				}, 300);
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

	/**
	 * Empty hooks for subclasses, called from createView and from the grid's refresh and scroll
	 * listeners.
	 */
	protected void onInitViews() {

	}

	protected void onLoadMore() {

	}

	protected void onRefresh() {

	}

	protected void onViewReady() {

	}
}
