/*
 * Singleton that loads full-screen ads and shows them when they arrive. Three entry points choose
 * a config list and a loadMode. loadWithChance uses the foreground configs (mode 3), preload uses
 * the gift configs (mode 1), and loadOnTrigger uses the add-friends configs (mode 2). onAdLoaded
 * stores the ad and broadcasts a result, then shows it at once unless the mode is 2, where it
 * waits until showWhenReady sets pendingShow. A show count is kept in preferences, and after an ad
 * closes it decides whether to broadcast the remove-ad prompt.
 */
package com.torsavex.addf.ads;

import android.content.Context;
import android.content.Intent;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.AdConfigModel;
import com.torsavex.addf.ui.InterstitialAdActivity;
import com.torsavex.addf.util.EventTracker;
import com.valbelix.library.ads.AdCallback;
import com.valbelix.library.ads.AdConfig2;
import com.valbelix.library.ads.AdLoader2;
import com.valbelix.library.ads.AdModel;
import com.tool.common.utils.DensityUtils;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

public class InterstitialManager implements AdCallback {
    private static volatile InterstitialManager instance = null;

    public static InterstitialManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null)
                    instance = new InterstitialManager();
            }
        }
        return instance;
    }

    private AdLoader2 adLoader = null;
    private AdModel loadedAd = null;
    private int showCount = 0;
    private boolean pendingShow = false;
    /**
     * The context captured by the most recent load call. showLoadedAd uses it to start activities
     * and log events.
     */
    private Context context;
    private boolean loading = false;
    private boolean adLoaded = false;
    /**
     * Set by each entry point before loading. Only mode 2 makes onAdLoaded wait for showWhenReady.
     */
    private int loadMode;

    private InterstitialManager() {
        // Restores the count across launches. It needs BaseApplication.onCreate to have run first.
        showCount = PreferenceHelper.getInstance(BaseApplication.getInstance()).getInt("k_ad_show_count", 0);
    }

    private void loadAds(Context context, AdConfigModel[] configs) {
        Logger.debug("InterstitialManager", "load ad");
        loading = true;
        adLoader = new AdLoader2(context, AdConfigModel.toAdConfigs(configs));
        AdConfig2.Builder builder = new AdConfig2.Builder();
        int w = DensityUtils.pxToDp(context, DensityUtils.getScreenWidth(context));
        int h = DensityUtils.getScreenHeight(context);
        int statusBar = context.getResources().getDimensionPixelOffset(R.dimen.nav_margin_top);
        // Usable height is the screen height minus the nav_margin_top offset, converted to dp and
        // reduced by 86 dp more. For example, 640 dp usable gives 554.
        int dpHeight = DensityUtils.pxToDp(context, h - statusBar);
        dpHeight -= 86;
        builder.setSize(w, dpHeight);
        AdConfig2 config = builder.build();
        adLoader.setConfig(config);
        adLoader.setListener(this);
        adLoader.startLoad();
    }

    private void incrementShowCount() {
        showCount++;
        PreferenceHelper.getInstance(BaseApplication.getInstance()).putInt("k_ad_show_count", showCount);
    }

    /**
     * Types 0, 2 and 4 open InterstitialAdActivity and count the show here. Types 1 and 3 call the
     * SDK interstitial's show(), and only onAdDisplayed increments the count for them. adLoaded is
     * cleared after any attempt, even for an unknown type or a missing ad object.
     */
    private void showLoadedAd() {
        if (loadedAd != null) {
            switch (loadedAd.type) {
                case 0:
                    Logger.debug("InterstitialManager", "show fb native");
                    if ((loadedAd.facebookNativeAd) != null) {
                        Intent intent = new Intent(context, InterstitialAdActivity.class);
                        context.startActivity(intent);
                        EventTracker.logEvent(context, "ad_fullscreen_facebook");
                        EventTracker.logEvent(context, "ad_facebook");
                        incrementShowCount();
                    }
                    break;
                case 1:
                    if (loadedAd.facebookInterstitial != null) {
                        Logger.debug("InterstitialManager", "show fb interstitial");
                        loadedAd.facebookInterstitial.show();
                        EventTracker.logEvent(context, "ad_fullscreen_facebook");
                        EventTracker.logEvent(context, "ad_facebook");
                    }
                    break;
                case 2:
                    Logger.debug("InterstitialManager", "show admob native express");
                    if (loadedAd.adMobExpressView != null) {
                        Intent intent = new Intent(context, InterstitialAdActivity.class);
                        context.startActivity(intent);
                        EventTracker.logEvent(context, "ad_fullscreen_admob");
                        EventTracker.logEvent(context, "ad_admob");
                        incrementShowCount();
                    }
                    break;
                case 3:
                    if (loadedAd.adMobInterstitial != null) {
                        Logger.debug("InterstitialManager", "show admob interstitial");
                        loadedAd.adMobInterstitial.show();
                        EventTracker.logEvent(context, "ad_fullscreen_admob");
                        EventTracker.logEvent(context, "ad_admob");
                    }
                    break;
                case 4:
                    Logger.debug("InterstitialManager", "show admob native advanced");
                    if (loadedAd.adMobNativeAd != null) {
                        Intent intent = new Intent(context, InterstitialAdActivity.class);
                        context.startActivity(intent);
                        EventTracker.logEvent(context, "ad_fullscreen_admob");
                        EventTracker.logEvent(context, "ad_admob");
                        incrementShowCount();
                    }
                    break;
                default:
                    break;
            }
            adLoaded = false;
        }
    }

    /**
     * chance 为 true 时按概率加载
     */
    public void loadWithChance(Context ctx, boolean chance) {
        // Loads only when the activity stack is null or empty. Any tracked activity stops it.
        if(ActivityStack.activities != null) {
            int loginSize = ActivityStack.activities.size();
            Logger.info("InterstitialManager", "showAd loginSize = " + loginSize);
            if(loginSize != 0) {
                return;
            }
        }

        if (UserManager.getInstance(ctx).isVipUser()) {
            return;
        }
        AdConfigModel[] configs = GlobalParams.getInstance(ctx).adsForeground;
        if (configs == null || configs.length == 0) {
            return;
        }
        this.context = ctx;
        if (chance) {
            // Yields 0 to 99, so a rate of 30 passes for values 0 to 29, which is 30 out of 100
            // draws. A rate of 0 never loads, and 100 or more always does.
            int random = (int) (Math.random() * 100) % 100;
            Logger.debug("InterstitialManager", "random = " + random + " rate=" + GlobalParams.getInstance(ctx).adProbability);
            if (random < GlobalParams.getInstance(ctx).adProbability) {
                loadMode = 3;
                loadAds(ctx, configs);
            }
        } else {
            loadMode = 3;
            loadAds(ctx, configs);
        }
    }

    /**
     * Skips when a loader already reports state 1. Otherwise it loads the gift configs in mode 1,
     * which shows the ad as soon as it arrives.
     */
    public void preload(Context ctx) {
        if (isAdLoaded()) {
            return;
        }
        AdConfigModel[] configs = GlobalParams.getInstance(ctx).adsGift;
        if (configs == null || configs.length == 0) {
            return;
        }

        this.context = ctx;
        loadMode = 1;
        loadAds(ctx, configs);
    }

    public boolean isAdLoaded() {
        // True only when a loader exists and it reports state 1. The adLoaded flag is tracked
        // separately.
        return adLoader != null && adLoader.getState() == 1;
    }

    /**
     * trigger 为 0 时使用添加好友的概率，否则使用完成资料的概率
     */
    public void loadOnTrigger(Context ctx, int trigger) {
        if (UserManager.getInstance(ctx).isVipUser()) {
            return;
        }

        // When a loaded ad is already waiting, it is switched to mode 2 and held until
        // showWhenReady, and no new load starts.
        if (isAdLoaded()) {
            Logger.debug("InterstitialManager", "loadAddSuccess loading");
            pendingShow = false;
            loadMode = 2;
            return;
        } else if (trigger == 2 && adLoaded) {
            return;
        }
        AdConfigModel[] configs = GlobalParams.getInstance(ctx).adsAddFriends;
        if (configs == null || configs.length == 0) {
            return;
        }
        this.context = ctx;
        int random = (int) (Math.random() * 100) % 100;
        int rate;
        // Trigger 0 uses the add-friends rate. Every other value, including 2, uses the
        // profile-finish rate.
        if (trigger == 0) {
            rate = GlobalParams.getInstance(ctx).adAddFriendsProbability;
        } else {
            rate = GlobalParams.getInstance(ctx).adProfileFinishProbability;
        }
        Logger.debug("InterstitialManager", "random = " + random + " rate= " + rate);
        if (random < rate) {
            loadMode = 2;
            // Both flags are reset so that an earlier ready state or show request cannot show the
            // new ad before showWhenReady is called.
            pendingShow = false;
            adLoaded = false;
            loadAds(ctx, configs);
        }
    }

    @Override
    public void onAdLoaded(AdModel ad) {
        Logger.debug("InterstitialManager", "onAdLoaded");
        loadedAd = ad;
        adLoaded = true;
        // Broadcast before any show, on success here and on failure in onAdFailed, so listeners
        // hear once per load either way.
        BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.InterstitialAdLoadResult"));
        if (loadMode == 2) {
            if (pendingShow) {
                showLoadedAd();
            }
        } else {
            showLoadedAd();
        }
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdFailed() {
        Logger.debug("InterstitialManager", "onAdLoadFailed");
        BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.InterstitialAdLoadResult"));
        loading = false;
    }

    @Override
    public void onAdDisplayed() {
        incrementShowCount();
    }

    @Override
    public void onAdClosed() {
        afterAdClosed();
    }

    public AdModel getLoadedAd() {
        return loadedAd;
    }

    public void afterAdClosed() {
        loading = false;

        BaseApplication context = BaseApplication.getInstance();
        int adCount = GlobalParams.getInstance(context).vipAlertInterval;
        Logger.debug("adDidClose", "adCount = " + adCount);
        // With an interval of 5, counts 1, 6, 11 and so on send the prompt. With an interval of 1,
        // x % 1 is always 0, so it never sends. The interval must be nonzero.
        if (showCount % adCount == 1 && !UserManager.getInstance(context).isVipUser()) {
            // 这地方处理弹框
            BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.ShowRemoveAD"));
        }
    }

    /**
     * In mode 2 this shows a ready ad now. If the ad has not arrived, pendingShow makes onAdLoaded
     * show it. In other modes the ad was already shown on load, so only adLoaded is cleared.
     */
    public void showWhenReady() {
        pendingShow = true;
        if (loadMode != 2) {
            adLoaded = false;
        } else if (adLoaded) {
            showLoadedAd();
        }
    }
}
