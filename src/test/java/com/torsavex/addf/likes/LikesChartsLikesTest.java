/*
 * Robolectric tests that drive the liked-me, visitors and my-likes grids from the Mine tab. Each
 * test opens a screen by tapping a row, waits through grid() for the first page of users, then
 * checks counts, lock flags, dialogs and the coin balance. The unlock tests keep the User object
 * they read from the grid, so a later wait on its isLocked flag sees the change the screen makes.
 * The badge test stores like and visitor counts before the main screen starts, then checks the
 * messages badge before and after the liked-me list has been opened.
 */
package com.torsavex.addf.likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.torsavex.addf.R;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.MyLikesUserActivity;
import com.torsavex.addf.ui.TabMessagesFragment;
import com.torsavex.addf.ui.TabMineFragment;
import com.torsavex.addf.ui.UserProfileActivity;
import com.torsavex.addf.ui.UserVisitorActivity;
import com.torsavex.addf.ui.WhoLikedMeActivity;
import com.torsavex.addf.view.tab.TabBadge;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** Jobs: who liked me, visitors, rewarded unlock, my likes, the new likes badge. */
public class LikesChartsLikesTest extends LikesChartsBase {

    /** The screen's user grid once its first page has arrived. */
    static GridView grid(Activity screen) throws Exception {
        // The pull-to-refresh wrapper holds the real GridView, and its item count is the number of
        // users loaded so far. Waiting for a count above zero keeps callers from asserting on an
        // empty first frame.
        GridView grid = ((PullToRefreshGridViewWithHeader) screen.findViewById(R.id.gridview)).getRefreshableView();
        until(() -> grid.getCount() > 0);
        return grid;
    }

    @Test
    public void whoLikedMeUnlocksALikerWithCoins() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WhoLikedMeActivity screen = tap(startOnTab("alice", TabMineFragment.class), R.id.ll_me_likes, WhoLikedMeActivity.class);
        GridView grid = grid(screen);
        assertEquals(4, grid.getCount());
        // The stored liker count must agree with the four users the grid shows.
        assertEquals(4, prefs().getInt("number_liked_me", 0));
        User liker = (User) grid.getItemAtPosition(0);
        // The first liker starts locked, and tapping it offers a 10-coin unlock.
        assertTrue(liker.isLocked);
        grid.performItemClick(null, 0, 0);
        assertTrue(dialogText(), dialogText().contains("Pay 10 coins"));
        click(latestDialog(), R.id.dialog_unlock_coin_btn);
        // Paying clears isLocked on the same User object and lowers the balance by the price: 100
        // − 10 = 90.
        until(() -> !liker.isLocked && CoinsManager.getInstance(app).getCoins() == 90);
        // Once the liker is unlocked, the click goes on to start the profile screen.
        assertEquals(UserProfileActivity.class.getName(), started(screen));
    }

    @Test
    public void visitorsListOffersTheVisitorUnlock() throws Exception {
        UserVisitorActivity screen = tap(startOnTab("alice", TabMineFragment.class), R.id.ll_me_visitors, UserVisitorActivity.class);
        GridView grid = grid(screen);
        assertEquals(3, grid.getCount());
        assertEquals(3, prefs().getInt("number_profile_visitor", 0));
        assertEquals("Frank", ((User) grid.getItemAtPosition(0)).name);
        grid.performItemClick(null, 0, 0);
        // Visitors get their own unlock dialog, which is told apart from the liker dialog by its
        // text.
        assertTrue(dialogText(), dialogText().contains("Unlock His Profiles"));
    }

    @Test
    public void rewardedVideoUnlocksALikerSignedByTheNativeSignature() throws Exception {
        WhoLikedMeActivity screen = tap(startOnTab("alice", TabMineFragment.class), R.id.ll_me_likes, WhoLikedMeActivity.class);
        GridView grid = grid(screen);
        User liker = (User) grid.getItemAtPosition(0);
        grid.performItemClick(null, 0, 0);
        // Cancelling the coin dialog is what brings up the rewarded-video offer, and settle() lets
        // that second dialog show before its text is read.
        ShadowDialog.getLatestDialog().cancel();
        settle();
        assertTrue(dialogText(), dialogText().contains("Watch & Download"));
        click(latestDialog(), R.id.btn_special_yes);
        settle();
        Dialog ad = ShadowDialog.getLatestDialog();
        // The ad is itself a dialog, and dismissing it completes the reward.
        assertTrue(screenText(ad.getWindow().getDecorView()), screenText(ad.getWindow().getDecorView()).startsWith("Ad"));
        ad.dismiss();
        until(() -> !liker.isLocked);
        // The balance stays at 100 because the video unlock spends no coins.
        assertEquals(100, CoinsManager.getInstance(screen).getCoins());
        ((PullToRefreshGridViewWithHeader) screen.findViewById(R.id.gridview)).setRefreshing();
        // A refresh replaces the adapter's User objects, so a different object at position 0 shows
        // that the reload has arrived. The check after it proves the server now reports the liker
        // as unlocked.
        until(() -> grid.getItemAtPosition(0) != liker);
        assertFalse(((User) grid.getItemAtPosition(0)).isLocked);
    }

    @Test
    public void myLikesListsTheUsersILiked() throws Exception {
        MyLikesUserActivity screen = tap(startOnTab("alice", TabMineFragment.class), R.id.rl_me_mylike, MyLikesUserActivity.class);
        GridView grid = grid(screen);
        assertEquals(1, grid.getCount());
        assertEquals("Bob", ((User) grid.getItemAtPosition(0)).name);
        grid.performItemClick(null, 0, 0);
        assertEquals(UserProfileActivity.class.getName(), started(screen));
    }

    @Test
    public void messagesBadgeShowsNewLikesUntilTheListIsSeen() throws Exception {
        // These counts are stored before start-up so that the badge has like and visitor figures
        // to compare against.
        prefs().putInt("first_startup_main", 0);
        prefs().putInt("number_liked_me", 3);
        prefs().putInt("number_profile_visitor", 3);
        MainTabActivity main = startOnTab("alice", TabMineFragment.class);
        TabBadge messages = badge(main, TabMessagesFragment.class);
        until(() -> dot(messages));
        grid(tap(main, R.id.ll_me_likes, WhoLikedMeActivity.class));
        // The pause and resume after the list has been seen must leave the dot hidden.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertFalse(dot(messages));
    }

    /**
     * Reads TabBadge's private dotVisible field by reflection, because the assertions check that
     * flag rather than any view state.
     */
    static boolean dot(TabBadge badge) throws Exception {
        java.lang.reflect.Field f = TabBadge.class.getDeclaredField("dotVisible");
        f.setAccessible(true);
        return f.getBoolean(badge);
    }
}
