/*
 * Posts a daily check-in reminder notification and reschedules itself by alarm. scheduleDailyAlarm
 * resets a stored counter and sets an alarm for a random minute past noon tomorrow; that alarm
 * starts this service with "flag_notification". Each such start shows a notification built from
 * the GlobalParams title, message and optional image, then sets the next alarm and increments the
 * counter. Once the counter exceeds 6, no further alarm is set, so the chain ends until
 * scheduleDailyAlarm runs again. Nothing is scheduled while GlobalParams.checkinRemind is false.
 */
package com.torsavex.addf.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.util.BitmapProcessor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tool.common.utils.PreferenceHelper;

import java.util.Calendar;

public class DailyCheckinService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a start with this extra set to true, as the alarm's intent sets it, shows and
        // reschedules; any other start just asks the service to stop.
        boolean isNotificationFlag = intent.getBooleanExtra("flag_notification", false);
        if (isNotificationFlag) {
            // The notification is attempted before the counter check, so the start that ends the
            // chain still shows its reminder.
            loadIconAndNotify();
            setDailyAlarm(this, true);
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * An empty title suppresses the reminder entirely. An empty image URL posts it straight away
     * with the launcher icon; otherwise posting waits for Glide's success or failure callback.
     */
    private void loadIconAndNotify() {
        final String title = GlobalParams.getInstance(this).checkinRemindTitle;
        final String message = GlobalParams.getInstance(this).checkinRemindMessage;
        if (TextUtils.isEmpty(title)) {
            return;
        }
        String checkinRemindImage = GlobalParams.getInstance(this).checkinRemindImage;
        if (TextUtils.isEmpty(checkinRemindImage)) {
            showCheckinNotification(title, message, null);
        } else {
            Glide.with(this)
                    .load(checkinRemindImage)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Bitmap bitmap = null;
                            try {
                                bitmap = BitmapProcessor.process(resource, false);
                            } catch (Exception ignored) {}
                            showCheckinNotification(title, message, bitmap);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            showCheckinNotification(title, message, null);
                        }
                    });
        }
    }

    /**
     * Clears the counter so that a fresh chain of alarms begins from zero.
     */
    public static void scheduleDailyAlarm(Context context) {
        setDailyAlarm(context, false);
    }

    private static void setDailyAlarm(Context context, boolean isServiceStarted) {
        if (GlobalParams.getInstance(context).checkinRemind) {
            int count = PreferenceHelper.getInstance(context).getInt("local_daily_notification_count", 0);
            if (isServiceStarted) {
                // Trace after one scheduleDailyAlarm call: alarm starts 1 through 7 raise the
                // counter from 0 to 7 and each set another alarm; start 8 reads 7, which is above
                // 6, and returns. That makes eight reminders in total.
                if (count > 6) {
                    return;
                }
                PreferenceHelper.getInstance(context).putInt("local_daily_notification_count", count + 1);
            } else {
                PreferenceHelper.getInstance(context).remove("local_daily_notification_count");
            }
            // Next reminder: tomorrow at 12:xx, with a random minute
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, (int) (Math.random()* 60));
            calendar.set(Calendar.SECOND, 0);
            // The day is added after fixing the hour, so the alarm is always tomorrow, even before
            // noon. For example, at 09:00 on the 3rd it becomes 12:mm on the 4th, where
            // Math.random() picks a minute from 0 to 59.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            long next12PmTime = calendar.getTimeInMillis();

            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, DailyCheckinService.class);
            intent.putExtra("flag_notification", true);
            // Request code 0 with the same intent yields the same PendingIntent each time, so
            // AlarmManager replaces any pending reminder alarm rather than adding a second one.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // An RTC alarm does not wake the device; if the device is asleep at the set time, the
            // alarm fires when it next wakes.
            manager.set(AlarmManager.RTC, next12PmTime, pendingIntent);
        }
    }

    /**
     * The fixed id 111 means a new reminder replaces one still showing. The one-shot PendingIntent
     * can open MainTabActivity only once.
     */
    private void showCheckinNotification(String title, String message, Bitmap largeIcon) {
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setColor(getResources().getColor(R.color.waterMelon));
        if (largeIcon == null) {
           largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }
        builder.setLargeIcon(largeIcon);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setSound(defaultSoundUri);
        Notification notification = builder.build();
        // Setting defaults after build turns on the default sound, vibration and lights for this
        // notification.
        notification.defaults = Notification.DEFAULT_ALL;
        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(111, notification);
    }
}
