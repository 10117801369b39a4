package com.torsavex.addf.library.chat.detect;

import com.torsavex.addf.library.chat.model.FrameBitmap;

/**
 * FaceDetectionManager calls detect from a background task, not the main thread.
 */
public interface FaceDetector2 {

    /**
     * Returns whether at least one face is found in the frame.
     */
    boolean detect(FrameBitmap data);
}
