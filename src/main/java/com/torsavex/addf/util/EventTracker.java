/*
 * Sends analytics events to three SDKs in turn: Umeng's MobclickAgent, AppsFlyer and the Facebook
 * AppEventsLogger, with purchases sent to Facebook only. A parameter map is copied into a
 * Map<String, Object> for AppsFlyer and a Bundle of strings for Facebook, so both receive the same
 * keys and values.
 */
package com.torsavex.addf.util;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class EventTracker {
    /**
     * The float is widened to double and wrapped in a BigDecimal, always in US dollars. The
     * BigDecimal keeps the float's binary value, so 0.99f arrives as slightly more than 0.99.
     */
    public static void logPurchase(Context context, float amount, Bundle parameters) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logPurchase(new BigDecimal(Double.valueOf(amount)), Currency.getInstance("USD"), parameters);
    }

    /**
     * Track event without parameters
     * @param context
     * @param event
     */
    public static void logEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
        // AppsFlyer receives the application context and no value map; a fresh Facebook logger is
        // created on every call.
        com.appsflyer.AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), event, null);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(event);
    }

    /**
     * Track event with parameters
     * @param context
     * @param event
     * @param params
     */
    public static void logEventWithParams(Context context, String event,
            Map<String, String> params) {
        MobclickAgent.onEvent(context, event, params);
        Map<String, Object> map = new HashMap<String, Object>();
        Bundle bundle = new Bundle();
        // params must not be null, because its keys are iterated. Each pair is copied into both
        // the AppsFlyer map and the Facebook Bundle in one pass.
        for (String key : params.keySet()) {
            String value = params.get(key);
            map.put(key, value);
            bundle.putString(key, value);
        }
        com.appsflyer.AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), event, map);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(event, bundle);
    }

    /**
     * Track event with parameters
     * @param context
     * @param event
     * @param params
     */
    public static void logEventWithParamsAndType(Context context, String event,
            Map<String, String> params, int type) {
        // Only Umeng receives type, as the event's numeric value through onEventValue; AppsFlyer
        // and Facebook get the same event and parameters as in logEventWithParams.
        MobclickAgent.onEventValue(context, event, params, type);
        Map<String, Object> map = new HashMap<String, Object>();
        Bundle bundle = new Bundle();
        for (String key : params.keySet()) {
            String value = params.get(key);
            map.put(key, value);
            bundle.putString(key, value);
        }
        com.appsflyer.AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), event, map);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(event, bundle);
    }
}
