/*
 * Holds per-platform share content parsed from a server JSON object and launches shares to
 * Facebook, Messenger, Instagram, Kik, SMS, Snapchat, Twitter, WhatsApp or a system chooser,
 * logging a "share_click" event after each launch. The JSON constructor fills ten BannerItem
 * fields, the coin counts and the share URL, then preloads images and the Instagram video. Image
 * shares go through getUriFromUrl, which fetches a bitmap, writes it to a single temp file and
 * passes a FileProvider Uri to a callback. Instagram first tries the cached video, whose source
 * URL is kept in preferences.
 */
package com.torsavex.addf.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.torsavex.addf.R;
import com.torsavex.addf.listener.ValueCallback;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.model.KikShareContent;
import com.torsavex.addf.model.banner.BannerItem;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.util.FileUtil;
import com.torsavex.addf.util.ImageLoader;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.kik.kikapi.KikClient;
import com.tool.common.callback.FileCallback;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.PreferenceHelper;
import com.tool.common.utils.ToastUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareHelper {

    /**
     * Each item comes from the JSON key of the same name, except sms, which is read from
     * "message".
     */
    public BannerItem facebook;
    public BannerItem instagram;
    public BannerItem kik;
    public BannerItem sms;
    public BannerItem messenger;
    public BannerItem snapchat;
    public BannerItem twitter;
    public BannerItem whatsapp;
    public BannerItem copy;
    public BannerItem more;

    public int todayCoins;
    public int totalCoins;

    public String shareUrl;

    /**
     * Leaves every BannerItem null. The share methods read fields of these items, so the fields
     * must be set before any share call.
     */
    public ShareHelper() {

    }

    public ShareHelper(Context context, JSONObject jObj) {
        facebook = new BannerItem(jObj.optJSONObject("facebook"));
        instagram = new BannerItem(jObj.optJSONObject("instagram"));
        kik = new BannerItem(jObj.optJSONObject("kik"));
        sms = new BannerItem(jObj.optJSONObject("message"));
        messenger = new BannerItem(jObj.optJSONObject("messenger"));
        snapchat = new BannerItem(jObj.optJSONObject("snapchat"));
        twitter = new BannerItem(jObj.optJSONObject("twitter"));
        whatsapp = new BannerItem(jObj.optJSONObject("whatsapp"));
        copy = new BannerItem(jObj.optJSONObject("copy"));
        more = new BannerItem(jObj.optJSONObject("more"));

        // optInt gives 0 and optString gives an empty string when the key is missing.
        todayCoins = jObj.optInt("today_coins");
        totalCoins = jObj.optInt("total_coins");
        shareUrl = jObj.optString("share_url");
        // Called last, so the whatsapp, instagram and twitter items are already set when
        // preloadUrls reads them.
        preloadUrls(context);
    }

    /**
     * Set only by saveInstagramVideo once the video URL is non-empty. While it stays null,
     * tryShareInstagramVideo declines and the image path is used instead.
     */
    private File videoFile;

    // Downloads the Instagram video unless the cached file already matches the current URL.
    private void saveInstagramVideo(final Context context) {
        final String url = instagram.video;
        Logger.d("devuser", "saveVideo url = " + url);
        if (TextUtils.isEmpty(url)) {
            Logger.e("devuser", "saveVideo fatal error");
            return;
        }

        final String fileName = FileUtil.getFileNameFromUrl(url);
        videoFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), fileName);
        String cacheVideoUrl = PreferenceHelper.getInstance(context).getString("instagram_video_url", null);
        // The download is skipped only when the file exists and the cached URL matches. A new URL
        // whose file name equals an existing file still downloads again.
        if (videoFile.exists() && TextUtils.equals(cacheVideoUrl, url)) {
            Logger.d("devuser", "saveVideo cacheVideo exists and equals to the new video");
            return;
        }

        // The URL is recorded only after a non-null saved file is reported. After a failed
        // download the cached URL therefore does not match, and tryShareInstagramVideo refuses the
        // file.
        AppApi.getInstance(context).downloadFile(url, videoFile, new FileCallback() {

            @Override
            public void onFileSaved(File videoFile) {
                Logger.d("devuser", "saveVideo onSuccess");
                if (videoFile != null) {
                    Logger.d("devuser", "saveVideo onSuccess videoFile = " + videoFile.toString());
                    PreferenceHelper.getInstance(context).putString(
                            "instagram_video_url", url);
                } else {
                    Logger.d("devuser", "saveVideo onSuccess videoFile = null");
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.e("devuser", "saveVideo onFailed");
            }

            @Override
            public void onFailure(String noticeInfo) {
                Logger.e("devuser", "saveVideo noticeInfo = " + noticeInfo);
            }
        });
    }

    private void preloadUrls(Context context) {
        // Passes a null callback, so each image is fetched and written but no share starts and no
        // toast appears on failure. All three images write the same temp file, so it ends up
        // holding whichever image finished last.
        String[] urls = new String[]{whatsapp.image, instagram.image, twitter.image};
        for (String url : urls) {
            Logger.d("devuser", "preloadUrl url = " + url);
            if (!TextUtils.isEmpty(url)) {
                getUriFromUrl(context, url, null);
            }
        }
        saveInstagramVideo(context);
    }

    // Saves the image at the URL to a temp file and passes its provider Uri to the callback.
    private void getUriFromUrl(final Context context, String url, final ValueCallback<Uri> callback) {
        if (TextUtils.isEmpty(url)) {
            Logger.d("devuser", "getUriFromUrl NullPointerException");
            return;
        }

        // Every call uses this same path, so a later fetch overwrites the file that an earlier Uri
        // points to.
        final File tempFile = new File(context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES) + "/share_temp.jpg");
        ImageLoader.fetchBitmap(url, new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap image) {
                if (image != null && tempFile != null) {
                    FileUtil.saveBitmap(image, tempFile.toString());
                    // The authority is the package name plus ".provider", which must match the
                    // FileProvider declared for the app.
                    Uri uri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".provider", tempFile);
                    if (callback != null && uri != null) {
                        callback.onValue(uri);
                    }
                } else {
                    if (callback != null) {
                        // A single Toast is created lazily and reused for later failures. It is
                        // shown only when a caller is waiting on the callback.
                        if (toast == null) {
                            toast = Toast.makeText(context, R.string.please_check_network,
                                    Toast.LENGTH_SHORT);
                        }
                        toast.show();
                    }
                }
            }
        });
    }

    /**
     * Shared by all getUriFromUrl calls on this instance.
     */
    private Toast toast = null;

    /**
     * Returns true once it has tried to launch Instagram, even if startActivity throws. In that
     * case shareInstagram does not fall back to the image.
     */
    private boolean tryShareInstagramVideo(Context context) {
        if (videoFile == null || TextUtils.isEmpty(instagram.video)) {
            Logger.e("devuser", "shareInsVideo");
            return false;
        }

        String cacheVideoUrl = PreferenceHelper.getInstance(context).getString("instagram_video_url", null);
        // Refuses a file left over from an older URL, or one whose download never completed.
        if (!videoFile.exists() || !TextUtils.equals(cacheVideoUrl, instagram.video)) {
            Logger.e("devuser", "shareInsVideo cacheVideo = " + cacheVideoUrl);
            return false;
        }

        Logger.d("devuser", "shareInsVideo videoFile = " + videoFile);
        Uri videoUri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".provider", videoFile);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        // Limits the intent to the Instagram app. If no matching activity exists, startActivity
        // throws, and the exception is caught below.
        shareIntent.setPackage("com.instagram.android");
        try {
            context.startActivity(shareIntent);
            trackShareClick(context, "instagram");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void shareFacebook(Activity context) {
        if (TextUtils.isEmpty(facebook.url)) {
            Logger.d("devuser", "shareFb fatal error");
            return;
        }

        // When link content cannot be shown, nothing is displayed and no click is tracked.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder share = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(facebook.url));
            ShareDialog dlg = new ShareDialog(context);
            dlg.show(share.build());
            trackShareClick(context, "facebook");
        }
    }

    public void shareSnapchat(Context context) {
        if (TextUtils.isEmpty(snapchat.url)) {
            Logger.d("devuser", "shareSnapchat fatal error");
            return;
        }

        Logger.d("devuser", "shareSnapchat");
        // Joins the text and the link with a newline. For example, text "Join" and URL "u" give
        // "Join\nu".
        String text = snapchat.text + "\n" + snapchat.url;
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage("com.snapchat.android");
        try {
            context.startActivity(intent);
            trackShareClick(context, "snapchat");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the raw response under "json_share_info". Tagged responses and errors are only
     * logged.
     */
    public void fetchShareInfo(final Context context) {
        AppApi.getInstance(context).getMyShares(new TaggedJsonCallback() {
            @Override
            public void onSuccess(JSONObject shareResponse) {
                Logger.d("devuser", "share info = " + shareResponse.toString());
                PreferenceHelper.getInstance(context).putString("json_share_info",
                        shareResponse.toString());
            }

            @Override
            public void onSuccessWithTag(JSONObject shareResponse, String noticeTag) {
                Logger.d("devuser", "share notice = " + shareResponse.toString());
            }

            @Override
            public void onError(Exception e) {
                Logger.d("devuser", "share failed e = " + e.getLocalizedMessage());
            }
        });
    }

    public void shareMore(final Activity context) {
        if (TextUtils.isEmpty(more.url)) {
            Logger.e("devuser", "shareMore fatal error");
            return;
        }

        // The char '\n' joins the same as "\n" here, because the left operand is already a String.
        String text = more.text + '\n' + more.url;
        Logger.d("devuser", "shareMore text = " + text);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // Opens the system chooser, so the user can pick any app that accepts text/plain.
            context.startActivity(Intent.createChooser(intent, "Share to"));
            trackShareClick(context, "more");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareKik(Context context) {
        Logger.d("devuser", "shareKik desc = " + kik.text +
                " url = " + kik.url + " image = " + kik.image);
        if (TextUtils.isEmpty(kik.url)) {
            Logger.d("devuser", "shareKik fatal error");
            return;
        }

        KikShareContent message = new KikShareContent(context,
                kik.text, null, kik.url, kik.image);
        KikClient.getInstance().sendKikMessage(context, message);
        trackShareClick(context, "kik");
    }

    /**
     * Logs a "share_click" event with a single parameter, for example platform = "kik".
     */
    public void trackShareClick(Context context, String platform) {
        Map<String, String> params = new HashMap<>();
        params.put("platform", platform);
        EventTracker.logEventWithParams(context, "share_click", params);
    }

    public void shareTwitter(final Context context) {
        if (TextUtils.isEmpty(twitter.url)) {
            Logger.d("devuser", "shareTwitter fatal error");
            return;
        }

        // The composer opens only when a Uri arrives. If twitter.image is empty, getUriFromUrl
        // returns without calling back, and nothing is shared. If the image fails to load, a toast
        // is shown instead.
        getUriFromUrl(context, twitter.image, new ValueCallback<Uri>() {
            @Override
            public void onValue(Uri uri) {
                try {
                    TweetComposer.Builder builder
                            = new TweetComposer.Builder(context);
                    if (twitter.text != null) {
                        builder.text(twitter.text);
                    }
                    if (twitter.url != null) {
                        // A malformed URL throws here. It is caught below, so no composer appears
                        // and no click is tracked.
                        builder.url(new URL(twitter.url));
                    }
                    if (twitter.image != null) {
                        builder.image(uri);
                    }
                    builder.show();
                    trackShareClick(context, "twitter");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void shareInstagram(final Context context) {
        // The cached video takes precedence. The image is shared only when the video attempt
        // declines.
        if (tryShareInstagramVideo(context)) {
            return;
        }

        if (TextUtils.isEmpty(instagram.image)) {
            Logger.d("devuser", "shareInstagram fatal error");
            return;
        }
        getUriFromUrl(context, instagram.image, new ValueCallback<Uri>() {
            @Override
            public void onValue(Uri uri) {
                Logger.d("devuser", "shareInstagram");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setPackage("com.instagram.android");
                try {
                    context.startActivity(intent);
                    trackShareClick(context, "instagram");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void shareWhatsapp(final Context context) {
        if (TextUtils.isEmpty(whatsapp.url)) {
            Logger.d("devuser", "shareSnapchat fatal error");
            return;
        }

        final String text = whatsapp.text + "\n" + whatsapp.url;
        // If whatsapp.image is empty, this callback never runs, so nothing is shared even though
        // the URL check passed.
        getUriFromUrl(context, whatsapp.image, new ValueCallback<Uri>() {
            @Override
            public void onValue(Uri uri) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                // Grants WhatsApp read access to the content Uri produced by FileProvider.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setPackage("com.whatsapp");
                try {
                    context.startActivity(shareIntent);
                    trackShareClick(context, "whatsapp");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void shareMessenger(Activity context) {
        Logger.d("devuser", "shareMessenger url = " + messenger.url);
        if (TextUtils.isEmpty(messenger.url)) {
            Logger.d("devuser", "shareMessenger fatal error");
            return;
        }

        // When the check fails, no dialog is shown and no click is tracked.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(messenger.url))
                    .build();
            MessageDialog.show(context, content);
            trackShareClick(context, "messenger");
        }
    }

    public void shareSms(Context context) {
        if (TextUtils.isEmpty(sms.url)) {
            Logger.d("devuser", "shareSms fatal error");
            return;
        }

        // Joins the body the same way as the other text shares: the text, a newline, then the URL.
        String smsBody = sms.text + "\n" + sms.url;
        Uri uri = Uri.parse("smsto:");
        Intent intentSms = new Intent(Intent.ACTION_VIEW, uri);
        intentSms.putExtra("sms_body", smsBody);
        intentSms.setType("vnd.android-dir/mms-sms");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("sms_body", smsBody);

        // Falls back to a plain smsto: intent when the typed one cannot be handled.
        try {
            context.startActivity(intentSms);
            trackShareClick(context, "sms");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("devuser", e.getLocalizedMessage());
            try {
                context.startActivity(intent);
                trackShareClick(context, "sms");
            } catch (Exception e1) {
                e1.printStackTrace();
                Logger.e("devuser", e1.getLocalizedMessage());
                // Reached only when both the typed intent and the plain smsto: intent fail to
                // start.
                ToastUtils.show(context, "SMS app has trouble!");
            }
        }
    }
}
