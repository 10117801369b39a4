/*
 * Holds one video frame as raw int pixels plus its rotation, and turns it into a Bitmap,
 * optionally re-encoded as JPEG and rotated.
 */
package com.torsavex.addf.library.chat.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.tool.common.utils.BitmapUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class FrameBitmap {
    public int[] pixels;
    public int offset;
    public int width;
    public int rotation;
    public int height;

    public FrameBitmap(int[] pixels, int offset, int width, int rotation, int height) {
        this.pixels = pixels;
        this.offset = offset;
        this.width = width;
        this.rotation = rotation;
        this.height = height;
    }

    public Bitmap toBitmap() {
        return Bitmap.createBitmap(pixels, offset, width, Bitmap.Config.RGB_565);
    }

    /**
     * Round-trips the frame through JPEG at a quality chosen by BitmapUtils, so the result carries
     * JPEG loss. It then rotates the decoded copy if needed.
     */
    public Bitmap compressAndRotate() {
        Bitmap bitmap = toBitmap();
        int optQuality = BitmapUtils.getCompressQuality(bitmap, 80, 50, 200);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, optQuality, out);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        Bitmap rotated = BitmapFactory.decodeStream(in, null, null);
        // A rotation of 90 turns the image about its centre, and the new bitmap has width and
        // height swapped. Values of 0, 360 or 720 skip the matrix and return the decoded copy as
        // is.
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, rotated.getWidth() / 2, rotated.getHeight() / 2);
            rotated = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), matrix, true);
        }
        return rotated;
    }
}
