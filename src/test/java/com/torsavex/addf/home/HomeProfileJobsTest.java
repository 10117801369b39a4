/*
 * Exercises the home tab's All, Nearby and Popular pages and its tab strip end to end under
 * Robolectric. Each test optionally signs in, starts the app through the base class, and then
 * reads private fields such as the page adapters. It waits until the server data has landed before
 * asserting on list contents, screen text, saved preferences, or which activity a tap asks for.
 * The Nearby tests grant location permission but supply no position, which forces the page onto
 * its city-based path.
 */
package com.torsavex.addf.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.GridViewWithHeader;
import com.torsavex.addf.R;
import com.torsavex.addf.adapter.UserListAdapter;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.ThirdPartySignUpForm;
import com.torsavex.addf.model.User;
import com.torsavex.addf.presenter.BannerPresenter;
import com.torsavex.addf.ui.BoostActivity;
import com.torsavex.addf.ui.HomeAllFragment;
import com.torsavex.addf.ui.HomeNearbyFragment;
import com.torsavex.addf.ui.HomePopularFragment;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.TopChartActivity;
import com.torsavex.addf.ui.UserProfileActivity;
import com.torsavex.addf.ui.filter.FilterChooseCityActivity;
import com.torsavex.addf.ui.iap.BuyVipNewActivity;
import com.tool.common.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Every test drives one home page through the shared start and lookup helpers, so the tests depend
 * on the home pages being child fragments of the tagged home tab.
 */
public class HomeProfileJobsTest extends HomeProfileBase {

    /** The All page fills from GET /v1/users (boosted first) under the top-3 banner from /v1/users/rank. */
    @Test
    public void allUsersWithTopThreeBanner() throws Exception {
        MainTabActivity main = start();
        HomeAllFragment all = homePage(main, HomeAllFragment.class);
        UserListAdapter adapter = field(all, "adapter");
        BannerPresenter banner = field(all, "bannerPresenter");
        // The list and the banner fill from separate requests, so both are awaited; reading the
        // banner slots earlier could meet nulls.
        until(() -> adapter.getItems().size() > 0 && field(banner, "topUser3") != null);
        assertEquals("Alice", adapter.getItems().get(0).name);
        // The size is the whole user list the server answers with, so a dropped or duplicated user
        // fails here.
        assertEquals(8, adapter.getItems().size());
        assertEquals("Bob Erin Grace", ((User) field(banner, "topUser1")).name + " "
                + ((User) field(banner, "topUser2")).name + " " + ((User) field(banner, "topUser3")).name);
        // Cell 1 is the first user, because cell 0 is the header; allCell also skips one banner
        // row, so with 3 columns the click lands at grid position 3 + 1 = 4.
        allCell(all, 1);
        UserProfileActivity profile = follow(main, UserProfileActivity.class);
        // The profile screen gets the whole list plus a start index, so the user at that index
        // must be the one tapped.
        assertEquals("Alice", profile.users.get(profile.startPosition).name);
        all.getView().findViewById(R.id.banner_container).performClick();
        // started only peeks at the requested class name, so the chart screen is never built.
        assertEquals(TopChartActivity.class.getName(), started(main));
    }

    /** Signed in: the All header cell shows the user's own Boost Me button, which opens the boost screen. */
    @Test
    public void signedInAllHeaderOffersBoostMe() throws Exception {
        loginAs("bob@example.com", "bob123");
        MainTabActivity main = start();
        HomeAllFragment all = homePage(main, HomeAllFragment.class);
        // The Boost Me view exists only once the header cell has been laid out, so the lookup is
        // polled before it is used.
        until(() -> all.getView().findViewById(R.id.user_boost_me) != null);
        View boostMe = all.getView().findViewById(R.id.user_boost_me);
        assertEquals("Boost Me\n", screenText(boostMe));
        boostMe.performClick();
        assertEquals(BoostActivity.class.getName(), started(main));
    }

    /** Location is allowed and on, but no fix comes: after 10 s Nearby falls back to a city. */
    static void locationWithoutFix() {
        // Only the permission is granted; no provider is enabled and no last-known position is
        // set, so a fix can never arrive.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Without a fix: a signed-in user's profile city stands in for the location (GET /v1/users/nearby cid). */
    @Test
    public void nearbyUsersAroundProfileCity() throws Exception {
        locationWithoutFix();
        loginAs("alice@example.com", "alice123");
        HomeNearbyFragment nearby = homePage(start(), HomeNearbyFragment.class);
        UserListAdapter adapter = field(nearby, "adapter");
        until(() -> adapter.getItems().size() > 0);
        // The names and their order come from the server's nearby answer for the signed-in user's
        // profile city.
        assertEquals("[Bob, Carol, Erin, Frank, Grace]", names(adapter.getItems()).toString());
        String screen = screenText(nearby.getView());
        // Checking the distance and time-ago wording shows that each cell renders more than the
        // name.
        assertTrue(screen, screen.contains("Bob") && screen.contains("miles") && screen.contains("minutes ago"));
    }

    /** A VIP opens a nearby profile; anyone else is sent to the VIP screen (source 16). */
    @Test
    public void nearbyProfileIsForVipOnly() throws Exception {
        locationWithoutFix();
        loginAs("carol@example.com", "carol123");
        MainTabActivity main = start();
        HomeNearbyFragment nearby = homePage(main, HomeNearbyFragment.class);
        UserListAdapter adapter = field(nearby, "adapter");
        until(() -> adapter.getItems().size() > 0);
        GridViewWithHeader grid = field(nearby, "refreshableGrid");
        // Position 0 is passed as is, without the banner-row offset that allCell adds for the All
        // grid.
        grid.performItemClick(null, 0, 0);
        UserProfileActivity profile = follow(main, UserProfileActivity.class);
        assertEquals(adapter.getItems().get(0).name, profile.users.get(profile.startPosition).name);

        // The in-memory signed-in user is flipped to non-VIP, so the same tap takes the other
        // branch without signing in again.
        com.torsavex.addf.manager.UserManager.getInstance(main).user.isVip = false;
        grid.performItemClick(null, 0, 0);
        // The intent is read directly rather than through started(), because its source extra must
        // be checked as well.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyVipNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(16, next.getIntExtra("extra_source", 0));
    }

    /** Popular lists the most-liked users from GET /v1/users/popular, locked for a non-VIP, and caches them. */
    @Test
    public void popularUsersLockedAndCached() throws Exception {
        loginAs("bob@example.com", "bob123");
        HomePopularFragment popular = homePage(start(), HomePopularFragment.class);
        UserListAdapter adapter = field(popular, "adapter");
        until(() -> adapter.getItems().size() > 0);
        assertEquals("[Alice, Carol]", names(adapter.getItems()).toString());
        // A non-VIP sees popular users flagged as locked in the adapter.
        assertTrue(adapter.getItems().get(0).isLocked);
        String cached = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getString("list_cache_home_popular", "");
        // The cache is stored as JSON text under the page's key, so a quoted name proves the list
        // was written.
        assertTrue(cached.contains("\"Carol\""));
    }

    /** The Nearby title carries a hint until the Nearby page is first shown. */
    @Test
    public void homeIndicatorClearsNearbyHint() throws Exception {
        MainTabActivity main = start();
        // The home tab fragment is found by its class-name tag, which is the same lookup homePage
        // uses.
        View home = main.getSupportFragmentManager().findFragmentByTag(com.torsavex.addf.ui.TabHomeFragment.class.getName()).getView();
        ViewPager pager = home.findViewById(R.id.home_view_pager);
        // The indicator's first child holds one view per tab; index 0 is All and index 1 is
        // Nearby.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_indicator)).getChildAt(0);
        assertEquals("All", ((android.widget.TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(PreferenceHelper.getInstance(main).getBoolean("first_use_home_nearby", true));
        tabs.getChildAt(1).performClick();
        // This wait's condition is already true, so it only gives the tab click's queued work a
        // turn before the pager is checked.
        until(() -> true);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        // The flag reads as true when it is absent, so false proves the page wrote it on first
        // show.
        assertFalse(PreferenceHelper.getInstance(main).getBoolean("first_use_home_nearby", true));
    }

    /** Without a location or profile city: "Select City" picks a city, which is saved to the profile (POST /v1/users/me) and searched around. */
    @Test
    public void chosenCitySavedAndSearched() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        locationWithoutFix();
        // A fresh third-party sign-up has no profile city, and the location has no fix, so Nearby
        // must offer Select City.
        ThirdPartySignUpForm form = new ThirdPartySignUpForm();
        form.userId = "fb-token";
        form.lastName = "fb-newcomer";
        form.signUpMode = 2;
        form.age = 20;
        form.loginType = 1;
        // The one-slot array lets the callback, which may only capture effectively final locals,
        // report its result; null means it has not been called yet.
        Boolean[] done = new Boolean[1];
        UserManager.getInstance(app).registerThirdParty(app, form, ok -> done[0] = ok);
        until(() -> done[0] != null);
        // The controller is kept so the main screen can be paused and stopped while the picker
        // runs, then brought back.
        org.robolectric.android.controller.ActivityController<MainTabActivity> mc = startController();
        MainTabActivity main = mc.get();
        HomeNearbyFragment nearby = homePage(main, HomeNearbyFragment.class);
        until(() -> screenText(nearby.getView()).contains("Select City"));
        nearby.getView().findViewById(R.id.fl_location_services).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        mc.pause().stop();
        // The picker is built from the exact intent main asked for, so its extras and the result
        // request match.
        FilterChooseCityActivity cities = Robolectric.buildActivity(FilterChooseCityActivity.class, pick).setup().get();
        EditText query = cities.findViewById(R.id.search_edit_text);
        until(query::isFocused);
        // A prefix of the city name is typed; the first match is taken, and it is expected to be
        // the city with id 4.
        query.setText("Pasa");
        ListView list = cities.findViewById(R.id.listview);
        until(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        // Main receives the picker's result intent for the original request, as if the picker had
        // returned.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        mc.restart().resume();
        UserListAdapter adapter = field(nearby, "adapter");
        // Both the saved profile city and the new nearby list are awaited, since the save and the
        // search finish separately.
        until(() -> UserManager.getInstance(app).user.cityId == 4 && adapter.getItems().size() > 0);
        assertEquals("Pasadena", UserManager.getInstance(app).user.cityName);
        assertTrue(names(adapter.getItems()).contains("Frank"));
    }
}
