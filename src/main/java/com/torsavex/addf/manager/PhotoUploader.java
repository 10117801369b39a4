/*
 * Uploads a list of local photos at the same time, writes the returned URL into each item, and
 * reports once every item has answered. A single shared instance holds uploadedCount, which
 * uploadPhotos resets and each item's callback raises. A progress HUD is shown at the start and
 * dismissed when the count reaches the list size. Items that already have a URL skip the network.
 * Every outcome counts as done, so BatchCallback receives the same list, where items whose upload
 * failed keep their old, empty URL.
 */
package com.torsavex.addf.manager;

import android.content.Context;
import android.text.TextUtils;

import com.torsavex.addf.R;
import com.torsavex.addf.http.AppApi;
import com.torsavex.addf.util.FileUtil;
import com.torsavex.addf.util.ProgressHudUtil;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.Logger;
import com.tool.common.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class PhotoUploader {
    /**
     * url is the server address and stays empty until an upload succeeds, path is the local file
     * to load, and type is passed along untouched by this class.
     */
    public static class PhotoItem {
        public String url;
        public String path;
        public int type;

        public PhotoItem(String url, String path, int type) {
            this.url = url;
            this.path = path;
            this.type = type;
        }
    }

    public interface BatchCallback {
        void onAllUploaded(List<PhotoItem> photoItems);
    }

    private interface UploadCallback {
        void onUploaded();
    }

    private PhotoUploader() {
    }

    private static volatile PhotoUploader instance = null;
    private int uploadedCount = 0;

    public static PhotoUploader getInstance() {
        if (instance == null) {
            synchronized (PhotoUploader.class) {
                if (instance == null) {
                    instance = new PhotoUploader();
                }
            }
        }

        return instance;

    }

    /**
     * Any item with a non-empty url counts as done at once, and that callback runs synchronously
     * within the caller's loop.
     */
    private void uploadPhoto(final Context context, final PhotoItem item, final UploadCallback callback) {
        if (!TextUtils.isEmpty(item.url)) {
            if (callback != null) {
                callback.onUploaded();
            }

            return;
        }

        AppApi.getInstance(context)
                .uploadPhoto("user_photo", FileUtil.loadBitmap(item.path), new TaggedJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // If "data" is missing or is not an object, the exception is swallowed and
                        // url keeps its old value; optString gives "" when "url" is missing, and
                        // the item still counts as done.
                        try {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            String url = dataObject.optString("url");
                            item.url = url;
                        } catch (Exception ignored) {
                        }

                        if (callback != null) {
                            callback.onUploaded();
                        }
                    }

                    @Override
                    public void onSuccessWithTag(JSONObject jsonObject, String notice) {
                        Logger.log("applog", "uploadPhotoOneByOne jsonObject = " + jsonObject.toString());
                        ToastUtils.show(context, notice);
                        if (callback != null) {
                            callback.onUploaded();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A network error is also counted as done, so the batch can still finish
                        // and dismiss the HUD.
                        ToastUtils.show(context, R.string.please_check_network);
                        if (callback != null) {
                            callback.onUploaded();
                        }
                    }
                });
    }

    public void uploadPhotos(final Context context, final List<PhotoItem> items, final BatchCallback callback) {
        ProgressHudUtil.show(context);
        // Example: with 3 items where one already has a URL, that item raises the count to 1
        // during the loop, and the two server replies raise it to 3, which dismisses the HUD and
        // fires the callback.
        uploadedCount = 0;
        for (PhotoItem item : items) {
            uploadPhoto(context, item, new UploadCallback() {
                @Override
                public void onUploaded() {
                    uploadedCount++;
                    if (uploadedCount >= items.size()) {
                        ProgressHudUtil.dismiss();
                        if (callback != null) {
                            callback.onAllUploaded(items);
                        }
                    }
                }
            });
        }
    }
}
