package com.torsavex.addf.home;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torsavex.addf.AppTestBase;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.SplashActivity;
import com.torsavex.addf.ui.TabHomeFragment;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Helpers for the home and profile tests: fresh app singletons, a running clock, the home pages. */
abstract class HomeProfileBase extends AppTestBase {

    /** App singletons outlive a test in Robolectric's sandbox; each test starts without them. */
    @Before
    public void freshSingletons() throws Exception {
        for (String c : new String[]{"manager.UserManager", "manager.GlobalParams", "manager.CoinsManager", "http.AppApi"}) {
            java.lang.reflect.Field f = Class.forName("com.torsavex.addf." + c).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        com.torsavex.addf.ui.HomeNearbyFragment.latitude = 0;
        com.torsavex.addf.ui.HomeNearbyFragment.longitude = 0;
    }

    /** Like waitFor, but lets the main looper's clock run, so posted delays (refreshDelayed) fire. */
    static void until(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    static MainTabActivity start() {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainTabActivity.class);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T homePage(MainTabActivity main, Class<T> type) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(TabHomeFragment.class.getName());
        for (Fragment f : home.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                @SuppressWarnings("unchecked") T v = (T) f.get(owner);
                return v;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The class name of the activity the given one asked for last (without starting it). */
    static String started(android.app.Activity from) {
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
