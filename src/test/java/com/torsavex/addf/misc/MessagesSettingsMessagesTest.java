/*
 * Robolectric tests of the messages tab, opened at tab index 3 after startApp(). Like and visitor
 * counts stored before start decide what the liked and viewed headers show. The match strip's
 * users come from the stub server and are also kept under json_message_matchme. The unlock tests
 * differ by account: one can pay the 10-coin price, another cannot and is sent to the store. One
 * test edits the stub server's match list by reflection, then broadcasts a refresh and restarts
 * the activity so the strip loads again.
 */
package com.torsavex.addf.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.ui.InviteFriendsActivity;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.TabMessagesFragment;
import com.torsavex.addf.ui.UserProfileActivity;
import com.torsavex.addf.ui.UserVisitorActivity;
import com.torsavex.addf.ui.WhoLikedMeActivity;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.torsavex.addf.ui.iap.BuyVipNewActivity;
import com.torsavex.addf.ui.register.SignUpActivity;
import com.tool.common.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Jobs: the messages tab. */
public class MessagesSettingsMessagesTest extends MessagesSettingsBase {

    /**
     * Application preferences, used to set up and read the counts the tab shows.
     */
    private static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static View messages(MainTabActivity main) {
        return main.findViewById(R.id.lv_msg_messages);
    }

    /**
     * The horizontal match strip. It may be null until the tab's view exists, which is why the
     * waits check it first.
     */
    private static RecyclerView strip(MainTabActivity main) {
        return main.findViewById(R.id.rc_msg_matches);
    }

    /** The hub shows who liked and viewed me, with the count of new likes since last seen. */
    @Test
    public void hubShowsLikersAndVisitorsWithNewLikeCount() throws Exception {
        loginAs("alice@example.com", "alice123");
        prefs().putInt("first_startup_main", 0);
        prefs().putInt("number_liked_me", 1);
        // Stored counts of 1 and 3, set against this account's four likers and three visitors in
        // the likes tests, give 3 new likes (4 − 1) and no new visitors (3 − 3).
        prefs().putInt("number_profile_visitor", 3);
        MainTabActivity main = startApp();
        openTab(main, 3);
        View liked = main.findViewById(R.id.manager_liked), viewed = main.findViewById(R.id.manager_viewed);
        // The wait ends once the third avatar slot shows on both headers.
        until(() -> liked.findViewById(R.id.like_header_iv3).getVisibility() == View.VISIBLE
                && viewed.findViewById(R.id.like_header_iv3).getVisibility() == View.VISIBLE);
        assertEquals("3", ((TextView) liked.findViewById(R.id.like_header_tv)).getText().toString());
        assertTrue(liked.findViewById(R.id.like_header_fl).isShown());
        assertTrue("no new visitors", !viewed.findViewById(R.id.like_header_fl).isShown());
        assertTrue(screenText(messages(main)).contains("Who Liked Me"));
    }

    /** Logged out: the tab offers a login button that leads to sign-up. */
    @Test
    public void loggedOutHubLeadsToSignUp() throws Exception {
        MainTabActivity main = startApp();
        openTab(main, 3);
        // While logged out, the messages list stays hidden.
        assertTrue(!messages(main).isShown());
        main.findViewById(R.id.btn_msg_login).performClick();
        assertEquals(SignUpActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A locked video-chat match costs coins to unlock, then its profile opens. */
    @Test
    public void lockedMatchUnlocksWithCoinsThenOpensProfile() throws Exception {
        loginAs("carol@example.com", "carol123");
        MainTabActivity main = startApp();
        openTab(main, 3);
        // The strip only has children after layout, so the wait counts rendered children and not
        // the data.
        until(() -> strip(main) != null && strip(main).getChildCount() >= 2);
        // The matches JSON is kept in preferences and must contain the first match.
        assertTrue(prefs().getString("json_message_matchme", "").contains("Henry"));
        View avatar = strip(main).getChildAt(0).findViewById(R.id.rv_msg_match_avatar);
        assertTrue("the match's avatar shows", avatar.isShown());
        avatar.performClick();
        assertTrue(text(dialog()), text(dialog()).contains("Pay 10 coins"));
        dialog().findViewById(R.id.btn_unlock_ok).performClick();
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen gets its user through the static pendingUsers list rather than the
        // intent, so the user is checked there.
        assertEquals("Henry", UserProfileActivity.pendingUsers.get(0).name);
        // The balance falls by the 10-coin price, from 300 to 290. The debit can land after the
        // profile has started, hence the wait.
        until(() -> CoinsManager.getInstance(main).getCoins() == 290);
    }

    /** Matches made after the strip's last page bring its load-more row back once the tab starts again. */
    @Test
    public void newMatchesAfterTheLastPageShowTheLoadMoreRowAgain() throws Exception {
        loginAs("carol@example.com", "carol123");
        MainTabActivity main = startApp();
        openTab(main, 3);
        // The strip holds two items before the change.
        until(() -> strip(main) != null && strip(main).getAdapter() != null && strip(main).getAdapter().getItemCount() == 2);
        // Two video-chat matches, as the chat server records them.
        Object api = ReflectionHelpers.getStaticField(com.torsavex.addf.stubserver.StubServer.class, "api");
        java.util.List<int[]> matches = ReflectionHelpers.getField(ReflectionHelpers.getField(api, "chat"), "matches");
        // The stub server's list is changed under the lock on its api object, so its request
        // threads do not read the list midway.
        synchronized (api) {
            matches.add(new int[]{3, 1});
            matches.add(new int[]{3, 2});
        }
        // The broadcast marks the matches as changed, and the stop, restart, start sequence makes
        // the tab load them again.
        com.torsavex.addf.BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.refresh_match_user"));
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        // The 2 existing items, plus the 2 added matches, plus the returning load-more row, give
        // 5.
        until(() -> strip(main).getAdapter().getItemCount() == 5);
    }

    /** With too few coins: the unlock is refused before any request and coins are offered. */
    @Test
    public void lockedMatchWithoutCoinsOffersTheStore() throws Exception {
        // This account has too few coins for the 10-coin unlock.
        loginAs("dave@example.com", "dave123");
        MainTabActivity main = startApp();
        openTab(main, 3);
        until(() -> strip(main) != null && strip(main).getChildCount() >= 1);
        strip(main).getChildAt(0).findViewById(R.id.rv_msg_match_avatar).performClick();
        dialog().findViewById(R.id.btn_unlock_ok).performClick();
        // The refusal dialog replaces any unlock request.
        assertTrue(text(dialog()), text(dialog()).contains("Coins Not Enough"));
        dialog().findViewById(R.id.dg_goto_ok).performClick();
        assertEquals(AddCoinsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Only the store was started, and the main activity opened no profile.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** The liked, viewed and free-coins rows open their screens. */
    @Test
    public void shortcutsOpenLikedViewedAndInvite() throws Exception {
        loginAs("alice@example.com", "alice123");
        MainTabActivity main = startApp();
        openTab(main, 3);
        // Rows and target screens are paired by index. Each start is checked right after its
        // click, so every intent is read off the queue in turn.
        int[] rows = {R.id.manager_liked, R.id.manager_viewed, R.id.free_coins_header};
        Class<?>[] screens = {WhoLikedMeActivity.class, UserVisitorActivity.class, InviteFriendsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    /** The tab's VIP and coins outcomes open the paywall (source 6) and the store. */
    @Test
    public void vipAndCoinsOutcomesOpenPaywallAndStore() throws Exception {
        loginAs("alice@example.com", "alice123");
        MainTabActivity main = startApp();
        openTab(main, 3);
        // The fragment is looked up with its class name as the tag.
        TabMessagesFragment tab = (TabMessagesFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TabMessagesFragment.class.getName());
        // The outcomes are called directly, without any dialog, to check only where each one
        // leads.
        tab.onConfirmed();
        Intent vip = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyVipNewActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(6, vip.getIntExtra("extra_source", 0));
        tab.onCancelled();
        assertEquals(AddCoinsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
