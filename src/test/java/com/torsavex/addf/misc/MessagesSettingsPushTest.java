/*
 * Drives the app's background jobs under Robolectric and checks what they leave behind. A token
 * refresh runs through the instance-ID service and is compared with the stored preference. Push
 * bundles go to the messaging service, and the posted notifications and their intents are
 * inspected. The alarm armed at start-up is read back and its saved intent replayed into the
 * check-in service. Simulated network fixes are fed to the location manager until the stored city
 * changes.
 */
package com.torsavex.addf.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.service.DailyCheckinService;
import com.torsavex.addf.service.MyFirebaseInstanceIDService;
import com.torsavex.addf.service.MyFirebaseMessagingService;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.WebVActivity;
import com.tool.common.utils.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** Jobs: push token, push messages, the check-in reminder, location while the app runs. */
public class MessagesSettingsPushTest extends MessagesSettingsBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Hands the messaging service a message as the push host does. */
    private static void push(String... keyValues) {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        // Arguments alternate key then value, so keyValues must have even length; with an odd
        // count the last keyValues[i + 1] is out of range. A later pair with the same key
        // overwrites an earlier one, "from" included.
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(data))
                .create().startCommand(0, 1);
    }

    /** A refreshed token is kept and sent to the server. */
    @Test
    public void refreshedTokenIsRegistered() throws Exception {
        loginAs("alice@example.com", "alice123");
        // Running the instance-ID service once with the INSTANCE_ID_EVENT intent is what triggers
        // the refresh; the login comes first.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        // The value stored under latest_fcm_token must equal whatever token the library now
        // reports, so the check holds for any token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), PreferenceHelper.getInstance(app()).getString("latest_fcm_token", null));
    }

    /** A web push shows a notification that opens the page; back from it goes to the main screen. */
    @Test
    public void webPushOpensPageThenMain() throws Exception {
        push("title", "News", "body", "New terms", "image", base + "/v1/images/push.png",
                "router", "webview?title=Terms&url=http://www.socialhub.example/site/terms");
        // The notification may be posted after push returns, so the test waits for exactly one
        // before reading index 0.
        until(() -> notifications().size() == 1);
        Notification n = notifications().get(0);
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New terms", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WebVActivity.class.getName(), open.getComponent().getClassName());
        // push_from is read with default 0, so 1 proves the opening intent was marked as coming
        // from a push.
        assertEquals(1, open.getIntExtra("push_from", 0));
        WebVActivity web = Robolectric.buildActivity(WebVActivity.class, open).setup().get();
        assertEquals("http://www.socialhub.example/site/terms", shadowOf((android.webkit.WebView) web.findViewById(com.torsavex.addf.R.id.wv_web)).getLastLoadedUrl());
        web.onBackPressed();
        assertEquals(MainTabActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    /** A profile push and a push without text show nothing. */
    @Test
    public void profileOrEmptyPushShowsNothing() throws Exception {
        push("title", "Hi", "body", "Someone viewed you", "router", "profile");
        push("title", "Hi", "router", "");
        // Lets 1000 ms pass so that a notification posted late by either push would still fail the
        // empty check.
        pass(1000);
        assertTrue(notifications().isEmpty());
    }

    /** Once the config asks for it, the start arms tomorrow's reminder; it shows the server's text and re-arms. */
    @Test
    public void checkInReminderShowsAndRearms() throws Exception {
        startApp();
        // The first start only has to bring checkinRemind to true; the second start, with the flag
        // already set, is the one expected to arm the alarm.
        until(() -> GlobalParams.getInstance(app()).checkinRemind);
        startApp();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The trigger time is read in the default time zone and must fall at hour 12 on the day
        // after today. Both sides use DAY_OF_YEAR of calendars, so on the last day of a year both
        // roll to day 1.
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The PendingIntent's saved intent is delivered straight to the check-in service, which is
        // what the alarm would deliver when it fires.
        Robolectric.buildService(DailyCheckinService.class, fired).create().startCommand(0, 1);
        until(() -> notifications().size() == 1);
        Notification n = notifications().get(0);
        assertEquals("Daily reward", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainTabActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, PreferenceHelper.getInstance(app()).getInt("local_daily_notification_count", 0));
    }

    /** After seven reminders the chain is not armed again. */
    @Test
    public void eighthReminderDoesNotRearm() throws Exception {
        startApp();
        until(() -> GlobalParams.getInstance(app()).checkinRemind);
        // Presetting the counter to 7 puts this firing past the limit: the notification still
        // shows, the counter stays 7 and no alarm is pending afterwards.
        PreferenceHelper.getInstance(app()).putInt("local_daily_notification_count", 7);
        Robolectric.buildService(DailyCheckinService.class, new Intent(app(), DailyCheckinService.class).putExtra("flag_notification", true))
                .create().startCommand(0, 1);
        until(() -> notifications().size() == 1);
        assertEquals(7, PreferenceHelper.getInstance(app()).getInt("local_daily_notification_count", 0));
        assertNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    private static LocationManager locating() {
        // Coarse permission plus an enabled network provider let the app's location requests be
        // answered by simulated fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return lm;
    }

    /** What the home page's nearby list announces when it loses location. */
    private static void locationServiceOk(boolean ok) throws Exception {
        com.torsavex.addf.BaseApplication.sendLocalBroadcast(
                new Intent("com.torsavex.addf.Location_Service_Ok").putExtra("location_service_is_ok", ok));
        pass(500);
    }

    private static String city() {
        // Returns an empty string when nothing is stored; once set, the value is JSON object text
        // holding lat and the server's city name.
        return PreferenceHelper.getInstance(app()).getString("user_city", "");
    }

    /** Once the nearby list has a fix, the main screen follows the device (a garbage collection between fixes too) and stores where it is, named by the server. */
    @Test
    public void locationUpdatesFollowTheDevice() throws Exception {
        LocationManager lm = locating();
        startApp();
        // The device keeps reporting where it is until the app has asked for and stored it.
        until(() -> {
            shadowOf(lm).simulateLocation(at(34.05, -118.24));
            return city().contains("Los Angeles");
        });
        // A collection runs and the main looper is advanced 61 seconds before the second position,
        // so a newly stored lat proves updates survive both.
        System.gc();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        until(() -> {
            shadowOf(lm).simulateLocation(at(40.71, -74.0));
            // optDouble yields NaN when lat is absent, and NaN never equals 40.71, so the loop
            // keeps simulating until the new fix is stored.
            return new JSONObject(city()).optDouble("lat") == 40.71;
        });
    }

    /** When location stops working the updates stop. */
    @Test
    public void locationStopsWithTheService() throws Exception {
        LocationManager lm = locating();
        startApp();
        until(() -> {
            shadowOf(lm).simulateLocation(at(34.05, -118.24));
            return city().contains("Los Angeles");
        });
        // With the service reported as failing, the later fix at 40.71 must not replace the stored
        // 34.05; a delta of 0 demands the exact value.
        locationServiceOk(false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        shadowOf(lm).simulateLocation(at(40.71, -74.0));
        pass(1000);
        assertEquals(34.05, new JSONObject(city()).optDouble("lat"), 0);
    }

    private static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Accuracy, wall time and elapsed-realtime nanos are all filled so the fix looks complete
        // and current to whoever receives it.
        l.setAccuracy(50);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }
}
