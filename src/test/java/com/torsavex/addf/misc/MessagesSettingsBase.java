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
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the messages, invite, settings and push tests: the app's start, screens closed after a test, the clock can move. */
public abstract class MessagesSettingsBase extends AppTestBase {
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

    /** RxUtil delays end at once (their sleep is interrupted), as if the time had passed. */
    protected static void skipDelays() {
        RxJavaPlugins.setScheduleHandler(r -> () -> {
            if (Thread.currentThread().getName().startsWith("RxCached")) Thread.currentThread().interrupt();
            r.run();
        });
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
        until(100, () -> System.currentTimeMillis() > until);
    }
}
