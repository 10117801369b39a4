/*
 * Loads the apm-preprocessing native library when the class is first used, and exposes a native
 * switch. Remote RGB frames are handed to one registered listener, in the same argument order
 * FrameBitmap's constructor takes.
 */
package com.torsavex.addf.library.chat.preprocessing;

public class PreProcessing {
    static {
        System.loadLibrary("apm-preprocessing");
    }

    public native void enablePreProcessing(boolean b);

    private OnVideoFrameDecodeListener mListener;

    public void onRemoteVideoFrameRgb(int[] pixels, int offset, int width, int rotation, int height) {
        // Frames that arrive while no listener is set are dropped.
        if (mListener != null) {
            mListener.onRemoteFrameDecode(pixels, offset, width, rotation, height);
        }
    }

    public interface OnVideoFrameDecodeListener {
        void onRemoteFrameDecode(int[] pixels, int offset, int width, int rotation, int height);
    }

    public void setVideoFrameDecodeListener(OnVideoFrameDecodeListener listener) {
        mListener = listener;
    }
}
