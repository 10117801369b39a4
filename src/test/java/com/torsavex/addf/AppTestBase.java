package com.torsavex.addf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BaseApi;
import com.torsavex.addf.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Runs each test against fresh in-process replacement servers on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.DeviceSurfaceView.class)
public abstract class AppTestBase {
    protected String base;

    /** Activities alive in this test; a real process would end them with it (their timers and receivers too). */
    private final java.util.Set<Activity> alive = new java.util.LinkedHashSet<>();

    @Before
    public void startServers() throws Exception {
        org.robolectric.RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(
                new android.app.Application.ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity a, android.os.Bundle b) { alive.add(a); }
                    public void onActivityDestroyed(Activity a) { alive.remove(a); }
                    public void onActivityStarted(Activity a) {}
                    public void onActivityResumed(Activity a) {}
                    public void onActivityPaused(Activity a) {}
                    public void onActivityStopped(Activity a) {}
                    public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {}
                });
        // As Android does for apps targeting below Q (the manifest says 28): SparseArray past its size doesn't throw.
        android.util.UtilConfig.setThrowExceptionForUpperArrayOutOfBounds(false);
        base = StubServer.start();
        BaseApi.BASE_URL = base;
        AppApi.UPLOAD_URL = base + "/v1/upload/photo";
        ShadowMediaPlayer.setMediaInfoProvider(AppTestBase::movie);
    }

    @After
    public void stopServers() throws Exception {
        for (Activity a : new java.util.ArrayList<>(alive)) {
            try {
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
            } catch (RuntimeException e) {
                // already torn down
            }
        }
        StubServer.stop();
        freshProcess();
    }

    /** The app's singletons outlive a Robolectric test; a real process would start without them. */
    private static void freshProcess() throws Exception {
        for (String name : SINGLETONS) {
            java.lang.reflect.Field f = Class.forName(name).getDeclaredField(name.endsWith("LocalBroadcastManager") ? "mInstance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        java.lang.reflect.Field ads = com.torsavex.addf.manager.AdController.class.getDeclaredField("instances");
        ads.setAccessible(true);
        ((java.util.Map<?, ?>) ads.get(null)).clear();
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        com.torsavex.addf.manager.ActivityStack.activities.clear();
        com.torsavex.addf.manager.ActivityStack.defaultType = com.torsavex.addf.manager.ActivityStack.TYPE_FIRST;
    }

    private static final String[] SINGLETONS = {"com.tool.common.utils.PreferenceHelper",
            "android.support.v4.content.LocalBroadcastManager", "com.torsavex.addf.http.AppApi",
            "com.torsavex.addf.http.RequestManager", "com.torsavex.addf.manager.UserManager",
            "com.torsavex.addf.manager.GlobalParams", "com.torsavex.addf.manager.CoinsManager",
            "com.torsavex.addf.manager.IapCoinsManager", "com.torsavex.addf.manager.BoostManager",
            "com.torsavex.addf.manager.SignManager", "com.torsavex.addf.manager.ProfileCompletion",
            "com.torsavex.addf.manager.RateManager", "com.torsavex.addf.manager.ActivityManager",
            "com.torsavex.addf.manager.ServerTimeSync", "com.torsavex.addf.manager.RedPointNotifier",
            "com.torsavex.addf.manager.AppUpdateManager", "com.torsavex.addf.manager.LauncherPackageCache",
            "com.torsavex.addf.manager.FcmTokenUploader", "com.torsavex.addf.manager.AdvertisingIdManager",
            "com.torsavex.addf.manager.PhotoUploader", "com.torsavex.addf.manager.BitmapFileCache",
            "com.torsavex.addf.ads.InterstitialManager", "com.valbelix.library.tapjoy.TapjoyManager",
            "com.valbelix.library.offerwall.FyberOfferwall", "com.torsavex.addf.library.chat.api.VideoChatApi",
            "com.torsavex.addf.library.chat.match.MatchManager", "com.torsavex.addf.library.chat.match.RtcManager",
            "com.torsavex.addf.library.chat.match.ChatMatchManager",
            "com.torsavex.addf.library.chat.match.VideoLoadManager",
            "com.torsavex.addf.library.chat.detect.FaceDetectionManager"};

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Logs in a seeded account through UserManager, as LoginActivity does, and waits for the reply. */
    protected static void loginAs(String email, String password) throws Exception {
        final android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        final Boolean[] result = new Boolean[1];
        com.torsavex.addf.manager.UserManager.getInstance(context).login(context, email, password, ok -> result[0] = ok);
        waitFor(() -> result[0] != null);
        org.junit.Assert.assertTrue("login failed for " + email, result[0]);
    }

    /** The visible texts of a view tree, in drawing order (what a person reads on the screen). */
    public static String screenText(android.view.View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(android.view.View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started from " + from, next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * The device's media player streams a video url from its server: a served movie (an mp4 whose mvhd box gives its
     * length) prepares and plays that long; anything else fails in setDataSource, as there.
     */
    private static ShadowMediaPlayer.MediaInfo movie(DataSource source) {
        try (java.io.InputStream in = new java.net.URL(ReflectionHelpers.<String>getField(source, "dataSource")).openStream()) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(com.google.common.io.ByteStreams.toByteArray(in));
            for (int i = 0; i + 24 <= b.limit(); i++)
                if (b.getInt(i) == 0x6d766864 /* mvhd */ && b.get(i + 4) == 0 && b.getInt(i + 16) > 0)
                    return new ShadowMediaPlayer.MediaInfo((int) (b.getInt(i + 20) * 1000L / b.getInt(i + 16)), 0);
        } catch (java.io.IOException e) {
            // not served: no movie
        }
        return null;
    }

    /** A SurfaceView's surface is created once the view is attached to a window, as the device's compositor does. */
    @Implements(android.view.SurfaceView.class)
    public static class DeviceSurfaceView extends ShadowSurfaceView {
        @Implementation
        @Override
        protected void onAttachedToWindow() {
            realView.post(() -> {
                for (android.view.SurfaceHolder.Callback c : new java.util.ArrayList<>(getFakeSurfaceHolder().getCallbacks()))
                    c.surfaceCreated(getFakeSurfaceHolder());
            });
        }
    }
}
