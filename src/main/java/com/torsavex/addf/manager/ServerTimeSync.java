/*
 * Keeps the gap in seconds between the server clock and the device clock in the static timeOffset,
 * worked out as server minus local. When the offset was stored on the same day of the year, the
 * constructor reuses it; otherwise it asks the server. A successful sync saves both the offset and
 * the day. Until that reply arrives, timeOffset keeps its earlier value, which is 0 on a first
 * run.
 */
package com.torsavex.addf.manager;

import android.content.Context;

import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.util.DateUtil;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

import org.json.JSONObject;

public class ServerTimeSync {
    private static volatile ServerTimeSync instance;
    /**
     * Example: server time 1000 and device time 990 give 10, so local seconds plus timeOffset
     * equal server seconds.
     */
    public static long timeOffset = 0;

    private ServerTimeSync(Context context) {
        long timeMore = PreferenceHelper.getInstance(context).getLong("time_more", 0);
        final int dayOfYear = DateUtil.getDayOfYear();
        int lastDay = PreferenceHelper.getInstance(context).getInt("time_day", 0);
        Logger.log("applog", "dayOfYear = " + dayOfYear + " lastDay = " + lastDay);
        // A matching day lets the app skip the network request and use the cached offset.
        if (dayOfYear == lastDay) {
            timeOffset = timeMore;//秒
            return;
        }
        syncServerTime(context);
    }

    public static ServerTimeSync getInstance(Context context) {
        if (instance == null) {
            synchronized (ServerTimeSync.class) {
                if (instance == null) {
                    instance = new ServerTimeSync(context);
                }
            }
        }
        return instance;

    }


    /**
     * Tagged and error replies are ignored, so timeOffset and the stored values stay as they were.
     */
    public void syncServerTime(final Context context) {

        AppApi.getInstance(context)
                .getServerTime(new TaggedJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Milliseconds are divided by 1000 so both sides of the subtraction are in
                        // seconds.
                        long currentTimeSeconds = System.currentTimeMillis() / 1000;
                        long serverTime = jsonObject.optInt("data");
                        final long more = serverTime - currentTimeSeconds;
                        timeOffset = more;//秒

                        final int dayOfYear = DateUtil.getDayOfYear();
                        // Saving the day with the offset lets the next construction on the same
                        // day skip the request.
                        PreferenceHelper.getInstance(context).putLong("time_more", more);
                        PreferenceHelper.getInstance(context).putInt("time_day", dayOfYear);

                        Logger.log("applog", "updateMore serverTime = " + serverTime + " more = " + more);
                    }

                    @Override
                    public void onSuccessWithTag(JSONObject jsonObject, String notice) {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

    }

}
