// Stand-in for AppLovin SDK AppLovinSdk: marks the SDK initialized so ads can load.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static boolean initialized;

    public static void initializeSdk(Context context) {
        initialized = true;
    }
}
