/*
 * Shows the users returned by AppApi.getMyLikes in a three-column grid, inside an activity that
 * only sets the title and installs the nested fragment. The fragment gives the base user-list
 * fragment an adapter plus refresh and load-more requests, and pages by the "last" value of the
 * final loaded user. A loading flag stops a second load-more request from being built while one is
 * pending. A local broadcast receiver, held from onCreate to onDestroy, clears the lock on
 * matching users when an Unlock_User broadcast arrives.
 */
package com.torsavex.addf.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.adapter.PopularGridAdapter;
import com.torsavex.addf.adapter.UserListAdapter;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.UIUtil;
import com.android.volley.toolbox.StringRequest;
import com.tool.common.callback.TaggedJsonCallback;

import java.util.List;

import org.json.JSONObject;

public class MyLikesUserActivity extends FragmentContentWithTitleActivity {

    public static class FragmentMyLikes extends BaseUsersFragment {

        private MyLikesUnlockReceiver unlockReceiver;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            unlockReceiver = new MyLikesUnlockReceiver();
            unlockReceiver.register();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            if (unlockReceiver != null) {
                unlockReceiver.unregister();
            }
        }

        @Override
        protected UserListAdapter createAdapter() {
            return createLikesAdapter();
        }

        @Override
        protected StringRequest createLoadMoreRequest() {
            // While a load-more call is pending, the request already built is handed back instead
            // of a new one, so the same page is not asked for twice.
            if (loading) {
                return loadMoreRequest;
            }

            // The paging cursor is the final loaded user's "last" value. If A, B and C are loaded,
            // C.last is sent. An empty list or a null final item leaves it null, which asks for
            // the first page.
            String last = null;
            List<User> users = adapter.getItems();
            if (users.size() > 0) {
                User user = users.get(users.size() - 1);
                if (user != null) {
                    last = user.last;
                }
            }

            // This is set before the request is built, and each of the three callbacks clears it,
            // so paging is unlocked again after a failure or a tagged response.
            loading = true;

            return AppApi.getInstance(activity).getMyLikes(last,
                    new TaggedJsonCallback() {

                        @Override
                        public void onError(Exception e) {
                            // Ends the pull-to-refresh indicator so the grid can be pulled or
                            // scrolled again after a failed page.
                            gridView.onRefreshComplete();
                            loading = false;
                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            appendUsers(result);
                            loading = false;
                        }

                        @Override
                        public void onSuccessWithTag(JSONObject result,
                                                     String tag) {
                            gridView.onRefreshComplete();
                            loading = false;
                        }
                    });
        }

        @Override
        protected StringRequest createRefreshRequest() {
            // A refresh always starts over with a null cursor, and it never checks or sets the
            // loading flag, so it can run while a load-more is pending.
            return AppApi.getInstance(activity).getMyLikes(null,
                    new TaggedJsonCallback() {

                        @Override
                        public void onError(Exception e) {
                            gridView.onRefreshComplete();
                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            // The empty view follows the size of the list parsed from this
                            // response: zero users shows it, and any users hide it.
                            List<User> users = updateUsers(result);
                            if (users.size() == 0) {
                                showEmptyView();
                            } else {
                                hideEmptyView();
                            }
                        }

                        @Override
                        public void onSuccessWithTag(JSONObject result,
                                                     String tag) {
                            gridView.onRefreshComplete();
                        }
                    });
        }

        /**
         * createAdapter delegates here, so overriding this protected method alone changes the
         * adapter the base fragment receives.
         */
        protected PopularGridAdapter createLikesAdapter() {
            return new PopularGridAdapter(activity);
        }

        /**
         * This is true from the moment a load-more request is built until one of its callbacks
         * runs.
         */
        private boolean loading = false;

        @Override
        protected void onViewReady() {
            // Sets the column count before the delayed refresh on gridView is scheduled.
            refreshableGrid.setNumColumns(3);

            UIUtil.refreshDelayed(gridView);
        }

        private class MyLikesUnlockReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast can arrive before the adapter exists, and with no adapter there are
                // no items to update.
                if (adapter == null) {
                    return;
                }

                // The "user" extra names the unlocked user. A missing extra or an empty list ends
                // the handler with nothing changed.
                User user = intent.getParcelableExtra("user");

                List<User> users = adapter.getItems();
                if (user == null || users == null || users.size() == 0) {
                    return;
                }

                // Every entry with a matching userId is unlocked, not just the first, so duplicate
                // entries of one user stay in step.
                for (User item : users) {
                    if (item.userId == user.userId) {
                        item.isLocked = false;
                    }
                }

                // The mutated list is passed back through replaceItems so the adapter takes in the
                // changed lock states.
                adapter.replaceItems(users);
            }

            public void register() {
                IntentFilter filter = new IntentFilter();
                // Listens only for the Unlock_User action on the application's local broadcast
                // channel. SearchPopularFragment's unlock receiver uses the same action, so one
                // broadcast reaches both.
                filter.addAction("com.torsavex.addf.Unlock_User");
                BaseApplication.registerLocalReceiver(this, filter);
            }

            public void unregister() {
                BaseApplication.unregisterLocalReceiver(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        header.setTitle("My Likes");

        // Using replace rather than add means a recreated activity swaps out any restored
        // fragment, leaving one fragment in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new FragmentMyLikes())
                .commit();
    }
}
