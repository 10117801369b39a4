/*
 * Shows a paged grid of popular users, first filled from a local cache and then refreshed from the
 * server. A refresh replaces the list and caches the raw response, while load-more sends the last
 * user's `last` value as a cursor and appends the results. `loading` blocks overlapping load-more
 * requests, and `noMoreUsers`, set when a page comes back empty, stops guests from paging further.
 * A local broadcast receiver, registered for the fragment's whole lifetime, clears the locked flag
 * on matching users when an unlock is announced.
 */
package com.torsavex.addf.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.adapter.PopularAdapter;
import com.torsavex.addf.adapter.UserListAdapter;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.UIUtil;
import com.android.volley.toolbox.StringRequest;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 首页 Popular 栏目
 */
public class HomePopularFragment extends BaseUsersFragment {
    /**
     * Set just before a load-more request is built and cleared in each of its callbacks, so
     * reaching the end again returns the pending request instead of issuing another.
     */
    private boolean loading = false;
    /**
     * Set only when a load-more page yields an empty list; a successful refresh resets it.
     */
    private boolean noMoreUsers = false;

    private UnlockReceiver unlockReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tied to onCreate/onDestroy rather than the view lifecycle, so unlock broadcasts are
        // received even while the view is being recreated.
        unlockReceiver = new UnlockReceiver();
        unlockReceiver.register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unlockReceiver != null) unlockReceiver.unregister();
    }

    @Override
    protected UserListAdapter createAdapter() {
        return new PopularAdapter(activity);
    }

    @Override
    protected StringRequest createRefreshRequest() {
        // A null start asks for the first page; the cache key matches the one onViewReady reads
        // back.
        return AppApi.getInstance(activity).getPopularUsers(null, new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                cacheUsers("list_cache_home_popular", data);
                updateUsers(data);
                noMoreUsers = false;
            }

            @Override
            public void onError(Exception e) {
                // onError and onSuccessWithTag only stop the pull-to-refresh indicator and leave
                // the current list as it is.
                gridView.onRefreshComplete();
            }

            @Override
            public void onSuccessWithTag(JSONObject data, String tag) {
                gridView.onRefreshComplete();
            }
        });
    }
    @Override
    protected StringRequest createLoadMoreRequest() {
        if (loading) {
            return loadMoreRequest;
        }

        // Logged-in users keep requesting after an empty page; guests get a sign-up prompt
        // instead.
        if (!UserManager.getInstance(activity).isLoggedIn() && noMoreUsers) {
            ToastUtils.show(activity, "Sign up to see more friends");
            return loadMoreRequest;
        }

        // With an empty list or a null last item, start stays null and the request asks for the
        // first page again.
        String start = null;
        List<User> users = adapter.getItems();
        if (users.size() > 0) {
            User lastUser = users.get(users.size() - 1);
            if (lastUser != null) {
                start = lastUser.last;
            }
        }
        loading = true;
        return AppApi.getInstance(activity).getPopularUsers(start, new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                List<User> users = appendUsers(data);
                // A null result leaves noMoreUsers unchanged; only an empty list marks the end.
                if (users != null && users.size() == 0) {
                    noMoreUsers = true;
                }
                loading = false;
            }

            @Override
            public void onError(Exception e) {
                gridView.onRefreshComplete();
                loading = false;
            }

            @Override
            public void onSuccessWithTag(JSONObject data, String tag) {
                gridView.onRefreshComplete();
                loading = false;
            }
        });
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        String hintString;
        // filter_no_result is shown when isCacheable() is true, no_result otherwise.
        if (isCacheable()) {
            hintString = activity.getResources().getString(R.string.filter_no_result);
        } else {
            hintString = activity.getResources().getString(R.string.no_result);
        }
        emptyTextView.setText(hintString);
    }

    @Override
    protected void onViewReady() {
        // Cached users appear immediately, and the delayed refresh then replaces them with server
        // data.
        List<User> cachedUsers = loadCachedUsers("list_cache_home_popular");
        if (cachedUsers != null && cachedUsers.size() > 0) {
            adapter.replaceItems(cachedUsers);
        }
        UIUtil.refreshDelayed(gridView);
    }

    private class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive before the adapter has been created.
            if (adapter == null) return;

            User user = intent.getParcelableExtra("user");
            List<User> users = adapter.getItems();
            if (user == null || users == null || users.size() == 0) return;
            User tmp;
            for (int i = 0; i < users.size(); i++) {
                tmp = users.get(i);
                // Every entry with the matching userId is unlocked, not only the first.
                if (tmp.userId == user.userId) {
                    tmp.isLocked = false;
                }
            }

            // Hands the modified list back so the grid redraws the unlocked cells.
            adapter.replaceItems(users);
        }

        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.torsavex.addf.Unlock_User");
            BaseApplication.registerLocalReceiver(this, intentFilter);
        }

        public void unregister() {
            BaseApplication.unregisterLocalReceiver(this);
        }
    }
}
