/*
 * Activity that shows the user's matches: onCreate titles the header and places
 * FragmentProfileMatches in the fragment container. The fragment fills a three-column grid from
 * VideoChatApi.fetchMatchUsers. A refresh sends no cursor, and load more continues from the last
 * shown user's last value. A local broadcast receiver, registered for the fragment's lifetime,
 * clears the isLocked flag of users unlocked elsewhere and refreshes the adapter.
 */
package com.torsavex.addf.library.chat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.adapter.SnapchatUserAdapter;
import com.torsavex.addf.adapter.UserListAdapter;
import com.torsavex.addf.library.chat.api.VideoChatApi;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.BaseMatchFragment;
import com.torsavex.addf.ui.FragmentContentWithTitleActivity;
import com.torsavex.addf.util.UIUtil;
import com.tool.common.callback.TaggedJsonCallback;

import java.util.List;

import org.json.JSONObject;

public class UserMatchActivity extends FragmentContentWithTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		header.setTitle("Matches");
		FragmentManager fm = getSupportFragmentManager();
		FragmentProfileMatches fg = new FragmentProfileMatches();
		fm.beginTransaction().replace(R.id.fragment_container, fg).commit();
	}

	public static class FragmentProfileMatches extends BaseMatchFragment {

        /**
         * Blocks a second load-more request while one is in flight; every callback of that request
         * resets it.
         */
        private boolean loadingMore = false;
        private boolean refreshing = false;
        private UnlockUserReceiver unlockReceiver;
        private List<User> matchedUsers = null;

		@Override
		public void onCreate(Bundle bundle) {
			super.onCreate(bundle);
            unlockReceiver = new UnlockUserReceiver();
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
		protected void onRefresh() {
            // A null cursor asks for the start of the list; the list returned by updateUsers
            // decides whether the empty view shows.
            VideoChatApi.getInstance(activity).fetchMatchUsers(null, new TaggedJsonCallback() {
                @Override
                public void onError(Exception ex) {
                    // The loading indicator is stopped here and in onSuccessWithTag.
                    gridView.stopLoading();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    List<User> userList = updateUsers(response);
                    if(userList.size() == 0) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                    }
                }
                @Override
                public void onSuccessWithTag(JSONObject response, String tag) {
                    gridView.stopLoading();
                }
            });
		}

        @Override
        protected UserListAdapter createAdapter() {
            return new SnapchatUserAdapter(activity);
        }

        // Loads the page after the last user shown
        @Override
        protected void onLoadMore() {
            if(!loadingMore) {
                String last = null;
                // The cursor is the last field of the last adapter item; an empty list or a null
                // item leaves it null, the same cursor a refresh sends.
                List<User> list = adapter.getItems();
                if(list.size() > 0) {
                    User last_u = list.get(list.size() - 1);
                    if (last_u != null) {
                        last = last_u.last;
                    }
                }
                loadingMore = true;
                VideoChatApi.getInstance(activity).fetchMatchUsers(last, new TaggedJsonCallback() {
                    @Override
                    public void onError(Exception ex) {
                        gridView.stopLoading();
                        loadingMore = false;
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // appendUsers adds the page to what is shown; loadingMore is reset in
                        // every callback so the next scroll can load again.
                        appendUsers(response);
                        loadingMore = false;
                    }
                    @Override
                    public void onSuccessWithTag(JSONObject response, String tag) {
                        gridView.stopLoading();
                        loadingMore = false;
                    }
                });
            }
        }

		@Override
		protected void onViewReady() {
            // Sets three columns and starts the first load through UIUtil.refreshDelayed.
            refreshableGrid.setNumColumns(3);
            UIUtil.refreshDelayed(gridView);
		}

        // Marks an unlocked user as no longer locked in the list
        private class UnlockUserReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (adapter != null) {
                    User user = intent.getParcelableExtra("user");
                    List<User> userList = adapter.getItems();
                    if (user != null && userList != null && userList.size() != 0) {
                        for (User u : userList) {
                            // Every listed user whose id matches the broadcast user is unlocked,
                            // then the whole list goes back to the adapter to redraw.
                            if (u.userId == user.userId) {
                                u.isLocked = false;
                            }
                        }
                        adapter.replaceItems(userList);
                    }
                }
            }

            /**
             * Listens only for the Unlock_User action; called once from onCreate and undone in
             * onDestroy.
             */
            public void register() {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.torsavex.addf.Unlock_User");
                BaseApplication.registerLocalReceiver(this, filter);
            }

            public void unregister() {
                BaseApplication.unregisterLocalReceiver(this);
            }
        }
	}

}
