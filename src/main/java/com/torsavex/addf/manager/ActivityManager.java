/*
 * Fetches a notice from the server through AppApi and turns its "data" object into a Banner, kept
 * in the public activityInfo field. It then reports through a BoolCallback whether a usable banner
 * is now held. In fetchActivity, onSuccess runs parseActivity before it checks activityInfo, so a
 * plain success reports on the freshly parsed state. The class is a lazily created singleton.
 */
package com.torsavex.addf.manager;

import android.content.Context;
import android.text.TextUtils;

import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.model.Banner;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;

import org.json.JSONObject;

public class ActivityManager {

    private static volatile ActivityManager instance = null;
    /**
     * Holds the last parsed banner, or null when the parsed banner had no picture URL. Callers
     * read it after fetchActivity reports true.
     */
    public Banner activityInfo = null;

    public static ActivityManager getInstance() {
        if (instance == null) {
            synchronized (ActivityManager.class) {
                if (instance == null) {
                    instance = new ActivityManager();
                }
            }
        }
        return instance;
    }

    private ActivityManager() {
    }

    public void fetchActivity(Context context, final BoolCallback callback) {
        AppApi.getInstance(context).getNotices(new TaggedJsonCallback() {

            // A tagged response counts as no banner and does not touch activityInfo.
            @Override
            public void onSuccessWithTag(JSONObject jsonObject, String tag) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                Logger.d("jdoe", "ActivityManager update jsonObject = " + jsonObject);
                parseActivity(jsonObject);



                if (activityInfo != null) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }

            @Override
            public void onError(Exception ex) {

                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * If "data" is absent or not an object, getJSONObject throws and the catch only prints the
     * trace. activityInfo then keeps whatever it held before.
     */
    public void parseActivity(JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            if (data != null) {
                activityInfo = new Banner(data);
                // A banner with an empty or null picUrl is dropped, so any banner set here has a
                // picture URL.
                if (TextUtils.isEmpty(activityInfo.picUrl)) {
                    activityInfo = null;
                }
            } else {
                activityInfo = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
