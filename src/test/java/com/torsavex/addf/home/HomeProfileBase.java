package com.torsavex.addf.home;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.torsavex.addf.AppTestBase;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.SplashActivity;
import com.torsavex.addf.ui.TabHomeFragment;

import org.robolectric.Robolectric;


/** Helpers for the home and profile tests: the app's start, the home pages and profiles. */
abstract class HomeProfileBase extends AppTestBase {

    static java.util.List<String> names(java.util.List<com.torsavex.addf.model.User> users) {
        java.util.List<String> n = new java.util.ArrayList<>();
        for (com.torsavex.addf.model.User u : users) n.add(u.name);
        return n;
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
        return profileController(main, name).get();
    }

    static org.robolectric.android.controller.ActivityController<com.torsavex.addf.ui.UserProfileActivity> profileController(
            MainTabActivity main, String name) throws Exception {
        com.torsavex.addf.ui.HomeAllFragment all = homePage(main, com.torsavex.addf.ui.HomeAllFragment.class);
        com.torsavex.addf.adapter.UserListAdapter adapter = field(all, "adapter");
        until(() -> adapter.getItems().size() > 0);
        int i = 0;
        while (!adapter.getItems().get(i).name.equals(name)) i++;
        allCell(all, 1 + i);
        return followController(main, com.torsavex.addf.ui.UserProfileActivity.class);
    }

    /** Taps cell n of the All grid (cell 0 is the Boost header); the banner above takes one grid row. */
    static void allCell(com.torsavex.addf.ui.HomeAllFragment all, int n) throws Exception {
        android.widget.GridView grid = field(all, "refreshableGrid");
        grid.performItemClick(null, Math.max(1, grid.getNumColumns()) + n, 0);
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

    /** The class name of the next activity asked for and not yet taken (without starting it), or null. */
    static String started(android.app.Activity from) {
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
