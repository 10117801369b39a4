/*
 * Robolectric tests of the top chart opened from the home banner: today's and yesterday's podium,
 * the rows below it, my rank bar, the hall of fame, the rules countdown and the super star popup.
 * The stub server's today chart has Bob first with 3 boosts, Erin with 2 and Grace with 1.
 * Yesterday Carol led with 4 and Bob had 1. The podium text reads second, first, third. Profile
 * taps are checked through the started activity and UserProfileActivity.pendingUsers.
 */
package com.torsavex.addf.likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridViewWithHeader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsavex.addf.R;
import com.torsavex.addf.manager.CoinsManager;
import com.torsavex.addf.ui.BoostActivity;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.TabHomeFragment;
import com.torsavex.addf.ui.TopChartActivity;
import com.torsavex.addf.ui.UserProfileActivity;
import com.torsavex.addf.ui.dialog.ChartRuleDialog;
import com.torsavex.addf.ui.dialog.SuperStarDialog;
import com.torsavex.addf.util.DateUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;

/** Jobs: top charts, my rank bar, hall of fame, rules and reset countdown, yesterday's super star. */
public class LikesChartsChartTest extends LikesChartsBase {

    static TopChartActivity openCharts(String name) throws Exception {
        // startOnTab marks today's event popup as seen, so the banner tap reaches the chart.
        return tap(startOnTab(name, TabHomeFragment.class), R.id.banner_container, TopChartActivity.class);
    }

    static String screen(TopChartActivity chart) {
        return screenText(chart.getWindow().getDecorView());
    }

    @Test
    public void chartsRankTodayAndYesterdayByBoosts() throws Exception {
        TopChartActivity chart = openCharts("alice");
        // The podium reads second, first, third: Erin 2, Bob 3, Grace 1.
        until(() -> screen(chart).contains("Erin\n2\nBob\n3\nGrace\n1"));
        assertEquals(UserProfileActivity.class.getName(), startedAfterClick(chart, R.id.rank1_photo));
        // The first-place photo opens Bob's profile, who has 3 boosts.
        assertEquals("Bob", UserProfileActivity.pendingUsers.get(0).name);
        click(chart.getWindow().getDecorView(), R.id.title_yesterday);
        until(() -> screen(chart).contains("Bob\n1\nCarol\n4"));
    }

    /** Past the top three there is one row per user, none blank; Grace's row (Alice's five boosts put her fourth) opens her. */
    @Test
    public void chartRowOpensItsOwnUser() throws Exception {
        // Alice's boosts raise her to 5, which puts her first and pushes Grace into fourth place
        // below the podium.
        LikesChartsBoostTest.boost(LikesChartsBoostTest.openBoost("alice"), R.id.boost_item3);
        until(() -> CoinsManager.getInstance(RuntimeEnvironment.getApplication()).getCoins() == 20);
        TopChartActivity chart = openCharts("alice");
        until(() -> screen(chart).contains("4\nGrace"));
        ListView list = ((PullToRefreshListView) chart.findViewById(R.id.lv_chart)).getRefreshableView();
        // Exactly one row sits between the list's headers and footers, so no user is repeated or
        // blank.
        assertEquals(list.getHeaderViewsCount() + 1 + list.getFooterViewsCount(), list.getCount());
        // Position getHeaderViewsCount() is the first real row, here Grace's.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(UserProfileActivity.class.getName(), started(chart));
        assertEquals("Grace", UserProfileActivity.pendingUsers.get(0).name);
    }

    @Test
    public void myRankBarShowsMyPlaceAndBoosts() throws Exception {
        TopChartActivity chart = openCharts("bob");
        until(() -> screen(chart).contains("1\nBob\n3\nBoost Me"));
        assertEquals(BoostActivity.class.getName(), startedAfterClick(chart, R.id.chart_me_boost_me));
    }

    @Test
    public void hallOfFameListsPastStarsNewestFirst() throws Exception {
        TopChartActivity chart = openCharts("alice");
        click(chart.getWindow().getDecorView(), R.id.title_hall);
        settle();
        GridView hall = ((PullToRefreshGridViewWithHeader) chart.findViewById(R.id.gv_chart)).getRefreshableView();
        // The hall grid fills from a server reply, so the test waits for its two entries before
        // reading the text.
        until(() -> hall.getCount() == 2);
        settle();
        assertTrue(screen(chart), screen(chart).contains("Carol\n" + LocalDate.now().minusDays(1) + "\nGrace\n2024-04-30"));
        // Position 1 is the older entry, Grace.
        hall.performItemClick(null, 1, 1);
        assertEquals(UserProfileActivity.class.getName(), started(chart));
        assertEquals("Grace", UserProfileActivity.pendingUsers.get(0).name);
    }

    @Test
    public void rulesCountDownToTheEasternMidnightReset() throws Exception {
        TopChartActivity chart = openCharts("alice");
        click(chart.getWindow().getDecorView(), R.id.title_right);
        ChartRuleDialog rules = showing(ChartRuleDialog.class);
        // The countdown is filled in as HH:MM:SS, eight characters, once it starts ticking.
        until(() -> ((android.widget.TextView) rules.findViewById(R.id.rule_reset_time)).getText().length() == 8);
        String[] shown = ((android.widget.TextView) rules.findViewById(R.id.rule_reset_time)).getText().toString().split(":");
        int left = Integer.parseInt(shown[0]) * 3600 + Integer.parseInt(shown[1]) * 60 + Integer.parseInt(shown[2]);
        // The reset is midnight at fixed UTC-5. At 19:00 there, toSecondOfDay is 68400, so 86400 -
        // 68400 = 18000 seconds, shown as 05:00:00. Ten seconds of slack cover the time between
        // the two readings.
        int expected = 86400 - LocalTime.now(ZoneOffset.ofHours(-5)).toSecondOfDay();
        assertTrue(left + " vs " + expected, Math.abs(left - expected) < 10);
        click(rules.getWindow().getDecorView(), R.id.btn_rule_ok);
        assertTrue(!rules.isShowing());
    }

    @Test
    public void yesterdaysSuperStarPopsUpOncePerDay() throws Exception {
        MainTabActivity main = startOnTab("alice", TabHomeFragment.class);
        // The home tab fetches yesterday's super star and keeps it in preferences, and the chart's
        // popup is built from that.
        until(() -> !prefs().getString("day_super_user_get", "").isEmpty());
        TopChartActivity chart = tap(main, R.id.banner_container, TopChartActivity.class);
        SuperStarDialog star = showing(SuperStarDialog.class);
        String text = screenText(star.getWindow().getDecorView());
        // Carol is yesterday's star with 4 boosts, dated the day before today.
        assertTrue(text, text.contains("Carol") && text.contains(LocalDate.now().minusDays(1).toString()) && text.contains("4"));
        click(star.getWindow().getDecorView(), R.id.chart_top_photo);
        assertEquals(UserProfileActivity.class.getName(), started(chart));
        // The popup stamps the server date, so a second opening of the chart the same day shows no
        // popup.
        assertEquals(DateUtil.getServerDate(), prefs().getString("day_super_start_dialog_pop", ""));
        tap(main, R.id.banner_container, TopChartActivity.class);
        assertNull(showing(SuperStarDialog.class));
    }

    static String startedAfterClick(TopChartActivity chart, int id) {
        // The returned name is that of the next activity the chart asked to start after the tap.
        click(chart.getWindow().getDecorView(), id);
        return started(chart);
    }
}
