// Stand-in for AppLovin SDK (AppLovinSdk): marks the SDK initialized so ads can load.
package com.applovin.sdk;

import android.content.Context;

public class p {
    public static boolean initialized;

    public static void ࢫ(Context context) {
        initialized = true;
    }
}
