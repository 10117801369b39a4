// Stand-in for Google Play services vision Frame: an upright bitmap to search.
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Frame {
    private final Bitmap bitmap;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;
        private int rotation;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /** Rotation code: 1 = 90, 2 = 180, 3 = 270 degrees. */
        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        /**
         * Rotates the pixels itself, where Play services keeps the rotation as metadata and
         * getBitmap returns the bitmap unrotated.
         */
        public Frame build() {
            if (rotation == 0) return new Frame(bitmap);
            Matrix m = new Matrix();
            m.postRotate(rotation * 90);
            return new Frame(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
        }
    }
}
