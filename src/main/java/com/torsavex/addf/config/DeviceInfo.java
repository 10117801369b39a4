package com.torsavex.addf.config;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torsavex.addf.R;
import com.torsavex.addf.manager.AdvertisingIdManager;
import com.torsavex.addf.util.StringUtil;
import com.tool.common.utils.AppInfo;
import com.tool.common.utils.FileUtils;
import com.tool.common.utils.HashUtils;
import com.tool.common.utils.IoUtils;
import com.tool.common.utils.PreferenceHelper;

import java.io.File;
import java.util.UUID;

/**
 * This class provides the information of the device used for client identification.
 */
public class DeviceInfo {

    /**
     * These are cached for the process lifetime. Only reset() clears them.
     */
    private static String webUserAgent = null;
    private static String appUserAgent = null;
    private static String deviceUuid = null;

    /**
     * Builds the user-agent based on the application name, id, current version and device UUID.
     * Format: <base> android/<name>/<id>/<version>/<uuid>
     *
     * @param context the context
     * @param base    the base user-agent string
     * @return the full formatted user-agent
     */
    private static String buildUserAgent(Context context, String base) {
        String appName = context.getString(R.string.app_ua_name);
        String appId = context.getString(R.string.app_id);

        // Blank resources fall back to fixed defaults so the format keeps every segment.
        if (TextUtils.isEmpty(appName)) {
            appName = "AddMe";
        }

        if (TextUtils.isEmpty(appId)) {
            appId = "1000000000";
        }

        String os = "android/";
        // For example, base "Mozilla/5.0" with the defaults gives "Mozilla/5.0
        // android/AddMe/1000000000/<version>/<uuid>".
        return String.format("%s %s%s/%s/%s/%s", base, os, appName, appId, AppInfo.getVersionName(context), getDeviceUuid(context));
    }

    /**
     * Represents the file storing the device UUID.
     *
     * @return the file reference.
     */
    public static File uuidFile() {
        return new File(Environment.getExternalStorageDirectory(), ".addme_uuid");
    }

    /**
     * Gets the UUID of the device from the preferences or the UUID file, or creates it.
     *
     * @param context the context
     * @return the device UUID
     */
    public static String getDeviceUuid(Context context) {
        // Lookup order is memory cache, then preferences, then the UUID file, then the advertising
        // ID, then a random value.
        if (deviceUuid == null) {
            deviceUuid = PreferenceHelper.getInstance(context).getString("k_device_uuid", null);
            if (deviceUuid == null) {
                File file = uuidFile();
                // An ID read from the file is cached in memory only; it is not copied into
                // preferences.
                deviceUuid = FileUtils.readText(file);

                if (deviceUuid == null) {
                    String advertisingId = AdvertisingIdManager.getInstance(context).getAdvertisingId();
                    if (!TextUtils.isEmpty(advertisingId)) {
                        // An ID hashed from the advertising ID is cached in memory only. It is
                        // rebuilt from that ID on each fresh start.
                        deviceUuid = HashUtils.md5(advertisingId);
                    } else {
                        // Only a random ID is written to both the file and preferences, so later
                        // starts reuse it.
                        deviceUuid = HashUtils.md5(UUID.randomUUID().toString() + Math.random() + System.nanoTime());
                        FileUtils.writeText(deviceUuid, file);
                        PreferenceHelper.getInstance(context).putString("k_device_uuid", deviceUuid);
                    }
                }
            }
        }

        return deviceUuid;
    }

    /**
     * Returns the customized substitute for the user-agent that should be used for application layer APIs.
     *
     * @param context the context
     * @param base    the base user-agent
     * @return the user-agent.
     */
    public static String getAppUserAgent(Context context, String base) {
        // The first base passed wins. Later calls return the cached value even with a different
        // base.
        if (appUserAgent == null) {
            appUserAgent = buildUserAgent(context, base);
        }

        return appUserAgent;
    }

    /**
     * Sets the user agent of the WebView.
     *
     * @param context the context
     * @param webView the WebView
     */
    public static void applyUserAgent(Context context, WebView webView) {
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            String defaultUserAgent = settings.getUserAgentString();
            // An empty default skips building here. The lines below then apply only a value cached
            // by an earlier call.
            if (!StringUtil.isEmpty(defaultUserAgent)) {
                getWebUserAgent(context, defaultUserAgent);
            }

            // If nothing is cached, the WebView keeps its own user-agent.
            if (!StringUtil.isEmpty(webUserAgent)) {
                settings.setUserAgentString(webUserAgent);
            }
        }
    }

    /**
     * Returns the user-agent for the WebView.
     *
     * @param context the context
     * @param base    the base user-agent string
     * @return the user-agent
     */
    public static String getWebUserAgent(Context context, String base) {
        if (webUserAgent == null) {
            webUserAgent = buildUserAgent(context, base);
        }

        return webUserAgent;
    }

    /**
     * Clears the stored ID and all caches, so the next lookup runs the full order again.
     */
    public static void reset(Context context) {
        IoUtils.delete(uuidFile());
        PreferenceHelper.getInstance(context).remove("k_device_uuid");

        deviceUuid = null;
        appUserAgent = null;
        webUserAgent = null;
    }
}
