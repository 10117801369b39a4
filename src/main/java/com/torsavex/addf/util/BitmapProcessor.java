package com.torsavex.addf.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Turns an avatar or icon into a round bitmap cut from the centre of the source.
 */
public class BitmapProcessor {

    /**
     * recycleSource recycles src once the round copy is drawn.
     */
    public static Bitmap process(Bitmap src, boolean recycleSource) {
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate((size - src.getWidth()) / 2f, (size - src.getHeight()) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (recycleSource) {
            src.recycle();
        }
        return out;
    }
}
