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
        for (String c : new String[]{"com.tool.common.utils.PreferenceHelper", "manager.UserManager", "manager.GlobalParams",
                "manager.CoinsManager", "manager.BoostManager", "ads.InterstitialManager", "http.AppApi", "http.RequestManager"}) {
            java.lang.reflect.Field f = Class.forName(c.startsWith("com.") ? c : "com.torsavex.addf." + c).getDeclaredField("instance");
            f.setAccessible(true);
            Object old = f.get(null);
            if (old instanceof com.torsavex.addf.http.RequestManager) ((com.android.volley.RequestQueue) field(old, "requestQueue")).stop();
            f.set(null, null);
        }
        com.torsavex.addf.manager.ActivityStack.activities.clear();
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
        return startController().get();
    }

    /** Starts the app; screens the main tabs open by themselves at the start (the Facebook connect offer) are set aside. */
    static org.robolectric.android.controller.ActivityController<MainTabActivity> startController() {
        org.robolectric.android.controller.ActivityController<MainTabActivity> main =
                followController(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainTabActivity.class);
        while (started(main.get()) != null) ;
        return main;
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

    /** The profile page now on screen in a UserProfileActivity. */
    static com.torsavex.addf.ui.UserProfileFragment page(com.torsavex.addf.ui.UserProfileActivity profile) {
        for (Fragment f : profile.getSupportFragmentManager().getFragments())
            if (f instanceof com.torsavex.addf.ui.UserProfileFragment && f.getUserVisibleHint()) return (com.torsavex.addf.ui.UserProfileFragment) f;
        throw new AssertionError("no profile page shown");
    }

    /** Opens the profile of the named user from the Home All page of a started app. */
    static com.torsavex.addf.ui.UserProfileActivity openFromAll(MainTabActivity main, String name) throws Exception {
        com.torsavex.addf.ui.HomeAllFragment all = homePage(main, com.torsavex.addf.ui.HomeAllFragment.class);
        com.torsavex.addf.adapter.UserListAdapter adapter = field(all, "adapter");
        until(() -> adapter.getItems().size() > 0);
        int i = 0;
        while (!adapter.getItems().get(i).name.equals(name)) i++;
        ((android.widget.AdapterView<?>) field(all, "refreshableGrid")).performItemClick(null, 4 + i, 0);
        return follow(main, com.torsavex.addf.ui.UserProfileActivity.class);
    }

    /** Like follow, but hands back the controller so the test can pause and resume the screen. */
    static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> followController(
            android.app.Activity from, Class<T> expected) {
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Sets a remote config value on the replacement server (what GET /v1/zhipei/juquan will answer). */
    static void serverConfig(String key, Object value) throws Exception {
        java.lang.reflect.Field api = com.torsavex.addf.stubserver.StubServer.class.getDeclaredField("api");
        api.setAccessible(true);
        org.json.JSONObject config = field(api.get(null), "config");
        config.put(key, value);
    }

    /** The class name of the activity the given one asked for last (without starting it). */
    static String started(android.app.Activity from) {
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
