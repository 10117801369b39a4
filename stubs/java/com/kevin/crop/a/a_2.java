// Stand-in for uCrop's BitmapLoadUtils (kevin.crop fork): quiet close of a stream.
package com.kevin.crop.a;

import java.io.Closeable;
import java.io.IOException;

public class a_2 {
    public static void ʎ(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
