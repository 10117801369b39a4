/*
 * Turns each incoming FCM data payload into a system notification, unless its router is "profile".
 * The payload becomes a PushNotice. dispatchNotification runs on the main thread and either posts
 * immediately or first fetches the notice's image with Glide. sendNotification uses the processed
 * image or the launcher icon and opens the PushNotice's intent on tap; when that intent is null,
 * nothing is posted. Random ids and request codes let successive pushes appear side by side
 * instead of replacing each other.
 */
package com.torsavex.addf.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.torsavex.addf.R;
import com.torsavex.addf.model.PushNotice;
import com.torsavex.addf.util.BitmapProcessor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tool.common.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.info(TAG, "from=" + remoteMessage.getFrom());
        Logger.info(TAG, "data=" + remoteMessage.getData());
        Map<String, String> messageData = remoteMessage.getData();
        if (messageData != null) {
            final PushNotice pushNotice = new PushNotice(messageData);
            if (!TextUtils.equals("profile", pushNotice.router)) {
                Logger.info(TAG, "imageUri = " + pushNotice.imageUri);
                try {
                    // Glide's into() must be called on the main thread, so when FCM delivers on a
                    // worker thread the dispatch is handed to the main looper.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        dispatchNotification(pushNotice);
                    } else {
                        // A new Handler on the main looper is made per message, and
                        // sendEmptyMessage queues a single call of handleMessage that runs the
                        // dispatch there.
                        Handler mHandler = new Handler(getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                dispatchNotification(pushNotice);
                            }
                        };
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    sendNotification(pushNotice);
                    MobclickAgent.reportError(this, "doOnUIThread Exception sendNotification");
                }
            } else {
                Logger.info(TAG, "router = " + pushNotice.router);
            }
        } else {
            Logger.info(TAG, "message null");
        }
        super.onMessageReceived(remoteMessage);
    }

    private void sendNotification(PushNotice pushNotice) {
        final int smallIconRes = R.drawable.ic_app_notification;
        Bitmap largeIconBm = pushNotice.getIcon();
        Bitmap largeIcon = null;
        // Without a downloaded image, the launcher icon becomes the large icon; a downloaded one
        // is first passed through BitmapProcessor.
        if (largeIconBm == null) {
            largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        } else {
            largeIcon = BitmapProcessor.process(largeIconBm, false);
        }
        Intent intent = pushNotice.createIntent(this);
        if (intent == null) {
            Logger.info(TAG, "intent == null");
            return;
        }
        PendingIntent pendingIntent;
        // The request code falls in 1000 to 1999; for example, Math.random() of 0.4567 gives 456 +
        // 1000 = 1456. A distinct code keeps each push's one-shot PendingIntent and its extras
        // separate from earlier ones.
        int requestCode = (int) (Math.random() * 1000) + 1000;
        pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(smallIconRes)
                        .setLargeIcon(largeIcon)
                        .setColor(getResources().getColor(R.color.waterMelon))
                        .setContentTitle(pushNotice.title)
                        .setContentText(pushNotice.body)
                        .setAutoCancel(true)
                        .setSound(defaultUri)
                        .setContentIntent(pendingIntent);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Logger.info(TAG, "sendNotification notify");
        // The id is drawn separately from the request code, in the same 1000 to 1999 range. Two
        // pushes that draw the same id replace each other on screen.
        int id = (int) (Math.random() * 1000) + 1000;
        nm.notify(id, builder.build());
    }

    private void dispatchNotification(PushNotice pushNotice) {
        // Only a non-empty image URI triggers a download; otherwise the notice is posted at once.
        if (!TextUtils.isEmpty(pushNotice.imageUri)) {
            downloadImage(pushNotice);
        } else {
            sendNotification(pushNotice);
        }
    }

    private void downloadImage(final PushNotice pushNotice) {
        Logger.info(TAG, "downloadImage imageUri = " + pushNotice.imageUri);
        Glide.with(this)
                .load(pushNotice.imageUri)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    // Overriding onStop only adds a log line.
                    @Override
                    public void onStop() {
                        Logger.info(TAG, "GlideUtil saveImage onStop");
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Logger.info(TAG, "onResourceReady");
                        pushNotice.setIcon(resource);
                        sendNotification(pushNotice);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Logger.info(TAG, "ondLoadFailed");
                        if (e != null) {
                            e.printStackTrace();
                            Logger.info(TAG, "e = " + e.getLocalizedMessage());
                        }
                        sendNotification(pushNotice);
                    }
                });
    }
}
