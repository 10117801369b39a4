/*
 * Loads the signature-unlock native library at class initialization and exposes one native call
 * returning a string.
 */
package com.valbelix.lib.util.signature;

public class Signature {
    static {
        System.loadLibrary("signature-unlock");
    }
    
    public native static String getSignature(String packageName, String pid, String ver);
}
