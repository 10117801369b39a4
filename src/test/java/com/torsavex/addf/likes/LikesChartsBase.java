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

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Stream;

/** Helpers for the likes/charts job tests: a fresh app state per test, start on a tab, tap through. */
abstract class LikesChartsBase extends AppTestBase {

    /** The app's singletons outlive the Robolectric application between tests; start each test without them. */
    @Before
    public void freshSingletons() throws Exception {
        // Endless view animations (the chart's sunshine) would keep an unpaused choreographer busy forever.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // ButterKnife re-arms its clicks with a posted message, which a test that ends at once never runs.
        Field armed = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        armed.setAccessible(true);
        armed.set(null, true);
        com.torsavex.addf.iap.CoinsVipStore.close();
        // Receivers of an earlier test's screens would still hear this test's broadcasts.
        Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Requests still in flight from an earlier test would answer into its screens.
        Field manager = com.torsavex.addf.http.RequestManager.class.getDeclaredField("instance"), queue = com.torsavex.addf.http.RequestManager.class.getDeclaredField("requestQueue");
        manager.setAccessible(true);
        queue.setAccessible(true);
        if (manager.get(null) != null) {
            com.android.volley.RequestQueue old = (com.android.volley.RequestQueue) queue.get(manager.get(null));
            old.cancelAll(r -> true);
            old.stop();
        }
        Path root = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(root.resolve("com"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = root.relativize(p).toString();
                if (!name.endsWith(".class") || name.contains("$") || name.endsWith("BaseApplication.class")) continue;
                if (!name.startsWith("com/torsavex/addf/manager") && !name.startsWith("com/torsavex/addf/http") && !name.startsWith("com/tool/common/utils")) continue;
                Class<?> c = Class.forName(name.replace(File.separatorChar, '.').replace(".class", ""), false, getClass().getClassLoader());
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                    f.setAccessible(true);
                    if (f.getType() == c) f.set(null, null);
                    else if (Map.class.isAssignableFrom(f.getType()) && f.get(null) != null) ((Map<?, ?>) f.get(null)).clear();
                    else if (java.util.Collection.class.isAssignableFrom(f.getType()) && f.get(null) != null) ((java.util.Collection<?>) f.get(null)).clear();
                }
            }
        }
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Like waitFor, but lets the paused choreographer's frames run (a pending traversal holds back plain messages). */
    static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Boolean.TRUE.equals(condition.call())) return;
        }
        throw new AssertionError("timed out waiting");
    }

    static void login(String name) throws Exception {
        Boolean[] ok = new Boolean[1];
        com.torsavex.addf.manager.UserManager.getInstance(RuntimeEnvironment.getApplication())
                .login(RuntimeEnvironment.getApplication(), name + "@example.com", name + "123", r -> ok[0] = r);
        until(() -> ok[0] != null);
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
        login(name);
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
