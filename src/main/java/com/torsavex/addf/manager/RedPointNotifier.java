/*
 * Singleton that clears the main screen's red point by sending a local broadcast with action
 * "notify_main_activity_cancel_redpoint" through BaseApplication.
 */
package com.torsavex.addf.manager;

import android.content.Context;
import android.content.Intent;

import com.torsavex.addf.BaseApplication;
import com.tool.common.utils.Logger;

public class RedPointNotifier {
    private Context context;
    private static volatile RedPointNotifier instance;

    private RedPointNotifier(Context context) {
        // Keeps the application context, so the long-lived singleton never holds on to the
        // Activity or other context that created it.
        this.context = context.getApplicationContext();
    }

    private static final String TAG = RedPointNotifier.class.getSimpleName();

    public static RedPointNotifier getInstance(Context context) {
        if (instance == null) {
            synchronized (RedPointNotifier.class) {
                if (instance == null) {
                    instance = new RedPointNotifier(context);
                }
            }
        }
        return instance;
    }

    public void sendBroadcastToTab() {
        Logger.d("devuser", "sendBroadcastToTab");
        BaseApplication.getInstance();
        BaseApplication.sendLocalBroadcast(
                new Intent("notify_main_activity_cancel_redpoint"));
    }
}
