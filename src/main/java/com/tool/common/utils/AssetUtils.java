package com.tool.common.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    /**
     * Returns the asset's text, or null when it cannot be read.
     */
    public static String readAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return IoUtils.readString(in);
        } catch (IOException e) {
            Logger.e("AssetUtils", "readAsset " + fileName, e);
            return null;
        }
    }
}
