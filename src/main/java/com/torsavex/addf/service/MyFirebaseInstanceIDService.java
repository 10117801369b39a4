/*
 * When Firebase reports a refreshed instance ID token, passes this service and the value 2 to
 * FcmTokenUploader to upload the token.
 */
package com.torsavex.addf.service;

import com.torsavex.addf.manager.FcmTokenUploader;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tool.common.utils.Logger;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Logger.info("jdoe onTokenRefresh", "onTokenRefresh");
        FcmTokenUploader.getInstance().uploadFcmToken(this, 2);
    }
}
