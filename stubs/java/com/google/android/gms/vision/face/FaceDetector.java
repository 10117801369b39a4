// Stand-in for Google Play services vision FaceDetector: finds faces with the platform android.media.FaceDetector.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {
    private static final int MAX_FACES = 10;

    private FaceDetector() {
    }

    public SparseArray<Face> detect(Frame frame) {
        Bitmap src = frame.getBitmap();
        // The platform detector needs RGB_565 and an even width.
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth() & ~1, src.getHeight()).copy(Bitmap.Config.RGB_565, false);
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
        int count = new android.media.FaceDetector(bmp.getWidth(), bmp.getHeight(), MAX_FACES).findFaces(bmp, found);
        SparseArray<Face> faces = new SparseArray<>();
        for (int i = 0; i < count; i++) faces.put(i, new Face());
        return faces;
    }

    public boolean isOperational() {
        return true;
    }

    public void release() {
    }

    /** Tracking, landmark, classification and mode settings do not change the platform search. */
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        public Builder setClassificationType(int classificationType) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
