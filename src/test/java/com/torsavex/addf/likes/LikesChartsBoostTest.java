/*
 * Robolectric tests of the boost screen, the rank cached at login, the special VIP offer, the
 * daily event popup and free boost, all against stub-server users. Most tests reach the boost
 * screen through openBoost, choose a package with boost, and then poll preferences, balances,
 * dialogs or the VIP flag with until. Alice starts with 100 coins and 2 boosts. Henry has too few
 * coins for the cheapest package, which leads to the not-enough-coins dialog and the special
 * offer. Subscriptions go through the test store, whose key shadow this class installs.
 */
package com.torsavex.addf.likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.iap.CoinsVipStore;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.ui.BoostActivity;
import com.torsavex.addf.ui.TabMineFragment;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.torsavex.addf.ui.iap.FreeBoostActivity;
import com.torsavex.addf.ui.register.LoginActivity;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.TabHomeFragment;
import com.torsavex.addf.ui.dialog.SAMDialog;
import com.torsavex.addf.util.DateUtil;
import com.tool.common.callback.TaggedJsonCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs: boost with coins, rank cached at login, the special offer, the event popup and free boost. */
@Config(shadows = CoinsVipStore.KeyResources.class)
public class LikesChartsBoostTest extends LikesChartsBase {

    static BoostActivity openBoost(String name) throws Exception {
        // The Mine tab row opens the boost screen. startOnTab marks today's event popup as seen,
        // so no dialog covers it.
        BoostActivity boost = tap(startOnTab(name, TabMineFragment.class), R.id.rl_me_boost, BoostActivity.class);
        // Opening the screen refreshes the user; a reply landing after a boost's would put back the coins and count of before.
        waitForReplies();
        return boost;
    }

    static void boost(BoostActivity boost, int item) {
        // A package must be selected before the boost button. Both taps go through click, which
        // first lets pending frames run.
        click(boost.getWindow().getDecorView(), item);
        click(boost.getWindow().getDecorView(), R.id.btn_boost);
    }

    @Test
    public void boostingSpendsCoinsAndAddsAnHour() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BoostActivity boost = openBoost("alice");
        assertTrue(screenText(boost.findViewById(R.id.ll_boost)).startsWith("2"));
        boost(boost, R.id.boost_item1);
        // Buying boost_item1 costs 20 coins (100 to 80) and raises the boost count from 2 to 3.
        until(() -> prefs().getInt("boost_count", 0) == 3 && CoinsManager.getInstance(app).getCoins() == 80);
        // boost_time is in seconds: 3 * 3600 - 60 = 10740, three hours with a minute of slack.
        assertTrue(prefs().getLong("boost_time", 0) > 3 * 3600 - 60);
        assertTrue(screenText(boost.findViewById(R.id.ll_boost)).startsWith("3"));
        assertEquals("You Are All Set\nYour purchase was successful", ShadowToast.getTextOfLatestToast());
    }

    /** A package of several boosts shows its saving. */
    @Test
    public void multiBoostPackageShowsItsSaving() throws Exception {
        BoostActivity boost = openBoost("alice");
        // The three-boost package costs 54 coins. That is 3 × 20 = 60 less 10%.
        assertEquals("3\nBoosts\n54\n10% OFF\n", screenText(boost.findViewById(R.id.boost_item2)));
    }

    @Test
    public void tooFewCoinsToBoostLeadsToTheStore() throws Exception {
        // Henry cannot pay for one boost. The dialog's OK button sends him to the coin store.
        BoostActivity boost = openBoost("henry");
        boost(boost, R.id.boost_item1);
        assertTrue(dialogText(), dialogText().contains("Not Enough Coins"));
        click(latestDialog(), R.id.dg_goto_ok);
        assertEquals(AddCoinsActivity.class.getName(), started(boost));
    }

    @Test
    public void serverRefusingTheBoostShowsItsMessage() throws Exception {
        BoostActivity boost = openBoost("alice");
        Boolean[] spent = new Boolean[1];
        // The boost is spent straight through the API, so the server balance drops while the
        // screen keeps its earlier figures. A success with a tag counts as a refusal here.
        AppApi.getInstance(boost).createBoost(new TaggedJsonCallback() {
            @Override public void onSuccess(JSONObject r) { spent[0] = true; }
            @Override public void onSuccessWithTag(JSONObject r, String tag) { spent[0] = false; }
            @Override public void onError(Exception e) { spent[0] = false; }
        }, 5);
        until(() -> spent[0] != null);
        assertTrue(spent[0]);
        boost(boost, R.id.boost_item2);
        // The screen still lets the 54-coin package be tried, so the refusal and its message come
        // from the server.
        until(() -> dialogText().contains("You need 54 coins to boost"));
    }

    @Test
    public void loginCachesMyRank() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tv_login_username)).setText("bob@example.com");
        EditText password = login.findViewById(R.id.tv_login_password);
        password.setText("bob123");
        // Pressing Enter in the password field submits the login.
        password.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        until(() -> !prefs().getString("rank_str", "").isEmpty());
        JSONObject rank = new JSONObject(prefs().getString("rank_str", "")).getJSONObject("data");
        assertEquals(1, rank.getInt("boost_rank"));
        // Bob's cached rank JSON puts him first with 3 boosts today, the same as the chart shows.
        assertEquals(3, rank.getInt("daily_boost_count"));
    }

    @Test
    public void specialOfferFromBoostBuysVip() throws Exception {
        CoinsVipStore.open();
        BoostActivity boost = openBoost("henry");
        boost(boost, R.id.boost_item1);
        // Cancelling the not-enough-coins dialog brings up the special offer instead.
        click(latestDialog(), R.id.dg_goto_cancel);
        assertTrue(dialogText(), dialogText().contains("Special Offer"));
        CoinsVipStore.grant("subs", "vip_weekly");
        // Accepting the offer buys the weekly subscription granted just before.
        click(latestDialog(), R.id.btn_special_yes);
        until(() -> UserManager.getInstance(boost).user.isVip);
        assertEquals(5, CoinsManager.getInstance(boost).getCoins());
    }

    @Test
    public void specialOfferStaysUnpaidWithoutTheStore() throws Exception {
        BoostActivity boost = openBoost("henry");
        boost(boost, R.id.boost_item1);
        click(latestDialog(), R.id.dg_goto_cancel);
        // Without open(), billing is unavailable, so the offer ends in the toast checked below.
        click(latestDialog(), R.id.btn_special_yes);
        settle();
        assertEquals("Google Play Service is not available", ShadowToast.getTextOfLatestToast());
        Boolean[] refreshed = new Boolean[1];
        // A fresh user reply confirms the server did not make Henry VIP either.
        UserManager.getInstance(boost).refreshUser(boost, ok -> refreshed[0] = ok);
        until(() -> refreshed[0] != null);
        assertFalse(UserManager.getInstance(boost).user.isVip);
    }

    @Test
    public void eventPopupOpensTheFreeBoostPurchase() throws Exception {
        CoinsVipStore.open();
        // Plain start leaves today's event popup unmarked, so it appears on the home tab.
        MainTabActivity main = start("alice", TabHomeFragment.class);
        until(() -> showing(SAMDialog.class) != null);
        // Showing the popup stamps today's date, which is what stops it from showing again the
        // same day.
        assertEquals(DateUtil.getDate(), prefs().getString("day_activity_dialog_pop", ""));
        click(showing(SAMDialog.class).getWindow().getDecorView(), R.id.rv_chart_sam);
        FreeBoostActivity free = follow(main, FreeBoostActivity.class);
        CoinsVipStore.grant("subs", "vip_weekly");
        click(free.getWindow().getDecorView(), R.id.btn_free_boost);
        // The free boost button buys the weekly subscription. Alice's balance is still 100
        // afterwards.
        until(() -> UserManager.getInstance(free).user.isVip);
        assertEquals(100, CoinsManager.getInstance(free).getCoins());
    }
}
