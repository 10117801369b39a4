package com.torsavex.addf.misc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.torsavex.addf.AppTestBase;
import com.torsavex.addf.R;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.SplashActivity;
import com.torsavex.addf.view.tab.TabView;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Helpers for the messages, invite, settings and push tests: app singletons start fresh, the clock can move. */
public abstract class MessagesSettingsBase extends AppTestBase {
    /** Static state outlives a test in the shared sandbox: these classes' singletons, caches and flags are reset. */
    private static final String[] SINGLETONS = {"tool.common.utils.PreferenceHelper", "manager.UserManager",
            "manager.GlobalParams", "manager.RateManager", "manager.CoinsManager", "manager.LauncherPackageCache",
            "manager.ServerTimeSync", "manager.AdvertisingIdManager", "manager.AppUpdateManager", "manager.FcmTokenUploader",
            "manager.BoostManager", "manager.ProfileCompletion", "manager.SignManager", "manager.RedPointNotifier",
            "config.DeviceInfo", "manager.DialogStack", "ui.dialog.DailyRewardDialog", "ui.TabMessagesFragment",
            "butterknife.internal.DebouncingOnClickListener"};

    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> launched = new java.util.ArrayList<>();

    /** Screens and dialogs opened by a test are closed after it, so none keeps posting work (pager and reward timers) into later tests. */
    @After
    public void closeScreens() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            try {
                if (d.isShowing()) d.dismiss();
            } catch (RuntimeException ignored) {
            }
        }
        for (org.robolectric.android.controller.ActivityController<?> c : launched) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    @Before
    @After
    public void freshSingletons() throws Exception {
        RxJavaPlugins.reset();
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name.startsWith("tool.") ? "com." + name : name.startsWith("butter") ? name : "com.torsavex.addf." + name);
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                f.setAccessible(true);
                if (f.getType() == c || f.getType() == String.class) f.set(null, null);
                else if (f.getType() == boolean.class) f.set(null, !f.getName().equals("isShowing"));
                else if (f.getType() == long.class) f.set(null, 0L);
                else if (f.getType() == java.util.List.class) ((java.util.List<?>) f.get(null)).clear();
            }
        }
    }

    /** RxUtil delays end at once (their sleep is interrupted), as if the time had passed. */
    protected static void skipDelays() {
        RxJavaPlugins.setScheduleHandler(r -> () -> {
            if (Thread.currentThread().getName().startsWith("RxCached")) Thread.currentThread().interrupt();
            r.run();
        });
    }

    /** Runs the main looper with its clock moving until the condition holds. */
    protected static void settle(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The app from its launcher to the main tabs, with the start-up requests answered. */
    protected MainTabActivity startApp() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainTabActivity main = follow(splash, MainTabActivity.class);
        pass(1500);
        while (nextStarted() != null) ;
        return main;
    }

    /** Starts the activity the given one asked for last and keeps its controller (pause, resume, new intents). */
    protected <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> launch(
            android.app.Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(expected, next).setup();
        launched.add(c);
        return c;
    }

    protected static void openTab(MainTabActivity main, int index) throws Exception {
        ((TabView) main.findViewById(R.id.tab_view)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Dialog dialog) {
        return screenText(dialog.getWindow().getDecorView());
    }

    protected static Intent nextStarted() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets the given time pass with the main looper running. */
    protected static void pass(long millis) throws Exception {
        long until = System.currentTimeMillis() + millis;
        settle(() -> System.currentTimeMillis() > until);
    }
}
