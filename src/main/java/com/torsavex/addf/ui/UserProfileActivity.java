/*
 * Pages through users handed over in the static pendingUsers, starting at the "user_position"
 * extra, and mixes ads into the flow. onCreate copies and clears pendingUsers, builds the pager,
 * registers a local receiver and may start a native ad load; when that ad arrives and the pager is
 * idle, showAdFragment inserts one ad page. A profile-added broadcast stores the user as
 * pendingUser and preloads a completion ad picked by addFriendsAdMode, which onResume then shows
 * at most once per user id. Scroll callbacks from ScrollableViewPager fade out the first-run slide
 * tip, count settles, and broadcast the user a page settled on.
 */
package com.torsavex.addf.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArraySet;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.adapter.ProfilePagerAdapter;
import com.torsavex.addf.ads.BannerAdLoader;
import com.torsavex.addf.ads.InterstitialManager;
import com.torsavex.addf.ads.NativeAdLoader;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.view.ScrollableViewPager;
import com.torsavex.addf.view.profile.ProfileCompletionAdView;
import com.valbelix.library.ads.AdModel;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserProfileActivity extends BaseSupportActivity implements NativeAdLoader.AdLoadListener,
        ScrollableViewPager.PageScrollListener {
    /**
     * Static handoff: a caller fills it before starting this activity, and onCreate copies then
     * nulls it, so a later launch that does not set it again finishes at once.
     */
    public static List<User> pendingUsers = null;
    private ScrollableViewPager viewPager;

    private BannerAdLoader nativeAdLoader;
    private ProfileCompletionAdView completionView;

    public ProfilePagerAdapter pagerAdapter;
    public List<User> users;
    public int startPosition;// 第一个显示的用户位置

    private NativeAdLoader interstitialLoader;
    private AdModel adData;
    private UserProfileAdFragment adFragment;
    private ProfileAddedReceiver receiver;
    private int scrollState; // viewpager当前滚动状态

    private RelativeLayout completionContainer;
    private RelativeLayout slideTipView;

    /**
     * Set by the receiver and cleared by showCompletionAd once its ad has been handled.
     */
    private User pendingUser;

    public boolean lockProfile = true;
    public boolean nearby = false;
    private boolean recommend;

    /**
     * Counts SETTLING transitions, one per swipe that snaps to a page.
     */
    public int scrollStopCount = 0;

    /**
     * User ids whose completion ad was already handled; blocks a second load or show for the same
     * user.
     */
    private Set<Integer> shownUserIds = new ArraySet<Integer>();

    private boolean slideTipShowing = false;
    private boolean hasShowedSlideTip = false;

    /**
     * Expects pendingUser to be non-null, as the receiver sets it just before calling; modes 0 and
     * 2 ask InterstitialManager to load with that mode number, mode 1 creates a fresh
     * BannerAdLoader that showCompletionAd later hands to the completion view, and any other mode
     * loads nothing.
     */
    private void loadProfileCompletionAd() {
        if (UserManager.getInstance(this).isVipUser()
                || shownUserIds.contains(pendingUser.userId)) {
            return;
        }

        if (GlobalParams.getInstance(this).addFriendsAdMode == 0) { // 全屏广告
            Logger.log("loadProfileCompletionAd interstitial 1");
            InterstitialManager.getInstance().loadOnTrigger(this, 0);
        } else if (GlobalParams.getInstance(this).addFriendsAdMode == 1) { // 原生广告
            Logger.log("loadProfileCompletionAd native");
            nativeAdLoader = new BannerAdLoader();
            nativeAdLoader.load(this);
        } else if (GlobalParams.getInstance(this).addFriendsAdMode == 2) { // 全屏广告
            Logger.log("loadProfileCompletionAd interstitial 2");
            InterstitialManager.getInstance().loadOnTrigger(this, 2);
        }
    }

    private void loadInterstitialAd() {
        if (UserManager.getInstance(this).isVipUser()) {
            return;
        }

        // Fewer than four users means no in-pager ad is loaded.
        if (users == null || users.size() < 4) {
            return;
        }

        // 不启用资料页中广告
        if (GlobalParams.getInstance(this).adProfile == 0) {
            return;
        }

        // rand is 0..99, so the modulo leaves it unchanged; with a probability of 30, draws 0..29
        // load an ad, about 30 percent, while 0 never loads and 100 or more always loads.
        int rand = (int)(Math.random() * 100);
        int prob = GlobalParams.getInstance(this).adProfileProbability;
        if (rand % 100 >= prob) {
            return;
        }

        interstitialLoader = new NativeAdLoader();
        // This activity is the listener, so the loaded ad comes back through onLoaded.
        interstitialLoader.load(this, this);
    }

    /**
     * Called on every resume; the id is recorded before showing, so later resumes skip the same
     * user, and a mode with no branch here (such as 2) still marks the id and clears pendingUser.
     */
    private void showCompletionAd() {
        if (pendingUser != null && !shownUserIds.contains(pendingUser.userId)) {
            shownUserIds.add(pendingUser.userId);
        } else {
            return;
        }

        if (UserManager.getInstance(this).isVipUser()) {
            startActivity(new Intent(this, UserProfileSuccessActivity.class).putExtra("user", pendingUser));
        } else if (GlobalParams.getInstance(this).addFriendsAdMode == 0) {
            InterstitialManager.getInstance().showWhenReady();
        } else if (GlobalParams.getInstance(this).addFriendsAdMode == 1) {
            // A completion view still attached from an earlier user is removed before a new one
            // fills the whole container.
            if (completionView != null && completionView.getParent() != null) {
                completionContainer.removeView(completionView);
            }

            completionView = new ProfileCompletionAdView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            completionContainer.addView(completionView, params);
            completionView.show(pendingUser, nativeAdLoader);
        }

        pendingUser = null;
    }

    /**
     * Needs at least two users; when the stored flag is unset it fades the tip in over 600 ms and
     * sets slideTipShowing so the first settle fades it out, otherwise the tip is hidden.
     */
    private void showSlideTip() {
        if (users == null || users.size() < 2) {
            return;
        }

        hasShowedSlideTip = PreferenceHelper.getInstance(this).getBoolean("has_showed_slide_tip", false);
        if (!hasShowedSlideTip) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(slideTipView, "alpha", 0f, 1f);
            alpha.setDuration(600);
            alpha.start();
            slideTipShowing = true;
        } else {
            slideTipView.setVisibility(View.GONE);
        }
    }

    /**
     * users and startPosition must already be set, since the adapter and first page are built from
     * them.
     */
    private void initViews() {
        setContentView(R.layout.ac_user_profile);

        viewPager = (ScrollableViewPager) findViewById(R.id.viewpager);
        completionContainer = (RelativeLayout) findViewById(R.id.profile_completion_view_container);
        slideTipView = (RelativeLayout) findViewById(R.id.rl_slide_tip);

        viewPager.setOnPageChangeListener(this);

        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(), users);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPosition);

        showSlideTip();
    }

    /**
     * Inserts at most one ad page, and only while idle; the slot is startPosition + interval, or
     * one past the current page once the user is already beyond it, e.g. start 2 and interval 3
     * give slot 5 at current 4 and slot 8 at current 7.
     */
    private void showAdFragment() {
        if (adData == null || pagerAdapter == null || adFragment != null || scrollState != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }

        int interval = GlobalParams.getInstance(this).adProfileInterval;

        int current = viewPager.getCurrentItem();
        int pos = current > startPosition + interval ? current + 1 : startPosition + interval;

        User user;

        // The ad is paired with the user just before its slot, clamped to the first item for slot
        // 0 or less and to the last for slots at or past the end.
        if (pos <= 0) {
            user = pagerAdapter.getUser(0);
        } else if (pos >= pagerAdapter.getCount()) {
            user = pagerAdapter.getUser(pagerAdapter.getCount() - 1);
        } else {
            user = pagerAdapter.getUser(pos -1);
        }

        adFragment = new UserProfileAdFragment();
        adFragment.setAdData(adData);
        adFragment.setUser(user);

        pagerAdapter.addFragment(adFragment, pos);
    }

    /**
     * In mode 2 the interstitial loaded after a profile was added is shown when this screen is
     * destroyed.
     */
    private void closeInterstitialAd() {
        if (GlobalParams.getInstance(this).addFriendsAdMode == 2) {
            InterstitialManager.getInstance().showWhenReady();
        }
    }

    @Override
    public void onBackPressed() {
        // An attached completion view takes the back press and dismisses itself instead of closing
        // the screen.
        if (completionView != null && completionView.getParent() != null) {
            completionView.dismiss();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        recommend = intent.getBooleanExtra("recommend", false);

        if (pendingUsers == null || pendingUsers.size() <= 0) {
            finish();
            return;
        }

        // The users are copied into this activity's own list before the static reference is
        // cleared.
        users = new ArrayList<User>(pendingUsers.size());
        for (User user : pendingUsers) {
            users.add(user);
        }

        pendingUsers = null;

        startPosition = intent.getIntExtra("user_position", 0);
        lockProfile = intent.getBooleanExtra("lock", true);
        nearby = intent.getBooleanExtra("nearby", false);

        initViews();
        PreferenceHelper.getInstance(this).putBoolean("show_detailk_", true);

        EventTracker.logEvent(this, "profile_enter");

        receiver = new ProfileAddedReceiver();
        receiver.register();

        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the early finish path, where no receiver was created.
        if (receiver != null) {
            receiver.unregister();
        }

        closeInterstitialAd();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCompletionAd();
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Stored for showAdFragment, which inserts ad pages only while idle.
        scrollState = state;
        Logger.i("onPageScrollStateChanged:" + state);
        // Each settle counts as one scroll; the first one also fades the slide tip out and saves
        // the flag so the tip never shows again.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            scrollStopCount++;

            // 关闭滑动提示
            if (slideTipShowing) {
                PreferenceHelper.getInstance(this).putBoolean("has_showed_slide_tip", true);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(slideTipView, "alpha", 1f, 0f);
                alpha.setDuration(300);
                alpha.start();
                slideTipShowing = false;
            }

            EventTracker.logEvent(this, "profile_scroll");
        }

        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (GlobalParams.getInstance(this).adProfile == 0) {
                // The count only grows, so with in-pager ads off the load-ad broadcast fires once,
                // on the idle after the third settle.
                if (scrollStopCount == 3) {
                    BaseApplication.getInstance();
                    BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.ADLoadAD"));
                }
            } else {
                // Retries ad insertion here in case the ad arrived while the pager was moving.
                showAdFragment();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSwitched(int fromPosition, int toPosition) {
    }

    /**
     * Stores the ad and tries to insert it at once; if the pager is moving, the next idle state
     * retries.
     */
    @Override
    public void onLoaded(AdModel model) {
        adData = model;
        showAdFragment();
    }

    /**
     * Moves one page forward unless already on the last one; the ad fragment's close button calls
     * this.
     */
    public void onPrepared() {
        int next = viewPager.getCurrentItem() + 1;
        if (next < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(next);
        }
    }

    @Override
    public void onPageSettled(int fromPosition, int toPosition) {
        // Positions outside the users list send no broadcast.
        if (toPosition < 0 || toPosition >= users.size()) {
            return;
        }

        Intent intent = new Intent("com.torsavex.addf.ProfileScrollStop");
        intent.putExtra("user", users.get(toPosition));
        BaseApplication.getInstance();
        BaseApplication.sendLocalBroadcast(intent);
    }

    /**
     * Listens for the local profile-added action from register until unregister in onDestroy.
     */
    class ProfileAddedReceiver extends BroadcastReceiver {

        private void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.torsavex.addf.ProfileAddedSuccess");
            BaseApplication.registerLocalReceiver(this, filter);
        }

        private void unregister() {
            BaseApplication.unregisterLocalReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            User user = intent.getParcelableExtra("user");
            // A broadcast without a user is ignored, and only logged-in users get a pending user
            // and an ad preload.
            if (user == null) {
                return;
            }

            if (UserManager.getInstance(context).isLoggedIn()) {
                pendingUser = user;
                loadProfileCompletionAd();
            }
        }
    }
}
