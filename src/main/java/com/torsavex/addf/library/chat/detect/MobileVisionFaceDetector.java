/*
 * Checks a camera frame for a face with the Google Play services vision FaceDetector, turning the
 * frame's rotation in degrees into the rotation code that the vision Frame expects. A new detector
 * is built and released on each call, so no detector state carries over from one frame to the
 * next.
 */
package com.torsavex.addf.library.chat.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.torsavex.addf.library.chat.model.FrameBitmap;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.tool.common.utils.Logger;

@SuppressWarnings("deprecation")
public class MobileVisionFaceDetector implements FaceDetector2 {
    private Context context;

    public MobileVisionFaceDetector(Context context) {
        this.context = context;
    }

    @Override
    public boolean detect(FrameBitmap data) {

        long start, end;
        Bitmap bmp;
        boolean result;

        start = System.currentTimeMillis();

        Logger.i("MobileVisionFaceDetector", "face detect start");

        bmp = data.toBitmap();
        FaceDetector detector = new FaceDetector.Builder(context)
                .setTrackingEnabled(false)
                .setLandmarkType(0)
                .setClassificationType(0)
                .setMode(0)
                .build();

        Frame.Builder frame = new Frame.Builder()
                .setBitmap(bmp);

        // Frame rotation codes: 1 = 90, 2 = 180, 3 = 270 degrees
        int rotation = 0;
        // Only the exact values 90, 180 and 270 map to a code; any other value, such as 45, leaves
        // the frame unrotated.
        if (data.rotation == 90) {
            rotation = 1;
        } else if (data.rotation == 180) {
            rotation = 2;
        } else if (data.rotation == 270) {
            rotation = 3;
        }
        if (rotation != 0) {
            frame.setRotation(rotation);
        }

        SparseArray<Face> faces = detector.detect(frame.build());

        // If the detector reports that it is not operational, the result is false whatever detect
        // returned.
        result = detector.isOperational() && faces != null && faces.size() > 0;
        // The detector's native resources are freed here on every call, since a new detector is
        // built for each frame.
        detector.release();

        end = System.currentTimeMillis();

        Logger.i("MobileVisionFaceDetector", "face detect end, result=" + result + ", duration=" + (end - start));
        return result;
    }
}
