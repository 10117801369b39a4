/*
 * Reads and writes a whole file as UTF-8 text, logging I/O failures and returning null or false
 * instead of throwing. writeText's UTF-8 output matches the decoding readText uses.
 */
package com.tool.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Returns the file's text, or null when it is missing or unreadable.
     */
    public static String readText(File file) {
        // Missing paths and directories both return null here without logging anything.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return IoUtils.readString(in);
        } catch (IOException e) {
            Logger.e("FileUtils", "readText " + file, e);
            return null;
        }
    }

    public static boolean writeText(String text, File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            // The mkdirs result is not checked; if the directory cannot be made, opening the
            // stream fails and false is returned.
            parent.mkdirs();
        }
        // FileOutputStream without append truncates, so any existing content is replaced.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Logger.e("FileUtils", "writeText " + file, e);
            return false;
        }
    }
}
