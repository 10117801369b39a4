/*
 * Shows user search results passed in through fragment arguments and pages further results from
 * AppApi.searchAllUsers. onViewReady fills the adapter from the "users" argument and records the
 * "tag" string, which every later refresh and load-more request sends. Load-more pages by the
 * "last" value of the final loaded user. Two flags steer paging: loading stops a second load-more
 * from being built while one is pending, and noMoreData, set by an empty page and cleared by a
 * refresh, stops guests from paging further. A local Refresh_User receiver, held between onCreate
 * and onDestroy, rebuilds the refresh request.
 */
package com.torsavex.addf.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.adapter.UserListAdapter;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.model.User;
import com.android.volley.toolbox.StringRequest;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class SearchAllFragment extends BaseUsersFragment {

    /**
     * This is read from the arguments in onViewReady, so a request built before then carries a
     * null tag.
     */
    private String tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check keeps a repeated onCreate on the same instance from registering a second
        // receiver.
        if (refreshReceiver3 == null) {
            refreshReceiver3 = new SearchAllRefreshReceiver();
            refreshReceiver3.register();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshReceiver3 != null) {
            refreshReceiver3.unregister();
            // Clearing the field after unregistering lets a later onCreate register a fresh
            // receiver.
            refreshReceiver3 = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only redraws the rows already held; no request is built on resume.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected UserListAdapter createAdapter() {
        return new UserListAdapter(activity);
    }

    /**
     * Set when a load-more page comes back empty, and cleared only by a successful refresh.
     */
    private boolean noMoreData = false;
    private boolean loading = false;

    @Override
    protected StringRequest createLoadMoreRequest() {
        if (loading) {
            return loadMoreRequest;
        }

        boolean isLoggedIn = UserManager.getInstance(activity).isLoggedIn();

        // Guests stop paging once an empty page came back
        if (!isLoggedIn && noMoreData) {
            // Logged-in users skip this check and keep requesting pages even after an empty one. A
            // guest gets the toast, and the existing request is returned instead of a new one.
            ToastUtils.show(activity, "Sign up to see more friends");
            return loadMoreRequest;
        }

        // The cursor is the final loaded user's "last" value, or null for an empty list or a null
        // final item, which asks for the first page.
        String latest = null;
        List<User> users = adapter.getItems();
        if (users.size() > 0) {
            User user = users.get(users.size() - 1);
            if (user != null) {
                latest = user.last;
            }
        }

        // Each callback clears this, so any response, including an error, lets the next load-more
        // through.
        loading = true;

        return AppApi.getInstance(activity).searchAllUsers(tag, latest,
                new TaggedJsonCallback() {

                    @Override
                    public void onError(Exception e) {
                        gridView.onRefreshComplete();
                        loading = false;
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        List<User> users = appendUsers(result);
                        // A null list leaves noMoreData unchanged, and only an explicit zero-size
                        // page marks the end. For example, if a guest's third page returns 0
                        // users, the next scroll to the end shows the sign-up toast and builds no
                        // request.
                        if (users != null && users.size() == 0) {
                            noMoreData = true;
                        }
                        loading = false;
                    }

                    @Override
                    public void onSuccessWithTag(JSONObject result, String tag) {
                        gridView.onRefreshComplete();
                        loading = false;
                    }
                });
    }

    @Override
    protected StringRequest createRefreshRequest() {
        // A null cursor restarts from the first page. A successful refresh clears noMoreData, so a
        // guest can page again through the new results.
        return AppApi.getInstance(activity).searchAllUsers(tag, null,
                new TaggedJsonCallback() {

                    @Override
                    public void onError(Exception e) {
                        gridView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        updateUsers(result);
                        noMoreData = false;
                    }

                    @Override
                    public void onSuccessWithTag(JSONObject result, String tag) {
                        gridView.onRefreshComplete();
                    }
                });
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        // isCacheable picks the empty-state text: filter_no_result when it is true, and no_result
        // otherwise.
        String noResult = isCacheable() ? activity.getResources().getString(
                R.string.filter_no_result) : activity.getResources().getString(
                R.string.no_result);
        emptyTextView.setText(noResult);
    }

    /**
     * The body is empty, so nothing runs at this step for this fragment.
     */
    @Override
    protected void onInitViews() {

    }

    @Override
    protected void onViewReady() {
        // Arguments must be set before this fragment is shown, because getArguments() returns null
        // otherwise and this line throws.
        List<User> userList = getArguments().getParcelableArrayList("users");
        tag = getArguments().getString("tag");

        if (userList != null) {
            Logger.log("devuser",
                    "SearchAllFragment onCreateView userList.length = "
                            + userList.size());
            Logger.log("devuser", "SearchAllFragment onCreateView tag = " + tag);
        }

        // A null or empty list shows the empty view, whose text is chosen in showEmptyView above.
        if (userList != null && userList.size() > 0) {
            adapter.replaceItems(userList);

            hideEmptyView();
        } else {
            showEmptyView();
        }
    }

    private SearchAllRefreshReceiver refreshReceiver3;

    class SearchAllRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("devuser", "RefreshReceiver action = " + intent.getAction());

            // Builds a first-page request with the current tag, the same one a pull-to-refresh
            // would build.
            createRefreshRequest();
        }

        public void register() {
            IntentFilter filter = new IntentFilter();
            // SearchPopularFragment's refresh receiver uses the same Refresh_User action, so one
            // broadcast reaches both fragments while both are registered.
            filter.addAction("com.torsavex.addf.Refresh_User");
            BaseApplication.getInstance().registerLocalReceiver(this, filter);
        }

        public void unregister() {
            BaseApplication.getInstance().unregisterLocalReceiver(this);
        }
    }
}
