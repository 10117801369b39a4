package com.torsavex.addf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BaseApi;
import com.torsavex.addf.stubserver.StubServer;
import com.torsavex.addf.util.FacebookTokenHelper;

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
@Config(shadows = {AppTestBase.DeviceAudioRecord.class, AppTestBase.DeviceMediaImages.class,
        AppTestBase.DeviceSurfaceView.class})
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
        FacebookTokenHelper.graphUrl = base + "/graph/";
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

    /** The app's singletons and static state outlive a Robolectric test; a real process would start without them. */
    private static void freshProcess() throws Exception {
        java.lang.reflect.Field queue = com.torsavex.addf.http.RequestManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        for (String name : SINGLETONS) {
            java.lang.reflect.Field f = Class.forName(name).getDeclaredField(name.endsWith("LocalBroadcastManager") ? "mInstance" : "instance");
            f.setAccessible(true);
            // Requests still in flight would answer into the next test's screens.
            if (f.get(null) instanceof com.torsavex.addf.http.RequestManager) {
                com.android.volley.RequestQueue old = (com.android.volley.RequestQueue) queue.get(f.get(null));
                old.cancelAll(r -> true);
                old.stop();
            }
            f.set(null, null);
        }
        reset(com.torsavex.addf.manager.AdController.class, "instances");
        reset(android.support.v4.content.FileProvider.class, "sCache");
        reset(com.torsavex.addf.config.DeviceInfo.class, "webUserAgent", "appUserAgent", "deviceUuid");
        reset(io.agora.rtc.RtcEngine.class, "channels", "current");
        java.lang.reflect.Field armed = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        armed.setAccessible(true);
        armed.set(null, true);
        com.torsavex.addf.manager.ActivityStack.activities.clear();
        com.torsavex.addf.manager.ActivityStack.defaultType = com.torsavex.addf.manager.ActivityStack.TYPE_FIRST;
        com.torsavex.addf.manager.DialogStack.dialogs.clear();
        com.torsavex.addf.manager.ServerTimeSync.timeOffset = 0;
        com.torsavex.addf.manager.FilterSettings.isFilterSet = false;
        com.torsavex.addf.ui.HomeNearbyFragment.latitude = 0;
        com.torsavex.addf.ui.HomeNearbyFragment.longitude = 0;
        com.torsavex.addf.ui.TabMessagesFragment.shouldCancelRedPoint = true;
        com.torsavex.addf.ui.dialog.DailyRewardDialog.isShowing = false;
        com.torsavex.addf.model.ThirdPartySignUpForm.sharedOptions = null;
        com.facebook.AccessToken.setCurrentAccessToken(null);
        com.facebook.accountkit.AccountKit.setCurrentAccessToken(null);
        com.valbelix.library.iap.googleplay.util.IabHelper.store = null;
        io.reactivex.plugins.RxJavaPlugins.reset();
    }

    /** Sets the named static fields back to null (maps are emptied). */
    private static void reset(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            if (f.get(null) instanceof java.util.Map) ((java.util.Map<?, ?>) f.get(null)).clear();
            else f.set(null, null);
        }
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

    // ---- The host's microphone and photo store answer as a device's do.

    /** A device's minimum recording buffer is whole frames, 20 ms of them (Robolectric's ShadowAudioRecord, replaced here, can split a stereo frame; the app only probes the microphone). */
    @Implements(android.media.AudioRecord.class)
    public static class DeviceAudioRecord {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return sampleRate / 50 * channelCount * android.media.AudioFormat.getBytesPerSample(audioFormat);
        }
    }

    /** A device decodes the image the uri holds (Robolectric's answers a blank 100x100 bitmap). */
    @Implements(android.provider.MediaStore.Images.Media.class)
    public static class DeviceMediaImages {
        @Implementation
        protected static android.graphics.Bitmap getBitmap(android.content.ContentResolver resolver, android.net.Uri uri) throws java.io.IOException {
            try (java.io.InputStream in = resolver.openInputStream(uri)) {
                return android.graphics.BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads); its clock stays. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        until(0, condition);
    }

    /** Like waitFor, but the main looper's clock runs too, so posted delays fire. */
    protected static void until(Callable<Boolean> condition) throws Exception {
        until(50, condition);
    }

    /** Runs the main looper, its clock moving on by the given step each round, until the condition holds. */
    protected static void until(long stepMillis, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(stepMillis));
            if (Boolean.TRUE.equals(condition.call())) return;
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs the main looper until every request the app sent is answered (a reply that lands after a tap's would undo it). */
    protected static void waitForReplies() throws Exception {
        Object queue = org.robolectric.util.ReflectionHelpers.getField(
                com.torsavex.addf.http.RequestManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()), "requestQueue");
        java.util.Set<?> sent = org.robolectric.util.ReflectionHelpers.getField(queue, "mCurrentRequests");
        until(() -> {
            synchronized (sent) {
                return sent.isEmpty();
            }
        });
    }

    /** Logs in a seeded account through UserManager, as LoginActivity does, and waits for the reply. */
    protected static void loginAs(String email, String password) throws Exception {
        final android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        final Boolean[] result = new Boolean[1];
        com.torsavex.addf.manager.UserManager.getInstance(context).login(context, email, password, ok -> result[0] = ok);
        until(() -> result[0] != null);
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
