/*
 * Hosts the app's bottom-tab main screen: it builds the tabs from the application's TabViewFactory
 * and swaps the matching fragments through a FragmentSwitcher. It also runs a batch of startup
 * work in onCreate: billing setup, ad SDK loading, the rate prompt, the daily check-in, update
 * checks, and profile and promotion fetches. Many of these steps are throttled by day strings or
 * counters kept in PreferenceHelper, so each launch reads and rewrites those keys. A local
 * ActionReceiver, registered in onCreate and unregistered in onDestroy, lets other screens trigger
 * ad loads, billing restarts, badge refreshes and location start or stop. onNewIntent reruns the
 * login, billing and ad paths when new extras arrive, unless the intent only asks to return here.
 */
package com.torsavex.addf.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.ContextInitializer;
import com.torsavex.addf.R;
import com.torsavex.addf.ads.InterstitialManager;
import com.torsavex.addf.adapter.TabPagerAdapter;
import com.torsavex.addf.factory.TabViewFactory;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.listener.ValueCallback;
import com.torsavex.addf.manager.ActivityManager;
import com.torsavex.addf.manager.ActivityStack;
import com.torsavex.addf.manager.AdController;
import com.torsavex.addf.manager.AdvertisingIdManager;
import com.torsavex.addf.manager.AppUpdateManager;
import com.torsavex.addf.manager.BitmapFileCache;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.FcmTokenUploader;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.IapPurchaseManager;
import com.torsavex.addf.manager.MyLocationService;
import com.torsavex.addf.manager.RateManager;
import com.torsavex.addf.manager.ServerTimeSync;
import com.torsavex.addf.manager.ShareHelper;
import com.torsavex.addf.manager.SignManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.service.DailyCheckinService;
import com.torsavex.addf.ui.register.ConnectFacebookActivity;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.torsavex.addf.util.DateUtil;
import com.torsavex.addf.util.DialogHelper;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.ImageLoader;
import com.torsavex.addf.util.RxUtil;
import com.torsavex.addf.util.ShareUtil;
import com.torsavex.addf.util.UIUtil;
import com.torsavex.addf.view.tab.TabBadge;
import com.torsavex.addf.view.tab.TabItem;
import com.torsavex.addf.view.tab.TabView;
import com.valbelix.library.offerwall.FyberOfferwall;
import com.valbelix.library.rewarded.applovin.ApplovinAgent;
import com.valbelix.library.vungle.VungleAgent;
import com.valbelix.library.tapjoy.TapjoyManager;
import com.valbelix.library.iap.googleplay.GooglePlayBilling;
import com.valbelix.library.iap.googleplay.util.IabResult;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.FragmentSwitcher;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As TabView's check listener, onTabChecking runs first and can veto a tab change by returning
 * false; onTabSwitched then performs the accepted change.
 */
public class MainTabActivity extends BaseSupportActivity implements TabView.OnTabCheckListener {

    private static final String TAG = MainTabActivity.class.getSimpleName();

    /**
     * Created lazily by startLocation and set back to null by stopLocation, so each start after a
     * stop builds a fresh instance.
     */
    private MyLocationService locationHelper;
    /**
     * Replaced on every initIapBilling call, with the previous instance disposed first; onDestroy
     * disposes it and clears the reference.
     */
    private IapPurchaseManager iapHelper;

    private TabView tabView;
    private TabPagerAdapter tabAdapter;
    private FragmentSwitcher fragmentSwitcher;

    private ActionReceiver actionReceiver;

    /**
     * Filled by initTabs from the factory's tab list by matching each tab's fragment class; a tag
     * stays null if no tab of that class exists, and the tab switches that use it depend on it
     * being set.
     */
    private String mineTabTag;
    private String messagesTabTag;
    private String homeTabTag;

    /**
     * Overwritten from the "isRegister" and "isLogin" intent extras by both handleForceLogin and
     * handleIntent; each defaults to false when the extra is absent.
     */
    private boolean isRegister;
    private boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag written in onSaveInstanceState is only logged here; nothing is restored from
        // it.
        if (savedInstanceState != null) {
            boolean flag = savedInstanceState.getBoolean("extra_flag", false);
            Logger.i(TAG, "MainTabActivity onCreate EXTRA_FLAG flag = " + flag);
        }
        // The launching intent can ask for global parameters to be refreshed before anything else
        // runs.
        if (getIntent().getBooleanExtra("update_global", false)) {
            GlobalParams.getInstance(this).updateGlobalParams(this);
        }
        // Must run before the other steps: it sets the content view and creates tabView and
        // fragmentSwitcher, which showDelayedAd and handleForceLogin use. It also bumps the
        // "rate_time" counter that maybeShowRatePrompt reads next.
        initTabs();
        initIapBilling();
        maybeShowRatePrompt();
        actionReceiver = new ActionReceiver();
        actionReceiver.register();
        MobclickAgent.ʎ(true);

        initThirdPartyAds();
        // The launch counter is bumped before showDelayedAd reads it. A first launch stores 1, so
        // no ad is posted; the second launch stores 2 and passes the ">= 2" test.
        int launchCount = PreferenceHelper.getInstance(this).getInt("k_launch_count", 0);
        PreferenceHelper.getInstance(this).putInt("k_launch_count", launchCount + 1);
        showDelayedAd();
        AdvertisingIdManager.getInstance(this);
        ServerTimeSync.getInstance(this);
        UserManager.getInstance(this).refreshUser(this, null);
        AppUpdateManager.getInstance().checkAppUpdate(this);
        AppUpdateManager.getInstance().syncServerVersion(this);

        // Passing true means the Facebook connect screen is offered at most once across launches,
        // guarded by the "has_popup_connect_facebook" flag.
        connectWithFacebook(MainTabActivity.this, true);
        initUserPhotos();
        ContextInitializer.init(this);
        reportGoogleServiceAvailable();
        requestDailyCheckin();
        checkAppUpdate();
        DailyCheckinService.scheduleDailyAlarm(this);
        // Runs after initTabs because it may switch to the home tab through fragmentSwitcher and
        // tabView.
        handleForceLogin(getIntent());
        fetchSuperUser();
        fetchActivity();
    }

    private void fetchActivity() {
        // The event popup shows at most once per day, and only once its picture is cached.
        if (DateUtil.getDate().equals(PreferenceHelper.getInstance(this).getString("day_activity_dialog_pop", ""))) {
            return;
        }
        ActivityManager.getInstance().fetchActivity(this, new BoolCallback() {
            @Override
            public void onResult(boolean ok) {
                if (ok) {
                    BitmapFileCache.getInstance().downloadImage(MainTabActivity.this, ActivityManager.getInstance().activityInfo.picUrl, null, new BoolCallback() {
                        @Override
                        public void onResult(boolean ret) {
                            // The image download finishes asynchronously, so the activity may
                            // already be closing; the dialog is shown only while it is not
                            // finishing.
                            if (ret && !isFinishing()) {
                                DialogHelper.showSamDialog(MainTabActivity.this);
                            }
                        }
                    });
                }
            }
        });
    }

    private void fetchSuperUser() {
        String last = PreferenceHelper.getInstance(this).getString("day_super_user_get", "");
        // The day check uses the server date rather than the device date, so changing the phone's
        // clock does not trigger an extra fetch.
        if (!DateUtil.getServerDate().equals(last)) {
            AppApi.getInstance(this).getTopRank(new TaggedJsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Logger.d("chartyestop", response.toString());
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        try {
                            User user = new User(data);
                            // Stamps the stored JSON with the server date it was fetched on,
                            // before the JSON is saved in preferences.
                            data.put("mark", DateUtil.getServerDate());
                            BitmapFileCache.getInstance().downloadImage(MainTabActivity.this, user.photoUrl, null, new BoolCallback() {
                                @Override
                                public void onResult(boolean ret) {
                                    // Both the user JSON and the day key are saved only after the
                                    // photo download succeeds. If the download fails, the day key
                                    // keeps its old value and the next launch fetches again.
                                    if (ret) {
                                        PreferenceHelper.getInstance(MainTabActivity.this).putString("today_super_star_user", data.toString());
                                        PreferenceHelper.getInstance(MainTabActivity.this).putString("day_super_user_get", DateUtil.getServerDate());
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSuccessWithTag(JSONObject response, String tag) {

                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    private void handleForceLogin(Intent intent) {
        Logger.d(TAG, "doWhenForceLogin");
        // Forced-login handling is active only when the global registerEnforced setting is
        // positive and an intent is present.
        if (GlobalParams.getInstance(this).registerEnforced > 0 && intent != null) {
            isRegister = intent.getBooleanExtra("isRegister", false);
            isLogin = intent.getBooleanExtra("isLogin", false);
            Logger.d(TAG, "doWhenForceLogin isRegister = " + isRegister + " isLogin = " + isLogin);
            if (isLogin || isRegister) {
                GlobalParams.getInstance(this).updateGlobalParams(this);
                // After a login or registration, the global parameters are refreshed and the home
                // tab is shown. Then the push token upload, the advertising-id sync and the
                // share-info fetch run.
                fragmentSwitcher.switchTo(homeTabTag);
                tabView.setCurrentTab(homeTabTag);
                FcmTokenUploader.getInstance().uploadFcmToken(this, 3);

                bindUidAndSync(null);
                refreshSession();
            }
        }
    }

    private void maybeShowRatePrompt() {
        if (UserManager.getInstance(this).isLoggedIn() && !isRegister
                && RateManager.getInstance(this).isRateAllowed(this)) {
            final int rateTime = PreferenceHelper.getInstance(this).getInt("rate_time", 0);
            // Example trace: the first eligible launch sees 0, shows the prompt and stores 1.
            // After that, initTabs adds one to the count on every launch before this check. The
            // prompt then appears again only when the count reaches 11, 21, 31 and so on.
            if (rateTime == 0 || rateTime % 10 == 1) {
                if (rateTime == 0) {
                    PreferenceHelper.getInstance(this).putInt("rate_time", 1);
                }
                // The dialog is shown 500 ms later rather than during onCreate.
                RxUtil.runAfterDelay(500, new RxUtil.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        final boolean reward = RateManager.getInstance(MainTabActivity.this).isTimeToShowRate(MainTabActivity.this);
                        Logger.d(TAG, "count = " + rateTime + " reward = " + reward);
                        // isTimeToShowRate picks the path: false leads to the one-time watch-video
                        // offer; true leads to the rate dialog, where pressing OK opens the store
                        // and then calls rewardCoins.
                        if (!reward) {
                            // Without a reward, the "enjoying the app" prompt is shown only once
                            if (!PreferenceHelper.getInstance(MainTabActivity.this).getBoolean("had_prompt_enjoying_app", false)) {
                                DialogHelper.showWatchVideoOfferDialog(MainTabActivity.this);
                                PreferenceHelper.getInstance(MainTabActivity.this).putBoolean("had_prompt_enjoying_app", true);
                            }
                        } else {
                            DialogHelper.showRateAppDialog(MainTabActivity.this, reward, new DialogHelper.TwoButtonListener() {
                                @Override
                                public void onOk() {
                                    ShareUtil.openAppStore(MainTabActivity.this);
                                    if (reward) {
                                        rewardCoins();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                });
            }
        }
    }

    private void showDelayedAd() {
        // A delayed interstitial is attempted only from the second launch onward, when the
        // launch-screen ad setting is not 1, and for non-VIP users.
        if (PreferenceHelper.getInstance(this).getInt("k_launch_count", 0) >= 2 &&
                GlobalParams.getInstance(this).adLaunchScreen != 1 &&
                !UserManager.getInstance(this).isVipUser()) {
            // Posting through tabView runs the load on the main thread one second later, after the
            // screen has been laid out.
            tabView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InterstitialManager.getInstance().loadWithChance(MainTabActivity.this, true);
                }
            }, 1000L);
        }
    }

    private void startLocation() {
        if (locationHelper == null) {
            locationHelper = new MyLocationService(this);
        }
        locationHelper.startUpdates();
    }

    private void stopLocation() {
        if (locationHelper != null) {
            locationHelper.stopUpdates();
            locationHelper = null;
        }
    }

    private void refreshSession() {
        new ShareHelper().fetchShareInfo(this);
    }

    private void reportGoogleServiceAvailable() {
        Map<String, String> params = new HashMap<>();
        // The raw Play services status code is reported next to a boolean that is true only for
        // ConnectionResult.SUCCESS.
        int code = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (code == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            params.put("result", "true");
        } else {
            params.put("result", "false");
        }
        params.put("code", String.valueOf(code));
        EventTracker.logEventWithParams(this, "google_service_available", params);
    }

    /**
     * 第三方广告
     */
    private void initThirdPartyAds() {
        // Every ad SDK here is set up only for a logged-in user, because the user id is passed to
        // them; guests get no third-party ad setup from this method.
        if (UserManager.getInstance(this).isLoggedIn()) {

            TapjoyManager.getInstance(this).init(getString(R.string.tapjoy_id), String.valueOf(UserManager.getInstance(this).user.userId));
            User user = UserManager.getInstance(this).user;

            ApplovinAgent.initSdk(this);
            VungleAgent.init2(this, getString(R.string.ad_vungle_app_id));

            int[] adPlatforms = GlobalParams.getInstance(this).videoPlatform;
            // Falls back to a built-in platform list when the global parameters do not supply one.
            if (adPlatforms == null) {
                adPlatforms = new int[]{1, 2};
            }
            // Both ad controllers are loaded with the same platform list and user id, the
            // secondary one first.
            AdController.getSecondaryInstance().load(this, adPlatforms, String.valueOf(user.userId));
            AdController.getPrimaryInstance().load(this, adPlatforms, String.valueOf(user.userId));
        }
    }

    private void refreshNewMsgBadge() {
        Logger.d(TAG, "refreshNewMsg");
        TabBadge badge = tabView.getTabBadge(messagesTabTag);
        if (badge != null) {
            if (!UserManager.getInstance(this).isLoggedIn()) {
                badge.setVisible(false);
            } else {
                User user = UserManager.getInstance(this).user;
                // The key defaults to 1, so the first call only records the current liked and
                // viewed counts as a baseline and leaves the badge as it is.
                if (PreferenceHelper.getInstance(this).getInt("first_startup_main", 1) == 1) {
                    PreferenceHelper.getInstance(this).putInt("first_startup_main", 0);
                    int likedCount = UserManager.getInstance(this).user.likedCount;
                    PreferenceHelper.getInstance(this).putInt("number_liked_me", likedCount);

                    int viewedCount = UserManager.getInstance(this).user.viewedCount;
                    PreferenceHelper.getInstance(this).putInt("number_profile_visitor", viewedCount);
                } else {
                    int savedLikeMe = PreferenceHelper.getInstance(this).getInt("number_liked_me", 0);
                    int savedProfileVisitor = PreferenceHelper.getInstance(this).getInt("number_profile_visitor", 0);
                    // Counts are compared with the baseline stored in preferences. For example, a
                    // stored 5 likes and a current likedCount of 7 give addLikedMe = 2, which
                    // makes the badge visible.
                    int addLikedMe = user.likedCount - savedLikeMe;
                    int addProfileVisitor = user.viewedCount - savedProfileVisitor;

                    boolean chatMsgUnread1 = PreferenceHelper.getInstance(this).getBoolean("user_matchme_unread", false);
                    boolean chatMsgUnread = PreferenceHelper.getInstance(this).getBoolean("user_likedme_unread", false);

                    Logger.d(TAG, "addLikedme = " + addLikedMe + " addProfilevisitor = " + addProfileVisitor + " chatMsgUnread = " + chatMsgUnread1 + " likeMeUnread = " + chatMsgUnread);
                    // Any rise in likes or profile views, or either persisted unread flag, makes
                    // the badge visible; otherwise it is hidden.
                    if (addLikedMe > 0 || addProfileVisitor > 0 || chatMsgUnread || chatMsgUnread1) {
                        badge.setVisible(true);
                    } else {
                        badge.setVisible(false);
                    }
                }
            }
        }
    }

    private void loginOrSignup() {
        Logger.i(TAG, "loginOrSignup");
        FcmTokenUploader.getInstance().uploadFcmToken(this, 3);
        initFyber();
        requestDailyCheckin();
        bindUidAndSync(null);
        refreshSession();
    }

    private void connectWithFacebook(Context context, boolean shouldCheckHasPopup) {
        Logger.d(TAG, "connectWithFacebook checkHadPop = " + shouldCheckHasPopup);
        UserManager userManager = UserManager.getInstance(context);
        // Offered only to a logged-in user who has linked neither Facebook nor a phone. The
        // once-only flag is checked only when shouldCheckHasPopup is true, so a fresh login in
        // handleIntent bypasses it.
        if (userManager.isLoggedIn() &&
                (!shouldCheckHasPopup || !PreferenceHelper.getInstance(context).getBoolean("has_popup_connect_facebook", false)) &&
                !userManager.user.isConnectFacebook && !userManager.user.isConnectPhone) {
            // Skips the prompt when SignManager's loginMode equals the current user's id.
            if (SignManager.getInstance().loginMode == UserManager.getInstance(this).user.userId) {
                Logger.w(TAG, "connectWithFacebook bindingUid 正在绑定的uid等于当前uid");
                return;
            }
            context.startActivity(new Intent(context, ConnectFacebookActivity.class));
            // The flag is set right after the connect screen starts, so later launches that pass
            // true no longer open it.
            PreferenceHelper.getInstance(context).putBoolean("has_popup_connect_facebook", true);
        }
    }

    private void bindUidAndSync(final BoolCallback callback) {
        // Fetches the advertising id asynchronously and then sends it to the server through
        // addIdfa.
        AdvertisingIdManager.getInstance(this).requestAdvertisingId(MainTabActivity.this, new ValueCallback<String>() {
            @Override
            public void onValue(String advertisingId) {
                AppApi.getInstance(MainTabActivity.this).addIdfa(advertisingId, new TaggedJsonCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The callback fires only on a successful server response. Errors are
                        // ignored, so a caller such as checkAppUpdate is never notified and
                        // retries on a later launch.
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onSuccessWithTag(JSONObject response, String tag) {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        });
    }

    private void initIapBilling() {
        // Disposes any earlier billing helper before replacing it, since this method runs from
        // onCreate, onNewIntent and the RefreshIAP broadcast.
        if (iapHelper != null) {
            iapHelper.dispose();
        }
        iapHelper = new IapPurchaseManager(this);
        iapHelper.setIabListener(new GooglePlayBilling.SetupCallback() {
            @Override
            public void onSetupFinished(IabResult result) {
                Map<String, String> params = new HashMap<String, String>();
                // Billing availability is logged on every setup attempt; purchases are restored
                // only when setup succeeded.
                if (result.isSuccess()) {
                    params.put("result", "true");
                } else {
                    params.put("result", "false");
                }
                EventTracker.logEventWithParams(MainTabActivity.this, "iap_service_available", params);
                if (result.isSuccess()) {
                    iapHelper.restorePurchases(true, 0, null);
                }
            }
        });
    }

    private void requestDailyCheckin() {
        if (UserManager.getInstance(this).isLoggedIn()) {
            String today = DateUtil.getDate();
            // The date is stored before the request is sent, so the check-in status is requested
            // at most once per local day, even if that request fails.
            if (!TextUtils.equals(today, PreferenceHelper.getInstance(this).getString("daily_request_date", ""))) {
                PreferenceHelper.getInstance(this).putString("daily_request_date", today);
                AppApi.getInstance(this).getSignInStatus(new TaggedJsonCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            // If the user has not checked in today, the check-in dialog is shown;
                            // otherwise today's date is recorded under "daily_click_checkin_date".
                            if (!data.optBoolean("is_sign_in")) {
                                DialogHelper.showOnceDialog(MainTabActivity.this);
                            } else {
                                PreferenceHelper.getInstance(MainTabActivity.this).putString("daily_click_checkin_date", DateUtil.getDate());
                            }
                        }
                    }

                    @Override
                    public void onSuccessWithTag(JSONObject response, String tag) {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }
    }

    private void handleLocationResult(Intent intent) {
        // A missing extra counts as false and stops location updates.
        boolean isOk = intent.getBooleanExtra("location_service_is_ok", false);
        Logger.d(TAG, "resolveLocationAction isOk = " + isOk);
        if (isOk) {
            startLocation();
        } else {
            stopLocation();
        }
    }

    private void initTabs() {
        setContentView(R.layout.ac_main);
        tabView = (TabView) findViewById(R.id.tab_view);

        TabViewFactory factory = BaseApplication.getInstance().getConfig();
        tabAdapter = new TabPagerAdapter(this, factory.getTabItems());

        tabView.setAdapter(tabAdapter);
        tabView.setOnTabCheckListener(this);

        int useCount = PreferenceHelper.getInstance(this).getInt("k_use_count", 0);
        // A use count of 0 marks the very first run, whose timestamp is kept as "first_day".
        if (useCount == 0) {
            PreferenceHelper.getInstance(this).putLong("first_day", System.currentTimeMillis());
        }
        if (useCount >= 0) {
            PreferenceHelper.getInstance(this).putInt("k_use_count", useCount + 1);
        }

        // The rate counter only starts counting after maybeShowRatePrompt first sets it to 1, so
        // it stays 0 until a prompt has been shown once.
        int rateTime = PreferenceHelper.getInstance(this).getInt("rate_time", 0);
        if (rateTime > 0) {
            PreferenceHelper.getInstance(this).putInt("rate_time", rateTime + 1);
        }

        fragmentSwitcher = new FragmentSwitcher(this, getSupportFragmentManager(), R.id.fragment_main);
        List<TabItem> tabs = factory.getTabItems();
        // Every tab from the factory is added to the switcher; the home, messages and mine tags
        // are recorded when their fragment class matches.
        for (int i = 0; i < tabs.size(); i++) {
            TabItem item = tabs.get(i);
            if (item.clazz.equals(TabHomeFragment.class)) {
                homeTabTag = item.tag;
            } else if (item.clazz.equals(TabMessagesFragment.class)) {
                messagesTabTag = item.tag;
            } else if (item.clazz.equals(TabMineFragment.class)) {
                mineTabTag = item.tag;
            }
            fragmentSwitcher.add(item.tag, item.clazz, item.args);
        }

        fragmentSwitcher.switchTo(homeTabTag);
        // Assumes the factory list contains a home tab; otherwise homeTabTag is null when the
        // badge is looked up here.
        tabView.getTabBadge(homeTabTag).setSelected(true);
    }

    private void handleIntent(Intent intent) {
        isRegister = intent.getBooleanExtra("isRegister", false);
        isLogin = intent.getBooleanExtra("isLogin", false);
        boolean isEdit = intent.getBooleanExtra("isEdit", false);
        boolean isLogout = intent.getBooleanExtra("isLogout", false);

        // Any login, logout or registration returns the user to the home tab.
        if (isLogin || isLogout || isRegister) {
            fragmentSwitcher.switchTo(homeTabTag);
            tabView.setCurrentTab(homeTabTag);
        }

        if (isLogin || isRegister) {
            initUserPhotos();
            loginOrSignup();
        }

        // Only a login, not a registration, offers the Facebook connect screen, and it does so
        // without the once-only check.
        if (isLogin) {
            connectWithFacebook(this, false);
        }

        // Returning from profile editing selects the "mine" tab and re-uploads the push token.
        if (isEdit) {
            fragmentSwitcher.switchTo(mineTabTag);
            tabView.setCurrentTab(mineTabTag);
            FcmTokenUploader.getInstance().uploadFcmToken(this, 3);
        }
    }

    private void checkAppUpdate() {
        // The flag defaults to true, so the advertising-id sync is attempted on each launch until
        // one succeeds and clears the flag.
        if (PreferenceHelper.getInstance(this).getBoolean("is_app_update", true)) {
            bindUidAndSync(new BoolCallback() {
                @Override
                public void onResult(boolean ret) {
                    PreferenceHelper.getInstance(MainTabActivity.this).putBoolean("is_app_update", false);
                }
            });
        }
    }

    private void rewardCoins() {
        // The rating is marked completed at once; the coin check follows after a delay.
        RateManager.getInstance(this).markRateCompleted(this);
        // Waits 21000 ms (21 seconds) before asking the server for task records, then credits the
        // returned coins.
        RxUtil.runAfterDelay(21000, new RxUtil.OnSuccessListener() {
            @Override
            public void onSuccess() {
                AppApi.getInstance(MainTabActivity.this).getTaskRecords(new TaggedJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        // A missing data object counts as 0 coins, and no coin change is made for
                        // 0 or fewer.
                        int coins = data != null ? data.optInt("coins") : 0;
                        if (coins > 0) {
                            CoinsManager.getInstance(MainTabActivity.this).changeCoins(MainTabActivity.this, coins, 3);
                        }
                    }

                    @Override
                    public void onSuccessWithTag(JSONObject response, String tag) {

                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }
        });
    }

    private void setChatMsgUnread() {
        Logger.d(TAG, "setChatMsgUnread");
        PreferenceHelper.getInstance(this).putBoolean("user_matchme_unread", true);
        // The unread flag is persisted, so refreshNewMsgBadge keeps the badge visible until the
        // messages tab is left and onTabSwitched clears the flag.
        tabView.getTabBadge(messagesTabTag).setVisible(true);
    }

    private void initFyber() {
        if (UserManager.getInstance(this).isLoggedIn()) {
            // Runs on every onResume and after each login or sign-up, and only when a user is
            // logged in.
            FyberOfferwall.init(getString(R.string.fyber_app_id), this, String.valueOf(UserManager.getInstance(this).user.userId), getString(R.string.fyber_security_token));
        }
    }

    private void initUserPhotos() {
        if (UserManager.getInstance(this).isLoggedIn()) {
            String[] photos = UserManager.getInstance(this).user.photos;
            // The tiny and main profile photos are fetched only when the user has at least one
            // photo and a non-empty tiny photo URL.
            if (photos != null && photos.length != 0) {
                for (String photo : photos) {
                    ImageLoader.preloadImage(photo);
                }
                String tinyUrl = UserManager.getInstance(this).user.photoTinyUrl;
                if (!TextUtils.isEmpty(tinyUrl)) {
                    BitmapFileCache.getInstance().downloadImage(this, tinyUrl, "user_tiny_photo", null);
                    ImageLoader.preloadImage(UserManager.getInstance(this).user.photoUrl);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the result first, so purchase flows started by the helper are completed
        // before the default handling runs.
        if (iapHelper != null) {
            iapHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the default handling when no fragment is found under the search
        // fragment's tag. When the search fragment is present, back is passed on only if its
        // handleBackPressed returns true.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TabSearchFragment.class.getName());
        if (fragment != null && fragment instanceof TabSearchFragment) {
            Logger.d(TAG, "onBackPressed");
            if (((TabSearchFragment) fragment).handleBackPressed()) {
                super.onBackPressed();
            }
        } else {
            if (fragment == null) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (iapHelper != null) {
            iapHelper.dispose();
            iapHelper = null;
        }
        if (actionReceiver != null) {
            // The receiver is unregistered before the broadcast below, so this activity does not
            // receive its own location-stop message; other receivers do, and stopLocation then
            // stops this screen's updates directly.
            BaseApplication.getInstance().unregisterLocalReceiver(actionReceiver);
        }
        BaseApplication.getInstance().sendLocalBroadcast(new Intent("com.torsavex.addf.Location_Service_Ok").putExtra("location_service_is_ok", false));
        stopLocation();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent carrying this extra only brings the screen forward and skips all login,
        // billing and ad handling.
        boolean onlyGotoThis = intent.getBooleanExtra("intent_only_goto_mainactivity", false);
        Logger.d(TAG, "onNewIntent onlyGotoThis = " + onlyGotoThis);
        if (!onlyGotoThis) {
            handleIntent(intent);
            initIapBilling();
            showDelayedAd();
            GlobalParams.getInstance(this).updateGlobalParams(this);
            initThirdPartyAds();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume picks up like, view and unread changes made while another
        // screen was in front.
        refreshNewMsgBadge();
        initFyber();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate only to log whether the activity is being recreated.
        outState.putBoolean("extra_flag", true);
        Logger.i(TAG, "MainTabActivity onSaveInstanceState EXTRA_FLAG true");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTabChecking(TabItem newTabItem) {
        // Selecting any tab other than messages, while logged in, sets the messages fragment's
        // red-point cancel flag.
        if (!newTabItem.clazz.equals(TabMessagesFragment.class)) {
            if (UserManager.getInstance(this).isLoggedIn()) {
                TabMessagesFragment.shouldCancelRedPoint = true;
            }
        }

        // A guest tapping the search tab is sent to sign-up, and returning false keeps the current
        // tab selected.
        if (newTabItem.clazz.equals(TabSearchFragment.class) && !UserManager.getInstance(this).isLoggedIn()) {
            ActivityStack.defaultType = ActivityStack.TYPE_FIRST;
            Intent intent = new Intent(this, SignUpActivity.class);
            startActivity(intent);
            return false;
        }

        return true;
    }

    /**
     * Remembers the previously shown tab's fragment class; it stays null until the first switch
     * made through onTabSwitched.
     */
    private Class lastTabClass;

    @Override
    public void onTabSwitched(TabItem newTabItem) {
        fragmentSwitcher.switchTo(newTabItem.tag);
        if (newTabItem.clazz.equals(TabHomeFragment.class)) {
            tabView.setBackgroundResource(R.drawable.bg_tab_home_selected);
            EventTracker.logEvent(this, "click_tab_home");
        } else if (newTabItem.clazz.equals(TabSearchFragment.class)) {
            EventTracker.logEvent(this, "click_tab_search");
            tabView.setBackgroundResource(R.color.barbg);
        } else if (newTabItem.clazz.equals(TabMessagesFragment.class)) {
            EventTracker.logEvent(this, "click_tab_message");
            tabView.setBackgroundResource(R.color.barbg);
        } else if (newTabItem.clazz.equals(TabMineFragment.class)) {
            EventTracker.logEvent(this, "click_tab_me");
            tabView.setBackgroundResource(R.color.barbg);
        } else {
            EventTracker.logEvent(this, "click_tab_chat");
            tabView.setBackgroundResource(R.color.barbg);
        }

        // Switching away from the messages tab clears both unread flags and recomputes the badge,
        // so only a new event can light it again.
        if (TabMessagesFragment.class.equals(lastTabClass)) {
            PreferenceHelper.getInstance(this).putBoolean("user_likedme_unread", false);
            PreferenceHelper.getInstance(this).putBoolean("user_matchme_unread", false);
            refreshNewMsgBadge();
        }
        lastTabClass = newTabItem.clazz;
    }

    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.v(TAG, "onReceive action = " + action);
            // Each local action maps to one handler. Login and Sign_Up are in the filter but have
            // no handler.
            if ("com.torsavex.addf.ADLoadAD".equals(action)) {
                InterstitialManager.getInstance().loadWithChance(MainTabActivity.this, false);
            } else if ("com.torsavex.addf.Login".equals(action) || "com.torsavex.addf.Sign_Up".equals(action)) {
                // Registered, but nothing to do here
            } else if ("com.torsavex.addf.RefreshIAP".equals(action)) {
                initIapBilling();
            } else if ("com.torsavex.addf.ShowRemoveAD".equals(action)) {
                UIUtil.gotoBuyVip(MainTabActivity.this, 9);
            } else if ("com.torsavex.addf.RefreshMe".equals(action)) {
                refreshNewMsgBadge();
            } else if ("com.torsavex.addf.Location_Service_Ok".equals(action)) {
                handleLocationResult(intent);
            } else if ("notify_main_activity_cancel_redpoint".equals(action)) {
                Logger.d(TAG, "MainTabActivity NOTIFY_MAIN_ACTIVITY_CANCEL_REDPOINT");
                refreshNewMsgBadge();
            } else if ("com.torsavex.addf.refresh_match_user".equals(action)) {
                setChatMsgUnread();
            }
        }

        /**
         * The filter's actions match the branches in onReceive. Registration goes through the
         * application's local broadcast helper, and onDestroy undoes it.
         */
        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.torsavex.addf.ADLoadAD");
            filter.addAction("com.torsavex.addf.Login");
            filter.addAction("com.torsavex.addf.Sign_Up");
            filter.addAction("com.torsavex.addf.RefreshIAP");
            filter.addAction("com.torsavex.addf.ShowRemoveAD");
            filter.addAction("com.torsavex.addf.RefreshMe");
            filter.addAction("com.torsavex.addf.Location_Service_Ok");
            filter.addAction("notify_main_activity_cancel_redpoint");
            filter.addAction("com.torsavex.addf.refresh_match_user");
            BaseApplication.getInstance().registerLocalReceiver(this, filter);
        }
    }
}
