/*
 * Robolectric tests that drive the app's coin store, VIP offers, offerwalls, rewarded video,
 * purchase restore and launch interstitial as a user would, against the stub server. Each test
 * logs a stub user in through start, taps views, then waits on the coin label, a toast, the VIP
 * flag or the next started activity. Play billing is the test store. CoinsVipStore.open makes
 * billing available with an empty IabHelper.store, and grant puts a purchase signed with the test
 * key there before the tap that buys it. A consumed purchase leaves the list. A test that calls
 * neither gets the "Google Play Service is not available" path.
 */
package com.torsavex.addf.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.ads.OfferWallActivity;
import com.tapjoy.TJAdUnitActivity;
import com.torsavex.addf.R;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.ui.InterstitialAdActivity;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.SetUActivity;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.torsavex.addf.ui.iap.BuyVipNewActivity;
import com.torsavex.addf.ui.iap.BuyVipRegisterActivity;
import com.valbelix.library.iap.googleplay.util.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs, each from its screen, against the replacement server and the test-only Play store. */
public class CoinsVipJobsTest extends CoinsVipBase {

    @Test
    public void coinBalanceShowsTheServerBalance() throws Exception {
        // Carol's balance is 300 on the stub server. The label reaches it only once the user reply
        // has landed, hence the wait.
        AddCoinsActivity store = store(start("carol@example.com", "carol123"));
        waitFor(() -> coins(store).equals("300"));
    }

    @Test
    public void paidCoinPackAddsItsCoins() throws Exception {
        CoinsVipStore.open();
        AddCoinsActivity store = store(start("alice@example.com", "alice123"));
        // The row text shows the pack, its discount and its price, one line each.
        assertTrue(shown(store).contains("600 Coins\n20%\n$4.99"));
        // The grant comes before the tap, so the test store already holds a signed coins_600
        // purchase when the buy starts.
        CoinsVipStore.grant("inapp", "coins_600");
        ((ViewGroup) store.findViewById(R.id.ll_buy_coins_view)).getChildAt(1).performClick();
        // Alice's 100 plus the pack's 600 gives 700.
        waitFor(() -> coins(store).equals("700"));
        // After the coins are credited the inapp purchase is consumed, so the test store's list is
        // empty again.
        assertTrue("consumed", IabHelper.store.isEmpty());
    }

    @Test
    public void withoutPlayBillingNoPackIsBought() throws Exception {
        // With no open() or grant, billing is unavailable. The tap only toasts, and the balance
        // stays at Alice's 100.
        AddCoinsActivity store = store(start("alice@example.com", "alice123"));
        ((ViewGroup) store.findViewById(R.id.ll_buy_coins_view)).getChildAt(1).performClick();
        waitFor(() -> "Google Play Service is not available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100", coins(store));
    }

    @Test
    public void vipBonusPackAddsCoinsForVip() throws Exception {
        CoinsVipStore.open();
        AddCoinsActivity store = store(start("carol@example.com", "carol123"));
        // Carol is VIP, so she sees the bonus pack, laid out as 100 Coins, 300 Coins and then the
        // price.
        waitFor(() -> shown(store).contains("100 Coins\n300 Coins\n$1.99"));
        CoinsVipStore.grant("inapp", "coins_vip_bonus");
        store.findViewById(R.id.rl_vip_bonus).performClick();
        // 300 + 300 = 600. The bonus row is also hidden once bought, so both checks share one
        // wait.
        waitFor(() -> coins(store).equals("600") && store.findViewById(R.id.rl_vip_bonus).getVisibility() == View.GONE);
    }

    @Test
    public void vipBonusSendsNonVipToBuyVip() throws Exception {
        AddCoinsActivity store = store(start("alice@example.com", "alice123"));
        waitFor(() -> store.findViewById(R.id.rl_vip_bonus).isShown());
        store.findViewById(R.id.rl_vip_bonus).performClick();
        // Non-VIP Alice is sent to the VIP screen tagged with source 14. The default of 0 makes a
        // missing extra fail.
        assertEquals(14, opened(BuyVipNewActivity.class).get().getIntent().getIntExtra("extra_source", 0));
    }

    @Test
    public void offerwallsCreditCoinsAfterTheyClose() throws Exception {
        AddCoinsActivity store = store(start("alice@example.com", "alice123"));
        assertTrue(shown(store).contains("Tapjoy offers") && shown(store).contains("Fyber offers"));
        ViewGroup walls = store.findViewById(R.id.offerwall_container);
        walls.getChildAt(0).performClick();
        ActivityController<TJAdUnitActivity> tapjoy = opened(TJAdUnitActivity.class);
        // The reward goes from the network to our server, not to the app. The app only sees it
        // when it refreshes after the wall closes.
        networkRewards("tapjoy", 1, "amount=40&id=tj-1");
        tapjoy.get().finish();
        // Finishing alone does not run the lifecycle, so the controller drives it. Closing the
        // Tapjoy wall makes the store pick up the 40 coins: 100 + 40 = 140.
        tapjoy.pause().stop().destroy();
        waitFor(() -> coins(store).equals("140"));

        walls.getChildAt(1).performClick();
        opened(OfferWallActivity.class);
        networkRewards("fyber", 1, "amount=25&id=fy-1");
        // The Fyber wall is closed by handing the store an activity result, which triggers the
        // next refresh: 140 + 25 = 165.
        shadowOf(store).receiveResult(new Intent(store, OfferWallActivity.class), Activity.RESULT_OK, null);
        waitFor(() -> coins(store).equals("165"));
    }

    @Test
    public void rewardedVideoCreditsCoins() throws Exception {
        AddCoinsActivity store = store(start("alice@example.com", "alice123"));
        waitFor(() -> shown(store).contains("5 Coins"));
        store.findViewById(R.id.btn_watch_video_coins).performClick();
        // The rewarded video shows as a dialog over the store, and dismissing it stands for the
        // end of the video.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        networkRewards("applovin", 1, "id=al-1");
        ad.dismiss();
        // The AppLovin reward carries no amount in the query, yet the balance goes from 100 to
        // 105, matching the "5 Coins" shown on the button.
        waitFor(() -> coins(store).equals("105"));
    }

    @Test
    public void paidSubscriptionMakesVip() throws Exception {
        CoinsVipStore.open();
        MainTabActivity main = start("alice@example.com", "alice123");
        me(main, R.id.rl_me_buyvip);
        BuyVipNewActivity vip = opened(BuyVipNewActivity.class).get();
        // A weekly subscription is granted and not consumed. The VIP screen finishes once the
        // purchase is accepted.
        CoinsVipStore.grant("subs", "vip_weekly");
        vip.findViewById(R.id.vip_button_start).performClick();
        waitFor(vip::isFinishing);
        assertTrue(UserManager.getInstance(vip).isVipUser());
    }

    @Test
    public void lastOfferAfterRegistrationBuysVip() throws Exception {
        CoinsVipStore.open();
        start("dave@example.com", "dave123");
        // The registration offer is built directly with source 2, as the app would open it after
        // sign-up.
        BuyVipRegisterActivity offer = Robolectric.buildActivity(BuyVipRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BuyVipRegisterActivity.class).putExtra("extra_source", 2)).setup().get();
        assertTrue(shown(offer).contains("s left"));
        // Backing out of the countdown offer brings up a last-chance dialog instead of leaving,
        // and its yes button buys the subscription.
        offer.onBackPressed();
        Dialog last = ShadowDialog.getLatestDialog();
        CoinsVipStore.grant("subs", "vip_weekly");
        last.findViewById(R.id.btn_yes).performClick();
        waitFor(offer::isFinishing);
        assertTrue(UserManager.getInstance(offer).isVipUser());
        // After the purchase, the app returns to the main tabs flagged as coming from
        // registration.
        assertTrue(opened(MainTabActivity.class).get().getIntent().getBooleanExtra("isRegister", false));
    }

    @Test
    public void restoreFromSettingsUploadsOwnedPurchase() throws Exception {
        // grant opens the store itself when it is null, so billing is available from launch with
        // an owned coins_100.
        CoinsVipStore.grant("inapp", "coins_100");
        MainTabActivity main = start("alice@example.com", "alice123");
        // At launch the owned purchase is uploaded and consumed: 100 + 100 = 200, and the store is
        // empty.
        waitFor(() -> CoinsManager.getInstance(main).getCoins() == 200 && IabHelper.store.isEmpty());
        CoinsVipStore.grant("subs", "vip_monthly");
        CoinsVipStore.grant("inapp", "coins_600");
        me(main, R.id.rl_me_setting);
        SetUActivity settings = opened(SetUActivity.class).get();
        settings.findViewById(R.id.tv_setting_restore).performClick();
        waitFor(() -> "Your Purchases were restored.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("vip_monthly", IabHelper.store.get(0).getSku());
        // Restore credits coins_600 (200 + 600 = 800) and consumes it. The vip_monthly
        // subscription stays as the one item left.
        assertEquals(1, IabHelper.store.size());
        assertEquals(800, CoinsManager.getInstance(settings).getCoins());
        assertTrue(UserManager.getInstance(settings).isVipUser());
    }

    @Test
    public void interstitialFromSecondLaunchThenRemoveAdsOffer() throws Exception {
        adsOnEveryLaunch();
        start("alice@example.com", "alice123");
        // The second start passes no login and reuses the session from the first. The ad is
        // expected only on this second launch.
        start(null, null);
        // Two seconds of main-looper time let the delayed interstitial start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActivityController<InterstitialAdActivity> ad = opened(InterstitialAdActivity.class);
        assertTrue(shown(ad.get()).contains("Close"));
        ad.get().findViewById(R.id.ad_close).performClick();
        ad.pause().stop().destroy();
        // Closing the ad leads to the remove-ads VIP offer, tagged with source 9.
        assertEquals(9, opened(BuyVipNewActivity.class).get().getIntent().getIntExtra("extra_source", 0));
    }
}
