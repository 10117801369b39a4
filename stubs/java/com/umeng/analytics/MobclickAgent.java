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

    /** setDebugMode. */
    public static void ࢫ(boolean enabled) {
    }

    /** setCatchUncaughtExceptions. */
    public static void ų(boolean enabled) {
    }

    /** openActivityDurationTrack. */
    public static void ʎ(boolean enabled) {
    }

    /** onEvent(Context, String). */
    public static void ࢫ(Context context, String eventId) {
        Log.i(TAG, eventId);
    }

    /** reportError(Context, String). */
    public static void ʎ(Context context, String error) {
        Log.e(TAG, error);
    }

    /** onEvent(Context, String, Map). */
    public static void ʎ(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, eventId + " " + map);
    }

    /** onEventValue(Context, String, Map, int). */
    public static void ʎ(Context context, String eventId, Map<String, String> map, int value) {
        Log.i(TAG, eventId + " " + map + " value=" + value);
    }
}
