/*
 * Gives ClipboardUtil.copy a second entry point, taking the same arguments.
 */
package com.tool.common.utils;

import android.content.Context;

public class ClipboardUtils {

    public static void copyToClipboard(Context context, String text, boolean showToast) {
        ClipboardUtil.copy(context, text, showToast);
    }
}
