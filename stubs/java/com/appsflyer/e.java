// Stand-in for AppsFlyer AppsFlyerLib under its obfuscated name e: events are recorded in the local log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class e extends AppsFlyerLib {
    /** getInstance(). */
    public static e ʎ() {
        return INSTANCE;
    }

    /** setDebugLog(boolean). */
    public void ʎ(boolean enabled) {
    }

    /** trackEvent(Context, String, Map). */
    public void ʎ(Context context, String eventName, Map<String, Object> values) {
        Log.i("AppsFlyer", eventName + " " + values);
    }
}
