// Stand-in for Umeng MobclickAgent: events and errors are recorded in the local log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.i(TAG, "scenario " + type);
    }

    /** Probably setDebugMode. */
    public static void ࢫ(boolean enabled) {
    }

    /** Probably setCatchUncaughtExceptions. */
    public static void ų(boolean enabled) {
    }

    /** Probably openActivityDurationTrack. */
    public static void ʎ(boolean enabled) {
    }

    /**
     * Events and errors are only written to the log in this stub, whereas the Umeng SDK sends them
     * to its analytics service.
     */
    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, eventId);
    }

    public static void reportError(Context context, String error) {
        Log.e(TAG, error);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, eventId + " " + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        Log.i(TAG, eventId + " " + map + " value=" + value);
    }
}
