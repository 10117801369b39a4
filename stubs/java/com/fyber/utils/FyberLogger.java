// Stand-in for Fyber SDK (FyberLogger): switches SDK logging.
package com.fyber.utils;

import android.util.Log;

public class FyberLogger {
    private static boolean enabled;

    public static void enableLogging(boolean enable) {
        enabled = enable;
    }

    public static void d(String message) {
        if (enabled) Log.d("Fyber", message);
    }
}
