/*
 * Chooses a face detector on each call: the Play services vision detector when Google Play
 * services reports SUCCESS, and the platform detector otherwise. Any status other than SUCCESS,
 * including an outdated or disabled install, falls back to the platform API.
 */
package com.torsavex.addf.library.chat.detect;

import android.content.Context;

public class FaceDetectorFactory {

    public static MobileVisionFaceDetector createMobileVisionDetector(Context context) {
        return new MobileVisionFaceDetector(context);
    }

    public static FaceDetector2 createDetector(Context context) {
        FaceDetector2 detector;
        if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != com.google.android.gms.common.ConnectionResult.SUCCESS) {

            // use android api
            detector = createAndroidDetector(context);
        } else {

            // use gms vision api
            detector = createMobileVisionDetector(context);
        }
        return detector;
    }


    public static FaceDetector2 createAndroidDetector(Context context) {
        return new AndroidFaceDetector(context);
    }
}
