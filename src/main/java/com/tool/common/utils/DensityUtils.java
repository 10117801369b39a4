/*
 * Converts between dp and pixels using the display density and reports the screen's pixel size.
 * The many short-named methods forward to dpToPx or pxToDp.
 */
package com.tool.common.utils;

import android.content.Context;

/**
 * dp/px conversion and screen size.
 */
public class DensityUtils {

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.625, 10dp is
        // 26.25, plus 0.5 is 26.75, giving 26. This rounding holds for non-negative values only.
        return (int) (dpToPxFloat(context, dp) + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int pxToDp(Context context, float px) {
        // Same rounding in the other direction: 100px at density 3.0 is 33.33, plus 0.5 is 33.83,
        // giving 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return pxToDp(context, px);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
