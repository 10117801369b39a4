/*
 * Logging helpers: one writes a fixed notice and ignores its arguments, and the other logs long
 * text in 4000-character pieces, one after another.
 */
package com.torsavex.addf.util;

import android.content.Context;

import com.tool.common.utils.Logger;

public class LogUtil {

    private static final String TAG = LogUtil.class.getSimpleName();

    public static void logIfDebuggable(Context context, String message) {
        Logger.log(TAG, "LogUtil: not in debugable mode");
    }

    public static void printLongLog(String tag, String message) {
        // A 9000-char message logs pieces of 4000, 4000 and 1000, each trimmed, under
        // "printBigStr"+tag; an empty message logs nothing.
        for (int i = 0; i < message.length(); i += 4000) {
            String chunk;
            if (message.length() <= i + 4000) {
                chunk = message.substring(i);
            } else {
                chunk = message.substring(i, i + 4000);
            }
            Logger.log("printBigStr" + tag, chunk.trim());
        }
    }

}
