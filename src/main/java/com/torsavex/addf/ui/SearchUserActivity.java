/*
 * Shows the users that match a tag passed in the launching intent, as an "all" list and a
 * "popular" list that share one mixed adapter. loadData runs on pull-down and on a login
 * broadcast, and it replaces both lists with the first page. loadMore runs when the nested user
 * grid is scrolled to its end, and it appends the next page of "all" users using a cursor read
 * from the last user shown. The network callbacks, the unlock receiver and the adapter all share
 * allUsers and popularUsers. The two local receivers are registered at creation and unregistered
 * on destroy.
 */
package com.torsavex.addf.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.adapter.MixedUserAdapter;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.manager.FilterSettings;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.HeaderView;
import com.torsavex.addf.view.SearchResultView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tool.common.callback.TaggedJsonCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchUserActivity extends BaseSupportActivity {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private MixedUserAdapter adapter;
    private HeaderView headerView;
    /**
     * Read from the intent extra "tag", or null if it is absent. It serves as the header title, as
     * the query in both search requests and as the last argument to adapter.setData.
     */
    private String tag;
    /**
     * Built only by loadData's success path. It stays null until the first page arrives, which is
     * why the unlock receiver checks it before looping.
     */
    private ArrayList<User> popularUsers;
    /**
     * loadData replaces it wholesale and loadMore appends to it. It is the list handed to
     * adapter.setData whenever the adapter is reset.
     */
    private ArrayList<User> allUsers;
    private TextView emptyView;

    private LoginReceiver loginReceiver;
    private UnlockUserReceiver unlockReceiver;
    /**
     * Guards only loadMore, so at most one page request runs at a time. Every callback of that
     * request clears it, and loadData neither checks nor sets it.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getIntent().getStringExtra("tag");
        // Views and the adapter are built before onPrepared registers the receivers, so a
        // broadcast that arrives early finds them in place.
        initViews();
        onPrepared();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are removed here so that their handlers no longer reload or reset the
        // adapter of a destroyed activity.
        BaseApplication.unregisterLocalReceiver(loginReceiver);
        BaseApplication.unregisterLocalReceiver(unlockReceiver);
    }

    /**
     * The paging cursor is the last field of the final user in the adapter's list. For example,
     * with 20 users shown, the 20th user's value is sent, so the adapter must hold at least one
     * user. The new users go both to allUsers and to the adapter.
     */
    private void loadMore() {
        if (!loading) {
            List<User> viewList = adapter.getUsers();
            String last = viewList.get(viewList.size() - 1).last;
            // The flag is set before the request starts, so another idle-scroll event that arrives
            // while the page is loading skips the request.
            loading = true;
            requestQueue = AppApi.getInstance(this).searchUsers(tag, last, new TaggedJsonCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    JSONArray userArray = dataObj.optJSONArray("all");
                    ArrayList<User> users = new ArrayList<>();
                    for (int i = 0; i < userArray.length(); ++i) {
                        users.add(new User(userArray.optJSONObject(i)));
                    }
                    // Later pages only add to the "all" users, kept in allUsers as well. The
                    // popular list stays as the first page left it.
                    allUsers.addAll(users);
                    adapter.addUsers(users);
                    loading = false;
                    refreshListView.onRefreshComplete();
                }

                // This path adds no users, but it still clears loading so that a later scroll can
                // ask for the page again.
                @Override
                public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                    refreshListView.onRefreshComplete();
                    loading = false;
                }

                @Override
                public void onError(Exception e) {
                    refreshListView.onRefreshComplete();
                    loading = false;
                }
            });
        }
    }

    /**
     * Requests the first page with a null cursor and rebuilds both lists from the "data" object.
     * For example, a response with 3 "all" entries and 2 "popular" entries leaves allUsers with 3
     * and popularUsers with 2, and any pages that loadMore appended earlier are dropped.
     */
    private void loadData() {
        pendingQueue = AppApi.getInstance(this).searchUsers(tag, null, new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                JSONArray userArray = dataObj.optJSONArray("all");
                JSONArray popularTags = dataObj.optJSONArray("popular");
                allUsers = new ArrayList<>();
                for (int i = 0; i < userArray.length(); ++i) {
                    allUsers.add(new User(userArray.optJSONObject(i)));
                }
                popularUsers = new ArrayList<>();
                for (int i = 0; i < popularTags.length(); ++i) {
                    popularUsers.add(new User(popularTags.optJSONObject(i)));
                }

                // The empty text is set before the adapter gets its data, so if the result is
                // empty the list's empty view already carries the right message.
                updateEmptyText();
                adapter.setData(allUsers, popularUsers, tag);
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onError(Exception e) {
                refreshListView.onRefreshComplete();
            }
        });

    }

    /**
     * Shows the filter-specific message while FilterSettings.isFilterSet is true, and the plain
     * no-result message otherwise.
     */
    private void updateEmptyText() {
        if (FilterSettings.isFilterSet) {
            emptyView.setText(getResources().getString(R.string.filter_no_result));
        } else {
            emptyView.setText(getResources().getString(R.string.no_result));
        }
    }

    private void initViews() {
        setContentView(R.layout.ac_user_search);
        headerView = (HeaderView) findViewById(R.id.tag_search_title);
        headerView.setTitle(tag);
        Button leftButton = UIUtil.createBackButton(this);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerView.setLeftView(leftButton);

        emptyView = (TextView) findViewById(R.id.tv_tag_search_empty);
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_tag_search_result);
        // The pull-to-refresh list shows this view in place of rows when the adapter is empty.
        refreshListView.setEmptyView(emptyView);
        refreshListView.setPullToRefreshOverScrollEnabled(false);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Only a pull from the top triggers a refresh. Paging therefore depends on the scroll
        // listener below and not on a pull-up.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = new MixedUserAdapter(this);
        listView = refreshListView.getRefreshableView();
        listView.setAdapter(adapter);

        // Hidden at first, because it has no text until updateEmptyText runs after the first
        // successful load.
        emptyView.setVisibility(View.GONE);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When idle at the list's end, page in more users once the nested user grid is scrolled to its end
                if (scrollState == 0 && listView.getFirstVisiblePosition() + listView.getChildCount() >= listView.getAdapter().getCount() - 1) {
                    // getChildAt counts from the first visible row, so this index is the child
                    // just before the last visible one. For example, with rows 4 to 7 visible it
                    // gives 2, which is row 6. If only one row is visible the index is negative
                    // and the check is skipped.
                    int footerPosition = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() - 1;
                    if (footerPosition >= 0) {
                        View footerView = listView.getChildAt(footerPosition);
                        if (footerView instanceof SearchResultView) {
                            SearchResultView searchResultView = (SearchResultView) footerView;
                            // Only a SearchResultView whose type field equals 2 has its grid
                            // tested. The same end-of-list rule is applied to the grid: with 30
                            // grid items, first visible 24 and 6 children, 30 >= 29 passes and
                            // loadMore runs.
                            if (searchResultView.type == 2) {
                                if (searchResultView.gridView.getFirstVisiblePosition() + searchResultView.gridView.getChildCount() >= searchResultView.gridView.getAdapter().getCount() - 1) {
                                    loadMore();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        UIUtil.refreshDelayed(refreshListView);
    }

    private void onPrepared() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torsavex.addf.Login");
        loginReceiver = new LoginReceiver();
        BaseApplication.registerLocalReceiver(loginReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.torsavex.addf.Unlock_User");
        unlockReceiver = new UnlockUserReceiver();
        BaseApplication.registerLocalReceiver(unlockReceiver, filter2);
    }

    /**
     * Reloads the first page when a login broadcast arrives. Before initViews runs the adapter is
     * null and nothing happens.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                loadData();
            }
        }
    }

    /**
     * Clears isLocked on each popular user whose userId matches the broadcast "user" extra. Users
     * in allUsers are left as they are. It then passes the same lists to the adapter again so the
     * rows redraw. The broadcast is ignored if it has no user or if no page has loaded yet.
     */
    private class UnlockUserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            User tmp = intent.getParcelableExtra("user");
            if (tmp != null && popularUsers != null) {
                for (User user : popularUsers) {
                    if (user.userId == tmp.userId) {
                        user.isLocked = false;
                    }
                }
                adapter.setData(allUsers, popularUsers, tag);
            }
        }
    }

}
