// Stand-in for Tapjoy SDK (Tapjoy): connects locally and reports success on the main looper.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {
    static boolean connected;

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener) {
        // The SDK key and flags are ignored and the connect always succeeds, unlike the Tapjoy
        // SDK, which can call onConnectFailure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (listener != null) listener.onConnectSuccess();
            }
        });
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void setUserID(String userId) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
