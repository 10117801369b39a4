/*
 * Shows one user's profile as a full-screen photo viewer. Profiles with two or more photos get a
 * story-style slideshow driven by StoryProgressView, with header and bottom info views and an
 * optional lock overlay that opens an unlock dialog. The user is read from fragment arguments in
 * onCreate, drawn once by bindUser(true) in createView, and replaced by a fresh server copy
 * whenever loadUserProfile succeeds. Local broadcasts, the left/right tap areas and the story bar
 * all drive the same helpers, showPhoto and updateViews, which share currentIndex and
 * skipAnimation to pick the shown photo and whether its progress segment animates.
 */
package com.torsavex.addf.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.UnlockDialog;
import com.torsavex.addf.view.profile.ProfileBottomPlatformView;
import com.torsavex.addf.view.profile.ProfileBottomView;
import com.torsavex.addf.view.profile.StoryProgressView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.ybq.android.spinkit.SpinKitView;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

import org.json.JSONObject;

public class UserProfileFragment extends BaseSupportFragment implements View.OnClickListener, StoryProgressView.OnStoryPlayListener {

    /**
     * Every displayed photo, whether single or slideshow, is loaded into this view.
     */
    private ImageView backgroundView;
    /**
     * Target used only to warm Glide's cache for later slideshow photos; it is set invisible after
     * each preload result.
     */
    private ImageView preloadView;
    private View lockView;
    private View headerView;
    private ImageView headerBack;
    private ImageView headerRight;

    private SpinKitView progressBar;
    private ProfileBottomView bottomView;
    private ProfileBottomPlatformView platformView;
    private StoryProgressView storyProgressBar;
    /**
     * Copied from the host activity's lockProfile in createView; the first condition in
     * shouldShowLock.
     */
    private boolean lockEnabled;
    /**
     * Copied from the host activity's nearby flag; lets a locked user who is not popular still
     * show the lock.
     */
    private boolean allowUnlock;
    private User user;
    private ProfileReceiver receiver;
    /**
     * Set when the page becomes visible before a user is known, so onResume reloads instead; a
     * successful load clears it.
     */
    private boolean pendingRefresh = false;
    /**
     * Read when a photo finishes loading: playSegment receives its negation, so true fills the
     * segment without animating.
     */
    private boolean skipAnimation = false;
    /**
     * Index of the photo shown in the slideshow and the base for left/right taps and wrap-around.
     */
    private int currentIndex = 0;

    /**
     * manage all the event receiver
     */
    private class ProfileReceiver extends BroadcastReceiver {

        /**
         * Listens on the app's local broadcast channel for four actions; unregister in onDestroy
         * must be paired with this call.
         */
        private void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.torsavex.addf.Login");
            filter.addAction("com.torsavex.addf.Sign_Up");
            filter.addAction("com.torsavex.addf.ProfileBottomVisibleChanged");
            filter.addAction("com.torsavex.addf.ProfileScrollStop");

            BaseApplication.registerLocalReceiver(this, filter);
        }

        private void unregister() {
            BaseApplication.unregisterLocalReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // login or sign-up invoked
            if (("com.torsavex.addf.Login".equals(action) || "com.torsavex.addf.Sign_Up".equals(action))
                    && user != null) {
                // Rebinds with first set to false so the story bar and preload chain are not
                // restarted, then refetches because login state changes the header button and
                // lock.
                bindUser(false);
                updateViews();
                loadUserProfile(user.userId);
            } else if ("com.torsavex.addf.ProfileBottomVisibleChanged".equals(action)) {
                updateViews();
            } else if ("com.torsavex.addf.ProfileScrollStop".equals(action) && user != null) {
                User listUser = intent.getParcelableExtra("user");
                // Slideshow profiles reset when a list scroll stops: the same page restarts at
                // photo 0, while any other page shows its first photo without playing a segment.
                if (user.photos != null && user.photos.length > 1) {
                    //如果是同一个页面
                    if (user.userId == listUser.userId) {
                        // When the lock applies to a viewer who is not a logged-in VIP, only the
                        // first photo is shown and no segment plays.
                        if (shouldShowLock()) {
                            if (UserManager.getInstance(activity).isLoggedIn() && UserManager.getInstance(activity).user.isVip) {
                                skipAnimation = false;
                                showPhoto(0);
                            } else {
                                skipAnimation = true;
                                showFirstPhoto();
                            }
                        } else {
                            skipAnimation = false;
                            showPhoto(0);
                        }
                    } else {
                        showFirstPhoto();
                    }

                } else {
                    // Single-photo profiles only restore the bottom panel when a different page
                    // stopped scrolling.
                    if (user.userId != listUser.userId && bottomView != null) {
                        bottomView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Resets the story bar and loads photos[0] without calling playSegment, so no segment runs; it
     * reads photos[0] and is only reached from branches where there are two or more photos.
     */
    private void showFirstPhoto() {
        if (storyProgressBar != null) {
            skipAnimation = false;
            storyProgressBar.resetProgress();
            bottomView.setVisibility(View.VISIBLE);
            currentIndex = 0;
            String photoUrl = user.photos[0];
            progressBar.setVisibility(View.VISIBLE);

            Glide.with(BaseApplication.getInstance().getApplicationContext())
                    .load(photoUrl)
                    .error(R.color.white)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Both callbacks just hide the spinner and return false, so Glide
                            // still places the image or the white error color in the target.
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .centerCrop()
                    .into(backgroundView);
        }
    }

    /**
     * Fetches the user by id; on success the whole user object is replaced by the response's
     * "data" object and rebound, while an error leaves the current user and pendingRefresh
     * unchanged.
     */
    private void loadUserProfile(int userId) {
        AppApi.getInstance(activity).getUser(userId, new TaggedJsonCallback() {
            @Override
            public void onSuccessWithTag(JSONObject jsonData, String tag) {
			}

            @Override
            public void onSuccess(JSONObject data) {
                user = new User(data.optJSONObject("data"));
                bindUser(false);
                updateViews();

                pendingRefresh = false;
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * The user travels as the parcelable "user" argument, read back in onCreate, so it is restored
     * when the fragment is recreated.
     */
    public static UserProfileFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);

        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fills the info views and chooses the photo mode. With two or more photos, only the first
     * bind shows the story bar sized to the photo count and starts preloading from index 0; later
     * binds leave the slideshow as it is. With zero or one photo the bar is hidden and
     * user.photoUrl is loaded directly.
     */
    private void bindUser(boolean first) {
        // bind profile basic info
        bottomView.setUser(user);
        platformView.setUser(user);

        if (user.photos != null && user.photos.length > 1) {
            if (first) {
                storyProgressBar.setVisibility(View.VISIBLE);
                storyProgressBar.setCount(user.photos.length);
                preloadPhoto(0);
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            storyProgressBar.setVisibility(View.GONE);
            // bind main photo
            Glide.with(BaseApplication.getInstance().getApplicationContext())
                    .load(user.photoUrl)
                    .error(R.color.white)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .centerCrop()
                    .into(backgroundView);
        }
        // header right button
        if (UserManager.getInstance(activity).isLoggedIn() && user.userId == UserManager.getInstance(activity).user.userId) {
            headerRight.setImageResource(R.drawable.ic_menu_me_edit);
        } else {
            headerRight.setImageResource(R.drawable.ic_menu_profile_report);
        }
    }

    /**
     * Opens the unlock dialog for this user. On success the user is unlocked locally, lock
     * visibility is refreshed, a slideshow restarts at photo 0 with animation, and an Unlock_User
     * broadcast carries the updated user; only a paid unlock (free false) logs the unlock_popular
     * event.
     */
    private void unlockPopular() {
        EventTracker.logEvent(activity, "show_popular_unlock_free");
        DialogHelper.showUserReportDialog(activity, user, 1, 5, new UnlockDialog.UnlockListener() {

            @Override
            public void onVipRequested() {
                UIUtil.gotoBuyVip(activity, 1);
            }

            @Override
            public void onUnlockResult(boolean success, boolean free) {
                if (success) {
                    user.isLocked = false;

                    // log event
                    if (!free) {
                        EventTracker.logEvent(activity, "unlock_popular");
                    }

                    updateViews();
                    if (user.photos != null && user.photos.length > 1) {
                        skipAnimation = false;
                        showPhoto(0);
                    }
                    Intent intent = new Intent("com.torsavex.addf.Unlock_User");
                    intent.putExtra("user", user);
                    BaseApplication.sendLocalBroadcast(intent);
                }
            }

            @Override
            public void onDismissed() {
                // Dismissing the dialog opens the coin purchase screen.
                AddCoinsActivity.launch(activity);
            }
        });
    }

    /**
     * Preloads photos one by one: each successful load requests index + 1, so with 4 photos loads
     * 0, 1, 2, 3 run and index 4 stops at the range check. A failed load ends the chain, and it
     * also ends once the host Activity is finishing; single-photo profiles return at once.
     */
    private void preloadPhoto(final int index) {
        if (user.photos == null || user.photos.length == 1 || index < 0 || index >= user.photos.length) {
            return;
        }

        final String url = user.photos[index];
        Glide.with(activity)
                .load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Logger.debug("TAG", "preload url=" + url);
                        if (activity instanceof Activity) {
                            if (!((Activity) activity).isFinishing()) {
                                preloadPhoto(index + 1);
                            }
                        }

                        preloadView.setVisibility(View.INVISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        preloadView.setVisibility(View.INVISIBLE);
                        return false;
                    }
                })
                .into(preloadView);
    }

    /**
     * Logged-out viewers go to sign-up, owners go to profile editing, and anyone else gets the
     * report dialog for this user.
     */
    private void onHeaderRightClick() {
        if (!UserManager.getInstance(activity).isLoggedIn()) {
            ActivityStack.defaultType = ActivityStack.TYPE_SECOND;
            startActivity(new Intent(activity, SignUpActivity.class));
        } else if (user.userId == UserManager.getInstance(activity).user.userId) {
            ActivityStack.defaultType = ActivityStack.TYPE_SECOND;
            startActivity(new Intent(activity, EditProfileActivity.class));
        } else {
            DialogHelper.showReportProfileDialog(activity, user.userId);
        }
    }

    /**
     * Slideshow mode only; returns for zero or one photo, and index must lie in [0, length). The
     * bottom panel shows only on photo 0. The segment index is set now, but playSegment runs only
     * after the image is ready, so a failed load leaves the segment unplayed.
     */
    private void showPhoto(final int index) {
        if (storyProgressBar == null || user == null || user.photos == null || user.photos.length <= 1) {
            return;
        }

        currentIndex = index;
        String url = user.photos[index];
        progressBar.setVisibility(View.VISIBLE);
        if (index == 0) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
        storyProgressBar.setSegmentIndex(index);
        Glide.with(BaseApplication.getInstance().getApplicationContext())
                .load(url)
                .error(R.color.white)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        storyProgressBar.playSegment(index, !skipAnimation);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .centerCrop()
                .into(backgroundView);
    }

    /**
     * Reads the user and registers the receiver here rather than in createView, so broadcasts are
     * received until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            user = args.getParcelable("user");
        }

        receiver = new ProfileReceiver();
        receiver.register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregister broadcast receiver
        if (receiver != null) {
            receiver.unregister();
        }
    }

    /**
     * A deferred refresh from setUserVisibleHint is carried out here; otherwise only the views are
     * refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateViews();
        // force update
        if (pendingRefresh) {
            loadUserProfile(user.userId);
        } else {
            updateViews();
        }
    }

    /**
     * A visible page always refetches its user; when no user is set yet, the fetch is postponed to
     * onResume through pendingRefresh.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getUserVisibleHint()) {
            updateViews();

            if (user != null) {
                // always refresh the profile
                loadUserProfile(user.userId);
            } else {
                // DON'T refresh now
                pendingRefresh = true;
            }
        }
    }

    /**
     * Inflates the layout, routes taps to onClick and reads the lock flags from the host, which
     * must be a UserProfileActivity for the casts to succeed. bindUser(true) then sets up the
     * slideshow or single photo.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_user_profile, container, false);

        preloadView = (ImageView) view.findViewById(R.id.profile_iv_preload_view);
        // for background
        backgroundView = (ImageView) view.findViewById(R.id.profile_iv_bg);

        // for bottom
        bottomView = (ProfileBottomView) view.findViewById(R.id.profile_bottom_view);

        //for story
        storyProgressBar = (StoryProgressView) view.findViewById(R.id.profile_story_progress_bar);
        storyProgressBar.setOnStoryPlayListener(this);

        // for lock view
        lockView = view.findViewById(R.id.profile_lock_view);

        // for header
        headerView = view.findViewById(R.id.header_view);
        headerBack = (ImageView) view.findViewById(R.id.header_back);
        headerRight = (ImageView) view.findViewById(R.id.header_right);

        progressBar = (SpinKitView) view.findViewById(R.id.progress_bar);
        platformView = (ProfileBottomPlatformView) view.findViewById(R.id.profile_platform);
        view.findViewById(R.id.profile_click_area_left).setOnClickListener(this);
        view.findViewById(R.id.profile_click_area_right).setOnClickListener(this);
        lockView.setOnClickListener(this);
        headerBack.setOnClickListener(this);
        headerRight.setOnClickListener(this);

        // lock enabled
        lockEnabled = ((UserProfileActivity) getActivity()).lockProfile;
        // nearby
        allowUnlock = ((UserProfileActivity) getActivity()).nearby;

        // init the data binding
        bindUser(true);
        updateViews();

        return view;
    }

    /**
     * Applies the show-details preference (default true) to the header and bottom panel, then
     * shows the lock with the header right button hidden only when shouldShowLock holds and the
     * viewer is not a logged-in VIP. The bottomView check skips all of this until the view exists.
     */
    public void updateViews() {
        if (bottomView != null) {
            //是否显示详情
            boolean show = PreferenceHelper.getInstance(activity).getBoolean("show_detailk_", true);
            if (show) {
                headerView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            }

            // should show lock?
            if (shouldShowLock()) {
                // VIP MODE -- NO LOCK
                if (UserManager.getInstance(activity).isLoggedIn() && UserManager.getInstance(activity).user.isVip) {
                    lockView.setVisibility(View.GONE);
                    headerRight.setVisibility(View.VISIBLE);
                } else {
                    lockView.setVisibility(View.VISIBLE);
                    headerRight.setVisibility(View.GONE);
                }
            } else {
                lockView.setVisibility(View.GONE);
                headerRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True only when the host enables locking, the user is locked, and the user is popular or
     * allowUnlock is set; e.g. enabled, locked, not popular and allowUnlock false gives false.
     */
    private boolean shouldShowLock() {
        return lockEnabled && user.isLocked && (user.isPopular || allowUnlock);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_right) {
            onHeaderRightClick();
        } else if (id == R.id.header_back) {
            ((Activity) activity).onBackPressed();
        } else if (id == R.id.profile_lock_view) {
            unlockPopular();
        } else if (id == R.id.profile_click_area_left) {
            if (user == null) {
                return;
            }
            // Left tap steps back with wrap-around and no animation: with 3 photos, index 0 goes
            // to 2 and index 2 goes to 1; with one photo the tap toggles the bottom panel.
            if (user.photos != null && user.photos.length > 1) {
                skipAnimation = true;
                if (currentIndex == 0) {
                    showPhoto(user.photos.length - 1);
                } else {
                    showPhoto((currentIndex - 1) % user.photos.length);
                }
            } else {
                if (bottomView.getVisibility() == View.GONE) {
                    bottomView.setVisibility(View.VISIBLE);
                } else {
                    bottomView.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.profile_click_area_right) {
            if (user == null) {
                return;
            }
            if (user.photos != null && user.photos.length > 1) {
                // Right tap advances with wrap-around: with 3 photos, index 2 goes to (2 + 1) % 3
                // = 0, and only that wrap skips the animation.
                if (currentIndex + 1 == user.photos.length) {
                    skipAnimation = true;
                }

                showPhoto((currentIndex + 1) % user.photos.length);
            } else {
                if (bottomView.getVisibility() == View.GONE) {
                    bottomView.setVisibility(View.VISIBLE);
                } else {
                    bottomView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onStoryStart(int index) {

    }

    /**
     * Called when a segment finishes: the next photo is shown, and after the last one the
     * slideshow returns to photo 0 without animation, e.g. with 3 photos the end of index 2 calls
     * showPhoto(0).
     */
    @Override
    public void onStoryEnd(int index) {
        if (user == null || user.photos == null || user.photos.length <= 1) {
            return;
        }

        if (index < user.photos.length - 1) {
            showPhoto(index + 1);
        } else {
            skipAnimation = true;
            currentIndex = index;
            showPhoto(0);
        }
    }
}
