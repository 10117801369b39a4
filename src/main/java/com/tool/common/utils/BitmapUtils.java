package com.tool.common.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * The highest JPEG quality from maxQuality down to minQuality (steps of 10) whose output fits
     * maxSizeKb; minQuality when none does.
     */
    public static int getCompressQuality(Bitmap bitmap, int maxQuality, int minQuality, int maxSizeKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = maxQuality;
        while (quality > minQuality) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= maxSizeKb * 1024) {
                break;
            }
            quality = Math.max(minQuality, quality - 10);
        }
        return quality;
    }
}
