/*
 * Stores bitmaps as files in the downloads cache directory and reads them back by file name,
 * through a lazily created singleton. loadBitmap, saveBitmap and the download callback each
 * resolve the directory on first use, then reuse it. downloadImage fetches an image with Glide and
 * writes it under the given name, or under the URL's last path segment. It reports success or
 * failure through a BoolCallback.
 */
package com.torsavex.addf.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.torsavex.addf.http.BoolCallback;
import com.torsavex.addf.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

/**
 * bitmap file cache
 */

public class BitmapFileCache {

    private File cacheDir = null;
    private static volatile BitmapFileCache instance = null;

    public static BitmapFileCache getInstance() {

        // Double-checked locking: the volatile field lets other threads see a fully built instance
        // without taking the lock on every call.
        if (instance == null) {
            synchronized (BitmapFileCache.class) {
                if (instance == null)
                    instance = new BitmapFileCache();
            }
        }

        return instance;
    }

    private BitmapFileCache() {
    }

    public Bitmap loadBitmap(Context context, String fileName) {

        if (cacheDir == null)
            cacheDir = FileUtil.getCacheDirectory(context.getApplicationContext(), Environment.DIRECTORY_DOWNLOADS);

        File file = new File(cacheDir, fileName);

        // A missing file returns null at once, without calling FileUtil.
        if (!file.exists())
            return null;
        else return FileUtil.loadBitmap(file.getAbsolutePath());
    }

    public void saveBitmap(Context context, Bitmap bitmap, String fileName) {
        // A null bitmap is ignored and nothing is written.
        if (bitmap != null) {
            if (cacheDir == null) {
                cacheDir = FileUtil.getCacheDirectory(context.getApplicationContext(), Environment.DIRECTORY_DOWNLOADS);
            }

            File file = new File(cacheDir, fileName);
            FileUtil.saveBitmap(bitmap, file.getAbsolutePath());
        }
    }

    public void downloadImage(final Context context, final String url, String fileName, final BoolCallback callback) {
        if (url == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        if (TextUtils.isEmpty(fileName)) {
            String[] array = url.split("/");
            if (array == null || array.length < 4) {
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }

            fileName = array[array.length - 1];
        }

        // The name is copied into a final local so the anonymous Glide target can read it.
        final String name = fileName;
        Glide.with(context.getApplicationContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (cacheDir == null) {
                    cacheDir = FileUtil.getCacheDirectory(context, Environment.DIRECTORY_DOWNLOADS);
                }
                FileUtil.saveBitmap(resource, new File(cacheDir, name).getAbsolutePath());

                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // The callback hears false on a load failure; no file is written.
                super.onLoadFailed(e, errorDrawable);
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }
}
