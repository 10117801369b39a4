/*
 * Routes debug and error messages to the Android log under the tag "Encryption", but only while
 * the static enabled flag is true; it starts false, so nothing is logged by default.
 */
package com.valbelix.library.encryption;

import android.util.Log;

public class EncryptionLogger {

    public static boolean enabled = false;

    public static void logError(String msg) {
        if (enabled) {
            Log.e("Encryption", msg);
        }
    }

    public static void logDebug(String msg) {
        if (enabled) {
            Log.d("Encryption", msg);
        }
    }
}
