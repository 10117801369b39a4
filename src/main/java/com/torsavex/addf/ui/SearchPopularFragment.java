/*
 * Shows popular users for a tag. It starts from a list handed in through fragment arguments and
 * pages further through AppApi.searchPopularUsers. onViewReady reads the "users" list and the
 * "tag" string from the arguments, then fills the adapter or shows the empty view; after that,
 * refresh and load-more requests send that tag, and load-more pages by the "last" value of the
 * final loaded user. The loading flag blocks a second load-more while one is pending, and
 * noMoreData, set by an empty page and cleared by a refresh, stops guests from paging. Two local
 * receivers live from onCreate to onDestroy: one clears the lock on users named in Unlock_User
 * broadcasts, and the other rebuilds the refresh request on Refresh_User.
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
import com.torsavex.addf.adapter.PopularAdapter;
import com.torsavex.addf.adapter.UserListAdapter;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.model.User;
import com.android.volley.toolbox.StringRequest;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class SearchPopularFragment extends BaseUsersFragment {

    private String tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both receivers are created and registered on every onCreate, and onDestroy unregisters
        // each one that exists.
        unlockReceiver = new SearchPopularUnlockReceiver();
        unlockReceiver.register();

        refreshReceiver4 = new SearchPopularRefreshReceiver();
        refreshReceiver4.register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unlockReceiver != null) {
            unlockReceiver.unregister();
        }
        if (refreshReceiver4 != null) {
            refreshReceiver4.unregister();
            refreshReceiver4 = null;
        }
    }

    private SearchPopularUnlockReceiver unlockReceiver;

    private class SearchPopularUnlockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive before the adapter exists, and then there are no items to
            // update.
            if (adapter == null) {
                return;
            }

            // The "user" extra names the unlocked user. A missing extra or an empty list ends the
            // handler with no change.
            User user = intent.getParcelableExtra("user");

            List<User> users = adapter.getItems();
            if (user == null || users == null || users.size() == 0) {
                return;
            }

            // Every entry whose userId matches is unlocked, so repeated entries of the same user
            // all change.
            for (User item : users) {
                if (item.userId == user.userId) {
                    item.isLocked = false;
                }
            }

            // The same mutated list is handed back so the adapter takes in the new lock states.
            adapter.replaceItems(users);
        }

        public void register() {
            IntentFilter filter = new IntentFilter();
            // Same Unlock_User action as the receiver in MyLikesUserActivity's fragment, so one
            // unlock broadcast updates both lists.
            filter.addAction("com.torsavex.addf.Unlock_User");
            BaseApplication.registerLocalReceiver(this, filter);
        }

        public void unregister() {
            BaseApplication.unregisterLocalReceiver(this);
        }
    }

    /**
     * Adds nothing to the base behavior. Unlike SearchAllFragment, it does not redraw rows on
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected UserListAdapter createAdapter() {
        return new PopularAdapter(activity);
    }

    private boolean loading = false;
    /**
     * Set when a load-more page comes back empty, and cleared only by a successful refresh.
     */
    private boolean noMoreData = false;

    @Override
    protected StringRequest createLoadMoreRequest() {
        if (loading) {
            // While a page is pending, the existing request is returned instead of building
            // another.
            return loadMoreRequest;
        }

        boolean isLoggedIn = UserManager.getInstance(activity).isLoggedIn();

        // Guests stop paging once an empty page came back
        if (!isLoggedIn && noMoreData) {
            // Logged-in users never reach this branch, so they keep paging after an empty page. A
            // guest sees the toast, and no new request is built.
            ToastUtils.show(activity, "Sign up to see more friends");
            return loadMoreRequest;
        }

        // The cursor is the "last" value of the final loaded user. If users A, B and C are loaded,
        // C.last is sent. An empty list or a null final item keeps it null, which asks for the
        // first page.
        String latest = null;

        List<User> users = adapter.getItems();
        if (users.size() > 0) {
            User user = users.get(users.size() - 1);
            if (user != null) {
                latest = user.last;
            }
        }

        // Set before building the request, and each callback resets it, so an error still reopens
        // paging.
        loading = true;

        return AppApi.getInstance(activity).searchPopularUsers(tag, latest,
                new TaggedJsonCallback() {

                    @Override
                    public void onError(Exception e) {
                        gridView.onRefreshComplete();
                        loading = false;
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        List<User> users = appendUsers(result);

                        // Only a zero-size page marks the end, and a null list leaves the flag as
                        // it was. For example, if a guest's page returns 0 users, the next
                        // load-more shows the sign-up toast instead of sending a request.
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
        // A refresh restarts from the first page with a null cursor and does not check the loading
        // flag. A successful refresh clears noMoreData, so a guest can page the new results.
        return AppApi.getInstance(activity).searchPopularUsers(tag,
                null, new TaggedJsonCallback() {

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
        // isCacheable selects the empty-state text: filter_no_result when it is true, and
        // no_result otherwise.
        String noResult = isCacheable() ? activity.getResources().getString(
                R.string.filter_no_result) : activity.getResources().getString(
                R.string.no_result);
        emptyTextView.setText(noResult);
    }


    @Override
    protected void onViewReady() {
        loadArguments();
    }

    private void loadArguments() {
        // getArguments() returns null if no arguments were set, so this fragment must be created
        // with an arguments Bundle or this line throws.
        List<User> userList = getArguments().getParcelableArrayList("users");

        // The tag is read here, so requests built before onViewReady, for example by an early
        // refresh broadcast, carry a null tag.
        tag = getArguments().getString("tag");

        showUsers(userList);
    }

    private void showUsers(List<User> userList) {
        // A null or empty list shows the empty view, with the text chosen in showEmptyView above.
        // Any users replace the adapter's items and hide it.
        if (userList != null && userList.size() > 0) {
            adapter.replaceItems(userList);

            hideEmptyView();
        } else {
            showEmptyView();
        }
    }

    private SearchPopularRefreshReceiver refreshReceiver4;

    class SearchPopularRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("devuser", "SearchPopularFragment RefreshReceiver action = " + intent.getAction());

            // Builds a first-page request with the current tag, the same request a pull-to-refresh
            // builds.
            createRefreshRequest();
        }

        public void register() {
            IntentFilter filter = new IntentFilter();
            // SearchAllFragment's refresh receiver listens for the same Refresh_User action, so
            // one broadcast reaches both while both are registered.
            filter.addAction("com.torsavex.addf.Refresh_User");
            BaseApplication.getInstance().registerLocalReceiver(this, filter);
        }

        public void unregister() {
            BaseApplication.getInstance().unregisterLocalReceiver(this);
        }
    }
}
