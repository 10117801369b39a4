// Stand-in for Audience Network AdSettings: test devices are only logged, every ad here is a placeholder.
package com.facebook.ads;

import android.util.Log;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
        Log.i("AdSettings", "test device " + deviceIdHash);
    }
}
