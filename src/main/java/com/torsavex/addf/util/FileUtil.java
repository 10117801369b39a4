/*
 * Static helpers that locate and create app storage directories, delete file trees, and read or
 * write bitmaps as files. getCacheDirectory tries getSdCardCacheDir on external storage first,
 * falls back to getInternalCacheDirectory, and then creates the chosen directory.
 * saveBitmapWithQuality creates the parent directories of a path before writing a JPEG. Errors are
 * logged rather than thrown, so callers may get a directory that does not exist or no file at all,
 * and no exception.
 */
package com.torsavex.addf.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.tool.common.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    private static final String TAG="FileUtil";

    /**
     * 获取sd卡的缓存目录
     */
    private static File getSdCardCacheDir(Context context,String reqType) {

        // Stays null only when external storage is not mounted; in the mounted branch either a
        // platform directory or the hand-built fallback path is assigned.
        File appCacheDir = null;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if(TextUtils.isEmpty(reqType)){
                appCacheDir = context.getExternalCacheDir();
            }else{
                appCacheDir = context.getExternalFilesDir(reqType);
            }
            if (appCacheDir == null) {
                // For package "a.b" and type "img" the fallback is the storage root plus
                // "Android/data/a.b/cache/img".
                appCacheDir = new File(Environment.getExternalStorageDirectory(),
                        "Android/data/" + context.getPackageName() + "/cache/"  +reqType);
            }
            if (appCacheDir == null) {
                Logger.w(TAG, "TAG fail ,the reason is sdCard unknown exception !");
            } else {
                if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                    Logger.w(TAG, "TAG fail ,the reason is make directory fail !");
                }
            }
        } else {
            Logger.w(TAG, "TAG fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return appCacheDir;
    }

    /**
     * Decodes the whole file at full size; BitmapFactory returns null when the file is missing or
     * cannot be decoded.
     */
    public static Bitmap loadBitmap(String bitmapPath){
        return  BitmapFactory.decodeFile(bitmapPath);
    }
    /**
     * getSdCardCacheDir returns null only when external storage is unmounted, so the internal
     * directory is used only then, not when creating the external directory failed.
     */
    public static File getCacheDirectory(Context context,String folderName) {
        File appCacheDir = getSdCardCacheDir(context,folderName);

        // 如果sd卡不存在或者出现异常，试图获取手机内部的缓存目录
        if (appCacheDir == null) {
            appCacheDir = getInternalCacheDirectory(context,folderName);
        }

        if (appCacheDir == null) {
            Logger.w("getCacheDirectory", "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        } else {
            if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                Logger.w("getCacheDirectory", "getCacheDirectory fail ,the reason is make directory fail !");
            }
        }
        return appCacheDir;
    }


    public static void saveBitmap(Bitmap b,String strFilePath) {
        saveBitmapWithQuality(b,strFilePath,100);
    }


    public static void saveBitmapWithQuality(Bitmap b,String strFilePath,int quality) {

        BufferedOutputStream os = null;
        try {
            File file = new File(strFilePath);
            // The parent is everything before the last separator, so "/data/a/b.jpg" gives
            // "/data/a". A path with no separator makes end -1, substring throws, and the catch
            // below logs it, so no file is written.
            int end = strFilePath.lastIndexOf(File.separator);
            String strPath = strFilePath.substring(0, end);
            File fPath = new File(strPath);
            if (!fPath.exists()) {
                fPath.mkdirs();
            }
            file.createNewFile();
            os = new BufferedOutputStream(new FileOutputStream(file));
            b.compress(Bitmap.CompressFormat.JPEG, quality, os);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG,"saveBitmapWithQuality e = "+e.getLocalizedMessage());
        } finally {
            // Closing flushes the buffered stream; without it the compressed bytes could stay in
            // the buffer.
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.e(TAG, e.getMessage(), e);
                }
        }
    }


    /**
     * 删除文件
     */
    public static void deleteFile(File file) {
        // Deletes depth first, because File.delete cannot remove a non-empty directory, so
        // children go before their parent. Return values of delete are ignored, so a partial
        // delete goes unreported.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            }else{
                for (File f : files) {
                    deleteFile(f);
                }
                file.delete();
            }

        }
    }

    public static File getInternalCacheDirectory(Context context,String reqType) {
        File cacheDir = null;
        // An empty type gives the platform cache directory; otherwise it is a subfolder of the
        // files directory, so "img" gives filesDir/img.
        if(TextUtils.isEmpty(reqType)){
            cacheDir = context.getCacheDir();
        }else{
            cacheDir = new File(context.getFilesDir(), reqType);
        }

        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            Logger.w(TAG, "TAG fail ,the reason is make directory fail !");
        }
        return cacheDir;
    }

    public static String getFileNameFromUrl(String url){
       String []tokens=url.split("/");
       String name=tokens[tokens.length-1];
       Logger.d("devtag", "getFileNameFromUrl name = "+name);
       return  name;
    }

}
