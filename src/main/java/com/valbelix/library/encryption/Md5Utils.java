/*
 * Computes lowercase hexadecimal MD5 digests of a string's default-charset bytes. hashString
 * returns null for null or empty input, and digest2 returns null if the digest cannot be obtained.
 */
package com.valbelix.library.encryption;

import android.text.TextUtils;

import java.security.MessageDigest;

public class Md5Utils {
    public static String getMd5(String content) {
        return hashString(content, "md5");
    }

    private static String hashString(String content, String type) {
        String result = null;
        if (!TextUtils.isEmpty(content)) {
            byte[] dataBytes = content.getBytes();
            result = digest2(dataBytes, type);
        }
        return result;
    }

    private static String toHex(byte[] bytes) {
        //一个byte为8位，可用两个十六进制位标
        StringBuilder buf = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble, then low nibble, each as one hex digit, so leading zeros survive: byte
            // 0x0A gives "0a", and a 16-byte MD5 always gives 32 characters.
            buf.append(Integer.toHexString((b & 0xf0) >>> 4));
            buf.append(Integer.toHexString(b & 0x0f));
        }
        return buf.toString();
    }

    private static String digest2(byte[] data, String type) {
        String result = null;
        try {
            // MessageDigest algorithm names are case-insensitive, so "md5" resolves to MD5.
            MessageDigest sha1 = MessageDigest.getInstance(type);
            result = toHex(sha1.digest(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
