/*
 * Encrypts a string's default-charset bytes with AES through AesCipher, building the key spec
 * directly from the raw key bytes; on any exception it logs the message and returns null instead
 * of throwing.
 */
package com.valbelix.library.encryption;

import com.crypto.aes.AesCipher;

import javax.crypto.spec.SecretKeySpec;

public class AesUtils {


    public static byte[] encrypt(String json, byte[] key, byte[] iv) {
        EncryptionLogger.logDebug("AesUtils encrypt json = " + json);
        byte[] result = null;
        SecretKeySpec secretKeySpec = new SecretKeySpec(key,
                "AES");
        try {
            return AesCipher.encrypt(secretKeySpec, iv,
                    json.getBytes());
        } catch (Exception e) {
            EncryptionLogger.logError("Exception e = " + e.getLocalizedMessage());
        }
        // Still null here, because success returns inside the try, so callers must handle a null
        // result.
        return result;
    }


}
