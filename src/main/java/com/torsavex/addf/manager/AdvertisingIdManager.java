/*
 * Keeps the device's advertising ID. The constructor first restores the value cached under
 * "advertising_id" in preferences, then starts a lookup through AdvertisingIdClient. When that
 * lookup returns a non-empty ID, it overwrites and persists the held value. getAdvertisingId
 * returns whatever is held at that moment, so it may be the cached value, or null until a lookup
 * finishes. requestAdvertisingId runs its own separate lookup and hands the ID to the caller. Each
 * lookup runs in an AdvertisingIdTask, whose doInBackground result is what the callbacks receive.
 */
package com.torsavex.addf.manager;

import android.content.Context;
import android.text.TextUtils;

import com.torsavex.addf.config.DeviceInfo;
import com.torsavex.addf.listener.ValueCallback;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tool.common.utils.BackgroundTask;
import com.tool.common.utils.PreferenceHelper;

public class AdvertisingIdManager {
    private static volatile AdvertisingIdManager instance;
    private AdvertisingIdTask fetchTask;
    /**
     * Null until either the cached preference or a finished lookup supplies a value.
     */
    private String advertisingId = null;

    private AdvertisingIdManager(Context context) {
        PreferenceHelper sp = PreferenceHelper.getInstance(context);
        advertisingId = sp.getString("advertising_id", null);
        loadAdvertisingId(context);
    }
    public static AdvertisingIdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new AdvertisingIdManager(context);
                }
            }
        }
        return instance;
    }


    private void loadAdvertisingId(final Context context) {
        // A new task is created only when none exists or the previous one is no longer running, so
        // repeated calls do not start overlapping lookups.
        if (fetchTask == null || !fetchTask.isRunning()) {
            fetchTask = new AdvertisingIdTask(context);
            fetchTask.setCallback(new BackgroundTask.Callback<String>() {
                @Override
                public void onResult(String s) {

                    // A null or empty result from a failed lookup is ignored, leaving the cached
                    // ID in place.
                    if (!TextUtils.isEmpty(s)) {
                        advertisingId = s;
                        PreferenceHelper.getInstance(context).putString("advertising_id", advertisingId);
                        //if launch times is less than 3 cache device info
                        if (PreferenceHelper.getInstance(context).getInt("k_launch_count", 0) < 3) {
                            DeviceInfo.reset(context);
                        }
                    }
                }

                @Override
                public void onStart() {

                }
            });
            fetchTask.execute();
        }
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void requestAdvertisingId(final Context context, final ValueCallback<String> callback) {
        // A fresh task is built on every call, independent of fetchTask and of whether that task
        // is still running.
        AdvertisingIdTask tempTask = new AdvertisingIdTask(context);
        tempTask.setCallback(new BackgroundTask.Callback<String>() {
            @Override
            public void onResult(String s) {

                // The caller's callback fires only for a non-empty ID. After a failed lookup it is
                // never called.
                if (!TextUtils.isEmpty(s)) {
                    advertisingId = s;
                    PreferenceHelper.getInstance(context).putString("advertising_id", advertisingId);

                    if (callback != null) {
                        callback.onValue(advertisingId);
                    }
                }
            }

            @Override
            public void onStart() {

            }
        });
        tempTask.execute();
    }

    class AdvertisingIdTask extends BackgroundTask {

        private Context context;

        public AdvertisingIdTask(Context context) {
            this.context = context;
        }

        /**
         * Any exception from the lookup is caught and printed, and null is returned.
         */
        protected String fetchId() {
            String strId = null;
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                strId = info.getId();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return strId;
        }

        @Override
        protected Object doInBackground() {
            return fetchId();
        }
    }

}
