/*
 * Sends the current Firebase instance ID token, together with a caller-supplied type, to the
 * server through AppApi.bindAwsSns, and only logs the reply. Before sending, the token is written
 * under "latest_fcm_token" whenever it differs from the cached value. If no token is available
 * yet, the method returns without storing or sending anything. The uploader itself is a lazily
 * created singleton.
 */
package com.torsavex.addf.manager;

import android.content.Context;
import android.text.TextUtils;

import com.torsavex.addf.http.AppApi;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

import org.json.JSONObject;

public class FcmTokenUploader {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile FcmTokenUploader instance = null;

    private FcmTokenUploader() {
    }

    public static FcmTokenUploader getInstance() {
        if (instance == null) {
            synchronized (FcmTokenUploader.class) {
                if (instance == null) {
                    instance = new FcmTokenUploader();
                }
            }
        }
        return instance;
    }

    private static final String TAG = FcmTokenUploader.class.getSimpleName();

    public void uploadFcmToken(final Context context, final int type) {
        Logger.d(TAG, "sendFcmTokenToServer type = " + type);
        final String token = FirebaseInstanceId.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            Logger.e(TAG, "fatal error");
            return;
        }

        String cachedToken = PreferenceHelper.getInstance(context).getString(
                "latest_fcm_token", null);
        // The cache check only decides whether the stored token is rewritten. The upload below
        // runs on every call with a non-empty token, changed or not.
        if (!TextUtils.equals(cachedToken, token)) {
            Logger.e(TAG, "sendFcmTokenToServer cachedToken = " + cachedToken + " token = " + token);
            PreferenceHelper.getInstance(context).putString("latest_fcm_token", token);
        }

        // All three callbacks only log, so a failed bind is neither retried nor reported to the
        // caller.
        AppApi.getInstance(context).bindAwsSns(token, type, new TaggedJsonCallback() {
            @Override
            public void onError(Exception e) {
                Logger.d(TAG, "sendFcmTokenToServer e = " + e.getLocalizedMessage());
                e.printStackTrace();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.d(TAG, "sendFcmTokenToServer jsonObject = " + jsonObject);
            }

            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String noticeTag) {
                Logger.d(TAG, "sendFcmTokenToServer jsonObject = " + jsonObject);
            }
        });
    }
}
