/*
 * Starts external activities through intents: this app's store page, a prefilled feedback email,
 * and a user profile in one of three external apps. Each method catches its own failures and
 * reports them only as a toast, a false return or nothing. The share methods first copy the
 * username to the clipboard, so it stays available even when the target app is missing.
 */
package com.torsavex.addf.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.torsavex.addf.config.DeviceInfo;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.model.User;
import com.tool.common.utils.AppInfo;
import com.tool.common.utils.ClipboardUtil;
import com.tool.common.utils.ToastUtils;

public class ShareUtil {

    /**
     * launch app store by package name
     */
    public static void openAppStore(Context context) {
        try {
            // The store URI carries this app's own package name. The intent has no action, and any
            // failure to start it is ignored silently.
            Uri uri = Uri.parse(String.format("market://details?id=%s", context.getPackageName()));
            Intent intent = new Intent();
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            //ignore
        }
    }

    public static void sendFeedbackEmail(Context context) {
        try {
            String email =  "support@feedback.example";
            // ACTION_SENDTO with a mailto URI limits handlers to email apps; if none is installed,
            // startActivity throws and the catch shows a toast.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_SUBJECT, String.format("[%s]Feedback", AppInfo.getAppName(context)));
            StringBuilder stringBuilder = new StringBuilder();
            // The body has one "key:value" line each for package, version, device UUID, model and
            // OS release, plus the user id only when the user manager holds a user. The final
            // blank line separates these lines from the user's own text.
            stringBuilder.append("package:").append(context.getPackageName()).append("\n");
            stringBuilder.append("version:").append(AppInfo.getVersionName(context)).append("\n");
            stringBuilder.append("uuid:").append(DeviceInfo.getDeviceUuid(context)).append("\n");
            stringBuilder.append("model:").append(Build.MODEL).append("\n");
            stringBuilder.append("sdk:").append(Build.VERSION.RELEASE).append("\n");
            User user = UserManager.getInstance(context).user;
            if (user != null) {
                stringBuilder.append("uid:").append(user.userId).append("\n");
            }
            stringBuilder.append("\n");
            intent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show(context, "Mail client doesn't install");
        }
    }

    public static boolean shareToInstagram(Context context, String username) {
        String instagram = "Instagram";
        try {
            // Copied before launching, so the username is on the clipboard even when the launch
            // fails; both toasts say so.
            ClipboardUtil.copy(context, username, false);
            Uri uri = Uri.parse("http://instagram.com/_u/" + username);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setPackage restricts the intent to that one app, so if it is not installed
            // startActivity throws ActivityNotFoundException and the method returns false rather
            // than opening a browser.
            intent.setPackage("com.instagram.android");
            context.startActivity(intent);
            ToastUtils.show(context, "Username Copied");
            return true;
        } catch (ActivityNotFoundException e){
            String toast = String.format("Username copied\nPlease install %s", instagram);
            ToastUtils.show(context, toast);
            return false;
        }
    }

    public static boolean shareToKik(Context context, String username) {
        String kik = "Kik Messenger";
        try {
            ClipboardUtil.copy(context, username, false);
            ClipboardUtil.copy(context, username, false);
            // No package is set here; the custom URI scheme alone decides which app, if any,
            // handles the intent.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("kik-share://kik.com/u/" + username));
            context.startActivity(i);
            ToastUtils.show(context, "Username Copied");
            return true;
        }catch (ActivityNotFoundException e) {
            String toast = String.format("Username copied\nPlease install %s", kik);
            ToastUtils.show(context, toast);
            return false;
        }
    }

    public static boolean shareToSnapchat(Context context, String username) {
        String snapchat = "Snapchat";
        try {
            ClipboardUtil.copy(context, username, false);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://snapchat.com/add/" + username));
            // Restricted to the app's package, so if the app is missing the method returns false
            // rather than opening a web page.
            intent.setPackage("com.snapchat.android");
            context.startActivity(intent);
            ToastUtils.show(context, "Username Copied");
            return true;
        }catch (ActivityNotFoundException e) {
            String toast = String.format("Username copied\nPlease install %s", snapchat);
            ToastUtils.show(context, toast);
            return false;
        }
    }

}
