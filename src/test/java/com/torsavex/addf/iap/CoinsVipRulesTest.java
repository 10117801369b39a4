/*
 * Failure paths the coin and VIP flows rely on: a badly signed or cancelled purchase credits
 * nothing, the store lists bundled packs when the server is gone, and a VIP user gets no launch
 * interstitial. Each test uses the CoinsVipBase helpers and the test store in the same way as the
 * job tests.
 */
package com.torsavex.addf.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.torsavex.addf.R;
import com.torsavex.addf.stubserver.StubServer;
import com.torsavex.addf.ui.InterstitialAdActivity;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.valbelix.library.iap.googleplay.util.IabHelper;
import com.valbelix.library.iap.googleplay.util.Purchase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The purchase, restore, catalogue and ad rules the coin and VIP jobs rest on. */
public class CoinsVipRulesTest extends CoinsVipBase {

    @Test
    public void forgedOrCancelledPurchaseBuysNothing() throws Exception {
        CoinsVipStore.open();
        AddCoinsActivity store = store(start("alice@example.com", "alice123"));
        // The purchase is signed by a freshly made key pair, not KEYS, so it does not verify
        // against the app's key resource.
        Purchase forged = CoinsVipStore.grant("inapp", "coins_600", CoinsVipStore.keys());
        ViewGroup packs = store.findViewById(R.id.ll_buy_coins_view);
        packs.getChildAt(1).performClick();
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
        // A purchase that failed verification stays in the store unconsumed.
        assertTrue("not consumed", IabHelper.store.contains(forged));
        // With the store emptied, the next tap finds no purchase and ends as cancelled.
        IabHelper.store.clear();
        packs.getChildAt(1).performClick();
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // After both attempts the balance is still Alice's 100.
        assertEquals("100", coins(store));
    }

    @Test
    public void storeFallsBackToBundledPacksWithoutServer() throws Exception {
        MainTabActivity main = start("alice@example.com", "alice123");
        // The server stops after login but before the store opens, so the pack list cannot be
        // fetched.
        StubServer.stop();
        me(main, R.id.rl_me_store);
        AddCoinsActivity store = opened(AddCoinsActivity.class).get();
        waitFor(() -> shown(store).contains("1500 Coins")); // the server's packs, bundled
        assertTrue(shown(store).contains("600 Coins\n20%\n$4.99"));
    }

    @Test
    public void vipUsersSeeNoInterstitial() throws Exception {
        adsOnEveryLaunch();
        start("carol@example.com", "carol123");
        start(null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> true);
        // Every activity the app asked for is drained. Carol is VIP, so none of them may be the
        // interstitial.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertTrue(!i.getComponent().getClassName().equals(InterstitialAdActivity.class.getName()));
    }
}
