/*
 * Looks up a string resource by its id through the given context's resources.
 */
package com.torsavex.addf.util;

import android.content.Context;

public class ResourceUtil {

    /**
     * 根据参数id 获取字符串
     */
    public static String getString2(Context context, int stringId) {
        return context.getResources().getString(stringId);
    }

}
