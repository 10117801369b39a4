/*
 * Mirrors one static flag to the "is_filter_set" preference: loadDiskParams reads it into memory
 * and refreshDiskParams writes the in-memory value back.
 */
package com.torsavex.addf.manager;

import android.content.Context;

import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

public class FilterSettings {
    private static final String TAG = FilterSettings.class.getSimpleName();

    /**
     * Defaults to false until loadDiskParams runs, and it is changed in memory only; nothing
     * reaches disk until refreshDiskParams.
     */
    public static boolean isFilterSet = false;

    public static void loadDiskParams(Context context) {
        isFilterSet = PreferenceHelper.getInstance(context).getBoolean("is_filter_set", false);
    }

    public static void refreshDiskParams(Context context) {
        Logger.d(TAG, "refreshDiskParams isFilterSet = " + isFilterSet);
        PreferenceHelper.getInstance(context).putBoolean("is_filter_set", isFilterSet);
    }
}
