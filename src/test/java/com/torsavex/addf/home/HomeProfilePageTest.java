/*
 * Opens user profiles from the home pages and checks what a profile page shows and what its
 * controls do. It covers the photo story, coin unlocking, likes, reporting, name masking for
 * signed-out visitors, editing one's own profile, ad pages and interstitials, and the
 * platform-handle pager. Server config values are set before sign-in and start, and profiles are
 * reached through the base helpers. findShown picks the visible page of the handle pager, because
 * neighbouring pages stay attached as children.
 */
package com.torsavex.addf.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.adapter.UserListAdapter;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.ui.EditProfileActivity;
import com.torsavex.addf.ui.HomePopularFragment;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.UserProfileActivity;
import com.torsavex.addf.ui.UserProfileFragment;
import com.torsavex.addf.ui.iap.AddCoinsActivity;
import com.torsavex.addf.ui.register.SignUpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeProfilePageTest extends HomeProfileBase {

    /** A profile page shows the user read again from GET /v1/users/{uid}; a tap steps the photo story. */
    @Test
    public void profilePageWithPhotoStory() throws Exception {
        loginAs("bob@example.com", "bob123");
        UserProfileActivity profile = openFromAll(start(), "Alice");
        UserProfileFragment page = page(profile);
        // The city text appears only after the profile is read again from the server, so it marks
        // that the full user has loaded.
        until(() -> screenText(page.getView()).contains("Los Angeles"));
        String screen = screenText(page.getView());
        System.out.println("PROFILE:\n" + screen);
        assertTrue(screen, screen.contains("Alice") && screen.contains("Coffee and concerts") && screen.contains("#music"));
        page.getView().findViewById(R.id.profile_click_area_right).performClick();
        // A tap on the right area steps the story index from 0 to 1.
        assertEquals(1, (int) field(page, "currentIndex"));
        assertEquals(View.GONE, page.getView().findViewById(R.id.profile_bottom_view).getVisibility());
    }

    /** A locked popular profile is unlocked with coins (PUT /v1/users/me/unlocking) at the popular price and then opens. */
    @Test
    public void unlockPopularProfileWithCoins() throws Exception {
        serverConfig("unlock_coins_popular", 15);
        // The two prices differ, so the dialog's 15 proves the popular price was used, not the
        // match price.
        serverConfig("unlock_coins_match", 8);
        loginAs("bob@example.com", "bob123");
        MainTabActivity main = start();
        HomePopularFragment popular = homePage(main, HomePopularFragment.class);
        UserListAdapter adapter = field(popular, "adapter");
        // The coin balance loads separately from the list, so the starting 50 is awaited before
        // the unlock.
        until(() -> adapter.getItems().size() > 0 && CoinsManager.getInstance(main).getCoins() == 50);
        ((android.widget.AdapterView<?>) field(popular, "refreshableGrid")).performItemClick(null, 0, 0);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertEquals("Pay 15 coins", ((TextView) unlock.findViewById(R.id.dialog_unlock_coin)).getText().toString());
        unlock.findViewById(R.id.dialog_unlock_coin_btn).performClick();
        // The unlock spends the popular price: 50 - 15 = 35.
        until(() -> CoinsManager.getInstance(main).getCoins() == 35);
        UserProfileActivity profile = follow(main, UserProfileActivity.class);
        UserProfileFragment page = page(profile);
        until(() -> screenText(page.getView()).contains("Alice"));
        assertEquals(View.GONE, page.getView().findViewById(R.id.profile_lock_view).getVisibility());
    }

    /** Too few coins: the unlock offers more coins and goes to the store. */
    @Test
    public void unlockWithTooFewCoinsGoesToStore() throws Exception {
        loginAs("dave@example.com", "dave123");
        MainTabActivity main = start();
        HomePopularFragment popular = homePage(main, HomePopularFragment.class);
        UserListAdapter adapter = field(popular, "adapter");
        until(() -> adapter.getItems().size() > 0);
        ((android.widget.AdapterView<?>) field(popular, "refreshableGrid")).performItemClick(null, 0, 0);
        // This account's balance is below the unlock price, so the pay button leads to a second
        // dialog instead of a charge.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_unlock_coin_btn).performClick();
        Dialog notEnough = ShadowDialog.getLatestDialog();
        assertEquals("Coins Not Enough", ((TextView) notEnough.findViewById(R.id.dg_goto_title)).getText().toString());
        notEnough.findViewById(R.id.dg_goto_ok).performClick();
        assertEquals(AddCoinsActivity.class.getName(), started(main));
        // The user stays locked, which shows that going to the store spent nothing.
        assertTrue(adapter.getItems().get(0).isLocked);
    }

    /** Like then unlike; the count follows and the server keeps the like (read back on the next visit). */
    @Test
    public void likeAndUnlike() throws Exception {
        loginAs("bob@example.com", "bob123");
        MainTabActivity main = start();
        UserProfileActivity profile = openFromAll(main, "Erin");
        UserProfileFragment page = page(profile);
        TextView count = page.getView().findViewById(R.id.profile_like_number_tv);
        until(() -> "0".equals(count.getText().toString()));
        page.getView().findViewById(R.id.profile_like_iv).performClick();
        until(() -> "1".equals(count.getText().toString()));
        // Opening the same user again reads the like state and count back from the server instead
        // of the earlier page.
        UserProfileFragment again = page(openFromAll(main, "Erin"));
        TextView count2 = again.getView().findViewById(R.id.profile_like_number_tv);
        until(() -> "1".equals(count2.getText().toString()) && (boolean) field(field(again, "user"), "isLike"));
        again.getView().findViewById(R.id.profile_like_iv).performClick();
        until(() -> "0".equals(count2.getText().toString()));
    }

    /** Signed out: names are masked, and liking or reporting leads to sign-up instead. */
    @Test
    public void signedOutVisitorIsSentToSignUp() throws Exception {
        MainTabActivity main = start();
        UserProfileFragment page = page(openFromAll(main, "Alice"));
        until(() -> screenText(page.getView()).contains("Coffee"));
        // The signed-out view shows only the first letter followed by four stars.
        assertTrue(screenText(page.getView()).contains("A****\n"));
        assertFalse(screenText(page.getView()).contains("Alice"));
        page.getView().findViewById(R.id.profile_like_iv).performClick();
        assertEquals(SignUpActivity.class.getName(), started(main));
        page.getView().findViewById(R.id.header_right).performClick();
        assertEquals(SignUpActivity.class.getName(), started(main));
    }

    /** Another user's profile is reported from the header (POST /v1/users/me/reports). */
    @Test
    public void reportUser() throws Exception {
        loginAs("bob@example.com", "bob123");
        UserProfileFragment page = page(openFromAll(start(), "Erin"));
        page.getView().findViewById(R.id.header_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_fake).performClick();
        until(() -> "Thank you for reporting this user.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** On one's own profile the header opens the profile editor. */
    @Test
    public void editOwnProfileFromProfile() throws Exception {
        loginAs("alice@example.com", "alice123");
        MainTabActivity main = start();
        homePage(main, com.torsavex.addf.ui.HomeAllFragment.class);
        com.torsavex.addf.ui.HomeAllFragment all = homePage(main, com.torsavex.addf.ui.HomeAllFragment.class);
        UserListAdapter adapter = field(all, "adapter");
        until(() -> adapter.getItems().size() > 0);
        // Cell 0 is the header cell, which for a signed-in user leads to their own profile.
        allCell(all, 0);
        UserProfileActivity profile = follow(main, UserProfileActivity.class);
        page(profile).getView().findViewById(R.id.header_right).performClick();
        assertEquals(EditProfileActivity.class.getName(), started(profile));
    }

    /** With profile ads on, a non-VIP paging several profiles gets one ad page; its close button moves on. */
    @Test
    public void adPageInsideProfilePager() throws Exception {
        serverConfig("ad_profile", 1);
        serverConfig("ad_profile_probability", 100);
        // Probability 100 makes the ad certain, and an interval of 3 places it at pager index 3,
        // after profiles 0, 1 and 2.
        serverConfig("ad_profile_interval", 3);
        serverConfig("ads_profile", new org.json.JSONArray("[{\"source\":0,\"type\":1,\"id\":\"fb-profile-native\"}]"));
        loginAs("bob@example.com", "bob123");
        MainTabActivity main = start();
        until(() -> com.torsavex.addf.manager.GlobalParams.getInstance(main).adProfile == 1);
        UserProfileActivity profile = openFromAll(main, "Alice");
        until(() -> field(profile, "adFragment") != null);
        com.torsavex.addf.ui.UserProfileAdFragment ad = field(profile, "adFragment");
        // The same fragment must serve as pager item 3, so the ad really sits inside the profile
        // pager.
        assertEquals(ad, profile.pagerAdapter.getItem(3));
        android.support.v4.view.ViewPager pager = profile.findViewById(R.id.viewpager);
        pager.setCurrentItem(3, false);
        until(() -> ad.getView() != null);
        assertTrue(screenText(ad.getView()), screenText(ad.getView()).contains("Ad"));
        ad.getView().findViewById(R.id.ad_close).performClick();
        // Closing the ad moves to index 4, the profile after it.
        assertEquals(4, pager.getCurrentItem());
    }

    /** With the pager's own ad page off: the third scroll stop has the main screen show an interstitial. */
    @Test
    public void interstitialAfterThreeScrollStops() throws Exception {
        // Only the foreground ads list is set and the profile ad stays off, so the stops below
        // lead to an interstitial and not a pager ad.
        serverConfig("ads_foreground", new org.json.JSONArray("[{\"source\":0,\"type\":1,\"id\":\"fb-foreground\"}]"));
        loginAs("bob@example.com", "bob123");
        MainTabActivity main = start();
        until(() -> com.torsavex.addf.manager.GlobalParams.getInstance(main).adsForeground != null);
        UserProfileActivity profile = openFromAll(main, "Alice");
        android.support.v4.view.ViewPager pager = profile.findViewById(R.id.viewpager);
        for (int i = 1; i <= 3; i++) {
            // The animated page change counts as a scroll stop once the glide settles.
            pager.setCurrentItem(i, true);
            // The copy lets the lambda capture the loop count, which it could not do with the
            // changing i.
            int stops = i;
            until(() -> {
                pager.computeScroll(); // what each drawn frame does while the page glides
                // Scroll state 0 is ViewPager's idle state, so both the count and the settled
                // state must match.
                return profile.scrollStopCount == stops && (int) field(profile, "scrollState") == 0;
            });
        }
        until(() -> com.torsavex.addf.ads.InterstitialManager.getInstance().getLoadedAd() != null);
        // The interstitial is requested from the profile screen, not from main.
        com.torsavex.addf.ui.InterstitialAdActivity ad = follow(profile, com.torsavex.addf.ui.InterstitialAdActivity.class);
        assertTrue(screenText(ad.getWindow().getDecorView()).contains("Ad"));
    }

    /** The handles show as a row; a tap opens its page, which opens the app or copies the handle. */
    @Test
    public void addOnSnapchatOrCopyHandle() throws Exception {
        loginAs("bob@example.com", "bob123");
        UserProfileActivity profile = openFromAll(start(), "Alice");
        View platforms = page(profile).getView().findViewById(R.id.profile_platform);
        // Child 0 of the platform view is the row of handle tabs, and child 1 is the pager that
        // findShown searches.
        android.view.ViewGroup row = (android.view.ViewGroup) ((android.view.ViewGroup) platforms).getChildAt(0);
        assertEquals("SNAPCHAT\nINSTAGRAM\n", screenText(row));
        row.getChildAt(0).performClick();
        until(() -> screenText(platforms).contains("alice_snaps"));
        findShown(platforms, R.id.profile_platform_page_goto).performClick();
        // The go button opens a link aimed at the handle's own app package, which is checked next.
        android.content.Intent open = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals("https://snapchat.com/add/alice_snaps", open.getDataString());
        assertEquals("com.snapchat.android", open.getPackage());
        findShown(platforms, R.id.profile_platform_page_copy).performClick();
        android.content.ClipboardManager clip = (android.content.ClipboardManager) profile.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("alice_snaps", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast());
    }

    /** Without the app installed: the user is told, and no profile-added success follows. */
    @Test
    public void addOnSnapchatWithoutTheApp() throws Exception {
        // With activity checking on, Robolectric throws when no activity resolves an intent, so
        // opening the handle app fails as it would if the app were missing.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        loginAs("carol@example.com", "carol123");
        org.robolectric.android.controller.ActivityController<UserProfileActivity> c = profileController(start(), "Alice");
        View platforms = page(c.get()).getView().findViewById(R.id.profile_platform);
        ((android.view.ViewGroup) ((android.view.ViewGroup) platforms).getChildAt(0)).getChildAt(0).performClick();
        until(() -> findShown(platforms, R.id.profile_platform_page_goto) != null);
        findShown(platforms, R.id.profile_platform_page_goto).performClick();
        assertEquals("Snapchat not installed", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming stands for the return from the other app; since the open failed, no
        // success screen is requested.
        c.pause().resume();
        assertEquals(null, started(c.get()));
    }

    /** A VIP who added someone on Instagram comes back to the profile-success screen with both avatars. */
    @Test
    public void profileSuccessAfterAdding() throws Exception {
        loginAs("carol@example.com", "carol123");
        org.robolectric.android.controller.ActivityController<UserProfileActivity> c = profileController(start(), "Alice");
        View platforms = page(c.get()).getView().findViewById(R.id.profile_platform);
        ((android.view.ViewGroup) ((android.view.ViewGroup) platforms).getChildAt(0)).getChildAt(1).performClick();
        until(() -> findShown(platforms, R.id.profile_platform_page_goto) != null);
        findShown(platforms, R.id.profile_platform_page_goto).performClick();
        assertEquals("com.instagram.android", org.robolectric.Shadows.shadowOf(c.get()).getNextStartedActivity().getPackage());
        // The pause and resume stand for leaving to the other app and coming back, which makes the
        // profile ask for the success screen.
        c.pause().resume();
        com.torsavex.addf.ui.UserProfileSuccessActivity success = follow(c.get(), com.torsavex.addf.ui.UserProfileSuccessActivity.class);
        assertFalse(success.isFinishing());
        assertEquals("Alice", ((com.torsavex.addf.model.User) field(success, "user")).name);
        success.findViewById(R.id.btn_2).performClick();
        // The second button closes the success screen.
        assertTrue(success.isFinishing());
    }

    /** The button with the id on the shown handle page of the platform view (the pager holds several pages). */
    private static View findShown(View platforms, int id) {
        // Child 1 of the platform view is the pager of handle pages.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) ((android.view.ViewGroup) platforms).getChildAt(1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            // A ViewPager keeps neighbouring pages attached, so the shown page is the one whose
            // left edge equals the pager's scroll offset; null is returned when none matches yet,
            // and callers poll on it.
            if (p.isShown() && p.getLeft() == pager.getScrollX()) return p.findViewById(id);
        }
        return null;
    }
}
