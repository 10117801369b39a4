// Stand-in for Google Play services GoogleApiAvailability under its obfuscated name b_2.
package com.google.android.gms.common;

import android.content.Context;

public class b_2 extends GoogleApiAvailability {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 ʎ() {
        return INSTANCE;
    }

    public int ʎ(Context context) {
        return isGooglePlayServicesAvailable(context);
    }
}
