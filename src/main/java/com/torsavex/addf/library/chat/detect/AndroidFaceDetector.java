/*
 * Checks a camera frame for a face with the platform android.media.FaceDetector, which the factory
 * uses when Google Play services is unavailable, and logs how long the check took.
 */
package com.torsavex.addf.library.chat.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.FaceDetector;

import com.torsavex.addf.library.chat.model.FrameBitmap;
import com.tool.common.utils.Logger;

public class AndroidFaceDetector implements FaceDetector2 {

    public AndroidFaceDetector(Context context) {
    }

    @Override
    public boolean detect(FrameBitmap data) {
        long start, end;
        Bitmap bmp;

        start = System.currentTimeMillis();

        Logger.i("AndroidFaceDetector", "face detect start");

        bmp = data.toBitmap();

        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        // At most one face is requested, so count is 0 or 1; the platform detector accepts only
        // RGB_565 bitmaps.
        int count = new FaceDetector(bmp.getWidth(), bmp.getHeight(), 1).findFaces(bmp, faces);
        end = System.currentTimeMillis();

        Logger.i("AndroidFaceDetector", "face detect end, result=" + (count > 0) + ", duration=" + (end - start));

        return count > 0;
    }
}
