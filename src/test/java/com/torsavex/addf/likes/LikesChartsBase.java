package com.torsavex.addf.likes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torsavex.addf.AppTestBase;
import com.torsavex.addf.R;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.SplashActivity;
import com.torsavex.addf.view.tab.TabBadge;
import com.torsavex.addf.view.tab.TabItem;
import com.torsavex.addf.view.tab.TabView;
import com.tool.common.utils.PreferenceHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Helpers for the likes/charts job tests: start on a tab, tap through. */
abstract class LikesChartsBase extends AppTestBase {

    /** Endless view animations (the chart's sunshine) would keep an unpaused choreographer busy forever. */
    @Before
    public void pauseFrames() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Logs in, starts the app from its launcher and opens the tab showing the given fragment (today's event popup already seen). */
    static MainTabActivity startOnTab(String name, Class<?> tab) throws Exception {
        prefs().putString("day_activity_dialog_pop", com.torsavex.addf.util.DateUtil.getDate());
        return start(name, tab);
    }

    /** Starts with today's check-in status already asked, so no daily reward dialog queues up. */
    static MainTabActivity start(String name, Class<?> tab) throws Exception {
        prefs().putString("daily_request_date", com.torsavex.addf.util.DateUtil.getDate());
        loginAs(name + "@example.com", name + "123");
        MainTabActivity main = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainTabActivity.class);
        badge(main, tab).performClick();
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    static TabBadge badge(MainTabActivity main, Class<?> tab) {
        TabView tabs = main.findViewById(R.id.tab_view);
        for (int i = 0; ; i++) if (((TabItem) tabs.getChildAt(i).getTag()).clazz == tab) return (TabBadge) tabs.getChildAt(i);
    }

    static <T extends Activity> T tap(Activity from, int id, Class<T> next) {
        click(from.getWindow().getDecorView(), id);
        return follow(from, next);
    }

    /** Taps a view after pending frames ran (ButterKnife's debounced clicks re-arm on a posted message). */
    static void click(android.view.View root, int id) {
        settle();
        root.findViewById(id).performClick();
    }

    static String dialogText() {
        return screenText(latestDialog());
    }

    static android.view.View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The last shown dialog of the given class that is still on screen, or null. */
    static <T extends android.app.Dialog> T showing(Class<T> type) {
        T found = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
        return found;
    }

    static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }
}
