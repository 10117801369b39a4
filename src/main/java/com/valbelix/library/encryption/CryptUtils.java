/*
 * Builds one combined encrypted payload from three steps. The JSON is AES-encrypted with a key and
 * IV taken from the bytes of the given strings. A separate sign string is RSA-encrypted with a
 * Base64-encoded public key and turned into single-line Base64. Both results go to the native
 * getFinalData, whose string is returned. An MD5 hex helper is also exposed.
 */
package com.valbelix.library.encryption;

import android.util.Base64;

public class CryptUtils {

    public static String encryptAesString(String json, String aesKey, String aesIv, String signContent, String rsaPublicKey) {
        byte[] mykey = aesKey.getBytes();
        byte[] myiv = aesIv.getBytes();
        EncryptionLogger.logDebug("CryptUtils encryptAesString iv = " + aesIv + " json = " + json + " mykey.length = " + mykey.length + " myiv.length = " + myiv.length );
        // AesUtils.encrypt returns null when encryption throws, and the length reads below then
        // throw NullPointerException.
        byte[] aesEncryptedData = AesUtils.encrypt(json, mykey, myiv);
        String rsaStr = encryptRSAString(signContent, rsaPublicKey);
        EncryptionLogger.logDebug("encryptAesString aes bytes len = " + aesEncryptedData.length + " base64 = " + Base64.encodeToString(aesEncryptedData, Base64.DEFAULT));
        // The native call is given the ciphertext length explicitly as its third argument,
        // alongside the array itself.
        String cesData = JNIUtils.getFinalData(aesEncryptedData, rsaStr, aesEncryptedData.length);
        EncryptionLogger.logDebug("encryptAesString finalData = " + cesData + " rsaStr = " + rsaStr);
        return cesData;
    }

    public static String encryptRSAString(String data, String keyString) {
        EncryptionLogger.logDebug("RSAUtils encryptString json = " + data + " publicKey = " + keyString);
        byte[] encrypBytes = null;
        try {
            // The key string is Base64-decoded into the DER bytes that RsaUtils wraps in an
            // X509EncodedKeySpec; any exception leaves encrypBytes null.
            encrypBytes = RsaUtils.encryptSplit(data.getBytes(), Base64.decode(keyString, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (encrypBytes == null) {
            // Failure yields an empty string rather than null, so getFinalData still receives a
            // non-null rsaStr.
            return "";
        } else {
            // Base64.DEFAULT inserts a line break every 76 output characters, and removing them
            // keeps the encoded value on one line.
            String encryptBase64 = Base64.encodeToString(encrypBytes, Base64.DEFAULT).replace("\n", "");
            EncryptionLogger.logDebug("RSAUtils encryptString encryptBase64 = " + encryptBase64);
            return encryptBase64;
        }
    }

    public static String getStringMd5(String stringOrg) {
        // Returns null for null or empty input, because Md5Utils skips hashing then.
        return Md5Utils.getMd5(stringOrg);
    }
}
