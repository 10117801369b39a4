/*
 * Decides when to ask the user for a rating, using preference values and thresholds from
 * GlobalParams. The completed flag is read once when the singleton is built. markRateCompleted
 * updates that flag both in memory and in preferences. Elapsed days are measured from the
 * millisecond timestamp stored under "first_day".
 */
package com.torsavex.addf.manager;

import android.content.Context;

import com.tool.common.utils.PreferenceHelper;

public class RateManager {
    private static volatile RateManager instance;
    /**
     * Loaded only in the constructor. After that it changes only through markRateCompleted.
     */
    private boolean rateCompleted;
    private RateManager(Context context) {
        rateCompleted = PreferenceHelper.getInstance(context).getBoolean("rate_completedk_", false);
    }

    /**
     * The context is used only on the first call, when the instance is created.
     */
    public static RateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RateManager.class) {
                if (instance == null) {
                    instance = new RateManager(context);
                }
            }
        }
        return instance;
    }

    // Whole days elapsed since the stored first day; 0 if the clock is behind it.
    private static int getDaysSinceFirstDay(Context context) {
        long firstDay = PreferenceHelper.getInstance(context).getLong("first_day", 0L);
        long currentTime = System.currentTimeMillis();

        if (currentTime < firstDay) {
            return 0;
        } else {
            // Integer division truncates to whole days. For example, 36 hours is 129,600,000 ms,
            // divided by 86,400,000 that gives 1. If "first_day" is absent, it reads as 0, and the
            // result is the number of days since the epoch.
            return (int) ((currentTime - firstDay) / (1000 * 60 * 60 * 24));
        }
    }

    public boolean isTimeToShowRate(Context context) {
        int rewardDays = GlobalParams.getInstance(context).rateDaysReward;
        return getDaysSinceFirstDay(context) >= rewardDays;
    }

    public void markRateCompleted(Context context) {
        PreferenceHelper.getInstance(context).putBoolean("rate_completedk_", true);
        rateCompleted = true;
    }

    /**
     * All three conditions must hold: not yet rated, the stored use count reaches rateTimes, and
     * the elapsed days reach rateDays.
     */
    public boolean isRateAllowed(Context context) {
        return !rateCompleted &&
                PreferenceHelper.getInstance(context).getInt("k_use_count", 0)
                        >= GlobalParams.getInstance(context).rateTimes &&
                getDaysSinceFirstDay(context) >= GlobalParams.getInstance(context).rateDays;
    }
}
