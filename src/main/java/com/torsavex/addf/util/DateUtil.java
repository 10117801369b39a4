/*
 * Reads calendar values and yyyy-MM-dd strings from the device clock. It also builds a
 * server-adjusted date by shifting the clock by ServerTimeSync.timeOffset and formatting it in the
 * EST zone.
 */
package com.torsavex.addf.util;

import com.torsavex.addf.manager.ServerTimeSync;
import com.tool.common.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    private static final String TAG = DateUtil.class.getSimpleName();

    public static int getWeekOfYear() {
        Calendar calendar = Calendar.getInstance();//获取当前日期
        // Weeks start on Sunday here, so the week number may differ from the locale default near
        // week boundaries.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setTime(new Date());
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        Logger.log("devlog", "getWeekOfYear = " + week);
        return week;
    }

    public static int getDayOfYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    // get local date like 2018-03-30
    public static String getDate() {
        // Locale.US keeps the digits ASCII whatever the device locale; the device time zone is
        // used.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final Date now = new Date();
        final String dateTime = formatter.format(now).toString();
        Logger.log(TAG, "getDate = " + dateTime);
        return dateTime;
    }

    public static String getServerDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // timeOffset is scaled by 1000, so it is taken as seconds, and two more seconds are added;
        // e.g. an offset of 3 adds (3+2)*1000 = 5000 ms.
        final long timeMillis = System.currentTimeMillis() + (ServerTimeSync.timeOffset + 2L) * 1000L;

        formatter.setTimeZone(TimeZone.getTimeZone("EST"));
        final Date now = new Date();
        now.setTime(timeMillis);
        final String date = formatter.format(now).toString();
        Logger.log(TAG, "getServerDate = " + date);
        return date;
    }

}
