/*
 * Tracks app version changes in preferences. checkAppUpdate compares the stored version code and
 * name with the installed ones. On a code change it runs first-install or update work: both upload
 * the FCM token through FcmTokenUploader, and update also fetches share info for a logged-in user.
 * It then records the current and previous values. syncServerVersion keeps a separate dash-joined
 * record of the user and version pairs already seen.
 */
package com.torsavex.addf.manager;

import android.content.Context;
import android.text.TextUtils;

import com.tool.common.utils.AppInfo;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;

public class AppUpdateManager {

    private static volatile AppUpdateManager instance = null;

    private AppUpdateManager() {
    }

    public static AppUpdateManager getInstance() {
        if (instance == null) {
            synchronized (AppUpdateManager.class) {
                if (instance == null) {
                    instance = new AppUpdateManager();
                }
            }
        }
        return instance;
    }

    public void checkAppUpdate(Context context) {
        // The code is checked before the name, and only the code comparison triggers install or
        // update work.
        cacheVersionCode(context);
        cacheVersionName(context);
    }

    public void syncServerVersion(Context context) {
        if (!UserManager.getInstance(context).isLoggedIn()) {
            return;
        }
        // Entry format example: userId 42 at version code 7 gives "uid:42;version:7".
        String newItemJson = UserManager.getInstance(context).user.userId + ";version:" + AppInfo.getVersionCode(context);
        newItemJson = "uid:" + newItemJson;
        // The default "empty" marks that no record has been written yet.
        String bufferStr = PreferenceHelper.getInstance(context).getString("json_request_server_version_uid", "empty");
        if (TextUtils.equals(bufferStr, "empty")) {
            bufferStr = newItemJson;
        } else {
            // Example: the record "uid:42;version:6" does not contain "uid:42;version:7", so the
            // record becomes "uid:42;version:6-uid:42;version:7". A second call with the same pair
            // returns here without writing.
            boolean containsUser = bufferStr.contains(newItemJson);
            if (containsUser) {
                return;
            } else {
                bufferStr = bufferStr + "-" + newItemJson;
            }
        }
        Logger.i("AppUpdateManager", "checkDeviceToken");
        PreferenceHelper.getInstance(context).putString("json_request_server_version_uid", bufferStr);
        Logger.i("AppUpdateManager", "ChangeFeatureToBoost newItems = " + bufferStr);
    }


    public void cacheVersionName(Context context) {
        // Falls back to "1.0" when nothing is stored. On a change, both keys are written, so
        // "last" holds the name from before the upgrade.
        String previousVersion = PreferenceHelper.getInstance(context).getString("current_app_version_name", "1.0");
        String newVersion = AppInfo.getVersionName(context);
        if (!TextUtils.equals(previousVersion, newVersion)) {
            PreferenceHelper.getInstance(context).putString("current_app_version_name", newVersion);
            PreferenceHelper.getInstance(context).putString("last_app_version_name", previousVersion);
        }
    }

    public void cacheVersionCode(Context context) {
        int previousVersion = PreferenceHelper.getInstance(context).getInt("current_app_version_code", 1);
        int newVersion = AppInfo.getVersionCode(context);
        // Example: stored 5 and installed 6 runs doWhenUpdate, then current becomes 6 and last
        // becomes 5. Equal codes do nothing.
        if (previousVersion != newVersion) {
            Logger.i("AppUpdateManager", "cacheVersionCode doWhenUpdateApp");
            // a stored code of 1 means no version was cached before
            if (previousVersion == 1) {
                doWhenFirstInstall(context);
            } else {
                doWhenUpdate(context);
            }
            // The new code is stored only after the handler runs, so work done in the handler
            // still sees the old code in preferences.
            PreferenceHelper.getInstance(context).putInt("current_app_version_code", newVersion);
            PreferenceHelper.getInstance(context).putInt("last_app_version_code", previousVersion);
        }
    }


    private void doWhenFirstInstall(Context context) {
        Logger.d("jdoe", "doWhenFirstInstallApp");

        FcmTokenUploader.getInstance().uploadFcmToken(context, 2);
    }


    private void doWhenUpdate(Context context) {
        Logger.d("jdoe", "doWhenUpdateApp");

        FcmTokenUploader.getInstance().uploadFcmToken(context, 1);

        cacheShareInfo(context);
    }

    private void cacheShareInfo(Context context) {


        Logger.d("jdoe", "cacheShareInfo");

        // Share info is fetched only when a user is logged in; otherwise an update does nothing
        // beyond the token upload.
        if (UserManager.getInstance(context).isLoggedIn()) {
            new ShareHelper().fetchShareInfo(context);
        }
    }


}
