/*
 * Runs face detection on camera frames away from the calling thread and keeps the on or off state
 * of blurring. detect starts a DetectTask only when none is running. The task asks
 * FaceDetectorFactory for a detector each time, and on completion it hands the boolean to the
 * single registered DetectCallback. The blur flag is read from preferences once when the singleton
 * is built and written back on every toggle.
 */
package com.torsavex.addf.library.chat.detect;

import android.content.Context;

import com.torsavex.addf.library.chat.model.FrameBitmap;
import com.tool.common.utils.BackgroundTask;
import com.tool.common.utils.PreferenceHelper;

public class FaceDetectionManager {


    class DetectTask extends BackgroundTask<Boolean> {

        private FrameBitmap image;

        public DetectTask(FrameBitmap image) {
            this.image = image;
        }

        /**
         * A detector is created for each frame, so the choice between Play services and the
         * platform API is made again on every run.
         */
        protected Boolean runDetection() {
            FaceDetector2 detector = FaceDetectorFactory.createDetector(context);
            return detector.detect(image);
        }

        @Override
        protected Boolean doInBackground() {
            return runDetection();
        }
    }

    public static interface DetectCallback {
        void onResult(boolean success);
    }

    private Context context;
    private DetectTask detectTask;
    private DetectCallback callback;


    private static volatile FaceDetectionManager instance = null;
    private boolean blurEnabled;

    private FaceDetectionManager(Context context) {
        this.context = context;
        // Blur defaults to on when the randomchat_blur preference was never written.
        blurEnabled = PreferenceHelper.getInstance(this.context).getBoolean("randomchat_blur", true);
    }

    public static FaceDetectionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FaceDetectionManager.class) {
                if (instance == null) {
                    instance = new FaceDetectionManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void setCallback(DetectCallback callback) {
        this.callback = callback;
    }

    // Starts a detection only when no other detection is still running.
    public void detect(FrameBitmap frameBitmap) {
        // Frames that arrive while a detection is running are dropped, not queued.
        if (detectTask == null || !detectTask.isRunning()) {
            detectTask = new DetectTask(frameBitmap);
            detectTask.setCallback(new BackgroundTask.Callback<Boolean>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(Boolean result) {
                    // The callback field is read at completion time, so a callback set after
                    // detect started still receives the result.
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
            detectTask.execute(new Void[0]);
        }
    }


    public boolean isBlurEnabled() {
        return blurEnabled;
    }

    public void toggleBlur() {
        blurEnabled = !blurEnabled;
        PreferenceHelper.getInstance(context).putBoolean("randomchat_blur", blurEnabled);
    }
}
