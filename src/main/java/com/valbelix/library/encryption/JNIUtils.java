/*
 * Declares static native entry points backed by the NdkJniDemo library, which the static
 * initializer loads when the class is first initialized, before any of these methods can run.
 */
package com.valbelix.library.encryption;

public class JNIUtils {
    static {
        System.loadLibrary("NdkJniDemo");
    }

    public native static String getFinalData(byte[] hId, String rsaStr, int i);

    public native static String startEncript(Object context, int[] intParams, String appid, String androidpos, String chid, String[] str, int strCount, String[] dataKeys,
                                             int[] dataValues, int j, int startTime);

    public native static byte[] decodeServerData(Object data,byte[] keys, int n);

    public native static int init(Object context);

    public native static long getTT(long i);
}
