/*
 * Exercises search, hot tags, result lists, the filter screens and the city chooser by driving
 * real activities under Robolectric and reading their visible text. The static helpers find shown
 * views by exact text and route taps to the nearest click listener or list row. open builds the
 * activity that another one asked for with startActivityForResult and records the opener. giveBack
 * later passes the finished activity's result back to that opener, so the two must be called in
 * that order. searchTab and search bring the main screen to the search tab and submit a keyword,
 * and pick sets the wheels of the latest picker dialog.
 */
package com.torsavex.addf.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.torsavex.addf.AppTestBase;
import com.torsavex.addf.BaseApplication;
import com.torsavex.addf.R;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.ui.EditProfileActivity;
import com.torsavex.addf.ui.FragmentContentWithTitleActivity;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.SearchPopActivity;
import com.torsavex.addf.ui.SearchUserActivity;
import com.torsavex.addf.ui.UserProfileActivity;
import com.torsavex.addf.ui.filter.FilterActivity;
import com.torsavex.addf.ui.filter.FilterChooseCityActivity;
import com.torsavex.addf.ui.filter.FilterInterestActivity;
import com.torsavex.addf.ui.filter.FilterSocialAccountActivity;
import com.torsavex.addf.view.UnlockDialog;
import com.tool.common.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SearchFilterJobsTest extends AppTestBase {

    /** The first shown view whose text is exactly the given one, or null. */
    public static View byText(View v, String text) {
        // A view that is not shown prunes its whole subtree, so hidden copies of a text are never
        // returned. The walk is depth-first with children in index order, and the first hit in
        // that order wins.
        if (!v.isShown()) return null;
        // contentEquals compares the characters of any CharSequence, styled text included, and
        // needs an exact match, so "19" does not match "119".
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = byText(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        return null;
    }

    /** Taps the view: the nearest ancestor that takes taps, or the list row it sits in. */
    public static void tap(View v) {
        // Walks up from the view: the first one with a click listener, or the root whose parent is
        // not a View, gets performClick.
        for (; ; v = (View) v.getParent()) {
            if (v.hasOnClickListeners() || !(v.getParent() instanceof View)) {
                v.performClick();
                return;
            }
            // Reached only when the view has no listener: the list's item click is fired with the
            // row's position and id, as a real tap on that row would.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int at = list.getPositionForView(v);
                list.performItemClick(v, at, list.getItemIdAtPosition(at));
                return;
            }
        }
    }

    public static void tap(Activity a, String text) {
        // byText returns null when no shown view has the text, and tap then fails on the null
        // view, so the text must already be on screen.
        tap(byText(screen(a), text));
    }

    public static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static String text(Activity a) {
        return screenText(screen(a));
    }

    /**
     * Keyed by the opened activity and holding its opener and the intent it was started with;
     * being static, entries outlive a test until giveBack removes them.
     */
    private static final Map<Activity, Object[]> callers = new HashMap<>();

    /** Starts the activity the given one asked for with startActivityForResult. */
    public static <T extends Activity> T open(Activity from, Class<T> expected) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // Fails early if the opener asked for a different activity than the test expects.
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        T to = Robolectric.buildActivity(expected, next.intent).setup().get();
        callers.put(to, new Object[]{from, next.intent});
        return to;
    }

    /** Hands the finished activity's result back to the one that opened it. */
    public static void giveBack(Activity to) {
        // The activity must already be finishing; without a matching open, c is null and the call
        // fails.
        assertTrue(to.isFinishing());
        Object[] c = callers.remove(to);
        shadowOf((Activity) c[0]).receiveResult((Intent) c[1], shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    static MainTabActivity searchTab(String email, String password) throws Exception {
        loginAs(email, password);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Tapping the Search label on the tab bar and then waiting for the #travel hot tag leaves
        // the tab loaded before any test acts.
        tap(byText(main.findViewById(R.id.tab_view), "Search"));
        until(() -> byText(screen(main), "#travel") != null);
        return main;
    }

    /** Types the keyword into the search box and presses Enter. */
    static void search(Activity a, String keyword) {
        // The hint is tapped before typing; only an Enter key-down is dispatched, and the tests
        // then wait for results to appear.
        tap(a.findViewById(R.id.search_hint_view));
        EditText edit = a.findViewById(R.id.search_edit_text);
        edit.setText(keyword);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void hotTagPreviewsOpenTheTagsResults() throws Exception {
        MainTabActivity main = searchTab("alice@example.com", "alice123");
        assertTrue(text(main), text(main).contains("#travel\n3 people\n"));
        // The previews are also cached in preferences, and the cache holds tags beyond the one
        // checked on screen.
        assertTrue(PreferenceHelper.getInstance(main).getString("list_cache_search_preview", "").contains("#gaming"));
        tap(main, "#travel");
        waitFor(() -> byText(screen(main), "ALL") != null);
        assertTrue(text(main), text(main).contains("ALL\n30\n24\n35\n"));
    }

    @Test
    public void keywordSearchShowsAllAndPopular() throws Exception {
        MainTabActivity main = searchTab("bob@example.com", "bob123");
        search(main, "art");
        waitFor(() -> byText(screen(main), "ALL") != null);
        assertTrue(text(main), text(main).contains("POPULAR\n19\nALL\n19\n"));
    }

    @Test
    public void searchSentAgainBeforeTheReplyLeavesNoSpinner() throws Exception {
        MainTabActivity main = searchTab("bob@example.com", "bob123");
        search(main, "art");
        search(main, "art");
        // Two identical searches went out before either reply; once replies are handled, no plain
        // Dialog may still be showing. The exact-class check leaves dialog subclasses such as
        // UnlockDialog out.
        waitForReplies();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.getClass() == android.app.Dialog.class && d.isShowing());
    }

    @Test
    public void keywordWithoutMatchesShowsNoResult() throws Exception {
        MainTabActivity main = searchTab("bob@example.com", "bob123");
        search(main, "zzz");
        String none = main.getString(R.string.no_result);
        waitFor(() -> byText(screen(main), none) != null);
        assertNull(byText(screen(main), "ALL"));
    }

    @Test
    public void morePopularForATagGatesLockedUsers() throws Exception {
        loginAs("bob@example.com", "bob123");
        // The popular list is started directly with the tag extra rather than through a search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPopActivity.class).putExtra("tag", "art");
        SearchPopActivity pop = Robolectric.buildActivity(SearchPopActivity.class, intent).setup().get();
        until(() -> byText(screen(pop), "19") != null);
        tap(pop, "19");
        // Tapping the row with 19 must leave an UnlockDialog as the latest dialog, and it must be
        // showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnlockDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void profileTagSearchesUsersWithThatTag() throws Exception {
        loginAs("alice@example.com", "alice123");
        Context app = RuntimeEnvironment.getApplication();
        // The static pendingUsers list is set before the activity is built, with the logged-in
        // user as its only entry, so the profile shows that user's tags.
        UserProfileActivity.pendingUsers = new ArrayList<>(Collections.singletonList(UserManager.getInstance(app).user));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(app, UserProfileActivity.class)).setup().get();
        until(() -> byText(screen(profile), "#music") != null);
        tap(profile, "#music");
        SearchUserActivity found = follow(profile, SearchUserActivity.class);
        until(() -> byText(screen(found), "ALL") != null);
        assertTrue(text(found), text(found).contains("music\nALL\n25\n27\n"));
    }

    @Test
    public void resultRowsOpenTheirWholeListWhichFollowsTheFilter() throws Exception {
        MainTabActivity main = searchTab("bob@example.com", "bob123");
        search(main, "art");
        waitFor(() -> byText(screen(main), "POPULAR") != null);
        tap(main, "POPULAR");
        FragmentContentWithTitleActivity popular = follow(main, FragmentContentWithTitleActivity.class);
        assertTrue(text(popular), text(popular).contains("Popular\n19\n"));
        tap(main, "ALL");
        FragmentContentWithTitleActivity all = follow(main, FragmentContentWithTitleActivity.class);
        assertTrue(text(all), text(all).contains("All\n19\n"));
        // Raising the minimum age to 20 and broadcasting Refresh_User makes the open list reload;
        // the row showing 19 is below the new minimum and has to go.
        PreferenceHelper.getInstance(all).setInt("filter_age_min", 20);
        BaseApplication.sendLocalBroadcast(new Intent("com.torsavex.addf.Refresh_User"));
        until(() -> byText(screen(all), "19") == null);
    }

    @Test
    public void wholeListKeepsItsTitleWhenTurned() throws Exception {
        MainTabActivity main = searchTab("bob@example.com", "bob123");
        search(main, "art");
        waitFor(() -> byText(screen(main), "POPULAR") != null);
        tap(main, "POPULAR");
        ActivityController<FragmentContentWithTitleActivity> popular = Robolectric.buildActivity(
                FragmentContentWithTitleActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // recreate goes through a configuration change; the title line must still lead the screen
        // text afterwards.
        popular.recreate();
        assertTrue(text(popular.get()), text(popular.get()).startsWith("Popular\n"));
    }

    @Test
    public void filterNarrowsTheNextSearch() throws Exception {
        MainTabActivity main = searchTab("alice@example.com", "alice123");
        tap(main, "Filter");
        FilterActivity filter = follow(main, FilterActivity.class);
        tap(filter.findViewById(R.id.filter_looking_for_layout));
        FilterInterestActivity interest = open(filter, FilterInterestActivity.class);
        tap(interest, "All guys");
        giveBack(interest);
        tap(filter.findViewById(R.id.filter_age_range_layout));
        // Wheel values are ages minus 13, the lowest age offered: 5 and 19 give 18 to 32, as the
        // later assertion shows.
        pick(18 - 13, 32 - 13);
        tap(filter.findViewById(R.id.filter_social_account_layout));
        FilterSocialAccountActivity social = open(filter, FilterSocialAccountActivity.class);
        tap(social, "Kik");
        // The social screen is left with back before its result is handed over, while the interest
        // screen is already finishing after its choice.
        social.onBackPressed();
        giveBack(social);
        // Tapping Kik turned it off, leaving Snapchat & Instagram; tapping Done must then finish
        // the filter and set is_filter_set.
        assertTrue(text(filter), text(filter).contains("All guys\nAge range\n18 to 32\nSocial account\nSnapchat & Instagram\n"));
        tap(filter, "Done");
        assertTrue(filter.isFinishing());
        assertTrue(PreferenceHelper.getInstance(main).getBoolean("is_filter_set", false));
        search(main, "travel");
        waitFor(() -> byText(screen(main), "ALL") != null);
        assertTrue(text(main), text(main).contains("ALL\n30\n"));
        // The unfiltered travel search showed 30, 24 and 35; with the filter, 35 drops out, lying
        // above the chosen maximum of 32.
        assertFalse(text(main), text(main).contains("35"));
    }

    /** Sets the wheels of the latest picker and confirms. */
    public static void pick(int... values) {
        // Works on the latest alert dialog only, so the picker must be the last dialog opened.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ArrayList<NumberPicker> wheels = new ArrayList<>();
        collectPickers(picker.getWindow().getDecorView(), wheels);
        // Values go to the wheels in the order collectPickers found them; more values than wheels
        // throws IndexOutOfBoundsException, and fewer leave the rest unchanged.
        for (int i = 0; i < values.length; i++) wheels.get(i).setValue(values[i]);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted before the caller reads
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void collectPickers(View v, ArrayList<NumberPicker> into) {
        // NumberPicker is itself a ViewGroup, so the else keeps the walk from entering its inner
        // views.
        if (v instanceof NumberPicker) into.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectPickers(((ViewGroup) v).getChildAt(i), into);
    }

    @Test
    public void filterRefusesAnEmptyChoice() throws Exception {
        loginAs("alice@example.com", "alice123");
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        tap(filter.findViewById(R.id.filter_age_range_layout));
        // A minimum of 40 above a maximum of 30 is not kept: the label shows the full 13 to 99
        // range.
        pick(40 - 13, 30 - 13);
        assertTrue(text(filter), text(filter).contains("13 to 99"));
        tap(filter.findViewById(R.id.filter_social_account_layout));
        FilterSocialAccountActivity social = open(filter, FilterSocialAccountActivity.class);
        tap(social, "Snapchat");
        tap(social, "Instagram");
        // Turning off the last chosen account is refused with a toast. Kik stays true, while
        // Snapchat, read with a default of true, proves it was stored as false.
        tap(social, "Kik");
        assertEquals("Please select at least one.", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceHelper.getInstance(social).getBoolean("filter_kikk_", true));
        assertFalse(PreferenceHelper.getInstance(social).getBoolean("filter_snapchat", true));
    }

    @Test
    public void chosenCityGoesBackToTheProfileAndIsSaved() throws Exception {
        loginAs("alice@example.com", "alice123");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        tap(edit.findViewById(R.id.edit_user_city));
        FilterChooseCityActivity cities = open(edit, FilterChooseCityActivity.class);
        ((EditText) cities.findViewById(R.id.search_edit_text)).setText("san");
        waitFor(() -> byText(screen(cities), "San Francisco") != null);
        assertTrue(text(cities), text(cities).contains("Santa Monica\nSan Francisco\n"));
        tap(cities, "San Francisco");
        giveBack(cities);
        // The chosen city comes back through the activity result into the edit screen, and Done
        // then saves it to the user.
        assertEquals("San Francisco", ((TextView) edit.findViewById(R.id.edit_user_city_text)).getText().toString());
        tap(edit, "Done");
        waitFor(() -> "San Francisco".equals(UserManager.getInstance(edit).user.cityName));
    }
}
