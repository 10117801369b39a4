/*
 * Shows a list of hot-search preview groups and, after a search, swaps it for a list of matching
 * users. A keyword comes from the search view or a tapped preview tag and goes to search(), which
 * sends it to AppApi.searchUsers. The reply's "all" and "popular" arrays become searchResults and
 * popularUsers, which are given to the result adapter before the two lists swap visibility.
 * Pulling down reloads the first page of either list, and scrolling to the bottom requests the
 * next page, using the last item's cursor. Local broadcasts for login and unlock are registered in
 * onCreate and unregistered in onDestroy, and the preview reply is cached in preferences so it can
 * be shown at startup.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.manager.FilterSettings;
import com.torsavex.addf.model.User;
import com.torsavex.addf.model.UserGroup;
import com.torsavex.addf.adapter.HotPreviewAdapter;
import com.torsavex.addf.adapter.MixedUserAdapter;
import com.torsavex.addf.ui.filter.FilterActivity;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.ProgressHudUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.SearchResultView;
import com.torsavex.addf.view.SearchView;
import com.torsavex.addf.view.SearchView.OnSearchListener;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the two title buttons and as the search view's listener, so
 * the same instance is passed to each setter in createView.
 */
public class TabSearchFragment extends BaseSupportFragment implements
		OnClickListener, OnSearchListener {

	private PullToRefreshListView previewRefreshList;
	private ListView previewListView;
	private TextView emptyText;
	private ListView resultListView;

	private PullToRefreshListView resultRefreshList;

	private HotPreviewAdapter previewAdapter;
	private MixedUserAdapter resultAdapter;

	/**
	 * Keyword of the latest search; refresh, load-more and the adapter all reuse it, so it is set
	 * before the first request is sent.
	 */
	private String keyword;
	/**
	 * Holds the first page of results from the latest full search or refresh; each reply replaces
	 * it with a new list.
	 */
	private ArrayList<User> searchResults;
	/**
	 * Popular users from the latest full search or refresh; UnlockUserReceiver edits these objects
	 * in place.
	 */
	private ArrayList<User> popularUsers;

	private SearchView searchView;
	private TextView cancelButton;
	private TextView filterButton;

	/**
	 * One flag guards both preview paging and result paging, so while either is loading, a request
	 * from the other is skipped too.
	 */
	private boolean isLoadingMore = false;

	/**
	 * Only the initial search request is kept here, and it is the one cancelled in onDestroy.
	 */
	private StringRequest searchRequest;

	/**
	 * Set in onResume and cleared in onPause; handleBackPressed reads it and leaves back handling
	 * to others while paused.
	 */
	private boolean isResumed = false;
	
	/**
	 * 登录后更新当前搜索结果
	 */
	private LoginReceiver loginReceiver;
	/**
	 * 解锁用户后，主要是修改“热门”des数据源的lock值
	 */
	private UnlockUserReceiver unlockReceiver;

	/**
	 * Reloads results after a login only when the result list is on screen; when the preview list
	 * is shown, nothing is requested.
	 */
	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log("jsmith", "LoginReceiver action = " + intent.getAction()
					+ " visibility = " + resultRefreshList.getVisibility());
			// after login, the shown search result is reloaded
			if (resultRefreshList.getVisibility() == View.VISIBLE) {
				refreshSearchResults();
			}
		}
	}

	/**
	 * Clears isLocked on every popular user whose userId matches the broadcast user, then passes
	 * the same lists back to the adapter so rows redraw.
	 */
	private class UnlockUserReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			User unlockedUser = intent.getParcelableExtra("user");
			// popularUsers stays null until a search succeeds, so an unlock broadcast that arrives
			// before any search is ignored.
			if (unlockedUser != null && popularUsers != null) {
				for (User user : popularUsers) {
					if (user.userId == unlockedUser.userId) {
						user.isLocked = false;
					}
				}
				if (resultAdapter != null) {
					resultAdapter.setData(searchResults, popularUsers, keyword);
				}
			}
		}
	}

	/**
	 * Registers both receivers through BaseApplication's local registration; onCreate calls it
	 * once, and onDestroy unregisters the same two instances.
	 */
	private void registerReceivers() {
		IntentFilter unlockFilter = new IntentFilter();
		unlockFilter.addAction("com.torsavex.addf.Unlock_User");
		unlockReceiver = new UnlockUserReceiver();
	    BaseApplication.registerLocalReceiver(unlockReceiver, unlockFilter);
	    
	    IntentFilter loginFilter = new IntentFilter();
	    loginFilter.addAction("com.torsavex.addf.Login");
		loginReceiver = new LoginReceiver();
		BaseApplication.registerLocalReceiver(loginReceiver, loginFilter);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.fg_tab_search, container, false);

		searchView = (SearchView) ret.findViewById(R.id.search_view);
		// emptyText must be found before initController runs, because that method makes it the
		// result list's empty view.
		emptyText = (TextView) ret.findViewById(R.id.tv_empty);
		cancelButton = (TextView) ret.findViewById(R.id.title_search_cancel);
		filterButton = (TextView) ret.findViewById(R.id.title_filter);
		cancelButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		searchView.setOnSearchListener(this);
		initController(ret);
		return ret;
	}

	/**
	 * Picks the filter-specific or plain no-result message from FilterSettings.isFilterSet; it
	 * runs before each search and after each refresh so the message follows the current filter.
	 */
	private void updateEmptyText() {
		if (FilterSettings.isFilterSet) {
			emptyText.setText(activity.getResources().getString(
					R.string.filter_no_result));
		} else
			emptyText
					.setText(activity.getResources().getString(R.string.no_result));
	}

	/**
	 * Sets up both pull-to-refresh lists, which share one screen area; the result list starts GONE
	 * so the preview list shows first.
	 */
	private void initController(View ret) {
		previewRefreshList = (PullToRefreshListView) ret
				.findViewById(R.id.lv_search_preview);
		previewRefreshList.setPullToRefreshOverScrollEnabled(false);
		previewRefreshList.setScrollingWhileRefreshingEnabled(true);
		previewRefreshList.setMode(Mode.PULL_FROM_START);
		previewAdapter = new HotPreviewAdapter(activity);
		previewListView = previewRefreshList.getRefreshableView();
		previewListView.setAdapter(previewAdapter);
		previewAdapter
				.setListener(new HotPreviewAdapter.OnPreviewClickListener() {
					@Override
					public void onPreviewClick(String tag) {
						Logger.log("jsmith", "initController tag = " + tag);
						searchView.setSearchText(tag);
						search(tag);
					}
				});
		// Cached previews are loaded only after the adapter is attached, so they show before any
		// network reply.
		loadCachedPreviews();
		previewRefreshList
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshPreview();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		previewRefreshList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Triggers when the last or second-to-last row is visible: with 10 rows, first
					// visible 6 and 3 children, 6 + 3 = 9 >= 10 - 1, so loadMorePreview runs.
					if (previewListView.getFirstVisiblePosition()
							+ previewListView.getChildCount() >= previewListView
							.getAdapter().getCount() - 1) {
						// pull up listview manually
						loadMorePreview();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		resultRefreshList = (PullToRefreshListView) ret
				.findViewById(R.id.lv_search_result);
		resultRefreshList.setEmptyView(emptyText);
		resultRefreshList.setVisibility(View.GONE);
		resultRefreshList.setPullToRefreshOverScrollEnabled(false);
		resultRefreshList.setScrollingWhileRefreshingEnabled(true);
		resultRefreshList.setMode(Mode.PULL_FROM_START);
		resultAdapter = new MixedUserAdapter(activity);
		resultListView = resultRefreshList.getRefreshableView();
		resultListView.setAdapter(resultAdapter);
		resultRefreshList
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshSearchResults();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		resultRefreshList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging happens only when the outer list is near its end and the row checked is a
				// SearchResultView of type 2 whose inner grid is also near its end.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// When the list scroll to bottom, and its last item is
					// SearchResultView
					if (resultListView.getFirstVisiblePosition()
							+ resultListView.getChildCount() >= resultListView
							.getAdapter().getCount() - 1) {
						// Gives the child index of the row just before the last visible one: with
						// first visible 4 and last visible 7, 7 - 4 - 1 = 2, so getChildAt(2) is
						// position 6.
						int lastItemIndex = resultListView
								.getLastVisiblePosition()
								- resultListView.getFirstVisiblePosition() - 1;
						// The index is negative when only one row is visible, and then nothing is
						// checked.
						if (lastItemIndex >= 0) {
							View childView = resultListView
									.getChildAt(lastItemIndex);
							if (childView instanceof SearchResultView) {
								SearchResultView resultView = (SearchResultView) childView;
								// When the list type is all search
								// result, and the grid scroll to bottom
								if (resultView.type == 2) {
									// Uses the same rule as the outer list on the embedded grid:
									// for a grid of 20 items, first visible 15 and 5 children, 20
									// >= 19 loads more.
									if (resultView.gridView
											.getFirstVisiblePosition()
											+ resultView.gridView
													.getChildCount() >= resultView.gridView
											.getAdapter().getCount() - 1) {
										loadMoreSearchResults();
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receivers are registered per fragment instance, before any view exists, and stay
		// registered until onDestroy.
		registerReceivers();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters both receivers and cancels only searchRequest; refresh and load-more
		// requests are not cancelled here.
		BaseApplication.unregisterLocalReceiver(loginReceiver);
	    BaseApplication.unregisterLocalReceiver(unlockReceiver);
		if (searchRequest != null) {
			searchRequest.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
		// Resets the search view on every pause; onResume then shows the hint again when the input
		// is empty.
		searchView.reset();
	}

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		// After a resume, an empty input goes back to the hint state with the cancel button
		// hidden.
		if (TextUtils.isEmpty(searchView.getInputText())) {
			searchView.showHintView();
			cancelButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSearchTextChanged(String content) {
		Logger.log("jsmith", "onTextChange content = ");
		// When the text becomes empty, the cancel button shows and the preview list replaces the
		// results if it was hidden; when text is present, the cancel button hides.
		if (TextUtils.isEmpty(content)) {
			Logger.log("jsmith", "onTextChange content = null");
			cancelButton.setVisibility(View.VISIBLE);
			if (previewRefreshList.getVisibility() == View.GONE) {
				previewRefreshList.setVisibility(View.VISIBLE);
				resultRefreshList.setVisibility(View.GONE);
			}
		} else {
			Logger.log("jsmith", "onTextChange content = " + content);
			cancelButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// The filter screen is only opened from here; updateEmptyText reads its result through
		// FilterSettings on the next search or refresh.
		case R.id.title_filter: {
			Intent intent = new Intent(activity, FilterActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.title_search_cancel: {
			Logger.log("jsmith", "onClick");
			cancelButton.setVisibility(View.GONE);
			searchView.showHintView();
		}
			break;
		}
	}

	@Override
	public void onSearch(final String keyword) {
		search(keyword);
	}

	/**
	 * Stores the keyword, shows the progress HUD and refreshes the empty text before sending the
	 * request; each of the three callbacks dismisses the HUD and moves focus to the result list.
	 */
	private void search(final String keyword) {
		EventTracker.logEvent(activity, "click_search");
		this.keyword = keyword;
		ProgressHudUtil.show(activity);
		updateEmptyText();
		// A null cursor asks for the first page; later pages pass the last user's cursor from
		// loadMoreSearchResults.
		searchRequest = AppApi.getInstance(activity).searchUsers(keyword,
				null, new TaggedJsonCallback() {
					@Override
					public void onError(final Exception e) {
						ProgressHudUtil.dismiss();
						resultRefreshList.setFocusable(true);
						resultRefreshList.setFocusableInTouchMode(true);
						resultRefreshList.requestFocus();
					}

					@Override
					public void onSuccess(final JSONObject jsonObject) {
						JSONObject data = jsonObject.optJSONObject("data");
						JSONArray all = data.optJSONArray("all");
						JSONArray popular = data.optJSONArray("popular");
						// New lists are built rather than cleared, so UnlockUserReceiver sees the
						// replaced objects from then on.
						searchResults = new ArrayList<User>();
						for (int i = 0; i < all.length(); i++) {
							searchResults.add(new User(all.optJSONObject(i)));
						}
						popularUsers = new ArrayList<User>();
						for (int i = 0; i < popular.length(); i++) {
							popularUsers
									.add(new User(popular.optJSONObject(i)));
						}
						resultAdapter.setData(searchResults, popularUsers,
								TabSearchFragment.this.keyword);
						// Scrolls back to the top so a new keyword's results don't open at the
						// previous scroll position.
						resultListView.setSelection(0);

						// Only a successful reply swaps to the result list; errors and tagged
						// replies leave the preview list showing.
						previewRefreshList.setVisibility(View.GONE);
						resultRefreshList.setVisibility(View.VISIBLE);

						ProgressHudUtil.dismiss();
						resultRefreshList.setFocusable(true);
						resultRefreshList.setFocusableInTouchMode(true);
						resultRefreshList.requestFocus();
					}

					@Override
					public void onSuccessWithTag(final JSONObject jsonObject,
							final String tag) {
						ProgressHudUtil.dismiss();
						resultRefreshList.setFocusable(true);
						resultRefreshList.setFocusableInTouchMode(true);
						resultRefreshList.requestFocus();
					}
				});
	}

	/**
	 * Clears the search text while the search result is shown and returns
	 * false then; returns true otherwise
	 */
	public boolean handleBackPressed() {
		// Returns false only when the fragment is resumed and the result list is visible; in that
		// case it clears the search text and consumes the back press.
		boolean ret = true;
		boolean isResultShown = false;
		if (null != resultRefreshList && isResumed) {
			isResultShown = resultRefreshList.getVisibility() == View.VISIBLE
					&& isResumed;
			ret = !isResultShown;
			if (isResultShown) {
				Logger.log("jsmith", "mSearchView.setSearchText();");
				searchView.setSearchText("");
			}
		}
		return ret;
	}

	/**
	 * Replaces the adapter items only when the cache yields at least one group, then passes the
	 * list to UIUtil.refreshDelayed whether or not a cache was found.
	 */
	protected void loadCachedPreviews() {
		List<UserGroup> previews = loadCachedPreview("list_cache_search_preview");
		if (null != previews && previews.size() > 0) {
			previewAdapter.replaceItems(previews);
		}
		UIUtil.refreshDelayed(previewRefreshList);
	}

	/**
	 * Returns null when the key is missing or empty or when the stored text is not a JSON object;
	 * a bad "data" array returns a partial or empty list instead.
	 */
	protected List<UserGroup> loadCachedPreview(final String cacheKey) {
		List<UserGroup> ret = null;
		String cache = PreferenceHelper.getInstance(activity).getString(
				cacheKey, null);
		if (!TextUtils.isEmpty(cache)) {
			try {
				ret = parsePreviewList(new JSONObject(cache));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Reads the "data" array in order and stops at the first element that fails; with 5 elements
	 * and a bad third one, the first 2 are returned.
	 */
	protected List<UserGroup> parsePreviewList(
			final JSONObject jsonObject) {
		List<UserGroup> previews = new ArrayList<>();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			int length = jsonArray.length();
			for (int i = 0; i < length; ++i) {
				JSONObject json = jsonArray.getJSONObject(i);
				previews.add(new UserGroup(json));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return previews;
	}

	protected void cachePreview(String cacheKey, JSONObject jsonObject) {
		// Stores the whole reply as text, which loadCachedPreview later parses through the same
		// "data" array.
		PreferenceHelper.getInstance(activity).putString(cacheKey,
				jsonObject.toString());
	}

	/**
	 * Uses the `last` field of the adapter's final user as the paging cursor and holds
	 * isLoadingMore from before the request until any callback clears it.
	 */
	private void loadMoreSearchResults() {
		if (!isLoadingMore) {
			List<User> searchResult = resultAdapter.getUsers();
			String last = searchResult.get(searchResult.size() - 1).last;
			isLoadingMore = true;
			loadMoreRequest = AppApi.getInstance(activity).searchUsers(keyword,
					last, new TaggedJsonCallback() {

						@Override
						public void onError(Exception e) {
							resultRefreshList.onRefreshComplete();
							isLoadingMore = false;
						}

						@Override
						public void onSuccess(JSONObject jsonObject) {
							// Only the "all" array is read when paging; popular users and the
							// searchResults field stay as the first page left them.
							JSONArray all = jsonObject.optJSONObject("data")
									.optJSONArray("all");
							List<User> searchResults = new ArrayList<>();
							for (int i = 0; i < all.length(); i++) {
								searchResults
										.add(new User(all.optJSONObject(i)));
							}
							// New users are appended to the adapter's list instead of replacing
							// it.
							resultAdapter.addUsers(searchResults);
							isLoadingMore = false;
							resultRefreshList.onRefreshComplete();
						}

						@Override
						public void onSuccessWithTag(JSONObject jsonObject,
								String tag) {
							resultRefreshList.onRefreshComplete();
							isLoadingMore = false;
						}
					});
		}
	}

	/**
	 * Repeats the current keyword with a null cursor, replaces both lists and the adapter data,
	 * and ends the pull indicator; no progress HUD is shown.
	 */
	private void refreshSearchResults() {
		refreshRequest = AppApi.getInstance(activity).searchUsers(keyword,
				null, new TaggedJsonCallback() {

					@Override
					public void onError(Exception e) {
						resultRefreshList.onRefreshComplete();
					}

					@Override
					public void onSuccess(JSONObject jsonObject) {
						JSONObject data = jsonObject.optJSONObject("data");
						JSONArray all = data.optJSONArray("all");
						JSONArray popular = data.optJSONArray("popular");
						searchResults = new ArrayList<User>();
						for (int i = 0; i < all.length(); i++) {
							searchResults.add(new User(all.optJSONObject(i)));
						}
						popularUsers = new ArrayList<User>();
						for (int i = 0; i < popular.length(); i++) {
							popularUsers
									.add(new User(popular.optJSONObject(i)));
						}
						resultAdapter.setData(searchResults, popularUsers,
								keyword);
						resultRefreshList.onRefreshComplete();
						// The empty text is refreshed after the data, so a filter change made
						// since the search is reflected.
						updateEmptyText();
					}

					@Override
					public void onSuccessWithTag(JSONObject jsonObject,
							String tag) {
						resultRefreshList.onRefreshComplete();
					}
				});
	}

	/**
	 * Returns early on an empty preview list; otherwise it takes sortOrder from the last group as
	 * the cursor for the next page.
	 */
	private void loadMorePreview() {
		Logger.log("jsmith", "TabSearchFragment onPreviewGetMore");
		if (!isLoadingMore) {
			List<UserGroup> previews = previewAdapter.getItems();
			if (previews.isEmpty()) {
				return;
			}
			String sortOrder = previews.get(previews.size() - 1).sortOrder;
			isLoadingMore = true;
			AppApi.getInstance(activity).getHotSearch(sortOrder,
					new TaggedJsonCallback() {
						@Override
						public void onError(Exception e) {
							Logger.log("jsmith", "onGetMore failed e = " + e.getLocalizedMessage());
							e.printStackTrace();
							isLoadingMore = false;
							previewRefreshList.onRefreshComplete();
						}

						@Override
						public void onSuccess(JSONObject jsonObject) {
							JSONArray json = jsonObject.optJSONArray("data");
							List<UserGroup> previews;
							// A missing or empty "data" array appends nothing, but the loading
							// flag and pull indicator are still reset.
							if (json != null && json.length() > 0) {
								previews = new ArrayList<>();
								for (int i = 0; i < json.length(); i++) {
									previews.add(new UserGroup(json
											.optJSONObject(i)));
								}
								previewAdapter.appendItems(previews);
							}
							isLoadingMore = false;
							previewRefreshList.onRefreshComplete();
						}

						@Override
						public void onSuccessWithTag(JSONObject jsonObject,
								String tag) {
							Logger.log("jsmith", "onGetMore notice jsonObject = " + jsonObject);
							isLoadingMore = false;
							previewRefreshList.onRefreshComplete();
						}
					});
		}
	}

	/**
	 * Makes the preview list visible before the request, then reloads the first page with a null
	 * cursor.
	 */
	private void refreshPreview() {
		Logger.log("jsmith", "refreshHotPreview");
		previewRefreshList.setVisibility(View.VISIBLE);
		AppApi.getInstance(activity).getHotSearch(null,
				new TaggedJsonCallback() {
					@Override
					public void onError(Exception e) {
						Logger.log("jsmith", "refreshHotPreview failed e = " + e.getLocalizedMessage());
						e.printStackTrace();
						previewRefreshList.onRefreshComplete();
					}

					@Override
					public void onSuccess(JSONObject jsonObject) {
						// The raw reply is cached before parsing, so the cache is overwritten even
						// when the reply holds no groups.
						cachePreview("list_cache_search_preview",
								jsonObject);
						JSONArray json = jsonObject.optJSONArray("data");
						List<UserGroup> previews;
						if (json != null && json.length() > 0) {
							previews = new ArrayList<>();
							for (int i = 0; i < json.length(); i++) {
								previews.add(new UserGroup(json
										.optJSONObject(i)));
							}
							// Items are replaced only when groups came back; an empty reply keeps
							// the old list on screen.
							previewAdapter.replaceItems(previews);
						}
						previewRefreshList.onRefreshComplete();
					}

					@Override
					public void onSuccessWithTag(JSONObject jsonObject,
							String tag) {
						// A tagged reply is only logged, and the pull indicator ends with the list
						// unchanged.
						Logger.log("jsmith", "refreshHotPreview notice jsonObject = " + jsonObject);
						previewRefreshList.onRefreshComplete();
					}
				});
	}
}
