/*
 * Shows a paged grid of the users returned by the liked-users endpoint inside a titled container
 * activity, and lets a non-VIP user unlock one of them. The adapter's ActionListener callbacks
 * open VIP purchase with request 1001 or coin purchase with request 1002. onActivityResult then
 * decides whether to offer a rewarded video. A completed video calls unlockLikedMe on the UI
 * thread, which sends unlock type 2 and marks the selected user as unlocked. A refresh starts from
 * a null cursor and stores the liked count. Load-more pages from the last item's cursor, with a
 * loading flag that stops duplicate requests.
 */
package com.torsavex.addf.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torsavex.addf.R;
import com.torsavex.addf.adapter.LikedMeAdapter;
import com.torsavex.addf.adapter.UserListAdapter;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.listener.ActionListener;
import com.torsavex.addf.manager.AdController;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.torsavex.addf.ui.iap.BuyVipNewActivity;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.UIUtil;
import com.android.volley.toolbox.StringRequest;
import com.valbelix.library.rewarded.RewardListener;
import com.valbelix.lib.util.signature.Signature;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;
import com.tool.common.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WhoLikedMeActivity extends FragmentContentWithTitleActivity {

    /**
     * Taken from the push_from extra and 0 when that extra is missing. Only the value 1 triggers a
     * redirect on back.
     */
    private int pushFrom = 0;

    /**
     * Launches with push_from 2, so pressing back returns to the caller without a redirect.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WhoLikedMeActivity.class);
        intent.putExtra("push_from", 2);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Logger.log("zhumr",getClass().getSimpleName() + " onBackPressed pushFrom = " + pushFrom);
        // super finishes the activity first. When pushFrom is 1, gotoMainOrSplash then chooses the
        // next screen, with no login or registration check before it.
        super.onBackPressed();
        if (pushFrom == 1) {
            UIUtil.gotoMainOrSplash(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        pushFrom = intent.getIntExtra("push_from", 0);
        // When the helper returns true, the title and fragment are skipped entirely.
        boolean isFinish = UIUtil.gotoMainIfLogout(this, pushFrom);
        Logger.log("zhumr","onCreate isFinish = " + isFinish);
        if (!isFinish) {
            header.setTitle(getResources().getString(R.string.text_who_liked_me));
            // replace keeps exactly one fragment in the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentWhoLikeMeVisitor()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared primary ad instance that the fragment's rewarded video uses.
        AdController.getPrimaryInstance().destroy();
    }

    /**
     * Liked-me grid that uses the base class's activity, adapter, gridView, refreshableGrid and
     * its two request fields.
     */
    public static class FragmentWhoLikeMeVisitor extends BaseUsersFragment implements ActionListener {

        /**
         * Set in createAdapter and kept with its own type so that selectedUser can be read.
         */
        private LikedMeAdapter likedMeAdapter;
        /**
         * Set when a load-more request starts and cleared by each of its callbacks.
         */
        private boolean loading = false;

        /**
         * Shows the watch-video dialog only for a non-VIP user when an ad is ready and a user is
         * selected. The ad plays only after the dialog is confirmed.
         */
        private void showRewardedVideoIfNeeded() {
            boolean isVipUser = UserManager.getInstance(activity).isVipUser();
            if (!isVipUser && AdController.getPrimaryInstance().isReady() && likedMeAdapter.selectedUser != null) {
                DialogHelper.showWatchVideoDialog(activity, new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        loadRewardedVideo();
                    }
                });
            }
        }

        /**
         * Saves likedCount from the cached current user under number_liked_me. The value comes
         * from UserManager, not from the response just received.
         */
        private void saveLikedMeCount(Context context) {
            int likedMeCount = UserManager.getInstance(context).user.likedCount;
            PreferenceHelper.getInstance(context).putInt("number_liked_me", likedMeCount);
        }

        private void loadRewardedVideo() {
            // onRewarded may be delivered off the main thread, so the unlock, which updates the
            // adapter, is posted to the UI thread.
            AdController.getPrimaryInstance().show(activity, new RewardListener() {
                @Override
                public void onRewarded() {
                    ((Activity) activity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unlockLikedMe();
                        }
                    });
                }
            });
        }

        private void unlockLikedMe() {
            User selfUser = UserManager.getInstance(activity).user;
            // selectedUser is read when the reward arrives, so the selection must still be set
            // then. The final local lets the success callback update that same object.
            final User selectedUser = likedMeAdapter.selectedUser;
            // The signature covers the user's own id, the target's id and unlock type 2, and the
            // same type goes into unlockUser below.
            String signature = Signature.getSignature(String.valueOf(selfUser.userId), String.valueOf(selectedUser.userId), String.valueOf(2));

            Map<String, String> params = new HashMap<>();
            params.put("result", "vip");
            // Logged as soon as the reward arrives, before any server response. The outcome is
            // logged through trackUnlockResult.
            EventTracker.logEventWithParams(activity, "rewarded_video_unlock_liked_me", params);
            AppApi.getInstance(activity).unlockUser(selectedUser.userId, 2, signature, new TaggedJsonCallback() {

                @Override
                public void onSuccess(JSONObject result) {
                    // Unlocks the user in the local model, and notifyDataSetChanged redraws the
                    // grid without a new fetch.
                    selectedUser.isLocked = false;
                    likedMeAdapter.notifyDataSetChanged();
                    trackUnlockResult("success");
                }

                @Override
                public void onSuccessWithTag(JSONObject result, String tag) {
                    // A tagged reply leaves the user locked, shows the tag in a toast and logs it
                    // as the result.
                    ToastUtils.show(activity, tag);
                    trackUnlockResult(tag);
                }

                @Override
                public void onError(Exception e) {
                    ToastUtils.show(activity, "Unlock failed");
                    trackUnlockResult("failed");
                }
            });
        }

        /**
         * Logs success, failed or the server's tag as the result.
         */
        private void trackUnlockResult(String result) {
            Map<String, String> params = new HashMap<>();
            params.put("result", result);
            EventTracker.logEventWithParams(activity, "rewarded_video_unlock_liked_me_result", params);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Request 1001 comes back from VIP purchase whatever the result code. The VIP check
            // inside showRewardedVideoIfNeeded skips the offer once the user counts as VIP.
            if (requestCode == 1001) {
                showRewardedVideoIfNeeded();
            }
            if (requestCode == 1002) {
                // The video is offered only when coins are still below unlockCoinsLike. Example:
                // with 3 coins against 10 it is offered; with 12 against 10 it is not.
                boolean enoughCoin = CoinsManager.getInstance(activity).getCoins() >= GlobalParams.getInstance(activity).unlockCoinsLike;
                if (!enoughCoin) {
                    showRewardedVideoIfNeeded();
                }
            }
        }

        @Override
        protected StringRequest createLoadMoreRequest() {
            // Returns the request already in flight instead of issuing a second one for the same
            // page.
            if (loading) {
                return loadMoreRequest;
            }
            // The cursor comes from the last item's last field. It stays null when the list is
            // empty or that item is null, which requests the first page.
            String last = null;
            List<User> list = adapter.getItems();
            if (list.size() > 0) {
                User user = list.get(list.size() - 1);
                if (user != null) {
                    last = user.last;
                }
            }
            loading = true;
            return AppApi.getInstance(activity).getLikedUsers(last, new TaggedJsonCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    appendUsers(result);
                    // loading is reset after each outcome, so a later scroll can page again.
                    loading = false;
                }

                @Override
                public void onSuccessWithTag(JSONObject result, String tag) {
                    // A tagged reply appends nothing and only ends the pull-to-refresh indicator.
                    gridView.onRefreshComplete();
                    loading = false;
                }

                @Override
                public void onError(Exception e) {
                    gridView.onRefreshComplete();
                    loading = false;
                }
            });
        }

        @Override
        protected UserListAdapter createAdapter() {
            likedMeAdapter = new LikedMeAdapter(activity);
            likedMeAdapter.setListener(this);
            return likedMeAdapter;
        }

        @Override
        protected StringRequest createRefreshRequest() {
            // A null cursor loads the first page. updateUsers replaces the items and returns them,
            // so an empty result shows the empty view.
            return AppApi.getInstance(activity).getLikedUsers(null, new TaggedJsonCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    List<User> users = updateUsers(result);
                    if (users.size() == 0) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                    }
                    saveLikedMeCount(getActivity());
                }

                @Override
                public void onSuccessWithTag(JSONObject result, String tag) {
                    gridView.onRefreshComplete();
                }

                @Override
                public void onError(Exception e) {
                    gridView.onRefreshComplete();
                }
            });
        }

        /**
         * Confirm choice from the adapter: opens VIP purchase with source 6, and the result
         * returns as request 1001.
         */
        @Override
        public void onConfirmed() {
            Intent intent = new Intent(activity, BuyVipNewActivity.class);
            intent.putExtra("extra_source", 6);
            startActivityForResult(intent, 1001);
        }

        @Override
        protected void onViewReady() {
            // The grid is fixed at three columns before the delayed first refresh.
            refreshableGrid.setNumColumns(3);
            UIUtil.refreshDelayed(gridView);
        }

        /**
         * The other adapter choice opens coin purchase with push_from 2, and its result returns as
         * request 1002.
         */
        @Override
        public void onCancelled() {
            Intent intent = new Intent(activity, AddCoinsActivity.class);
            intent.putExtra("push_from", 2);
            startActivityForResult(intent, 1002);
        }
    }

}
