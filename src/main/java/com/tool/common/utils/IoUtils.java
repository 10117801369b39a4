/*
 * Holds stream and file helpers for this package: reading a whole stream as UTF-8 text and
 * deleting a file or a directory tree.
 */
package com.tool.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {

    /**
     * Reads 4096-byte chunks until end of stream, then decodes the bytes as UTF-8. The stream is
     * not closed here; the caller closes it.
     */
    static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Deletes a file or a directory tree; returns whether it is gone.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are deleted first because a directory must be empty before its own delete can
        // succeed. Reports true when the path is already absent.
        return file.delete() || !file.exists();
    }
}
